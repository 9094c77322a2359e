/*
 * Stores message media in the app's cache directory, with the message UUID as the file name and an
 * extension taken from the MIME type. downloadMedia treats an existing file as a cache hit and
 * returns its file URI without any network call. On a miss, download streams the URL into that
 * file through BinaryFileDownloader and the injected OkHttpClient, and deletes the file if
 * anything throws. getSignedUrl is separate from that path: it only rewrites a URL when AWS
 * credentials are present.
 */
package com.renvevex.lime.fragments.workbox.media

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import androidx.compose.runtime.internal.StabilityInferred

import com.talsatra.translationrepository.util.BinaryFileDownloader
import com.talsatra.translationrepository.util.BinaryFileWriter
import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider
import com.renvevex.lime.hlsdk.di.AppScope

import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import timber.log.Timber

@AppScope
@StabilityInferred(parameters = 0)
class MediaCache @Inject constructor(
    private val context: Context,
    private val awsCredentialsProvider: AwsCredentialsProvider,
    private val customHttpClient: OkHttpClient
) {
    private fun getFilename(name: String, mimeType: String): String {
        // For example, messageUuid "m1" with "image/png" gives "m1.png", so the same message
        // always maps to the same cache file.
        return name + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }

    /**
     * This is a getter, so context.cacheDir is read again on each access rather than captured
     * once.
     */
    private val cacheDir: File get() = context.cacheDir

    suspend fun downloadMedia(
        url: String,
        mimeType: String,
        messageUuid: String
    ): Uri? = withContext(Dispatchers.IO) {
        val file = File(cacheDir, getFilename(messageUuid, mimeType))

        // Any existing file counts as complete, which only holds because a failed download removes
        // what it wrote.
        if (file.exists())
            return@withContext Uri.fromFile(file)

        val result = download(file, url)
        return@withContext if (result)
            Uri.fromFile(file)
        else
            null
    }

    /**
     * Constructing FileOutputStream creates or truncates the target before any bytes arrive. The
     * result is true only when download(url) returns without throwing.
     */
    private suspend fun download(file: File, url: String): Boolean = withContext(Dispatchers.IO) {
        var downloader: BinaryFileDownloader? = null

        try {
            val outputStream = FileOutputStream(file)
            val binaryFileWriter = BinaryFileWriter(outputStream)
            downloader = BinaryFileDownloader(customHttpClient, binaryFileWriter)
            downloader.download(url)
            Timber.d("File for user $url was downloaded!")
            true
        } catch (e: Exception) {
            Timber.e(e)
            // Drop the incomplete file so it is not served from the cache later
            file.delete()
            false
        } finally {
            // Runs on success and on failure; the downloader stays null if the stream or writer
            // could not be built.
            downloader?.close()
        }
    }

    fun getSignedUrl(url: String): String {
        val credentials = awsCredentialsProvider.awsCredentials
        // A plain substring test, so any URL whose text includes the bucket name is signed; all
        // others are returned unchanged.
        return if (credentials != null && url.contains(credentials.bucketName)) {
            credentials.getSignedUrl(url)
        } else
            url
    }
}
