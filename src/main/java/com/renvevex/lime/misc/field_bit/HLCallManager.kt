/*
 * Supplies the shared call hooks for placing a call and for building the post-call dialog. Placing
 * a call is refused while one is active, and the leave-call dialog is shown instead. Otherwise the
 * outgoing-call contact screen opens first, and then a workbox call for the given session starts
 * on the in-call service.
 */
package com.renvevex.lime.misc.field_bit

import android.content.Context

import androidx.fragment.app.DialogFragment

import com.talsatra.common.help_lightning.call.CalleeInfo
import com.talsatra.common.help_lightning.call.TorvaTorCallManager
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.lime.LimeApp
import com.renvevex.lime.fragments.dialogs.HLCallQualityDialog
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.WorkboxCall
import com.renvevex.lime.misc.DialogUtils
import com.renvevex.lime.misc.IntentUtils
import com.renvevex.lime.services.HLInCallService

object HLCallManager : TorvaTorCallManager {

    override fun makeCall(context: Context, contactType: Int, galdrSession: GaldrSession, calleeInfo: CalleeInfo, autoStart: Boolean, isTakeover: Boolean) {
        // If user is in call, don't make new call. We'll show a pop up.
        if (HLClient.isInCall) {
            DialogUtils.showLeaveCallDialog(context)

        } else {
            context.startActivity(
                IntentUtils.getOutgoingCallContactIntent(
                    LimeApp.getContext(), contactType, calleeInfo.id, calleeInfo.name, calleeInfo.avatarUrl
                )
            )
            // autoStart and isTakeover pass through unchanged. The contact screen has already been
            // launched by this point, so it is up before the call starts.
            HLClient.startCall(WorkboxCall(galdrSession, isTakeover), HLInCallService::class.java, autoStart)
        }
    }

    /**
     * The quality dialog is keyed by the ended call's id.
     */
    override fun createPostCallDialog(callId: String): DialogFragment {
        return HLCallQualityDialog.newInstance(callId)
    }

}
