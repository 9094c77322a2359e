/*
 * Reads a Parcelable, or a list of them, from a Bundle by key and expected class through
 * BundleCompat's version-aware getters.
 */
package com.talsatra.baseclient.utils.extension

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.BundleCompat

fun <T : Parcelable> Bundle.extractParcelable(key: String, clazz: Class<T>): T? =
    BundleCompat.getParcelable(this, key, clazz)

fun <T : Parcelable> Bundle.extractParcelableArrayList(key: String, clazz: Class<T>): ArrayList<T>? =
    BundleCompat.getParcelableArrayList(this, key, clazz)
