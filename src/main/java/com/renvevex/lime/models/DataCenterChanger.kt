/*
 * Switches the app's backend data center and reports the current one. changeDataCenter runs its
 * steps in a fixed order. It drops the push registration and, unless an instant user is active,
 * stores the refresh token, instant user link and old data center under separate keys. It then
 * wipes shared preferences and records the new data center. Last, it logs out, shuts the client
 * down, configures it with the hosts listed for the new data center and starts it again.
 */
package com.renvevex.lime.models

import android.content.Context
import com.renvevex.libballyhooj.client.models.LinkDataCenter
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.HLSDKConfig
import com.renvevex.lime.hlsdk.misc.Environment
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.misc.Util
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object DataCenterChanger {
    /**
     * Change Data Center
     *
     * @param context Context value
     * @param dataCenter String value
     */
    suspend fun changeDataCenter(context: Context, dataCenter: String) {
        // Delete push ID if it exists
        deleteDevicePushIdIfNeeded(context)

        // Save current tokens and data center if the user is not an instant user
        if (!HLAuthenticationHelper.isCurrentlyInstantUser) {
            // Writes nothing when the current user is anonymous, so only signed-in accounts get a
            // cached refresh token and link.
            saveCurrentTokens(context)
            saveCurrentDataCenter(context)
        }

        // Clear shared preferences and save new data center
        clearSharedPrefsAndSaveNewDataCenter(context, dataCenter)

        // Perform logout and reconfiguration
        logoutAndReconfigureClient(dataCenter)
    }

    private fun deleteDevicePushIdIfNeeded(context: Context) {
        // The stored registration ID is only checked for presence; a null result means no push ID
        // was registered, so no delete call is made.
        if (SharedPrefsUtil.readSharedSetting(context, "registration_id", null) != null) {
            HLClient.deleteDevicePushId(Util.getDeviceId(context))
        }
    }

    private fun saveCurrentTokens(context: Context) {
        if (!HLClient.hlGaldrClient.currentUser.isAnonymous) {
            val refreshToken = HLClient.hlGaldrClient.loginUser.refreshToken
            SharedPrefsUtil.saveSharedSetting(
                context,
                "hl_cached_refresh_token",
                refreshToken
            )

            val instantUserLink = HLAuthenticationHelper.savedInstantUserLink
            SharedPrefsUtil.saveSharedSetting(
                context,
                "hl_cached_instant_user_link",
                instantUserLink
            )
        }
    }

    private fun saveCurrentDataCenter(context: Context) {
        // Falls back to the default data center's label when none has been recorded yet.
        val currentDataCenter = SharedPrefsUtil.readSharedSetting(
            context,
            "hl_data_center",
            Environment.DEFAULT_DATACENTER.label
        )
        SharedPrefsUtil.saveSharedSetting(
            context,
            "hl_switch_datacenter",
            currentDataCenter
        )
    }

    private fun clearSharedPrefsAndSaveNewDataCenter(context: Context, dataCenter: String) {
        SharedPrefsUtil.clearSharedPrefs(context)
        SharedPrefsUtil.saveSharedSetting(context, "hl_data_center", dataCenter)
    }

    private suspend fun logoutAndReconfigureClient(dataCenter: String) {
        try {
            // Suspends until ModulesAuthFlowManager.userLogout settles, so the client is shut down
            // only after logout has finished.
            HLAuthenticationHelper.logout()
            HLClient.shutdown()
            val dc = Environment.DataCenter.getDataCenterFromLabel(dataCenter)
            // The label is first turned into a DataCenter and back, and that label is the key for
            // the host lookup; with no entry, both hosts become null.
            val cfg = Environment.ENVIRONMENT_CONFIG[dc.label]

            val fermataHost = cfg?.get("fermata_host")
            val ballyhooHost = cfg?.get("ballyhoo_host")

            HLClient.setConfig(HLSDKConfig(null, fermataHost, "mtftbxnfdecxumjyz0pwvmsvv090dz09",  ballyhooHost, 443, true))
            HLAuthenticationHelper.startHLFullClient()
        } catch (e: Exception) {
            // Logs and then rethrows, so the caller of changeDataCenter sees the failure and the
            // client is not restarted.
            Timber.e(e, "Error during logout and reconfiguration")
            throw e
        }
    }

    fun getCurrentDataCenter(context: Context): String {
        // The elvis fallback covers a null read, so callers always get a non-null label.
        return SharedPrefsUtil.readSharedSetting(context, "hl_data_center", Environment.DEFAULT_DATACENTER.label)?: Environment.DEFAULT_DATACENTER.label
    }

    /**
     * Wraps the promise in a coroutine: done resumes with the LinkDataCenter and fail resumes by
     * throwing its throwable.
     */
    suspend fun getLinkDataCenterSuspend(dataCenter: String): LinkDataCenter = suspendCancellableCoroutine { continuation ->
        val promise = HLClient.getLinkDataCenter(dataCenter)
        promise.done { result ->
            continuation.resume(result)
        }
        promise.fail { throwable ->
            continuation.resumeWithException(throwable)
        }
    }

}
