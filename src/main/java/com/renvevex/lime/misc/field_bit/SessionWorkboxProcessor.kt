/*
 * Opens the post-call workbox for the current call. obtainPostCallWorkbox checks connectivity and
 * a call id, syncs the workbox on a background coroutine, and passes the result to
 * navigateToWorkbox, which starts ContainerActivity. Outcomes are reported through
 * WorkboxOpenListener.
 */
package com.renvevex.lime.misc.field_bit

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.renvevex.lime.LimeApp
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

object SessionWorkboxProcessor {

    interface WorkboxOpenListener {
        fun onSuccess()
        fun onFail()
    }

    fun obtainPostCallWorkbox(
        context: Context,
        listener: WorkboxOpenListener,
        navigateToCloseOnly: Boolean = false,
    ) {
        // Precondition failures call onFail synchronously on the caller's thread; later outcomes
        // arrive on an IO thread.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            Timber.d("unable to obtain workbox - no internet connection")
            listener.onFail()
            return
        }
        val callId = HLClient.getCallId()
        if (callId == null) {
            Timber.d("unable to obtain workbox - no callId")
            listener.onFail()
            return
        }
        // A new scope per call, not tied to any lifecycle, so the sync continues after the caller
        // is gone.
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
            .launch {
                try {
                    // A null sync result throws at !! and is reported through onFail like any
                    // other exception.
                    val result = LimeApp.appComponent.workboxRepository.syncWorkboxByCallId(callId)!!
                    // Closing is needed only when the workbox was auto-created and belongs to the
                    // signed-in user.
                    val needsClose = result.autoCreated && result.ownerId == HLClient.currentUser.id
                    // With navigateToCloseOnly set, navigation happens only when closing is
                    // needed; onSuccess is called either way.
                    if (!navigateToCloseOnly || needsClose) {
                        navigateToWorkbox(context, result.workbox.id, callId, needsClose)
                    } else {
                        Timber.d("Obtained workbox doesn't require closing - do nothing")
                    }
                    listener.onSuccess()
                } catch (e: Exception) {
                    Timber.e(e, "Failed to create workbox for starting procedure")
                    listener.onFail()
                }
            }
    }

    fun navigateToWorkbox(context: Context, workboxId: Int, callId: String, needsClose: Boolean) {
        context.startActivity(
            ContainerActivity.createPostCallWorkboxDisplayIntent(
                context,
                workboxId,
                needsClose,
                callId
            ).apply {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        )
    }
}
