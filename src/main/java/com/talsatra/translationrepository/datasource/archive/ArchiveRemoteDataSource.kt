/*
 * Checks whether a remote file exists and downloads a user's translation archive over the shared
 * OkHttpClient into the file StorageUtil assigns to that user. Bytes stream through a
 * BinaryFileWriter wrapping a FileOutputStream, and the outcome is reported as a Boolean.
 */
package com.talsatra.translationrepository.datasource.archive

import android.content.Context

import com.talsatra.translationrepository.util.BinaryFileDownloader
import com.talsatra.translationrepository.util.BinaryFileWriter
import com.talsatra.translationrepository.util.RemoteFileExistChecker
import com.talsatra.translationrepository.util.StorageUtil

import java.io.FileOutputStream

import okhttp3.OkHttpClient

import timber.log.Timber

internal class ArchiveRemoteDataSource(
    private val context: Context,
    private val client: OkHttpClient
) {

    fun checkRemoteFileExists(url: String): Boolean {
        return RemoteFileExistChecker(client)
            .checkRemoteFileExists(url)
    }

    /**
     * Returns false if the archive file cannot be created. Any exception during the download is
     * logged and also gives false.
     */
    fun downloadTranslationArchive(userId: String, url: String): Boolean {
        val created = StorageUtil.createArchiveFile(context, userId)
        var downloader: BinaryFileDownloader? = null
        if (!created) {
            return false
        }
        try {
            val file = StorageUtil.getArchiveFile(context, userId)
            val outputStream = FileOutputStream(file)
            val writer = BinaryFileWriter(outputStream)
            downloader = BinaryFileDownloader(client, writer)
            downloader.download(url)
            Timber.d("File for user $userId was downloaded!")
            return true
        } catch (e: Exception) {
            Timber.e(e)
            return false
        } finally {
            // The downloader is null when the failure came before it was built, for instance when
            // opening the output stream threw, so close runs only once it exists.
            downloader?.close()
        }

    }
}
