/*
 * Reads a remote file's Last-Modified header with a HEAD request and turns it into Unix seconds,
 * with 0 meaning unknown. getFileTimestamp closes the response through use and passes the header
 * to convertTimestamp. A missing header, a network failure or an unparsable date all end as 0.
 */
package com.talsatra.translationrepository.util

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

class RemoteFileModifiedTimeChecker(
    private val client: OkHttpClient
) {

    private fun convertTimestamp(lastModified: String): Long {
        // HTTP date pattern, parsed with English day and month names whatever the device locale.
        // For example, "Wed, 21 Oct 2015 07:28:00 GMT" gives 1445412480.
        val formatter = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        var timestamp: Long = 0
        try {
            val date = formatter.parse(lastModified)
            // Converts milliseconds to seconds by dividing by 1000.
            timestamp = checkNotNull(date).time / 1000
            Timber.d("Unix Timestamp: $timestamp")
        } catch (e: ParseException) {
            Timber.e(e)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
        return timestamp
    }

    fun getFileTimestamp(fileUrl: String): Long {
        Timber.d("getFileTimestamp: $fileUrl")

        return try {
            val modifiedTimeRequest = Request.Builder()
                .url(fileUrl)
                .head()
                .build()

            FirebasePerfOkHttpClient.execute(client.newCall(modifiedTimeRequest)).use { response ->
                val lastModified = response.header("Last-Modified")
                convertTimestamp(checkNotNull(lastModified))
            }
        } catch (e: Exception) {
            // This also catches the checkNotNull failure when the header is absent, so every
            // failure returns 0.
            0
        }
    }
}
