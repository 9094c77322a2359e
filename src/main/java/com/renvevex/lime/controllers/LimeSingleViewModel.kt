/*
 * Turns app-wide EventBus events into UI state. The view model registers on the default bus when
 * it is built and unregisters in onCleared. Its subscribers turn connection errors, logouts,
 * enterprise updates, user refreshes and disclaimer requests into values on three state flows. The
 * UI watches showUpgradeDialog, showAuthErrorDialog and navigateOutside, and answers through the
 * confirm, dismiss and consume methods, which set each flow back to null or to a closed
 * DialogState. doLogout runs for a non-GCM LogoutEvent, for an invalid-token failure and when the
 * auth error dialog is confirmed.
 */
package com.renvevex.lime.controllers

import android.content.Context
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.libballyhooj.exceptions.NoWorkspacesException
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.HLFullClientConnection
import com.renvevex.lime.hlsdk.client.events.LogoutEvent
import com.renvevex.lime.hlsdk.client.events.OnEnterpriseUpdatedEvent
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.misc.Foreground
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.misc.Util
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import com.renvevex.lime.hlsdk.models.galdr.events.DisclaimerRequiredEvent
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.misc.ModulesAuthFlowManager
import java.io.IOException
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class LimeSingleViewModel @Inject constructor(
    private val appNameRepository: AppNameRepository,
    private val context: Context,
) : ViewModel() {
    private val hlClient = HLClient
    /**
     * Null means no dialog, DialogState(true) asks the UI to show it, and DialogState(false) marks
     * it closed after a confirm.
     */
    private val _showUpgradeDialog = MutableStateFlow<DialogState?>(null)
    val showUpgradeDialog: StateFlow<DialogState?> = _showUpgradeDialog.asStateFlow()
    private val _showAuthErrorDialog = MutableStateFlow<DialogState?>(null)
    val showAuthErrorDialog: StateFlow<DialogState?> = _showAuthErrorDialog.asStateFlow()
    /**
     * A one-shot navigation request that stays set until onNavigateOutsideConsumed clears it; a
     * newer assignment replaces one that has not been consumed yet.
     */
    private val _navigateOutside = MutableStateFlow<NavigateOutside?>(null)
    val navigateOutside: StateFlow<NavigateOutside?> = _navigateOutside.asStateFlow()

    init {
        // Registering in init means a sticky RefreshUserEvent posted before this view model
        // existed is delivered as soon as it registers.
        EventBus.getDefault().register(this)
    }

    /**
     * Runs on the main thread; only ERROR opens the upgrade dialog, and every other status is only
     * logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHLConnectionChanged(connection: HLFullClientConnection) {
        Timber.d("Connection Status: %s", connection.status)
        if (connection.status == HLConnectionStatus.ERROR) {
            Timber.e("error connecting to Galdr")
            _showUpgradeDialog.value = DialogState(true)
        }
    }

    /**
     * With no thread mode, this runs on the posting thread; a GCM-triggered logout is only logged
     * and skips the full logout.
     */
    @Subscribe
    fun handleLogout(event: LogoutEvent) {
        if (event.isGcmLogout) {
            Timber.d("doLogout(GCM)")
        } else {
            doLogout()
        }
    }

    /**
     * The event's contents are unused; the colour and product name are read fresh from the client.
     */
    @Subscribe
    fun onEnterpriseUpdated(event: OnEnterpriseUpdatedEvent?) {
        ThemeManager.getInstance().setMainColor(context, hlClient.getEnterpriseColor(), true)
        ThemeManager.getInstance().setAppName(context, hlClient.getProductName())
    }

    /**
     * Sticky, so a refresh posted before registration still reaches this method once.
     */
    @Subscribe(sticky = true)
    fun onRefreshed(event: RefreshUserEvent) {
        Timber.d("onRefreshed LimeSingleViewModel")
        val userId = hlClient.hlGaldrClient.currentUser.id.toString()
        // The Crashlytics user id is set before the success check, so it is set whether the
        // refresh succeeded or failed.
        FirebaseCrashlytics.getInstance().setUserId(userId)
        if (event.isSuccess) {
            SharedPrefsUtil.saveSharedSetting(
                context, "pref_in_enterprise",
                hlClient.currentUser.inEnterprise()
            )
            ThemeManager.getInstance().setMainColor(context, hlClient.getEnterpriseColor(), true)
            ThemeManager.getInstance().setAppName(context, hlClient.getProductName())
        } else {
            handleAuthFailedError(event.error)
        }
        onUserRefreshed(event)
        // Removing the sticky event stops it from being delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe
    fun onDisclaimerRequiredEvent(event: DisclaimerRequiredEvent?) {
        Timber.d("show disclaimer activity")
        _navigateOutside.value = Disclaimer.INSTANCE
    }

    /**
     * Branch order matters: UnknownHostException is an IOException, so it is matched before the
     * INVALID_PROTOCOL check. An IOException whose message equals that string, ignoring case,
     * opens the upgrade dialog instead of an error.
     */
    private fun handleAuthFailedError(e: Throwable?) {
        when {
            BallyhooExceptionDB.isBallyhooException(e) -> onRefreshFailed(BallyhooExceptionDB.getDescription(e))
            e is UnknownHostException -> onRefreshFailed(R.string.UNKNOWN_HOST_ERROR)
            e is NoWorkspacesException -> onRefreshFailed(R.string.no_workspaces_message)
            e is IOException && (e.message.equals(context.getString(R.string.INVALID_PROTOCOL), ignoreCase = true)) -> {
                _showUpgradeDialog.value = DialogState(true)
            }
            else -> onRefreshFailed(R.string.SIGN_IN_ERROR_MESSAGE)
        }
    }

    fun onUserRefreshed(event: RefreshUserEvent) {
        Timber.d("onUserRefreshed")
    }

    private fun onRefreshFailed(messageId: Int) {
        Timber.d("onRefreshFailed")
    }

    /**
     * The push id is deleted before clearSharedPrefs, because the registration_id check reads a
     * value that clearing would remove. WelcomeActivity is requested only when it is not already
     * in the foreground.
     */
    private fun doLogout() {
        Timber.d("doLogout()")
        ModulesAuthFlowManager.userLogout()
        if (SharedPrefsUtil.readSharedSetting(context, "registration_id", null) != null) {
            hlClient.deleteDevicePushId(Util.getDeviceId(context))
        }
        SharedPrefsUtil.clearSharedPrefs(context)
        if (HLGssVideoManager.isInCall()) {
            _navigateOutside.value = StopCallService.INSTANCE
        }
        LimeApp.showTutorial = true
        if (Foreground.get().current !is com.renvevex.lime.controllers.welcome.WelcomeActivity) {
            _navigateOutside.value = WelcomeActivity.INSTANCE
        }
    }

    /**
     * Falls back to "HL" when the repository has no name.
     */
    fun getAppName(): String = appNameRepository.appName ?: "HL"

    /**
     * Closes the dialog and asks the UI to open the Play Store.
     */
    fun onUpgradeConfirmed() {
        _showUpgradeDialog.value = DialogState(false)
        _navigateOutside.value = GooglePlayMarket.INSTANCE
    }

    fun onUpgradeDialogDismissed() {
        _showUpgradeDialog.value = null
    }

    fun onNavigateOutsideConsumed() {
        _navigateOutside.value = null
    }

    /**
     * A deactivated account or no workspaces opens the auth error dialog, while an invalid token
     * logs out at once; any other throwable changes nothing.
     */
    fun onAuthenticationFailed(throwable: Throwable?) {
        when {
            BallyhooExceptionDB.isAccountDeactivatedException(throwable) ||
                    throwable is NoWorkspacesException -> {
                _showAuthErrorDialog.value = DialogState(true)
            }
            BallyhooExceptionDB.isInvalidTokenException(throwable) -> {
                doLogout()
            }
        }
    }

    /**
     * Marks the dialog closed before logging out, so the UI sees it closed even if logout also
     * navigates.
     */
    fun onAuthErrorDialogConfirmed() {
        _showAuthErrorDialog.value = DialogState(false)
        doLogout()
    }

    fun onAuthErrorDialogDismissed() {
        _showAuthErrorDialog.value = null
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }
}
