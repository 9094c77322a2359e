package com.renvevex.lime.models

import android.content.Context
import com.renvevex.lime.LimeApp
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.HLSDKConfig
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.misc.Environment
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.misc.Util
import com.renvevex.lime.hlsdk.models.HLUser
import com.renvevex.lime.misc.ModulesAuthFlowManager
import kotlinx.coroutines.suspendCancellableCoroutine
import org.jdeferred2.Promise
import org.jdeferred2.impl.DeferredObject
import timber.log.Timber
import kotlin.coroutines.resumeWithException

object HLAuthenticationHelper {

    /**
     * Authenticate with the saved instant user link or refresh token, or anonymously
     *
     * @param forceLogin login anonymously when there are no saved credentials
     * @param deviceId Optional deviceId
     */
    @JvmOverloads
    fun authenticate(forceLogin: Boolean, deviceId: String? = null): Promise<HLAuthenticatedUser, Throwable, Nothing> {
        // The order of precedence is the saved instant user link, then the saved refresh token,
        // then an anonymous login, which happens only when forceLogin is set.
        val instantUserLink = this.savedInstantUserLink
        return if (!instantUserLink.isNullOrEmpty()) {
            HLClient.authenticateInstantUser(instantUserLink)
        } else {
            val savedRefreshToken = getRefreshToken(LimeApp.getContext())?: ""
            if (savedRefreshToken.isNotEmpty()) {
                HLClient.authenticateWithRefreshToken(savedRefreshToken)
            } else if (forceLogin) {
                HLClient.authenticateAnonymous(deviceId)
            } else {
                // With no credentials and no forceLogin, a rejected promise is returned instead of
                // throwing, so callers handle it through the same fail path.
                val deferred = DeferredObject<HLAuthenticatedUser, Throwable, Nothing>()
                deferred.reject(IllegalArgumentException("No way to authenticate"))
                return deferred.promise()
            }
        }
    }

    /**
     * Authenticate instant user
     *
     * @param link Instant User Link
     */
    fun authenticateInstantUser(link: String?): Promise<HLAuthenticatedUser, Throwable, Nothing> {
        // A null or empty link is rejected through the promise, not thrown.
        if (link.isNullOrEmpty()) {
            val deferred = DeferredObject<HLAuthenticatedUser, Throwable, Nothing>()
            deferred.reject(IllegalArgumentException("Instant user link is empty"))
            return deferred.promise()
        }
        val context = LimeApp.getContext()
        val savedRefreshToken = getRefreshToken(context) ?: ""
        // With a stored refresh token, the current user is refreshed so its device push ID can be
        // deleted before switching. Instant login still goes ahead if either step fails.
        return if (savedRefreshToken.isNotEmpty()) {
            val user = HLUser("", savedRefreshToken)
            HLClient.refreshTokenForUser(user)
                .pipe({
                    HLClient.deleteDevicePushId(Util.getDeviceId(LimeApp.getContext()), it!!)
                        .pipe({
                            performInstantUserLogin(link)
                        }, { performInstantUserLogin(link) })
                }, { performInstantUserLogin(link) })
        } else {
            performInstantUserLogin(link)
        }
    }

    private fun performInstantUserLogin(link: String): Promise<HLAuthenticatedUser, Throwable, Nothing> {
        // The data center is read before the prefs are cleared and then written back, so the
        // instant user logs in to the same data center. It logs in once the logout has cleared
        // the signed-in user, which would otherwise clear the instant user.
        val loggedOut = ModulesAuthFlowManager.userLogout()
        val dataCenter = DataCenterChanger.getCurrentDataCenter(LimeApp.getContext())
        SharedPrefsUtil.clearSharedPrefs(LimeApp.getContext())
        SharedPrefsUtil.saveSharedSetting(LimeApp.getContext(), "hl_data_center", dataCenter)
        val signedIn = DeferredObject<HLAuthenticatedUser, Throwable, Nothing>()
        loggedOut.addCallback<Any?> {
            HLClient.authenticateInstantUser(link).done { signedIn.resolve(it) }.fail { signedIn.reject(it) }
        }
        return signedIn.promise()
    }

    private fun getRefreshToken(context: Context): String? {
        // Defaults to "", so a missing token reads as empty.
        return SharedPrefsUtil.readSharedSetting(context, "pref_refreshToken", "")
    }
    fun hasSavedCredentials(): Boolean {
        val savedRefreshToken = getRefreshToken(LimeApp.getContext())
        return !savedRefreshToken.isNullOrEmpty()
    }
    fun needAuthenticate(): Boolean {
        return HLClient.connected() && !HLClient.authenticated()
    }
    fun instantUserNeedAuthenticate(instantUserLink: String): Boolean {
        // This is false whenever the client is not connected. Otherwise it is true for a different
        // link or an unauthenticated client.
        return HLClient.connected() && (!isSameInstantUser(instantUserLink) || !HLClient.authenticated())
    }
    fun isSameInstantUser(instantUserLink: String): Boolean {
        return instantUserLink == savedInstantUserLink
    }
    val savedInstantUserLink: String?
        get() = SharedPrefsUtil.readSharedSetting(LimeApp.getContext(), "instant_user_link", "")

    /**
     * This comes only from the persisted link, so it turns false once the prefs are cleared.
     */
    val isCurrentlyInstantUser: Boolean
        get() = !this.savedInstantUserLink.isNullOrEmpty()

    fun startHLFullClient() {
        // Get the app context
        val context = LimeApp.getContext()

        val applicationContext = context.applicationContext
        // Falls back to "proda" when no data center is stored.
        val dataCenter = SharedPrefsUtil.readSharedSetting(
            applicationContext,
            "hl_data_center",
            "proda"
        )
        val ballyhooHost = SharedPrefsUtil.readSharedSetting(
            context,
            "hl.ballyhoo_host",
            ""
        )
        val ballyhooHostPort = SharedPrefsUtil.readSharedSetting(
            context,
            "hl.ballyhoo_host_port",
            0
        )

        // A stored host and a non-zero port are both needed to replace the config. Otherwise
        // HLClient starts with the config it already holds.
        if (!ballyhooHost.isNullOrEmpty() && ballyhooHostPort != 0) {
            // Get the Data Center enum instance from the dataCenter string
            val dataCenterEnum: Environment.DataCenter =
                Environment.DataCenter.getDataCenterFromLabel(dataCenter)

            // Retrieve the environment configuration for the given Data Center
            val cfg =
                Environment.ENVIRONMENT_CONFIG[dataCenterEnum.label]

            // Fetch the REST URL from the environment configuration
            val restUrl = cfg?.get("fermata_host")
                ?: // Throw an exception if the REST URL is null
                throw IllegalStateException("Fermata URL can't be null")

            // Create and set the HLSDK configuration
            HLClient.setConfig(HLSDKConfig(null, restUrl, "mtftbxnfdecxumjyz0pwvmsvv090dz09",  ballyhooHost, ballyhooHostPort, true))
        }

        // Start the HLClient
        HLClient.start(context)
    }

    // Suspend function to handle the logout operation
    suspend fun logout() {
        // Suspend the coroutine until the logout process completes
        suspendCancellableCoroutine<Unit> { continuation ->
            // Call the userLogout method of ModulesAuthFlowManager and add blocks for done and fail
            ModulesAuthFlowManager.userLogout().addBlocks<Any?>(
                { doneResult ->
                    // Log the logout event
                    Timber.d("User logged out")
                    // Resume the coroutine
                    continuation.resumeWith(Result.success(Unit))
                },
                { failResult ->
                    // Log the error during logout
                    Timber.e(failResult, "Error during logout")
                    // Resume the coroutine with the failResult
                    continuation.resumeWithException(failResult)
                }
            )
        }
    }


}
