/*
 * A Timber debug tree that logs each entry the way DebugTree does, then hands its priority,
 * message and throwable to CrashlyticsSender.
 */
package com.renvevex.lime

import android.content.Context
import com.renvevex.lime.misc.CrashlyticsSender
import timber.log.Timber
import java.io.File

class HLDebugTree(context: Context): Timber.DebugTree() {
    val logFile: File? = null

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        super.log(priority, tag, message, t)
        CrashlyticsSender.recordException(priority, message, t)
    }
}
