/*
 * Decides, for one user, whether to download the translation archive again, leave it alone, or
 * wipe the local copy. The constructor builds the archive and timestamp repositories on one shared
 * OkHttpClient. invoke first checks that the URL points at an existing remote file. It then asks
 * the timestamp repository whether to sync, downloads through the archive repository, and records
 * the new timestamp only after that download succeeds. An unusable URL clears both the stored
 * timestamp and the local files.
 */
package com.talsatra.translationrepository.usecase

import android.content.Context
import com.talsatra.translationrepository.datasource.archive.ArchiveLocalDataSource
import com.talsatra.translationrepository.datasource.archive.ArchiveRemoteDataSource
import com.talsatra.translationrepository.datasource.timestamp.TimestampLocalDataSource
import com.talsatra.translationrepository.datasource.timestamp.TimestampRemoteDataSource
import com.talsatra.translationrepository.repository.ArchiveRepository
import com.talsatra.translationrepository.repository.TimestampRepository
import com.talsatra.translationrepository.util.RemoteFileModifiedTimeChecker
import com.talsatra.translationrepository.util.SharedPrefsManager
import okhttp3.OkHttpClient

class SyncTranslationArchiveUseCase(context: Context) {

    private val archiveRepository: ArchiveRepository
    private val timestampRepository: TimestampRepository

    init {
        // One client serves both the archive download and the timestamp requests.
        val client = OkHttpClient()
        val archiveLocalDataSource = ArchiveLocalDataSource(context)
        val archiveRemoteDataSource = ArchiveRemoteDataSource(context, client)
        archiveRepository = ArchiveRepository(archiveLocalDataSource, archiveRemoteDataSource)

        val timestampLocalDataSource = TimestampLocalDataSource(SharedPrefsManager(context))
        val timestampRemoteDataSource = TimestampRemoteDataSource(RemoteFileModifiedTimeChecker(client))
        timestampRepository = TimestampRepository(timestampLocalDataSource, timestampRemoteDataSource)
    }

    /**
     * A null, empty or missing URL deletes the user's local translations and their stored
     * timestamp, and wraps that cleanup's result. Otherwise the result is true after a download
     * and false when no sync is needed.
     */
    operator fun invoke(userId: String, url: String?): Result<Boolean> = if (
        !url.isNullOrEmpty() && archiveRepository.checkRemoteFileExists(url)
    ) {
            handleCorrectUrl(userId, url)
        } else {
            // The stored timestamp is cleared together with the files, so neither outlives the
            // other.
            timestampRepository.clearLocal(userId)
            Result.success(archiveRepository.cleanLocalTranslations(userId))
        }

    private fun handleCorrectUrl(
        userId: String,
        url: String
    ): Result<Boolean> {
        return if (timestampRepository.shouldSync(userId, url)) {
            if (archiveRepository.download(userId, url)) {
                // Runs only after a successful download, so a failed download never records the
                // remote file as synced.
                timestampRepository.updateLocal(userId, url)
                Result.success(true)
            } else {
                // A download failure is returned as a failed Result rather than thrown.
                Result.failure(IllegalStateException("File downloading failed"))
            }
        } else {
            Result.success(false)
        }
    }
}
