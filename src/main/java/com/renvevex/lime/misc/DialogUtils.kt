/*
 * Shows a one-button alert saying to leave the current session before calling; its OK button only
 * dismisses it.
 */
package com.renvevex.lime.misc

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.lime.R

object DialogUtils {
    fun showLeaveCallDialog(context: Context) {
        MaterialAlertDialogBuilder(context)
            .setMessage(R.string.leave_current_session_before_call)
            .setPositiveButton(R.string.ok) { dialogInterface , _ ->
                dialogInterface?.dismiss()
            }.create().show()
    }
}
