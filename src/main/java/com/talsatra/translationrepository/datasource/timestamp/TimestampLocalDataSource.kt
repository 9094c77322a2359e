package com.talsatra.translationrepository.datasource.timestamp

import com.talsatra.translationrepository.util.SharedPrefsManager

internal class TimestampLocalDataSource(
    private val persistentManager: SharedPrefsManager
): TimeStampDataSource{

    // The local timestamp is stored per user; the url is not part of the key
    override fun getFileTimestamp(userId: String, url: String): Long = persistentManager.getTimestamp(userId)

    /**
     * Overwrites the single per-user timestamp, so all urls of this user share one value.
     */
    override fun setFileTimestamp(userId: String, time: Long) = persistentManager.setTimestamp(userId, time)
}
