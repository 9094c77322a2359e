/*
 * Provides the abstract base activity for the screen shown while a session connection is in
 * progress. onCreate logs entry, stores the intent for the next main screen in
 * HLClient.taskStackIntents, keeps the screen on and registers this activity as the HLClient
 * delegate. It then connects the view model's LiveData events to finishing, toasts and navigation.
 * The call-ended, cancel and view-model navigation paths all go through goToProperMainScreen,
 * which starts the screen picked by getNextIntent and finishes this one.
 */
package com.renvevex.lime.controllers.session

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import com.renvevex.libballyhooj.gss.models.RejectedReason
import com.renvevex.lime.R
import com.renvevex.lime.annotation.CallHandling
import com.renvevex.lime.controllers.AppMainScreen
import com.renvevex.lime.controllers.ClientActivity
import com.renvevex.lime.controllers.welcome.WelcomeActivity
import com.renvevex.lime.hlsdk.client.HLCall
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.HLClientDelegate
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.models.galdr.state.HLGaldrClientState
import com.renvevex.lime.hlsdk.models.gss.CallEndReason
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.services.CallHandlingServiceType

import timber.log.Timber

/**
 * Base screen shown while connecting to a session. Reacts to the view model's
 * finish, toast and navigation events and returns to the proper main screen
 * when the call ends.
 */
@CallHandling(service = CallHandlingServiceType.NOOP)
abstract class ConnectingToSessionActivity<T : ConnectionToSessionViewModel> : ClientActivity(), HLClientDelegate {

    protected lateinit var mJoinProgressView: ProgressBar

    protected open val workboxId: Int
        get() = -1

    protected abstract val viewModel: T

    override val isShareKnowledgeEnabled: Boolean
        get() = false

    override val isShareQuickKnowledgeEnabled: Boolean
        get() = false

    override val isMinimizeCallEnabled: Boolean
        get() = false

    override fun unregisterEventBusOnStop(): Boolean = false

    override fun supportsAnonymousLogin(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HLClient.sendUserLogEvent(LogLevel.INFO, "entered $localClassName screen.")

        // The task stack is built again in onAuthenticationSuccess, because getNextIntent's target
        // depends on whether the current user is anonymous.
        createTaskStackForCall()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        HLClient.setHLClientDelegate(this)

        setupViewModel(savedInstanceState)

        observeViewModel()
    }

    protected open fun setupViewModel(savedInstanceState: Bundle?) {
        // This runs only on a first creation. When the activity is restored from a saved state,
        // the repository and link are not passed to the view model again.
        savedInstanceState ?: run {
            viewModel.setupAppNameRepository(appNameRepository)
            // A launch intent with no data URI passes null as the link.
            viewModel.setMyHelpSpaceLink(intent?.data?.toString())
        }
    }

    private fun observeViewModel() {
        viewModel.finishEven.observe(this) { finishEven ->
            if (finishEven) {
                finish()
            }
        }
        viewModel.finishWithTaskRootCheckEvent.observe(this) {
            if (it) {
                // When this activity is the task root, finishAndRemoveTask also removes the task
                // from recents. Otherwise a plain finish returns to the activity below it.
                if (isTaskRoot) {
                    finishAndRemoveTask()
                } else {
                    finish()
                }
            }
        }
        viewModel.showToastMessage.observe(this) { sessionMessage ->
            sessionMessage?.let {
                when (sessionMessage) {
                    is SessionMessage.SessionMessageWithResource -> {
                        showToast(sessionMessage.resourceId)
                    }
                    is SessionMessage.SessionMessageWithResourceAndUserName -> {
                        // A null username and an empty username both fall back to the
                        // anonymous_user string. For example, "" and null each show that label.
                        showToast(
                                sessionMessage.resourceId,
                                sessionMessage.username?.ifEmpty { getString(R.string.anonymous_user) }
                                        ?: getString(R.string.anonymous_user)
                        )
                    }
                    is SessionMessage.SessionMessageWithResourceAndString -> {
                        showToast(
                                sessionMessage.resourceId,
                                sessionMessage.message
                        )
                    }
                    is SessionMessage.SessionMessageWithResourceAndUsernameWithParams -> {
                        // The resource is first formatted with the username and status, and the
                        // resulting text is then shown.
                        showToast(
                                getString(
                                        sessionMessage.resourceId,
                                        sessionMessage.username?.ifEmpty { getString(R.string.anonymous_user) }
                                                ?: getString(R.string.anonymous_user),
                                        sessionMessage.status
                                )
                        )
                    }
                    else -> {

                    }
                }
                // Clearing the event after it is handled stops LiveData from delivering the same
                // message again when the observer re-attaches, for example after a rotation.
                viewModel.onShowMessageEventConsumed()
            }
        }
        viewModel.goProperMainScreen.observe(this) { data ->
            data?.let {
                goToProperMainScreen(data.bundle)
                viewModel.onGoProperMainScreenEventConsumed()
            }
        }
    }

    protected fun createTaskStackForCall() {
        // This replaces any existing list with a single intent built without extras.
        HLClient.taskStackIntents = arrayListOf<Intent>().apply {
            add(getNextIntent(null))
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // If a subclass layout has no avatar_image, the nullable lookup makes this line do
        // nothing.
        findViewById<View?>(R.id.avatar_image)?.clipToOutline = true
    }

    override fun onDestroy() {
        // An active video session is left only when the activity is really finishing and no call
        // is running. The session is ended with RECEIVER_DECLINED as the reason.
        if (isFinishing && !HLClient.isInCall) {
            HLGssVideoManager.apply {
                if (isActive) {
                    leaveVideoSessionFromApp(CallEndReason.RECEIVER_DECLINED)
                }
            }
        }
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        HLClient.sendUserLogEvent(LogLevel.DEBUG, "$localClassName.onBackPressed()")
        super.onBackPressed()
    }

    /**
     * Callback when the HLClient class indicates that the call has ended.
     */
    override fun onCallEnded(call: HLCall, reason: String) {
        Timber.d("andr-2061 onCallEnded: $reason")
        // The reason string is compared with the enum's toString form. Only this reason shows a
        // toast, and the app name is null when no repository is set.
        if (reason == RejectedReason.REJECTED_BY_GSS_SCHEMA_INVALID.toString()) {
            showToast(R.string.incompatible_gss_schema_message, appNameRepository?.appName)
        }
        // The client state is reset to no active session and the call is stopped before
        // navigation, so these happen before this activity finishes.
        HLClient.hlGaldrClient.setClientState(HLGaldrClientState.States.NO_ACTIVE_SESSION.state)
        HLClient.stopCurrentCall()
        goToProperMainScreen(null)
    }

    override fun onUserRefreshed(event: RefreshUserEvent) {

    }

    override fun onAuthenticationSuccess(info: HLAuthenticatedUser) {
        super.onAuthenticationSuccess(info)
        createTaskStackForCall()
    }

    /**
     * Method to cancel the in the process call and close the activity.
     */
    protected open fun cancelCall(stringRes: Int, vararg msgArgs: Any) {
        Timber.d("cancelCall")
        // The toast is shown first, then the call is cancelled, then navigation runs.
        showToast(stringRes, *msgArgs)
        hlClient.cancelCall()
        goToProperMainScreen(null)
    }

    /**
     * The bundle reaches only AppMainScreen. For anonymous users, getNextIntent ignores it.
     */
    protected open fun goToProperMainScreen(clientMainScreenIntent: Bundle?) {
        startActivity(getNextIntent(clientMainScreenIntent))
        finish()
    }

    override fun onInviteThirdParticipant() {
    }

    override fun onScreenCaptured(call: HLCall, image: Bitmap) {
    }

    override fun onShareKnowledge() {
    }

    override fun onSelectKnowledgeQuickOverlay() {
    }

    override fun onHLConnectionStatusChanged(status: HLConnectionStatus) {
        // do nothing
    }

    private fun getNextIntent(clientMainScreenIntent: Bundle?): Intent {
        // Anonymous users are sent to WelcomeActivity with doLogout set to true. Other users are
        // sent to AppMainScreen with any given extras merged in.
        val intent = if (HLClient.currentUser.isAnonymous) {
            Intent(this, WelcomeActivity::class.java).apply {
                putExtra("doLogout", true)
            }
        } else {
            Intent(this, AppMainScreen::class.java).apply {
                clientMainScreenIntent?.let { putExtras(clientMainScreenIntent) }
            }
        }
        // Assigning flags replaces any flags set earlier on the intent. With CLEAR_TOP, if the
        // target activity is already in the task, the activities above it are cleared.
        return intent.apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
    }
}
