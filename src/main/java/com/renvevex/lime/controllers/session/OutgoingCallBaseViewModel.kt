/*
 * Turns EventBus events about an outgoing call attempt into state and LiveData signals for the
 * calling screen. Subscribed handlers move mOutgoingCallState from OUTGOING_CALL_STARTED
 * (error-free request) to CALL_INITIATED (accepted) to CALL_STARTED (call ready), and toggle the
 * ringtone and progress flags along the way. Declines, join failures and request errors show a
 * toast, then either navigate through goProperMainScreenLiveData or finish through
 * finishEventLiveData. Request errors are sorted with BallyhooExceptionDB checks, and only an
 * unreachable user produces a Bundle with the contact's name and numeric id. Subclasses can change
 * behaviour through shouldPlayRingtone, endCall and the open handlers.
 */
package com.renvevex.lime.controllers.session

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.R
import com.renvevex.lime.events.VideoRequestAcceptedEvent
import com.renvevex.lime.events.VideoRequestDeclinedEvent
import com.renvevex.lime.events.VideoRequestedEvent
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason
import com.renvevex.lime.hlsdk.models.gss.events.CallReadyEvent
import com.renvevex.lime.hlsdk.models.gss.events.GssSessionJoinedEvent
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

open class OutgoingCallBaseViewModel : ConnectionToSessionViewModel() {

    /**
     * Stays null until one of the handlers below sets it.
     */
    var mOutgoingCallState: OutgoingCallBase.OutgoingCallState? = null
    /**
     * Values set before a request win, because handleUserNotReachable fills only null or empty
     * fields from the event.
     */
    var mContactId: String? = ""
    var mContactName: String? = ""
    var mContactAvatarUrl: String? = ""

    // LiveData
    private val _mediaPlayerPlay = MutableLiveData(false)
    /**
     * Set to true only when shouldPlayRingtone allows it. It is reset to false on cancel, decline
     * and acceptance.
     */
    val mediaPlayerPlay: LiveData<Boolean> = _mediaPlayerPlay

    private val _shouldShowProgress = MutableLiveData(false)
    /**
     * Set to true after an error-free video request and cleared when the callee accepts.
     */
    val shouldShowProgress: LiveData<Boolean> = _shouldShowProgress

    @Subscribe
    override fun onCallReady(event: CallReadyEvent) {
        // The state is assigned before delegating, so it already reads CALL_STARTED while the
        // parent handler runs.
        mOutgoingCallState = OutgoingCallBase.OutgoingCallState.CALL_STARTED
        super.onCallReady(event)
    }

    private fun requestPlayMusic() {
        if (shouldPlayRingtone()) {
            _mediaPlayerPlay.value = true
        }
    }

    private fun stopPlayMusic() {
        _mediaPlayerPlay.value = false
    }

    fun onCancelCall() {
        Timber.v("onCancelCall")
        HLClient.sendUserLogEvent(LogLevel.INFO, "onCancelCall & user touched hangup button in outgoing call.")
        // The app name comes from a nullable repository, so null may be passed here.
        cancelCall(R.string.CALL_ENDED, appNameRepository?.getAppName())
        stopPlayMusic()
    }

    @Subscribe
    fun onVideoRequestDeclined(event: VideoRequestDeclinedEvent) {
        Timber.d("onVideoRequestDeclined")

        // Any reason not listed, including null, falls through to CALL_DECLINED.
        val messageRes = when (event.reason) {
            NoAnswerReason.CALL_NO_ANSWER_TIMEOUT -> R.string.CALL_NO_ANSWER_TIMEOUT
            NoAnswerReason.CALL_BUSY -> R.string.CALL_BUSY
            NoAnswerReason.NO_EXPERTS_AVAILABLE -> R.string.NO_EXPERTS_AVAILABLE
            else -> R.string.CALL_DECLINED
        }

        // In help-space mode the specific reason is hidden behind the generic CALL_ENDED text,
        // using an empty string when there is no repository.
        if (isMyHelpSpace) {
            showToast(R.string.CALL_ENDED, appNameRepository?.getAppName() ?: "")
        } else {
            showToast(messageRes, event.contactDisplayName)
        }

        stopPlayMusic()

        // An empty wrapper navigates without contact data, unlike the unreachable-user path.
        goProperMainScreenLiveData.value = BundleWrapper()
    }

    @Subscribe
    open fun onGssSessionJoined(event: GssSessionJoinedEvent) {
        // Only failed joins do anything here. Too many session users is shown as busy with the
        // contact name, and any other failure as a connection failure.
        if (!event.isSuccessful) {
            if (event.isSessionUserExceeded) {
                endCall(R.string.CALL_BUSY, mContactName ?: "")
            } else {
                endCall(R.string.CALL_ANSWERED_CONNECT_FAILED)
            }
        }
    }

    @Subscribe
    open fun onVideoRequestAccepted(event: VideoRequestAcceptedEvent) {
        HLClient.sendUserLogEvent(LogLevel.DEBUG, "onCallDidInitiate")
        mOutgoingCallState = OutgoingCallBase.OutgoingCallState.CALL_INITIATED
        _shouldShowProgress.value = false
        stopPlayMusic()
    }

    @Subscribe
    open fun onVideoRequested(event: VideoRequestedEvent) {
        Timber.d("onVideoRequested: $event")
        // Only a request without an error counts as a started call with progress and
        // ringtone. Every error ends the attempt through handleVideoRequestError.
        if (event.error == null) {
            mOutgoingCallState = OutgoingCallBase.OutgoingCallState.OUTGOING_CALL_STARTED
            _shouldShowProgress.value = true
            requestPlayMusic()
        } else {
            handleVideoRequestError(event)
        }
    }

    /**
     * Navigation happens for every error. The bundle stays null unless the user is unreachable and
     * the id is numeric.
     */
    private fun handleVideoRequestError(event: VideoRequestedEvent) {
        var data: Bundle? = null

        if (BallyhooExceptionDB.isUserNotReachableException(event.error)) {
            data = handleUserNotReachable(event)
        } else {
            handleOtherExceptions(event)
        }

        goProperMainScreenLiveData.value = BundleWrapper(data)
    }

    private fun handleUserNotReachable(event: VideoRequestedEvent): Bundle? {
        var data: Bundle? = null
        // For example, if mContactId is "" and event.id is "42", the id becomes "42" and is later
        // stored as callable_id 42.
        mContactName = if (mContactName.isNullOrEmpty()) event.name else mContactName
        mContactId = if (mContactId.isNullOrEmpty()) event.id else mContactId
        // Both a non-null id and a non-empty name are required before a bundle is built.
        if (mContactId != null && mContactName != null && mContactName!!.isNotEmpty()) {
            try {
                val contactId = mContactId!!.toInt()
                data = Bundle().apply {
                    putString("callable_name", mContactName)
                    putInt("callable_id", contactId)
                }
            } catch (nfe: NumberFormatException) {
                // Do nothing. just ignore
            }
        }
        return data
    }

    private fun handleOtherExceptions(event: VideoRequestedEvent) {
        // There is no else branch, so an error that matches none of these shows no toast, yet
        // handleVideoRequestError still navigates afterwards.
        when {
            BallyhooExceptionDB.isCallBusyException(event.error) ->
                showToastMessageLiveData.value =
                    SessionMessage.SessionMessageWithResourceAndUserName(
                        R.string.CALL_BUSY,
                        event.name
                    )

            BallyhooExceptionDB.isUserNotAvailableException(event.error) ->
                if (!event.error?.message.isNullOrEmpty()) {
                    showToastMessageLiveData.value =
                        SessionMessage.SessionMessageWithResourceAndUsernameWithParams(
                            R.string.CALLEE_UNAVAILABLE_WITH_MESSAGE,
                            event.name,
                            event.error?.message!!
                        )
                } else {
                    showToastMessageLiveData.value =
                        SessionMessage.SessionMessageWithResourceAndUserName(
                            R.string.CALLEE_UNAVAILABLE,
                            event.name
                        )
                }

            BallyhooExceptionDB.isPermissionDeniedException(event.error) ->
                if (this is ConnectingToCallRolloverViewModel) showToast(R.string.invalid_link)

            BallyhooExceptionDB.isWorkboxNotFoundException(event.error) ->
                showToast(R.string.workbox_not_found)
        }
    }

    /**
     * Returning false keeps mediaPlayerPlay false for the whole attempt.
     */
    protected open fun shouldPlayRingtone() = true

    /**
     * The message defaults to null for resources that take no argument. The toast is requested
     * before the finish signal.
     */
    protected open fun endCall(resId: Int, message: String? = null) {
        showToast(resId, message)
        finishEventLiveData.value = true
    }
}
