/*
 * Keeps a minimized call's state in one LiveData, where null means nothing is minimized and a
 * value holds the mini view and its title. refreshMiniView starts that state, updateMiniView
 * replaces only the view, updateCallState replaces only the title, and onCallMinimizeExit clears
 * it. createMiniView picks the view from the session's task field type, and the old view is paused
 * before it is replaced or cleared. Ending the call goes through a hangup dialog whose choices
 * become an intent to the in-call service.
 */
package com.renvevex.lime.hlsdk.misc.miniview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.controllers.HangupDialogFragment
import com.renvevex.lime.hlsdk.controllers.HangupListener
import com.renvevex.lime.hlsdk.controllers.InCallActivity
import com.renvevex.lime.hlsdk.controllers.view.NoContentSharedMiniView
import com.renvevex.lime.hlsdk.controllers.view.ScreenSharedMiniView
import com.renvevex.lime.hlsdk.core.android_util.miniview.CallViewHolder
import com.renvevex.lime.hlsdk.core.android_util.miniview.OngoingCallInfo
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.views.RenderSurfaceView
import timber.log.Timber

/**
 * Holds the minimized view and title of the active call.
 */
class MiniCallViewHolder(val context: Context) : CallViewHolder {
    /**
     * Updated with postValue, so reading value right after a post can still return the previous
     * info until the main thread applies it.
     */
    val ongoingCallLiveData = MutableLiveData<OngoingCallInfo?>()

    /**
     * Only onEndCallForAll sends end_for_all as true. Leaving and exiting both send false, and
     * cancel or dismiss only log.
     */
    class HangupCallbacks(private val activity: FragmentActivity) : HangupListener {
        override fun onEndCallForAll() {
            sendHangupIntent(true)
        }

        override fun onLeaveCall() {
            sendHangupIntent(false)
        }

        override fun onExitCall() {
            sendHangupIntent(false)
        }

        override fun onCancelEndCall() {
            Timber.d("HangupDialog: onCancelEndCall")
        }

        override fun onDismiss() {
            Timber.d("HangupDialog: onDismiss")
        }

        fun sendHangupIntent(endForAll: Boolean) {
            val intent = Intent(activity, HLClient.inCallService)
            intent.action = "com.renvevex.lime.HANGUP"
            intent.putExtra("com.renvevex.lime.HANGUP.end_for_all", endForAll)
            activity.startService(intent)
        }
    }

    override fun endActiveCall(context: FragmentActivity) {
        // The dialog ends nothing by itself; the call ends only when a choice reaches
        // HangupCallbacks.
        HangupDialogFragment(HangupCallbacks(context)).show(context.supportFragmentManager, "endcall_tag")

    }

    override fun getMinimizedCall(): LiveData<OngoingCallInfo?> = ongoingCallLiveData
    override fun isCallMinimized(): Boolean = ongoingCallLiveData.value != null

    /**
     * Looks up the active session id among the recent sessions and names everyone except the
     * current user, and it throws if currentUser is null. A missing session gives no names.
     * Example: blank names with no remote participants give the waiting text filled with the guest
     * string.
     */
    fun buildCallTitle(context: Context): String {
        val hlClient = HLClient
        val galdrClient = hlClient.hlGaldrClient
        val recentSessions = galdrClient.getRecentGaldrSessions()
        val sessionId = galdrClient.getActiveGaldrCallEntryInfo()?.sessionId
        val session = sessionId?.let {
            recentSessions[sessionId]
        }
        val otherUsers = session?.getOtherUsers(hlClient.currentUser!!.id)?.toList() ?: emptyList()

        var callerNameList = GaldrSession.getUserNames(otherUsers)
        if (callerNameList.isBlank()) callerNameList = context.getString(R.string.guest)

        return if (HLGssVideoManager.getRemoteParticipants().isEmpty()) {
            context.getString(R.string.waiting_for_participant_join, callerNameList)
        } else {
            context.getString(R.string.active_session_with, callerNameList)
        }
    }

    /**
     * When nothing is minimized, the new view is built but never posted.
     */
    fun updateMiniView(taskFieldType: TaskFieldType) {
        Timber.d("updateCallMiniView")
        val miniView = createMiniView(taskFieldType)
        pauseMiniView()
        val existing = ongoingCallLiveData.value
        if (existing != null) {
            ongoingCallLiveData.postValue(OngoingCallInfo(miniView, existing.callTitle))
        }
    }

    /**
     * Posts every time, so it also starts the minimized state. The title is rebuilt from the
     * view's context.
     */
    fun refreshMiniView() {
        val miniView = createMiniView(HLGssVideoManager.getGssSessionState().taskFieldType)
        ongoingCallLiveData.postValue(OngoingCallInfo(miniView, buildCallTitle(miniView.context)))
    }

    fun updateCallState() {
        Timber.d("updateCallState")
        // Keeps the existing view and only recomputes the title.
        val existing = ongoingCallLiveData.value ?: return

        ongoingCallLiveData.postValue(
            OngoingCallInfo(existing.miniView, buildCallTitle(existing.miniView.context))
        )
    }

    override fun returnToActiveCall() {
        val intent = Intent(context, InCallActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, an InCallActivity already in the task is brought forward
        // instead of adding another copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        // Android requires NEW_TASK when an activity is started from a non-Activity context.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context.startActivity(intent)
    }

    fun onCallMinimizeExit() {
        Timber.d("onCallMinimizeExit")
        // Pausing must come first, because pauseMiniView finds the view through the LiveData that
        // is about to be cleared.
        pauseMiniView()
        ongoingCallLiveData.postValue(null)
    }

    fun pauseMiniView() {
        val miniView = ongoingCallLiveData.value?.miniView
        // Other kinds of mini view are left running.
        if (miniView is RenderSurfaceView) {
            miniView.onPause()
        }
    }

    fun createMiniView(type: TaskFieldType): View {
        // Self screen sharing shows ScreenSharedMiniView without switching the renderer. Any type
        // not listed shows NoContentSharedMiniView.
        return when (type) {
            TaskFieldType.LIVE,
            TaskFieldType.GHOD_MARKUP,
            TaskFieldType.GHOP,
            TaskFieldType.FROZEN -> {
                HLGssVideoManager.switchToCustomRenderer()
                RenderSurfaceView(context, null as AttributeSet?)
            }
            TaskFieldType.SCREEN_SHARING -> {
                if (HLGssVideoManager.isSelfScreenSharing()) {
                    ScreenSharedMiniView(context)
                } else {
                    HLGssVideoManager.switchToCustomRenderer()
                    RenderSurfaceView(context, null as AttributeSet?)
                }
            }
            else -> NoContentSharedMiniView(context)
        }
    }
}
