/*
 * Downloads a text resource through a Firebase Performance instrumented URL connection, adds the
 * storage manager's auth cookie when it says one is required, and returns the whole body as one
 * string.
 */
package com.talsatra.common.communication.raw

import com.talsatra.common.utils.s3uploader.S3Manager
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.IOException
import java.net.URL
import java.net.URLConnection

object RawRequestManager {
    @Throws(IOException::class)
    fun readTextFile(fileUrl: String): String {
        val url = URL(fileUrl)

        val myUrlConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
        if(S3Manager.getInstance().isAuthCookieRequired) {
            myUrlConnection.setRequestProperty("Cookie", S3Manager.getInstance().authCookieStr)
        }
        // use closes the reader even if readText throws, and any IOException goes to the caller.
        return myUrlConnection.getInputStream().bufferedReader().use { it.readText() }
    }
}
