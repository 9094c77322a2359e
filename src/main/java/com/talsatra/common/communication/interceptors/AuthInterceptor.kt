package com.talsatra.common.communication.interceptors

import com.talsatra.common.BaseTalsaTraApplication
import com.talsatra.common.communication.baseResponses.HLErrorResponse
import com.talsatra.common.help_lightning.TorvaTorApiProvider
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Interceptor which refreshes auth token if needed
 */
class AuthInterceptor : Interceptor {

    private val refreshLock = ReentrantLock()

    /**
     * Refresh auth token when receive expiration code from HL server
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Take request
        val request = chain.request()

        // Perform request and get response
        val response = chain.proceed(request)

        val hlApiProvider = BaseTalsaTraApplication.getInstance().hlApiProvider

        if (!response.isSuccessful) {
            // peekBody leaves the body unread, so the original response can still be returned.
            val responseString = response.peekBody(Long.MAX_VALUE).string()
            Timber.d("Request failed: code=${response.code}, body=${responseString}")
            val errorResponse = HLErrorResponse.fromJson(responseString)
            // Only a parsed error code that the provider marks as needing a refresh triggers a
            // retry.
            if (errorResponse?.code != null && hlApiProvider.isTokenRefreshRequired(errorResponse.code)) {
                try {
                    val newAuthToken = refreshAuthToken(hlApiProvider)
                    // Need to update auth token -> close previous response; a failed refresh
                    // returns it still open.
                    response.close()
                    // The request is sent again once, with only the auth header replaced.
                    return chain.proceed(
                        request
                            .newBuilder()
                            .header(BaseHeadersInterceptor.HLHeader.AUTH.headerName, newAuthToken)
                            .build()
                    )
                } catch (ex: Exception) {
                    Timber.e("Access token refresh fail", ex)
                }
            }
        }

        // Return original response
        return response
    }

    /**
     * Refresh auth token
     * Only one thread performs the refresh, other threads wait for it to finish
     */
    private fun refreshAuthToken(hlApiProvider: TorvaTorApiProvider): String {
        val authToken: String
        // The first thread to get the lock refreshes the token. Threads that fail tryLock block
        // until it finishes and then read the stored token.
        if (refreshLock.tryLock()) {
            Timber.d("AuthInterceptor: perform auth token refresh")
            authToken = try {
                hlApiProvider.refreshAuthToken()
            } finally {
                // Unlocking in finally frees waiting threads even when the refresh throws.
                refreshLock.unlock()
            }
        } else {
            Timber.d("AuthInterceptor: wait for auth token refresh")
            authToken = refreshLock.withLock {
                hlApiProvider.authToken
            }
        }
        return authToken
    }
}
