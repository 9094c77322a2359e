/*
 * Turns call and help-space events from the EventBus into one-shot UI signals (toast messages and
 * navigation back to the main screen) exposed as LiveData. The instance registers itself on the
 * default EventBus when created and unregisters in onCleared, so its subscriber methods run only
 * while the ViewModel is alive. Rejection and cancel paths use showToast and then set
 * goProperMainScreenLiveData. The UI must reset each event through the matching Consumed method.
 */
package com.renvevex.lime.controllers.session

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.libballyhooj.gss.models.RejectedReason
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.OnHelpSpaceSessionReceivedEvent
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent
import com.renvevex.lime.hlsdk.models.gss.events.CallReadyEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantRejectedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

open class ConnectionToSessionViewModel : ViewModel() {

    /**
     * Set to true by onCallReady, including the call made from init when a call is already in
     * progress.
     */
    var mJoiningCall: Boolean = false

    private var myHelpSpaceLink: String? = null

    protected var appNameRepository: AppNameRepository? = null

    protected val finishEventLiveData = MutableLiveData(false)
    val finishEven: LiveData<Boolean> = finishEventLiveData

    protected val finishWithTaskRootCheckEventLiveData = MutableLiveData(false)
    val finishWithTaskRootCheckEvent: LiveData<Boolean> = finishWithTaskRootCheckEventLiveData

    protected val showToastMessageLiveData = MutableLiveData<SessionMessage?>(null)
    val showToastMessage: LiveData<SessionMessage?> = showToastMessageLiveData

    protected val goProperMainScreenLiveData = MutableLiveData<BundleWrapper?>(null)
    val goProperMainScreen: LiveData<BundleWrapper?> = goProperMainScreenLiveData

    /**
     * When a link was supplied, compares it with the current user's help-space URL; when it is
     * null, falls back to HLClient's flag for the active session.
     */
    val isMyHelpSpace : Boolean
        get() = myHelpSpaceLink?.let {
            it == HLClient.currentUser.helpSpaceUrl
        } ?: isActiveSessionMyHelpSpace

    val isActiveSessionMyHelpSpace: Boolean
        get() = HLClient.isActiveSessionMyHelpSpace

    init {
        // Registration comes first, so events posted during or after construction reach the
        // subscribers.
        registerEventBus()
        // Already in a call when created: handle it as if the call just became ready
        if (HLClient.isInCall) {
            onCallReady(CallReadyEvent())
        }
    }

    /**
     * Clearing to null stops an observer that attaches again from replaying the same toast.
     */
    fun onShowMessageEventConsumed() {
        showToastMessageLiveData.value = null
    }

    fun onGoProperMainScreenEventConsumed() {
        goProperMainScreenLiveData.value = null
    }

    @Subscribe
    fun onCallFinished(event: CallFinishedEvent) {
        Timber.d("andr-2090 onCallFinished %s", event.callEndReason)
        HLClient.stopCurrentCall()
    }

    @Subscribe
    open fun onReceivedHelpSpaceSession(event: OnHelpSpaceSessionReceivedEvent) {
        val error = event.error
        // A null error means the session was received normally, so nothing is emitted.
        if (error != null) {
            if (BallyhooExceptionDB.isLinkCallEndedException(error)) {
                showToast(R.string.LINK_CALL_OVER)
            } else {
                showToast(R.string.INVALID_HELP_SPACE_LINK_MESSAGE)
            }
            goProperMainScreenLiveData.value = BundleWrapper()
        }
    }

    /**
     * Being sticky, this also receives a rejection posted before the ViewModel registered.
     */
    @Subscribe(sticky = true)
    open fun onParticipantRejected(event: ParticipantRejectedEvent) {
        Timber.d("onParticipantRejected ${event.reason}")

        val activeHLVideoEntryInfo: HLVideoEntryInfo? = HLClient.activeHLVideoEntryInfo

        // Acts only when the rejection names the active session and the current user. Other
        // rejections are ignored apart from the sticky removal below.
        if (activeHLVideoEntryInfo?.sessionId == event.sessionId &&
            HLClient.currentUser.id.toString() == event.userId)
            when (event.reason) {
                // The owner rejection shows a toast and navigates but does not call
                // HLClient.cancelCall, unlike the other two cases.
                RejectedReason.REJECTED_BY_OWNER -> {
                    showToast(R.string.CALL_ENDED, appNameRepository?.appName)
                    goProperMainScreenLiveData.value = BundleWrapper()
                }
                RejectedReason.REJECTED_BY_GSS_SCHEMA_INVALID -> {
                    // An empty string is passed when there is no app name, so showToast still
                    // picks the variant that takes a string.
                    cancelCall(R.string.incompatible_gss_schema_message, appNameRepository?.appName ?: "")
                }
                else -> {
                    cancelCall(R.string.CALL_DECLINED, event.calleeName)
                }
            }

        // Outside the if, so the sticky event is always removed and is not delivered again on a
        // later registration.
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe
    open fun onCallReady(event: CallReadyEvent) {
        Timber.d(">>>> onVideoSessionDidStart")
        mJoiningCall = true
    }

    /**
     * Order: toast, then cancel the call in HLClient, then request navigation to the main screen.
     */
    protected open fun cancelCall(@StringRes messageId: Int, argument: String? = null) {
        Timber.d("cancelCall")
        showToast(messageId, argument)
        HLClient.cancelCall()
        goProperMainScreenLiveData.value = BundleWrapper()
    }

    protected fun showToast(@StringRes messageId: Int, argument: String? = null) {
        // A null argument selects the resource-only message. Any non-null value, even an empty
        // one, selects the resource-plus-string message.
        showToastMessageLiveData.value =
            if (argument == null)
                SessionMessage.SessionMessageWithResource(messageId)
            else SessionMessage.SessionMessageWithResourceAndString(messageId, argument)
    }

    private fun registerEventBus() {
        // The guard avoids registering the same subscriber twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    fun setupAppNameRepository(appNameRepository: AppNameRepository?) {
        this.appNameRepository = appNameRepository
    }

    /**
     * Passing null makes isMyHelpSpace fall back to the active-session flag.
     */
    fun setMyHelpSpaceLink(myHelpSpaceLink: String?) {
        this.myHelpSpaceLink = myHelpSpaceLink
    }

}
