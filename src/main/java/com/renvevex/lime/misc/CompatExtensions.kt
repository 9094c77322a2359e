/*
 * Version-gated wrappers over PackageManager, PackageInfo and Intent: each uses the newer typed or
 * long-valued API on levels that have it, and the older call below.
 */
package com.renvevex.lime.misc

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.io.Serializable

fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(packageName, flags)
    } else {
        // From Tiramisu the flags are passed wrapped as a long in PackageInfoFlags.
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    }
}

fun PackageManager.getInstallingPackageNameCompat(packageName: String): String? {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        // Below R, the installer name comes from getInstallerPackageName; from R on, from the
        // install source info.
        getInstallerPackageName(packageName)
    } else {
        getInstallSourceInfo(packageName).installingPackageName
    }
}

fun PackageInfo.getLongVersionCodeCompat(): Long {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        longVersionCode
    } else {
        // Before P only the int versionCode exists, widened here.
        versionCode.toLong()
    }
}

inline fun<reified T: Serializable> Intent.extractSerializable(key: String): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializableExtra(key, T::class.java)
    } else {
        // Reified T makes this cast checked, so a stored value of another type throws
        // ClassCastException.
        getSerializableExtra(key) as T?
    }
}
