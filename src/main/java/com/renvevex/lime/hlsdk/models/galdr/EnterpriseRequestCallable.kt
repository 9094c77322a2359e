/*
 * Wraps a request callable so that the Deferred it returns gets an EnterpriseTokenRefresher
 * errback, which is handed a callable that runs the same request again.
 */
package com.renvevex.lime.hlsdk.models.galdr

import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.lime.hlsdk.models.galdr.enterprise.EnterpriseTokenRefresher
import java.util.concurrent.Callable
import timber.log.Timber

/**
 * This calls the enterprise requests and handles any necessary refreshes of enterprise tokens.
 */
internal class EnterpriseRequestCallable(
    private val client: HLGaldrClient, private val callable: Callable<Deferred>
) : Callable<Deferred> {
    override fun call(): Deferred {

        return try {
            callable.call()
                .apply { addErrback(EnterpriseTokenRefresher(client, Callable { callable.call() })) }
        } catch (e: Exception) {
            Timber.e(e, "Failed to execute enterprise request")
            client.client.raiseError(IllegalStateException("Failed to execute enterprise request"))
        }
    }
}
