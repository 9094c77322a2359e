/*
 * Supplies the TorvaTor library with its connection settings and credentials, all read from
 * HLClient: the base URL from the saved data center's environment config, plus the current user's
 * token, API key, workspace and AWS credentials. Token and enterprise refreshes block the caller
 * until the HLClient promise settles. They then read the fresh value back from HLClient, or throw
 * a RuntimeException if the promise did not resolve. authenticate subscribes this object to the
 * default EventBus before starting the full client. The subscriber stops listening on the first
 * CONNECTED or ERROR event, and only CONNECTED can lead on to authentication.
 */
package com.renvevex.lime.services

import com.talsatra.common.help_lightning.TorvaTorApiProvider
import com.renvevex.libballyhooj.client.models.AwsCredentials
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.LimeApp
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.HLFullClientConnection
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.misc.Environment
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.models.HLAuthenticationHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jdeferred2.DoneCallback
import org.jdeferred2.FailCallback
import timber.log.Timber

object HLApiProvider : TorvaTorApiProvider {

    override fun getBaseUrl(): String {
        val context = LimeApp.getContext()
        // Falls back to the "proda" label when no data center has been saved in shared
        // preferences.
        val currentDataCenter = Environment.DataCenter.getDataCenterFromLabel(SharedPrefsUtil.readSharedSetting(context, "hl_data_center", "proda"))
        // The !! throws a NullPointerException if the chosen data center's label has no entry in
        // ENVIRONMENT_CONFIG.
        val config = Environment.ENVIRONMENT_CONFIG[currentDataCenter.label]!!
        return config["fermata_host"] ?: throw RuntimeException("Incorrect environments setup. FERMATA_HOST is null")
    }

    override fun getAuthToken(): String {
        return HLClient.currentUser.authToken
    }

    override fun getApiKey(): String {
        // Returns an empty string rather than null when no SDK config has been set.
        return HLClient.hlsdkConfig?.torvaTorApiKey ?: ""
    }

    override fun getUserId(): String {
        return HLClient.hlGaldrClient.authenticationManager.currentWorkspaceId.toString()
    }

    override fun isTokenRefreshRequired(errorCode: Int): Boolean {
        // Only the expired-token error code leads to a refresh; every other code is passed over.
        return errorCode == BallyhooExceptionDB.EXPIRED_TOKEN.code
    }

    override fun refreshAuthToken(): String {
        // Both callbacks only log, so success or failure is judged afterwards from the promise's
        // state.
        val promise = HLClient.refreshTokenForUser(HLClient.currentUser)
                .then(DoneCallback { }, FailCallback { throwable -> Timber.e(throwable, "HLApiProvider: refreshAuthToken failed")})
        promise.waitSafely()

        // A rejected refresh throws here instead of handing back the old token.
        if(!promise.isResolved) {
            throw RuntimeException("HLApiProvider: auth token refresh failed")
        }

        // Returns whatever token currentUser holds once the refresh has finished.
        return getAuthToken()
    }

    override fun authenticate() {
        // EventBus throws if the same subscriber is registered twice, so repeated authenticate
        // calls check first.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        HLAuthenticationHelper.startHLFullClient()
    }

    @Subscribe
    fun onHLConnectionEventChanged(connection: HLFullClientConnection) {
        if(connection.status == HLConnectionStatus.CONNECTED) {
            // Unregistering first means later connection events cannot start a second
            // authentication.
            EventBus.getDefault().unregister(this)

            if(HLAuthenticationHelper.needAuthenticate()) {
                HLAuthenticationHelper
                        .authenticate(false)
                        .done { }
            }

        } else if (connection.status == HLConnectionStatus.ERROR) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getTranslationFieldUrl(): String? {
        // Null when the user has no default enterprise.
        return HLClient.hlGaldrClient.currentUser.defaultEnterprise?.getTranslationFileUrl()
    }

    override fun getAwsCredentials(): AwsCredentials? {
        return HLClient.getAwsCredentials()
    }

    /**
     * Re-fetches the enterprise list, then returns the AWS credentials HLClient holds afterwards;
     * throws if the fetch was not resolved.
     */
    override fun refreshEnterprise(): AwsCredentials? {
        val promise = HLClient.getEnterprises()
                .then(
                        DoneCallback {
                            Timber.d("HLApiProvider: enterprise success")
                        },
                        FailCallback { throwable ->
                            Timber.e(throwable, "HLApiProvider: enterprise refresh failed")
                        }
                )
        promise.waitSafely()

        if(!promise.isResolved) {
            throw RuntimeException("HLApiProvider: enterprise refresh failed")
        }

        return getAwsCredentials()
    }

    override fun getWorkspaceId(): Int {
        return HLClient.workspaceId
    }

}
