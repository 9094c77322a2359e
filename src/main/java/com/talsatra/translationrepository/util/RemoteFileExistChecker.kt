/*
 * Sends a HEAD request to tell whether a remote file exists. Only a 404 status reports false.
 */
package com.talsatra.translationrepository.util

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

internal class RemoteFileExistChecker(
    private val client: OkHttpClient
) {

    fun checkRemoteFileExists(url: String): Boolean {
        var exist = true
        try {
            val modifiedTimeRequest = Request.Builder()
                .url(url)
                .head()
                .build()

            val response = FirebasePerfOkHttpClient.execute(client.newCall(modifiedTimeRequest))
            // Any other failing status, such as 403 or 500, still leaves the result true.
            if (response.isSuccessful.not() && response.code == 404) {
                exist = false
            }
            response.close()
        } catch (e: Exception) {
            Timber.e(e)
        }
        return exist
    }
}
