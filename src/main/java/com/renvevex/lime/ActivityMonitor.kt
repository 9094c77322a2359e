/*
 * Keeps the user signed in by reacting to activity lifecycle callbacks and client connection
 * events. Starting an activity starts the full client. Resuming one either sends the user to the
 * welcome screen or runs an automatic login, which picks an instant-user, an already-authenticated
 * or a credential/anonymous flow. Every login outcome ends in onAuthenticationSuccess or
 * onAuthenticationFailed: success stores tokens and starts the background service, and failure
 * goes to the activity, an alert dialog or a full logout. The two fields are shared state:
 * currentActivity holds the activity being interacted with, and autoAuthInProcess stops a second
 * automatic login while one is running.
 */
package com.renvevex.lime

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.URLUtil

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.libballyhooj.exceptions.NoWorkspacesException
import com.renvevex.lime.controllers.ClientActivity
import com.renvevex.lime.controllers.LimeSingleActivity
import com.renvevex.lime.controllers.contracts.AnonymousNameProvider
import com.renvevex.lime.controllers.contracts.DeepLinkActivity
import com.renvevex.lime.controllers.contracts.InstantUserHandler
import com.renvevex.lime.controllers.contracts.LoginHandler
import com.renvevex.lime.controllers.contracts.LoginNextIntentProvider
import com.renvevex.lime.controllers.firebaseLingResolve.FirebaseLinkResolveActivity
import com.renvevex.lime.controllers.welcome.WelcomeActivity
import com.renvevex.lime.fragments.HLDialogFragment
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.HLFullClientConnection
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.controllers.InCallActivity
import com.renvevex.lime.hlsdk.device.DeviceProfileFactory
import com.renvevex.lime.hlsdk.misc.Foreground
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.misc.Util
import com.renvevex.lime.misc.ModulesAuthFlowManager
import com.renvevex.lime.misc.ext.addNewTaskFlags
import com.renvevex.lime.models.DataCenterChanger
import com.renvevex.lime.models.HLAuthenticationHelper
import com.renvevex.lime.services.BallyhooService

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jdeferred2.DoneCallback
import org.jdeferred2.FailCallback

import timber.log.Timber

class ActivityMonitor :
    Application.ActivityLifecycleCallbacks,
    HLDialogFragment.HLDialogListener {

    /**
     * Set on resume and cleared on pause, so it is null between activities. tryLogin, the failure
     * dialog and doLogout act only on this activity.
     */
    private var currentActivity: Activity? = null
    /**
     * Set when a login starts, and cleared by the success or failure handlers or by the
     * instant-user branch that needs no authentication. While it is true, tryLogin returns at
     * once, so resume and reconnect events cannot start overlapping logins.
     */
    private var autoAuthInProcess = false

    /**
     * The isRegistered check makes repeated calls harmless, since EventBus rejects registering the
     * same subscriber twice.
     */
    fun registerToEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    /**
     * Delivered on the main thread, the same thread as the lifecycle callbacks that touch the
     * shared fields. Only a transition to CONNECTED retries the login for the current activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHLConnectionChanged(connection: HLFullClientConnection) {
        if (connection.status == HLConnectionStatus.CONNECTED)
            tryLogin()
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ): Unit = Unit

    override fun onActivityStarted(activity: Activity) {
        Timber.d("ANDR-2929 onActivityStarted: %s", activity.javaClass.simpleName)
        // The link-resolving screen is kept out of the client start here and out of the auth flow
        // in onActivityResumed.
        if (activity is FirebaseLinkResolveActivity) return

        HLAuthenticationHelper.startHLFullClient()
    }

    override fun onActivityResumed(activity: Activity) {
        // Assigned before the early returns, so the link-resolving and welcome screens also become
        // current. tryLogin refuses to run while the welcome screen is current.
        currentActivity = activity
        if (activity is FirebaseLinkResolveActivity) return

        when (activity) {
            is WelcomeActivity -> {
            }

            else -> {
                if (shouldKickBackToWelcomeActivity(activity))
                    startLoginActivity(activity)
                else
                    tryLogin()
            }
        }
    }

    private fun startLoginActivity(activity: Activity) {
        // An activity that handles login navigation itself keeps control, and nothing is started.
        if (activity is LoginHandler && activity.handlesLoginNavigation) {
            Timber.d("Activity $activity is to handle auth flow itself")
            return
        }
        val intent = Intent(activity, WelcomeActivity::class.java)
        // The welcome screen opens in a new task. A LoginNextIntentProvider's loginIntent travels
        // with it as EXTRA_INTENT.
        intent.addNewTaskFlags()
        if (activity is LoginNextIntentProvider)
            intent.putExtra(Intent.EXTRA_INTENT, activity.loginIntent)

        ContextCompat.startActivity(activity, intent, null)
        // Zero enter and exit animations make the switch to the welcome screen appear immediate.
        activity.overridePendingTransition(0, 0)
    }

    override fun onActivityPaused(activity: Activity) {
        currentActivity = null
    }

    override fun onActivityStopped(activity: Activity): Unit = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle): Unit = Unit

    override fun onActivityDestroyed(activity: Activity): Unit = Unit

    private fun tryLogin() {
        val activity = currentActivity ?: return

        if (activity is WelcomeActivity || autoAuthInProcess) return

        autoAuthInProcess = true
        // MainScope runs the coroutine on the main thread. The flag stays set until an outcome
        // handler or the instant-user branch clears it.
        MainScope().launch {
            // The data center is switched before any authentication, so login goes to the data
            // center named by the deep link.
            checkDataCenter(activity)
            val linkNeedsHandling = activity is DeepLinkActivity &&
                activity.isLinkNeedsToBeHandled
            // Order matters: an instant user is handled even when already authenticated. A pending
            // deep link bypasses the "already signed in" shortcut. Example: an authenticated user
            // on a DeepLinkActivity with a pending link goes to handleNonInstantUserLogin.
            when {
                activity is InstantUserHandler &&
                    activity.isInstantUser -> {
                    handleInstantUserLogin(activity, activity)
                }
                !HLAuthenticationHelper.needAuthenticate() &&
                    !linkNeedsHandling -> {
                    // With a null user, the success handler skips saving tokens but still starts
                    // the service and notifies the modules.
                    onAuthenticationSuccess(activity, null)
                }
                else -> handleNonInstantUserLogin(activity)
            }
        }
    }

    /**
     * Reached when authentication is needed or a link is pending. A session that is anonymous when
     * none is needed is logged out first, so performLogin starts fresh.
     */
    private suspend fun handleNonInstantUserLogin(activity: Activity) {
        // if we are signed in with anonymous account, but don't need to, log out
        if (!HLAuthenticationHelper.needAuthenticate() &&
            HLClient.currentUser.isAnonymous
        ) {
            HLAuthenticationHelper.logout()
        }
        val supportsAnonymousLogin = supportsAnonymousLogin(activity)
        // The user is asked for a name only for an anonymous login without saved credentials. In
        // that case performLogin runs later, inside the callback.
        if (supportsAnonymousLogin &&
            !HLAuthenticationHelper.hasSavedCredentials() &&
            activity is AnonymousNameProvider
        ) {
            activity.requestAnonymousDisplayName { displayName ->
                performLogin(
                    activity,
                    true,
                    displayName
                )
            }
        } else {
            performLogin(
                activity,
                supportsAnonymousLogin,
                null
            )
        }

        // Called right after the login is started, not after it completes, because performLogin
        // only registers callbacks.
        if (activity is DeepLinkActivity) {
            activity.onLinkHandled()
        }
    }

    /**
     * Acts only for a DeepLinkActivity whose link is a valid URL, and switches only when the
     * link's environment differs from the current one. Any exception is logged and swallowed, so
     * login proceeds on the current data center.
     */
    private suspend fun checkDataCenter(activity: Activity) {
        if (activity !is DeepLinkActivity) return
        try {
            val deepLink = activity.getDeepLink() ?: return
            if (!URLUtil.isValidUrl(deepLink)) return

            val currentDataCenter = DataCenterChanger.getCurrentDataCenter(activity)
            val linkDataCenter = DataCenterChanger.getLinkDataCenterSuspend(deepLink)
            if (linkDataCenter.environment != currentDataCenter)
                DataCenterChanger.changeDataCenter(activity, linkDataCenter.environment)
        } catch (e: Exception) {
            Timber.e(e, "Error getting data center")
        }
    }

    private fun performLogin(activity: Activity, anonymous: Boolean, name: String?) {
        autoAuthInProcess = true
        // The result is routed to the shared success and failure handlers, which clear
        // autoAuthInProcess.
        HLAuthenticationHelper.authenticate(anonymous, name)
            .then(
                DoneCallback<HLAuthenticatedUser> { onAuthenticationSuccess(activity, it) },
                FailCallback<Throwable> { onAuthenticationFailed(activity, it) }
            )
    }

    private fun handleInstantUserLogin(handler: InstantUserHandler, activity: Activity) {
        val loginLink = handler.getLoginLink()
        // When the link needs no authentication, only the flag is cleared. No success handling
        // runs, so the service is not started here.
        if (HLAuthenticationHelper.instantUserNeedAuthenticate(loginLink))
            HLAuthenticationHelper.authenticateInstantUser(loginLink)
                .then(
                    DoneCallback<HLAuthenticatedUser> { user ->
                        SharedPrefsUtil.saveSharedSetting(activity, "instant_user_link", loginLink)
                        onAuthenticationSuccess(activity, user)
                    },
                    FailCallback<Throwable> { onAuthenticationFailed(activity, it) }
                )
        else
            autoAuthInProcess = false
    }

    /**
     * Explicit credential login. It neither checks nor sets autoAuthInProcess, but its outcome
     * clears it.
     */
    fun authenticateUsernamePassword(activity: ClientActivity, username: String, password: String) {
        HLClient.authenticate(username, password)
            .then(
                DoneCallback<HLAuthenticatedUser> { onAuthenticationSuccess(activity, it) },
                FailCallback<Throwable> { onAuthenticationFailed(activity, it) }
            )
    }

    /**
     * Same as the credential login, but using an OAuth access token and refresh token.
     */
    fun authenticateOauthToken(activity: ClientActivity, authToken: String, refreshToken: String) {
        HLClient.authenticateOauthToken(authToken, refreshToken)
            .then(
                DoneCallback<HLAuthenticatedUser> { onAuthenticationSuccess(activity, it) },
                FailCallback<Throwable> { onAuthenticationFailed(activity, it) }
            )
    }

    /**
     * Callback for successful authentication of user.
     * Passes the user to the activity, stores its refresh token and id
     * and starts the Ballyhoo service.
     */
    fun onAuthenticationSuccess(activity: Activity, user: HLAuthenticatedUser?) {
        // Cleared first, so a later resume or reconnect can try again.
        autoAuthInProcess = false
        if (user != null) {
            // The two type checks are independent, and each matching type is told.
            if (activity is ClientActivity)
                activity.onAuthenticationSuccess(user)
            if (activity is LimeSingleActivity)
                activity.onAuthenticationSuccess(user)
            // hasRefreshToken reads this value, so later resumes do not send the user back to the
            // welcome screen.
            SharedPrefsUtil.saveSharedSetting(
                activity,
                "pref_refreshToken",
                user.refreshToken
            )
            SharedPrefsUtil.saveSharedSetting(activity, "pref_current_user_id", user.userId)
        }
        try {
            // Runs for every success, including the null-user shortcut from tryLogin.
            activity.startService(Intent(LimeApp.getContext(), BallyhooService::class.java))
        } catch (e: IllegalStateException) {
            /**
             * this workaround is for context where user still tries to log in, but app is in background
             * this process will be repeated when back to foreground
             */
            Timber.e(e, "Unable to start Ballyhoo service - probably app in background -> this process will be repeated when back to foreground")
        }
        // Modules are notified even when the service could not be started.
        ModulesAuthFlowManager.onUserAuthenticated()
    }

    private fun onAuthenticationFailed(activity: Activity, ex: Throwable?) {
        autoAuthInProcess = false
        // ClientActivity and LimeSingleActivity handle failures themselves. Any other
        // AppCompatActivity gets error-specific handling. A plain Activity is logged out whatever
        // the error.
        when (activity) {
            is ClientActivity -> activity.onAuthenticationFailed(ex)
            is LimeSingleActivity -> activity.onAuthenticationFailed(ex)
            is AppCompatActivity -> handleHLLogout(activity, ex)
            else -> doLogout()
        }
    }

    private fun handleHLLogout(activity: AppCompatActivity, ex: Throwable?) {
        // Only deactivated-account, no-workspace and invalid-token errors are acted on. Any other
        // error leaves the user where they are.
        when {
            BallyhooExceptionDB.isAccountDeactivatedException(ex) ||
                ex is NoWorkspacesException -> {
                // The finishing check and the dialog use the currently resumed activity. With none
                // resumed, or one that cannot host the dialog, no dialog is shown and no logout
                // happens.
                (currentActivity as? AppCompatActivity)?.run {
                    if (!isFinishing) {
                        val alertDialog =
                            HLDialogFragment.newAlertInstance(
                                R.string.ALERT_ERROR_HEADING,
                                R.string.no_workspaces_message
                            )
                        // The dialog cannot be cancelled, and the dismiss and cancel callbacks do
                        // nothing. Logout therefore waits for a button press, handled by the
                        // listener methods below.
                        alertDialog.isCancelable = false
                        alertDialog.hlDialogListener = this@ActivityMonitor
                        alertDialog.show(supportFragmentManager, AUTH_FAILED_TAG)
                    }
                }
            }
            BallyhooExceptionDB.isInvalidTokenException(ex) -> {
                doLogout()
            }
        }
    }

    /**
     * Order matters: modules are told first. The push id is deleted while registration_id can
     * still be read, before clearSharedPrefs wipes it. The welcome screen then opens in a fresh
     * task unless it is already current.
     */
    private fun doLogout() {
        Timber.d("doLogout()")

        ModulesAuthFlowManager.userLogout()

        if (SharedPrefsUtil.readSharedSetting(
                LimeApp.getContext(),
                "registration_id",
                null
            ) != null
        )
            HLClient.deleteDevicePushId(Util.getDeviceId(LimeApp.getContext()))
        SharedPrefsUtil.clearSharedPrefs(LimeApp.getContext())
        LimeApp.showTutorial = true
        currentActivity?.run {
            // The check uses Foreground's current activity, not currentActivity.
            if (Foreground.get().current !is WelcomeActivity) {
                val intent = Intent(this, WelcomeActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                )
                this.startActivity(intent)
            }
        }
    }

    /**
     * True only when autologin is off, no refresh token is stored, and the activity supports
     * neither anonymous nor instant login. Once the disclaimer is accepted, the current user must
     * also be anonymous. Example: autologin off, no token, disclaimer accepted, named user gives
     * false, so tryLogin runs instead.
     */
    private fun shouldKickBackToWelcomeActivity(activity: Activity): Boolean {
        val autologin = SharedPrefsUtil.readSharedSetting(
            activity,
            "pref_autologin",
            DeviceProfileFactory.getInstance().deviceProfile.isAutoLogin
        )
        return !autologin && !hasRefreshToken(activity) && when {
            HLClient.isDisclaimerAccepted() ->
                HLClient.currentUser.isAnonymous &&
                    !supportsAnonymousLogin(activity) && !supportsInstantUserLogin(activity)
            else -> !supportsAnonymousLogin(activity) && !supportsInstantUserLogin(activity)
        }
    }

    private fun hasRefreshToken(activity: Activity): Boolean {
        return !TextUtils.isEmpty(
            SharedPrefsUtil.readSharedSetting(activity, "pref_refreshToken", "")
        )
    }

    private fun supportsAnonymousLogin(activity: Activity): Boolean {
        // InCallActivity always allows anonymous login. Other activities that are not a
        // ClientActivity never do.
        return when (activity) {
            is ClientActivity -> activity.supportsAnonymousLogin()
            is InCallActivity -> true
            else -> false
        }
    }

    private fun supportsInstantUserLogin(activity: Activity): Boolean =
        activity is InstantUserHandler && activity.isInstantUser

    override fun onDialogPositiveClick(dialogFragment: HLDialogFragment) {
        // Both buttons log out. The tag check ignores other dialogs that use this listener.
        if (dialogFragment.tag == AUTH_FAILED_TAG)
            doLogout()
    }

    override fun onDialogNegativeClick(dialogFragment: HLDialogFragment) {
        if (dialogFragment.tag == AUTH_FAILED_TAG)
            doLogout()
    }

    override fun onDialogDismissed(dialogFragment: HLDialogFragment?): Unit = Unit

    override fun onDialogCanceled(dialogFragment: HLDialogFragment?): Unit = Unit

    companion object {

        /**
         * Links the dialog shown in handleHLLogout to the button callbacks.
         */
        private const val AUTH_FAILED_TAG = "authentication_failed"

        private const val PARAM_DISPLAY_NAME = "display_name"
        private const val PARAM_REQUIRE_NAME = "require_name"
        private const val ASK_NAME = "ask"

        fun getDisplayNameFromMeetUri(uri: Uri): String? {
            // Returns null when the display_name parameter is absent.
            return uri.getQueryParameter(PARAM_DISPLAY_NAME)
        }

        fun shouldAskForNameFromMeetUri(uri: Uri): Boolean {
            // True only when require_name equals "ask" exactly. A missing parameter gives false.
            return uri.getQueryParameter(PARAM_REQUIRE_NAME) == ASK_NAME
        }
    }
}
