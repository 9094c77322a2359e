/*
 * Reads a Serializable extra from a Bundle on any Android API level.
 */
package com.renvevex.lime.hlsdk.misc.extensions

import android.os.Build
import android.os.Bundle
import java.io.Serializable

@Suppress("DEPRECATION")
fun <T: Serializable> Bundle.extractSerializable(key: String, classLoader: Class<T>): T? {
    // API 33 added the class-typed overload; older releases fall back to the deprecated untyped
    // lookup.
    return if(Build.VERSION.SDK_INT >= 33)
        getSerializable(key, classLoader)
    else
        getSerializable(key) as? T
}
