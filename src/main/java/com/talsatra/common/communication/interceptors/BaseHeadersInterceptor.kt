package com.talsatra.common.communication.interceptors

import com.talsatra.common.BaseTalsaTraApplication
import com.talsatra.common.bus.FBEventBus
import com.talsatra.common.bus.events.user.HLUserAuthenticatedEvent
import com.talsatra.common.help_lightning.TorvaTorApiProvider
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * This interceptor adds the base HL headers which are required for the app functionality
 */
class BaseHeadersInterceptor : Interceptor {
    companion object {
        /**
         * 30000 ms at a 300 ms poll is about 100 checks before giving up.
         */
        private const val HL_AUTH_TIMEOUT = 30000L //  30 sec timeout on waiting HL user authentication
        private const val HL_AUTH_CHECK_DELAY = 300L // 0.3 second
    }

    enum class HLHeader(val headerName: String) {
        API_KEY("x-torvator-api-key"),
        AUTH("authorization"),
        PLATFORM("platform")
    }

    // Lock for verifying and waiting for HL user authentication
    private val authHLLock = AtomicBoolean(false)
    // Timestamp of HL auth start
    @Volatile
    private var authHLStartTime: Long = 0

    /**
     * Add HL header to request
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()

        val hlApiProvider = BaseTalsaTraApplication.getInstance().hlApiProvider

        // An empty token starts authentication. After a timeout the request still goes out with
        // whatever token the provider then holds.
        if (hlApiProvider.authToken.isEmpty()) {
            // User isn't signed in yet -> perform auth process
            authenticateHLUser(hlApiProvider)
        }

        builder
            // Required HL headers
            .header(HLHeader.API_KEY.headerName, hlApiProvider.apiKey)
            .header(HLHeader.AUTH.headerName, hlApiProvider.authToken)
            .header(HLHeader.PLATFORM.headerName, "ANDROID")

            // Content type
            .header("content-type", "application/json")

        // Perform request
        return chain.proceed(builder.build())
    }

    /**
     * Perform HL user authentication
     */
    private fun authenticateHLUser(hlApiProvider: TorvaTorApiProvider) {
        // getAndSet lets exactly one thread start authentication. The others skip straight to
        // waiting.
        if (!authHLLock.getAndSet(true)) {
            // No other thread is running the process (now authHLLock is True)
            Timber.d("No HL user -> start authentication")
            // Register before authenticate() so an authentication event is not missed. The check
            // avoids a second registration.
            if (!FBEventBus.getBus().isRegistered(this)) {
                FBEventBus.getBus().register(this)
            }
            hlApiProvider.authenticate()
            authHLStartTime = System.currentTimeMillis()
        }

        // Now wait for user auth or until auth timeout
        val waitStartTime = System.currentTimeMillis()
        while(authHLLock.get()) {
            // The first thread to see the timeout clears the flag, which releases every waiting
            // thread.
            if ((System.currentTimeMillis() - maxOf(authHLStartTime, waitStartTime)) >= HL_AUTH_TIMEOUT) {
                Timber.d("Timeout in authenticating HL user")
                // Mark lock into False
                authHLLock.set(false)
            } else {
                Thread.sleep(HL_AUTH_CHECK_DELAY)
            }
        }
    }

    /**
     * Update auth-wait Lock when user authenticated event received
     */
    @Subscribe
    fun onUserAuthenticated(event: HLUserAuthenticatedEvent) {
        Timber.d("onUserAuthenticated: $event")
        // Mark lock into False
        authHLLock.set(false)
        // Unregistering here means the next authentication registers again.
        FBEventBus.getBus().unregister(this)
    }
}
