/*
 * Shows a call-quality survey dialog that, on the positive button, sends getRating() with a call
 * id to HLClient.setCallRating. The id comes from newInstance's arguments or else from HLClient.
 * onCreate makes the fragment its own listener, so only the positive button does anything.
 */
package com.renvevex.lime.fragments.dialogs

import android.os.Bundle
import android.text.TextUtils
import com.renvevex.lime.fragments.HLDialogFragment
import com.renvevex.lime.hlsdk.client.HLClient

class HLCallQualityDialog : HLDialogFragment(), HLDialogFragment.HLDialogListener {

    companion object {
        private const val ARG_CALL_ID = "call_id"

        /**
         * Packs the call id and a fixed "type" value into the arguments, so the id is read back
         * from there after recreation.
         */
        fun newInstance(callId: String): HLCallQualityDialog {
            val fragment = HLCallQualityDialog()
            val args = Bundle()
            args.putString(ARG_CALL_ID, callId)
            args.putString("type", "call_quality_survey")
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var callId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.hlDialogListener = this

        val argCallId = arguments?.getString(ARG_CALL_ID)
        // TextUtils.isEmpty treats null and empty alike, so either falls back to HLClient's
        // current call id.
        callId = if (TextUtils.isEmpty(argCallId)) {
            com.renvevex.lime.hlsdk.client.HLClient.getCallId() ?: ""
        } else {
            // The !! cannot throw because the empty check above already excluded null.
            argCallId!!
        }
    }

    override fun onDialogPositiveClick(hlDialogFragment: HLDialogFragment?) {
        val rating = getRating()
        HLClient.setCallRating(callId, rating)
    }

    override fun onDialogCanceled(hlDialogFragment: HLDialogFragment?) {
        // No action needed
    }

    override fun onDialogNegativeClick(hlDialogFragment: HLDialogFragment?) {
        // No action needed
    }

    override fun onDialogDismissed(hlDialogFragment: HLDialogFragment?) {
        // No action needed
    }
}
