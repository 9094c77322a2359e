/*
 * Tracks the Galdr client's current state and carries out a pending call intent on each state
 * change. Callers set callIntent first, then assign clientState. The synchronized setter installs
 * the new state and then drives it with the leave, start or connect events the intent asks for.
 * Separately, startCallTimer schedules one main-thread timeout per manager. When it fires,
 * handleCallTimeout checks the active entry and current state and cancels, declines or reports the
 * request.
 */
package com.renvevex.lime.hlsdk.models.galdr.state

import android.os.Handler
import android.os.Looper
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason
import com.renvevex.lime.hlsdk.models.galdr.HLGaldrClient
import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent
import com.renvevex.lime.hlsdk.models.galdr.events.ConnectToHelpSpaceEvent
import com.renvevex.lime.hlsdk.models.galdr.events.DeclineVideoRequestEvent
import com.renvevex.lime.hlsdk.models.galdr.events.LeaveVideoSessionEvent
import com.renvevex.lime.hlsdk.models.galdr.events.StartVideoSessionEvent
import com.renvevex.lime.hlsdk.models.galdr.state.HLGaldrClientState.States
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/***

The job of the HLGaldrClientStateManager is to track the state of the HLGaldrClient
and to carry out a pending call intent whenever that state changes.

 */

private const val PERIOD_ANSWER_TIMEOUT_IN_MILLIS = 60000
private const val PERIOD_CALL_TIMEOUT_IN_MILLIS = 40000

/**
 * The period value doubles as a selector: 40000 picks the call-timeout branches, 60000 the
 * answer-timeout branch, and any other value does nothing. It only acts while the timed session is
 * still the active entry.
 */
private fun handleCallTimeout(hlGaldrClientStateManager: HLGaldrClientStateManager, galdrSessionId: String, i: Int) {
    hlGaldrClientStateManager.activeGaldrCallEntryInfo?.apply {
        if (galdrSessionId == sessionId) {
            val currentState = hlGaldrClientStateManager.clientState
            if (i == PERIOD_CALL_TIMEOUT_IN_MILLIS && !hlGaldrClientStateManager.hlGaldrClient.isInCall()
                    && (States.SENT_VIDEO_REQUEST.isEqualTo(currentState) || States.HAS_ACTIVE_SESSION.isEqualTo(currentState))
            ) {
                // An outgoing request, or a session that never reached an actual call within 40 s,
                // is canceled through the current state.
                val cancelVideoRequestEvent = CancelVideoRequestEvent(hlGaldrClientStateManager.activeGaldrCallEntryInfo, true)
                currentState?.cancelVideoRequest(cancelVideoRequestEvent)
            } else if (i == PERIOD_ANSWER_TIMEOUT_IN_MILLIS && States.RECEIVED_VIDEO_REQUEST.isEqualTo(currentState)) {
                // For example, a timer started with ("s1", 60000) while still in
                // RECEIVED_VIDEO_REQUEST for s1 declines it with the no-answer reason after 60 s.
                currentState?.declineVideoRequest(DeclineVideoRequestEvent(hlGaldrClientStateManager.activeGaldrCallEntryInfo, NoAnswerReason.CALL_NO_ANSWER_TIMEOUT))
            } else if (i == PERIOD_CALL_TIMEOUT_IN_MILLIS && !hlGaldrClientStateManager.hlGaldrClient.isInCall() && States.READY_FOR_VIDEO.isEqualTo(currentState)) {
                // In READY_FOR_VIDEO there is no request to cancel through the state, so the
                // cancellation is only posted on the EventBus.
                EventBus.getDefault().post(OnSessionVideoRequestCanceledBallyhooEvent(CancelVideoRequestEvent(hlGaldrClientStateManager.activeGaldrCallEntryInfo, true), true))
            }
        }
    }
}

class HLGaldrClientStateManager(val hlGaldrClient: HLGaldrClient) {

    var activeGaldrCallEntryInfo: HLVideoEntryInfo? = null
    private var callTimerHandler: Handler? = null
    var callIntent: CallIntent? = null
        @Synchronized set
        @Synchronized get
    var clientState: HLGaldrClientState? = null
        @Synchronized get
        /**
         * Both accessors are synchronized, so one state change, including its intent handling,
         * runs at a time.
         */
        @Synchronized set(newState) {
            if (newState is NoActiveSession) {
                // The entry is cleared before the same-state check, so re-setting a
                // NoActiveSession state still drops the entry.
                activeGaldrCallEntryInfo = null
            }
            field?.let {
                if (it == newState) {
                    Timber.d(">>>>>>> trying to change to the same state")
                    return
                }
            }
            Timber.d(">>>>>> changing state from: %s to %s", field?.javaClass?.simpleName
                    ?: "null", newState?.javaClass?.simpleName)
            hlGaldrClient.sendUserLogEvent(LogLevel.DEBUG, "Setting GaldrClient state: $newState")
            // Entering the no-session state refreshes the recent-calls list.
            if (States.NO_ACTIVE_SESSION.isEqualTo(newState)) {
                hlGaldrClient.updateRecentCalls()
            }
            // The client is attached before the state is stored, because the intent handling below
            // calls into this state.
            newState?.hlGaldrClient = hlGaldrClient
            field = newState

            callIntent?.let { callIntentLocal ->

                field?.also { currentState ->
                    when (callIntentLocal.intent) {
                        CallIntent.Intent.JOIN_CONTACT -> {
                            val contact = callIntentLocal.contact
                            // An existing session is left before the new one starts, and this is
                            // skipped when no entry is active.
                            activeGaldrCallEntryInfo?.also { currentCallEntry ->
                                currentState.leaveVideoSession(LeaveVideoSessionEvent(currentCallEntry, callIntentLocal.callEndReason))
                            }
                            currentState.startVideoSession(StartVideoSessionEvent(contact))
                        }
                        CallIntent.Intent.JOIN_HELP_SPACE -> {
                            val helpSpaceUrl = callIntentLocal.helpSpaceUrl
                            activeGaldrCallEntryInfo?.also { currentGaldrCallHLVideoEntryInfo ->
                                currentState.leaveVideoSession(LeaveVideoSessionEvent(currentGaldrCallHLVideoEntryInfo, callIntentLocal.callEndReason))
                            }
                            currentState.connectToHelpSpace(ConnectToHelpSpaceEvent(helpSpaceUrl))
                        }
                        CallIntent.Intent.LEAVE -> activeGaldrCallEntryInfo?.also { currentCallEntry ->
                            currentState.leaveVideoSession(LeaveVideoSessionEvent(currentCallEntry, callIntentLocal.callEndReason))
                        }
                        else -> {
                        }
                    }
                }
                // The intent is consumed once, whatever its kind and even when the new state is
                // null.
                callIntent = null
            }

        }


    fun isGaldrSessionActiveSession(sessionId: String): Boolean {
        // Returns false when no entry is active.
        return activeGaldrCallEntryInfo?.sessionId == sessionId
    }

    fun onJoinActiveSession(hlVideoEntryInfo: HLVideoEntryInfo) {
        // Only INCOMING requests are accepted, and each request id gets its own accept call.
        // Outgoing or absent requests are ignored.
        if (hlVideoEntryInfo.galdrRequestArray.requestIds != null) {
            for (requestId in hlVideoEntryInfo.galdrRequestArray.requestIds!!) {
                // Accept the incoming requests of the session being joined
                when (hlVideoEntryInfo.galdrRequestArray.requestDirection) {
                    GaldrRequestArray.RequestDirection.INCOMING -> hlGaldrClient.acceptSessionVideoRequest(hlVideoEntryInfo.sessionToken, requestId)
                    else -> {
                    }
                }
            }
        }
    }

    fun startCallTimer(galdrSessionId: String, periodMs: Int) {
        if (callTimerHandler == null) {
            callTimerHandler = Handler(Looper.getMainLooper())
        }
        callTimerHandler?.apply {
            // Clearing everything pending first keeps a single timer alive, so starting a new one
            // cancels the previous timeout.
            removeCallbacksAndMessages(null)
            postDelayed({
                handleCallTimeout(this@HLGaldrClientStateManager, galdrSessionId, periodMs)
            }, periodMs.toLong())
        }
    }
}
