/*
 * Keeps workbox auth tokens in memory, keyed by workbox id, and runs promise-based network calls
 * with them. getTokenForWorkbox returns the cached token or fetches one through the workbox client
 * and caches it. performNetworkOperation gets a token and turns the operation's promise into a
 * suspending result. On an auth-token-expired BallyhooException it fetches a new token and retries
 * once. The synchronized map is shared by storeToken and every successful fetch.
 */
package com.renvevex.lime.authentication

import com.renvevex.libballyhooj.exceptions.BallyhooException
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClientBase
import java.util.Collections
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.jdeferred2.Promise
import timber.log.Timber

object WorkboxTokenStore {
    /**
     * Single get and put calls are synchronized, but two concurrent misses for one id can both
     * fetch, and the last write wins.
     */
    private val tokens = Collections.synchronizedMap(mutableMapOf<Int, String>())
    fun storeToken(id: Int, token: String) {
        tokens[id] = token
    }

    private suspend fun fetchAndCacheNewToken(id: Int, base: HLWorkboxClientBase): String =
        suspendCoroutine { continuation ->
            base
                .getWorkboxById(id)
                .done { response ->
                    val token = response["token"] as String
                    tokens[id] = token
                    Timber.d("ANDR-3578 token refreshed")
                    continuation.resume(token)
                }
                .fail { throwable ->
                    continuation.resumeWithException(throwable)
                }
        }

    /**
     * Always refetches, unlike getTokenForWorkbox, which would hand back the expired cached token.
     */
    private suspend fun refreshToken(id: Int, base: HLWorkboxClientBase): String {
        return fetchAndCacheNewToken(id, base)
    }

    suspend fun getTokenForWorkbox(id: Int, base: HLWorkboxClientBase): String = withContext(Dispatchers.IO) {
        val cachedToken = tokens[id]
        cachedToken ?: fetchAndCacheNewToken(id, base)
    }

    suspend fun <T, R> performNetworkOperation(
        base: HLWorkboxClientBase,
        id: Int,
        operation: (String) -> Promise<R, Throwable, *>,
        onSuccess: (R) -> T,
        onFailure: (Throwable) -> T
    ): T = withContext(Dispatchers.IO) {
        try {
            var token = getTokenForWorkbox(id, base)
            // With maxRetries 1 there are at most two passes: attempt 0 uses the cached token, and
            // attempt 1 uses the refreshed one.
            var attempt = 0
            val maxRetries = 1

            // An expired auth token is refreshed and the operation retried once.
            while (attempt <= maxRetries) {
                try {
                    val result = suspendCancellableCoroutine<R> { continuation ->
                        operation(token)
                            .done { continuation.resume(it) }
                            .fail { continuation.resumeWithException(it) }
                    }
                    return@withContext onSuccess(result)
                } catch (e: BallyhooException) {
                    // Non-expiry errors, and an expiry on the final attempt, are rethrown to the
                    // outer catch.
                    if (!BallyhooExceptionDB.isAuthTokenExpiredException(e) || attempt == maxRetries) {
                        throw e
                    }

                    token = refreshToken(id, base)
                    attempt++
                }
            }
            // Each pass returns, throws or moves on to the final attempt, so the loop never falls
            // through to here.
            throw IllegalStateException("Unexpected state in performNetworkOperation")
        } catch (e: Exception) {
            // Cancellation propagates; every other Exception, including rethrown ones, goes
            // through onFailure.
            if (e is CancellationException) throw e
            onFailure(e)
        }
    }
}
