/*
 * Gets an archive's server modification time by url for any user; writes are ignored, since the
 * server value cannot be set.
 */
package com.talsatra.translationrepository.datasource.timestamp

import com.talsatra.translationrepository.util.RemoteFileModifiedTimeChecker

internal class TimestampRemoteDataSource(
    private val timestampChecker: RemoteFileModifiedTimeChecker
): TimeStampDataSource{

    /**
     * The userId is unused; only the url selects the remote file.
     */
    override fun getFileTimestamp(userId: String, url: String) = timestampChecker.getFileTimestamp(url)

    // The remote timestamp is read-only
    override fun setFileTimestamp(userId: String, time: Long) { }
}
