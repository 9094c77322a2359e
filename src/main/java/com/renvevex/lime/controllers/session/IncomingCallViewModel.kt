package com.renvevex.lime.controllers.session

import android.content.Context
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.R
import com.renvevex.lime.events.VideoRequestAcceptedEvent
import com.renvevex.lime.events.VideoRequestCanceledEvent
import com.renvevex.lime.events.VideoRequestDeclinedEvent
import com.renvevex.lime.events.VideoRequestedEvent
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.core.ui.session_banner.BannerSession
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo
import com.renvevex.lime.hlsdk.models.gss.events.GssSessionJoinedEvent
import com.renvevex.lime.misc.ModulesAuthFlowManager
import com.renvevex.lime.misc.field_bit.HLActiveSessionsHandler
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import java.util.Date

class IncomingCallViewModel : ConnectionToSessionViewModel() {
    private var hlVideoEntryInfo: HLVideoEntryInfo? = null

    @Subscribe
    fun onVideoRequested(event: VideoRequestedEvent) {
        Timber.d(">>>> onVideoRequested")
        val exception = event.error
        if (null != exception) {
            val name = event.name ?: ""
            if (BallyhooExceptionDB.isUserNotReachableException(exception)) {
                showToast(R.string.USER_NOT_REACHABLE, name)
            } else if (BallyhooExceptionDB.isCallBusyException(exception)) {
                showToast(R.string.CALL_BUSY, name)
            } else {
                showToast(R.string.outgoingCallError)
            }
            // Any error ends the call attempt and returns to the main screen. A missing name is
            // shown as an empty string.
            goProperMainScreenLiveData.setValue(BundleWrapper())
        }
    }

    @Subscribe
    fun onGssSessionJoined(event: GssSessionJoinedEvent) {
        Timber.d("onGssSessionJoined")

        // A failure marked as session-user-exceeded does not cancel the call here.
        if (!event.isSuccessful && !event.isSessionUserExceeded) {
            if (event.isSchemaInvalid) {
                // Failed because GSS schema is invalid. Notify and seek cancellation.
                val appName = appNameRepository?.getAppName() ?: ""
                cancelCall(R.string.incompatible_gss_schema_message, appName)
            } else {
                cancelCall(R.string.CALL_ANSWERED_CONNECT_FAILED)
            }
        }
    }

    @Subscribe
    fun onVideoRequestAccepted(event: VideoRequestAcceptedEvent) {
        val sessionId = event.galdrVideoEntryInfo?.sessionId ?: ""
        val activeSessionId = HLClient.activeHLVideoEntryInfo?.sessionId ?: ""
        // A missing session id on either side counts as empty, so two missing ids also match and
        // finish the screen.
        if (sessionId == activeSessionId) {
            finishEventLiveData.value = true
        }
    }

    @Subscribe
    fun onVideoRequestDeclined(event: VideoRequestDeclinedEvent) {
        Timber.d("onSessionVideoRequestDeclined: $event")
        if (isMyHelpSpace) {
            showToast(R.string.CALL_ENDED, appNameRepository?.getAppName())
        }
        finishEventLiveData.value = true
    }

    @Subscribe
    fun onVideoRequestCanceled(event: VideoRequestCanceledEvent) {
        Timber.d("onSessionVideoRequestCanceled")
        // Timeouts close with the task-root check. Other cancellations use the plain finish.
        if (event.isTimeout) {
            showToast(R.string.CALL_ENDED, appNameRepository?.getAppName())
        }

        // if user was anonymous - log him out
        if (HLClient.currentUser.isAnonymous()) {
            ModulesAuthFlowManager.userLogout()
        }
        if (event.isTimeout) {
            finishWithTaskRootCheckEventLiveData.setValue(true)
        } else {
            finishEventLiveData.setValue(true)
        }
    }

    fun onAuthenticationSuccess(context: Context) {
        joinTheSession(context)
    }

    fun onUserTryingToJoinMissedCallSession(hlVideoEntryInfo: HLVideoEntryInfo, context: Context) {
        // Kept so a later onAuthenticationSuccess can join the same session after login.
        this.hlVideoEntryInfo = hlVideoEntryInfo

        mJoiningCall = true
        joinTheSession(context)
    }

    private fun joinTheSession(context: Context) {
        // Does nothing until a missed-call join has stored the entry info.
        hlVideoEntryInfo?.let {
            if (HLClient.authenticated()) {
                // Join the call
                val sessionId = it.sessionId
                // The banner shows the last contact of the session
                val showFor = it.contactDisplayNames?.last() ?: ""
                // The banner counts from the moment of joining, not from when the call started.
                val showSince = Date()

                val bannerSession = BannerSession(sessionId, showFor, showSince, true)
                HLActiveSessionsHandler.onSessionJoin(context, bannerSession)
            } else {
                Timber.w("NOT AUTHENTICATED!")
            }
        }
    }
}
