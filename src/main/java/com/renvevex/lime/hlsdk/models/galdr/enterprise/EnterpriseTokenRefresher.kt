/*
 * Acts as an errback that recovers from an expired auth token. Any other failure is rethrown at
 * once. An expired token starts an enterprise refresh through the client and returns that refresh
 * Deferred, whose callback re-runs the stored callable.
 */
package com.renvevex.lime.hlsdk.models.galdr.enterprise

import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.libballyhooj.deferred.Errback
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.hlsdk.models.galdr.HLGaldrClient
import timber.log.Timber
import java.util.concurrent.Callable

class EnterpriseTokenRefresher(private val hlGaldrClient: HLGaldrClient, private val callable: Callable<Deferred>) : Errback {
    override fun eb(throwable: Throwable): Any {
        if (!BallyhooExceptionDB.isAuthTokenExpiredException(throwable)) {
            throw throwable as Exception
        }

        Timber.d("Enterprise token needs to be refreshed.")
        return hlGaldrClient.updateUserEnterprises().also { deferred ->
            deferred.addCallback<Any?> { retryAfterRefresh(it) }
            // A failed refresh is logged and rethrown, so the failure keeps travelling down the
            // errback chain.
            deferred.addErrback { logRefreshFailure(it) }
        }
    }

    private fun retryAfterRefresh(result: Any?): Any {
        Timber.d("Trying again with a fresh enterprise token.")
        return callable.call()
    }

    private fun logRefreshFailure(err: Throwable): Nothing {
        Timber.e(err, "refreshing enterprise token failed")
        throw err
    }
}
