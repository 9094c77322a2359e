/*
 * Shows a message alert with a single OK button that the user cannot dismiss by other means, and
 * passes the OK tap to the hosting activity. newInstance stores the message string id in the
 * fragment arguments, and onCreateDialog reads it back each time the dialog is built.
 */
package com.renvevex.lime.controllers.workbox

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.lime.R

class LinkErrorDialogFragment : DialogFragment() {

    interface OnErrorOkClickListener {
        fun onErrorOkClick()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        // The general error text is used only when no arguments bundle is attached.
        val messageResId = arguments?.getInt(ARG_RESOURCE_MESSAGE)
            ?: R.string.error_general_error
        builder.setMessage(messageResId)
        builder.setCancelable(false)
        // DialogFragment applies its own cancelable flag to the dialog, so the builder setting
        // alone would not block back-press dismissal.
        isCancelable = false
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            val activity = activity
            // Only the hosting activity is notified. If it does not implement the listener,
            // tapping OK just closes the dialog.
            if (activity is OnErrorOkClickListener) {
                activity.onErrorOkClick()
            }
        }
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        return alertDialog
    }

    companion object {
        const val TAG = "link_error"
        private const val ARG_RESOURCE_MESSAGE = "arg_resource"

        fun newInstance(@StringRes resourceMessage: Int): LinkErrorDialogFragment {
            return LinkErrorDialogFragment().apply {
                arguments = bundleOf(ARG_RESOURCE_MESSAGE to resourceMessage)
            }
        }
    }
}
