package com.talsatra.translationrepository.repository

import com.talsatra.translationrepository.datasource.archive.ArchiveLocalDataSource
import com.talsatra.translationrepository.datasource.archive.ArchiveRemoteDataSource
import timber.log.Timber

/**
 * Instance of this class handle downloading and extracting translations
 */
internal class ArchiveRepository(
    private val localDataSource: ArchiveLocalDataSource,
    private val remoteDataSource: ArchiveRemoteDataSource,
) {
    /**
     * Check if archive can be downloaded from the server
     *
     * @param url
     * @return true if file exist
     */
    fun checkRemoteFileExists(url: String) = remoteDataSource.checkRemoteFileExists(url)

    /**
     * Removing translation json files
     *
     * @param userId
     */
    fun cleanLocalTranslations(userId: String) = localDataSource.cleanTranslations(userId)

    /**
     * download and extract translations
     *
     * @param userId
     * @param url
     * @return true if download and extracting were success
     */
    fun download(userId: String, url: String): Boolean {
        Timber.d("start downloading remote file")
        // Old translations are removed before downloading, so a failed download or extraction
        // leaves none.
        cleanLocalTranslations(userId)
        val isLoaded = remoteDataSource.downloadTranslationArchive(userId, url)
        // Extraction runs only when the download succeeded, since && skips it otherwise.
        return if (isLoaded && localDataSource.extractArchive(userId)) {
            Timber.d("remote file was downloaded and extracted")
            return true
        } else {
            Timber.d("failed while downloading translation file")
            false
        }
    }
}
