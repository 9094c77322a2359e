/*
 * Shows a missing-permissions alert whose message resource id is passed through newInstance, with
 * a button that opens this app's system details settings page. newInstance stores the id in the
 * arguments bundle under ARG_MESSAGE, and onCreateDialog reads it back. The OK button only
 * dismisses, and a touch outside the dialog does not close it.
 */
package com.renvevex.lime.hlsdk.controllers

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import timber.log.Timber

class PermissionsInCallDialogFragment : InCallDialogFragment() {

    companion object {
        /**
         * The given id becomes the dialog message; the title is always missing_permissions.
         */
        fun newInstance(title: Int): PermissionsInCallDialogFragment {
            val dialog = PermissionsInCallDialogFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_MESSAGE, title)
            dialog.arguments = bundle
            return dialog
        }

        private const val ARG_MESSAGE = "title"
        const val TAG = "in_call_permissions"
    }

    /**
     * Opens the application details settings page, where the user can enable the
     * camera and microphone permissions.
     */
    private fun openPermissionsSettings() {
        Timber.d("openPermissionsSettings")
        val i = Intent()
        i.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        i.data = Uri.fromParts("package", requireContext().packageName, null)
        // Needed so the settings screen starts as its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.missing_permissions)

        // The default message is used only when arguments is null; a bundle without the key yields
        // 0.
        return builder
            .setMessage(arguments?.getInt(ARG_MESSAGE) ?: R.string.no_camera_and_microphone_detected)
            .setNegativeButton(android.R.string.ok, null)
            .setPositiveButton(R.string.settings) { _: DialogInterface, _: Int -> openPermissionsSettings() }
            .create().also {
                // Blocks dismissal by outside touch only; the back button can still cancel the
                // dialog.
                it.setCanceledOnTouchOutside(false)
            }
    }
}
