/*
 * Fetches a URL with a plain GET, traced through Firebase Performance, and streams the response
 * body into the BinaryFileWriter. It returns the number of bytes written. Closing this downloader
 * closes the writer.
 */
package com.talsatra.translationrepository.util

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.OkHttpClient
import okhttp3.Request

internal class BinaryFileDownloader(
    private val client: OkHttpClient,
    private val writer: BinaryFileWriter
) : AutoCloseable {

    override fun close() = writer.close()

    fun download(url: String): Long {
        // trigger download from the fileURL
        val downloadFileRequest = Request.Builder()
            .url(url)
            .build()

        val downloadFileResponse = FirebasePerfOkHttpClient.execute(client.newCall(downloadFileRequest))
        // checkNotNull throws IllegalStateException when the response has no body.
        return writer.write(checkNotNull(downloadFileResponse.body).byteStream())
    }
}
