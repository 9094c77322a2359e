/*
 * Sends error-level log entries to Crashlytics, creating an Exception from the message when no
 * throwable is supplied so the entry is still recorded.
 */
package com.renvevex.lime.misc

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

object CrashlyticsSender {
    fun recordException(priority: Int, message: String, t: Throwable?) {
        // Only error-level entries (priority 10) are reported
        if (priority == 10) {
            if (t == null) {
                Firebase.crashlytics.recordException(Exception(message))
            } else {
                Firebase.crashlytics.recordException(t)
            }
        }
    }
}
