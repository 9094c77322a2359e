/*
 * Copies a content Uri's bytes into a new temporary file and returns that file's Uri, falling back
 * to the original Uri when an IOException occurs.
 */
package com.renvevex.lime.hlsdk.misc.extensions

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import timber.log.Timber

fun Uri.copyToCache(context: Context): Uri {
    return try {
        val tempFile: File = File.createTempFile("temp", null)
        // If openInputStream returns null, copyTo is skipped and an empty temp file is returned.
        val inputStream: InputStream? = context.contentResolver.openInputStream(this)
        inputStream.use { input ->
            FileOutputStream(tempFile).use {
                input?.copyTo(it)
            }
        }
        Uri.fromFile(tempFile)
    } catch (e: IOException) {
        Timber.e(e, "Failed to copy file to cache -> use same original Uri")
        this
    }
}
