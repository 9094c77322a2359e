package com.talsatra.translationrepository.repository

import com.talsatra.translationrepository.datasource.timestamp.TimeStampDataSource
import timber.log.Timber

/**
 * Instance of this class responsible to check if translation archive was changed on the server side
 */
class TimestampRepository(
    private val localDataSource: TimeStampDataSource,
    private val remoteDataSource: TimeStampDataSource,
) {

    /**
     * Remote timestamps cached by url in shouldSync, so updateLocal can store the same value
     * without asking again.
     */
    private val remoteTimestamps = HashMap<String, Long>()

    /**
     * Check if translation should be synchronize with current
     *
     * @param userId
     * @param url
     * @return true if sync is needed
     */
    fun shouldSync(userId: String, url: String): Boolean {
        val remote = remoteDataSource.getFileTimestamp(userId, url)
        val local = localDataSource.getFileTimestamp(userId, url)
        Timber.d("remote timestamp: $remote")
        Timber.d("local timestamp: $local")
        remoteTimestamps[url] = remote
        // Equal timestamps mean no sync; only a strictly newer remote file triggers one.
        return remote > local
    }

    /**
     * Update local timestamp, set timestamp of file on server
     *
     * @param userId
     * @param url
     */
    fun updateLocal(userId: String, url: String) {
        // A missing or non-positive cached value falls back to a fresh remote read.
        val time = remoteTimestamps[url]?: 0L
        val timestamp = if (time > 0) {
            time
        } else {
            remoteDataSource.getFileTimestamp(userId, url)
        }
        localDataSource.setFileTimestamp(userId, timestamp)
    }

    /**
     * Forget the local timestamp, so the next shouldSync asks for a download
     *
     * @param userId
     */
    fun clearLocal(userId: String) = localDataSource.setFileTimestamp(userId, 0L)
}
