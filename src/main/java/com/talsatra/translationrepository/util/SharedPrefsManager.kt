/*
 * Stores one Long timestamp per user in a private preferences file under the key "user_" plus the
 * userId. A user with nothing stored reads as 0.
 */
package com.talsatra.translationrepository.util

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsManager(
    context: Context
) {
    private val sharedPrefs: SharedPreferences =
        context.getSharedPreferences("translation_custom_fields", Context.MODE_PRIVATE)

    fun getTimestamp(userId: String) = sharedPrefs.getLong("user_$userId", 0L)

    fun setTimestamp(userId: String, timestamp: Long) {
        // apply writes to disk in the background, but later reads through these preferences see
        // the new value at once.
        sharedPrefs.edit().putLong("user_$userId", timestamp).apply()
    }
}
