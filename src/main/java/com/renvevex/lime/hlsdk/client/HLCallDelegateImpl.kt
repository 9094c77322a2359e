/*
 * Relays call callbacks from the GSS listener to the host app's delegate and drives the shared
 * call state held in HLClientBase. onCallReady marks the Galdr client state ready and calls
 * startCall, which opens either the mini-view service or the in-call activity, then resolves the
 * client's deferred with callInfo holding the call id. onCallEnded and onCallFailed report through
 * the delegate and settle or clear that deferred. The companion helpers wrap permission setup and
 * deferred rejection.
 */
package com.renvevex.lime.hlsdk.client

import android.content.Intent
import android.graphics.Bitmap

import androidx.core.app.TaskStackBuilder

import com.renvevex.lime.hlsdk.controllers.InCallActivity
import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.hlsdk.models.galdr.events.LeaveVideoSessionEvent
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent
import com.renvevex.lime.hlsdk.models.gss.GssCallListener

import java.lang.ref.WeakReference

class HLCallDelegateImpl(val hlClientBase: HLClientBase): GssCallListener {
    /**
     * Held weakly, so each read below falls back to false or skips the call once the delegate is
     * gone or was set to null.
     */
    var delegateRef: WeakReference<HLClientDelegate>? = null

    companion object {
        /**
         * Replaces the permission set with the requested ones before startCall opens any call UI.
         */
        fun enablePermissionsAndStart(callDelegate: HLCallDelegateImpl, callId: String,
                                      startInMiniView: Boolean, permissions: ArrayList<String>): Any {
            HLPermissions.reset()
            permissions.forEach { HLPermissions.enable(it) }
            callDelegate.startCall(callId, startInMiniView)
            return ""
        }

        /**
         * Rejects the client's deferred if one exists and hands the same throwable back to the
         * caller.
         */
        fun rejectDeferred(callDelegate: HLCallDelegateImpl, throwable: Throwable): Any {
            callDelegate.hlClientBase.deferredObject?.reject(throwable)
            return throwable
        }
    }

    /**
     * Returns whether sharing quick knowledge is enabled
     */
    override fun isShareQuickKnowledgeEnabled(): Boolean {
        return delegateRef?.get()?.isShareQuickKnowledgeEnabled ?: false
    }

    override fun isMinimizeCallEnabled() : Boolean {
        return delegateRef?.get()?.isMinimizeCallEnabled ?: false
    }

    override fun isShareKnowledgeEnabled() : Boolean {
        return delegateRef?.get()?.isShareKnowledgeEnabled ?: false
    }

    override fun onCallEnded(event: CallFinishedEvent) {
        // Leaves the video session with the active Galdr call entry and the end reason before the
        // shared state is reset below.
        hlClientBase.hlGaldrClient.clientState.apply {
            leaveVideoSession(LeaveVideoSessionEvent(
                    hlClientBase.hlGaldrClient.activeGaldrCallEntryInfo, event.callEndReason))
        }

        // Drops stored back-stack intents so a later call does not reuse them.
        hlClientBase.taskStackIntents.clear()
        // Only a call whose deferred was resolved by startCall reaches the delegate; clearing the
        // deferred afterwards lets the next startCall run.
        if (hlClientBase.deferredObject?.isResolved == true) {
            hlClientBase.hlCall?.let { delegateRef?.get()?.onCallEnded(it, event.callEndReason.toString()) }
        }
        hlClientBase.deferredObject = null
    }

    override fun onCallFailed(reason: String) {
        // Rejects only a still-pending deferred, but the delegate hears of the failure either way.
        if (hlClientBase.deferredObject?.isPending == true) {
            hlClientBase.deferredObject?.reject(Exception(reason))
        }

        hlClientBase.hlCall?.let { delegateRef?.get()?.onCallEnded(it, reason) }
    }

    override fun onCallReady(callId: String, startInMiniView: Boolean) {
        val isCallOpened = hlClientBase.deferredObject != null

        if (isCallOpened) {
            hlClientBase.deferredObject?.isPending
        }
        hlClientBase.hlGaldrClient.clientState.apply {
            onCallReady()
        }

        startCall(callId, startInMiniView)
    }

    override fun onInviteThirdParticipant() {
        delegateRef?.get()?.onInviteThirdParticipant()
    }

    override fun onScreenCaptured(image: Bitmap) {
        hlClientBase.hlCall?.let { delegateRef?.get()?.onScreenCaptured(it, image) }
    }

    override  fun onSelectQuickKnowledgeOverlay() {
        delegateRef?.get()?.onSelectKnowledgeQuickOverlay()
    }

    override fun onShareKnowledge() {
        delegateRef?.get()?.onShareKnowledge()

    }

    fun setHLClientDelegate(delegate : HLClientDelegate?) {
        delegateRef = WeakReference(delegate)
    }

    fun startCall(callId: String, startInMiniView: Boolean) {
        // With a null deferred, null != true holds, so the call still starts; only an already
        // resolved deferred blocks a second start.
        if (hlClientBase.deferredObject?.isResolved != true) {
            // The mini-view path starts the in-call service with a flag extra and passes no call
            // id.
            if (startInMiniView) {
                val intent = Intent(hlClientBase.getContext(),(HLClient.inCallService))
                intent.putExtra("com.renvevex.lime.start_mini_view",true)
                hlClientBase.getContext()?.startService(intent)
            }else {
                val intent = Intent(hlClientBase.getContext(), InCallActivity::class.java)
                intent.putExtra("call_id", callId)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                hlClientBase.getContext()?.let {
                    val stackBuilder = TaskStackBuilder.create(it)

                    // Stored intents are stacked in order, each tagged with the call id, and the
                    // in-call intent goes last so it sits on top.
                    if (!hlClientBase.taskStackIntents.isEmpty()) {
                        hlClientBase.taskStackIntents.forEach {
                            it.putExtra("call_id", callId)
                            stackBuilder.addNextIntent(it)
                        }
                        stackBuilder.addNextIntent(intent)
                        stackBuilder.startActivities()
                    }else
                        it.startActivity(intent)
                }
            }

            // The id is stored before resolving so the resolved callInfo carries it.
            hlClientBase.callInfo.put("HLCallInfoCallID", callId)
            hlClientBase.deferredObject?.resolve(hlClientBase.callInfo)
        }
    }

}
