package com.renvevex.lime.zebracamera

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Tells whether the HUD (Six15 ST1) software is on the device.
 */
object HudUtils {
    const val HUD_SERVICE_ACTION = "com.quavirix.hudservice.SERVICE"
    private val HUD_APP_PACKAGES = arrayOf("com.quavirix.launcher", "com.quavirix.st1_connect")

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * True when the HUD service can be bound or one of the HUD companion apps is installed.
     */
    fun isSix15AppInstalled(context: Context): Boolean {
        if (context.packageManager.queryIntentServices(Intent(HUD_SERVICE_ACTION), 0).isNotEmpty()) {
            return true
        }
        return HUD_APP_PACKAGES.any { isPackageInstalled(context, it) }
    }
}
