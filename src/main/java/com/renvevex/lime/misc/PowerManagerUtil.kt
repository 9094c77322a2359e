package com.renvevex.lime.misc

import android.content.Context
import android.os.PowerManager

/**
 * Turns the screen on for an incoming call when the system would not show its full-screen
 * intent.
 */
object PowerManagerUtil {

    private const val WAKE_TIMEOUT_MS = 10_000L

    @Suppress("DEPRECATION")
    fun wakeApp(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return
        // The lock wakes the screen and is released by its timeout.
        powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "lime:incoming_call"
        ).acquire(WAKE_TIMEOUT_MS)
    }
}
