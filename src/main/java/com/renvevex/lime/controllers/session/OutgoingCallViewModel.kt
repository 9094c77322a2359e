/*
 * Adds outgoing-screen signals on top of the base call flow. When the callee accepts, a joining
 * message is shown. After an error-free video request, the model raises either a setup-UI event or
 * a finish event, depending on whether HLClient.activeHLVideoEntryInfo exists. Cancellations and
 * session-creation errors end the call through the inherited endCall. setupCallUiEvent and
 * finishOutgoingCallEvent act as one-shot flags that the observer must reset with the matching
 * consumed methods.
 */
package com.renvevex.lime.controllers.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvevex.lime.R
import com.renvevex.lime.events.SessionCreatedEvent
import com.renvevex.lime.events.VideoRequestAcceptedEvent
import com.renvevex.lime.events.VideoRequestCanceledEvent
import com.renvevex.lime.events.VideoRequestedEvent
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.LogLevel
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class OutgoingCallViewModel : OutgoingCallBaseViewModel() {

    // LiveData
    private val _showJoiningCallMessage = MutableLiveData(false)
    val showJoiningCallMessage: LiveData<Boolean> = _showJoiningCallMessage

    private val _setupCallUiEvent = MutableLiveData(false)
    val setupCallUiEvent: LiveData<Boolean> = _setupCallUiEvent

    private val _finishOutgoingCallEvent = MutableLiveData(false)
    val finishOutgoingCallEvent: LiveData<Boolean> = _finishOutgoingCallEvent

    @Subscribe
    override fun onVideoRequestAccepted(event: VideoRequestAcceptedEvent) {
        Timber.d(">>>> onCallDidInitiate")
        // This is raised before the base handler hides progress and stops the ringtone.
        _showJoiningCallMessage.value = true
        super.onVideoRequestAccepted(event)
    }

    @Subscribe
    fun onVideoRequestCanceled(event: VideoRequestCanceledEvent) {
        Timber.d("onSessionVideoRequestCanceled")
        // A timeout shows the no-answer text with the contact name. Any other cancel shows the
        // ended text with the app name.
        if (event.isTimeout) {
            endCall(R.string.CALL_NO_ANSWER_TIMEOUT, mContactName ?: "")
        } else {
            endCall(R.string.CALL_ENDED, appNameRepository?.getAppName() ?: "")
        }
    }

    @Subscribe
    fun onSessionCreated(event: SessionCreatedEvent) {
        Timber.d(">>>> onSessionCreated")
        if (event.error != null) {
            // Any error ends the call with a resource that takes no argument.
            endCall(R.string.outgoingCallError)
        }
    }

    @Subscribe
    override fun onVideoRequested(event: VideoRequestedEvent) {
        // The base handler runs first, so state, progress and ringtone are set, and errors are
        // already routed there. The branch below acts only on success.
        super.onVideoRequested(event)
        if (event.error == null) {
            HLClient.sendUserLogEvent(LogLevel.DEBUG, "onOutgoingCallDidStart & success: true")
            // If there is no active video entry info, the screen is finished instead of building
            // the call UI.
            if (HLClient.activeHLVideoEntryInfo != null) {
                _setupCallUiEvent.value = true
            } else {
                _finishOutgoingCallEvent.value = true
            }
        }
    }

    /**
     * Resetting to false stops LiveData from re-delivering true to a newly attached observer.
     */
    fun onSetupCallerUiEventConsumed() {
        _setupCallUiEvent.value = false
    }

    fun onFinishOutgoingCallEventConsumed() {
        _finishOutgoingCallEvent.value = false
    }
}
