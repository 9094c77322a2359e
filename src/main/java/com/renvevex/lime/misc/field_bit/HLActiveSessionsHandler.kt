/*
 * Bridges the shared session-banner and call hooks to this app's call client. Active sessions from
 * the client's LiveData are turned into banner rows. Tapping a banner either shows the leave-call
 * dialog or fetches that session by id and starts a call on the in-call service. When a call ends,
 * a post-call screen is opened, chosen by the enterprise setting. If the call was minimized, the
 * post-call workbox is only requested in the background.
 */
package com.renvevex.lime.misc.field_bit

import android.content.Context
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.map

import com.talsatra.common.help_lightning.TorvaTorActiveSessionsHandler
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.lime.LimeApp
import com.renvevex.lime.controllers.PostCallActivity
import com.renvevex.lime.controllers.post_call_workbox.WorkboxLoadingActivity
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.JoinActiveSessionCall
import com.renvevex.lime.hlsdk.core.ui.session_banner.BannerSession
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.misc.DialogUtils
import com.renvevex.lime.misc.NotificationUtil
import com.renvevex.lime.services.HLInCallService

import timber.log.Timber

object HLActiveSessionsHandler : TorvaTorActiveSessionsHandler {

    override fun getSessionsData(): LiveData<List<BannerSession>> {
        // The mapping runs again on every emission of the active-session list, and a null list
        // passes through as null. Each row lists only the other users, because the current user's
        // id is excluded. A missing id becomes the empty string. The last flag marks the session
        // whose id equals the one being joined, compared case-sensitively.
        return HLClient.hlGaldrClient.activeSessions.map { galdrSessions ->
            galdrSessions?.map {
                BannerSession(
                    it.id ?: "",
                    GaldrSession.getUserNames(it.getOtherUsers(HLClient.currentUser.id).asList()),
                    it.updatedAt,
                    it.id.equals(HLClient.hlGaldrClient.joiningActiveSessionId, ignoreCase = false)
                )
            }
        } as LiveData<List<BannerSession>>
    }

    override fun onSessionJoin(context: Context, session: BannerSession) {
        Timber.d("onSessionJoin: $session")

        val hlClientInstance = HLClient
        // If user is in call, show the leave-call dialog instead of joining the session
        if (hlClientInstance.isInCall) {
            DialogUtils.showLeaveCallDialog(context)
        } else {
            // Any incoming-call notification is cleared before joining, so it does not stay up
            // once this session's call starts.
            NotificationUtil.cancelIncomingCallNotification(context)
            // The call is started only inside the done callback, after the lookup resolves; if it
            // never resolves, no call starts.
            hlClientInstance.getSessionById(session.id).done { result ->
                HLClient.startCall(
                    JoinActiveSessionCall(result),
                    HLInCallService::class.java
                )
            }
        }

    }

    /**
     * Chooses between the background workbox path and the post-call screen by whether the call was
     * minimized when it ended.
     */
    fun onCallEnded() {
        val hlClientInstance = HLClient
        if (hlClientInstance.isCallMinimized) {
            onCallFinishedInMinimizedMode()

        } else {
            val callId: String? = HLGssVideoManager.getCallId()
            // For example, with the enterprise setting on and call id "x", this opens the workbox
            // loading screen for "x"; otherwise it opens the post-call screen. The id may be null.
            val postCallIntent = if (hlClientInstance.hlGaldrClient.isEnterpriseTalsatraEnabled()) {
                WorkboxLoadingActivity.createIntent(LimeApp.getContext(), callId)
            } else PostCallActivity.createIntent(LimeApp.getContext(), callId)
            // The activity is started from the application context, not an activity, so Android
            // requires NEW_TASK here.
            postCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            LimeApp.getContext().startActivity(postCallIntent)
        }
    }

    private fun onCallFinishedInMinimizedMode() {
        Timber.d("onCallFinished while in minimized mode")
        // With the enterprise setting off, a call ended while minimized shows nothing at all.
        if (HLClient.hlGaldrClient.isEnterpriseTalsatraEnabled()) {
            SessionWorkboxProcessor.obtainPostCallWorkbox(LimeApp.getContext(), CallFinishedInMinimizedModeCallback(), true)
        }
    }
}
