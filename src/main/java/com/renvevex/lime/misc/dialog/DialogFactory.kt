/*
 * Builds confirmation dialogs for workbox actions and a picker for choosing a procedure owner.
 * Every confirmation goes through createDialog, which builds a Material alert with a positive
 * button and a Cancel button, shows it at once and turns off cancel-on-outside-touch. Each public
 * method then replaces the positive button's click handler so that it dismisses the dialog and
 * calls the OnConfirmListener. The picker is built but not shown, so its caller must show it, and
 * it reports the chosen person's id and name through a lambda.
 */
package com.renvevex.lime.misc.dialog

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.lime.R
import com.renvevex.lime.workbox.Workbox

object DialogFactory {

    fun createCloseWorkboxDialog(context: Context, listener : OnConfirmListener): Dialog {
        val message = context.getString(R.string.close_workbox_dialog_message)

        val dialog = createDialog(context, message)
        // The button exists here only because createDialog has already shown the dialog. Replacing
        // its click listener also drops the builder's automatic dismiss, which is why dismiss is
        // called by hand before the listener is notified.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            listener.onConfirmed()
        }

        return dialog
    }

    fun createReopenWorkboxDialog(context: Context, listener : OnConfirmListener): Dialog {
        val message = context.getString(R.string.reopen_workbox_dialog_message)

        val dialog = createDialog(context, message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            listener.onConfirmed()
        }

        return dialog
    }

    fun createLeaveWorkboxDialog(context: Context, listener : OnConfirmListener): Dialog {
        val message = context.getString(R.string.leave_workbox_confirmation_message)

        val dialog = createDialog(context, message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            listener.onConfirmed()
        }

        return dialog
    }

    fun createRemoveWorkboxParticipantDialog(context: Context, participantName: String, listener : OnConfirmListener): Dialog {
        // The participant name is passed as a format argument to the string resource.
        val message = context.getString(R.string.remove_participant_confirmation_message, participantName)

        val dialog = createDialog(context, message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            listener.onConfirmed()
        }

        return dialog
    }

    fun createDiscardChangesWarningDialog(context: Context, listener: OnConfirmListener): Dialog {
        val message = context.getString(R.string.discard_changes_warning)

        val dialog = createDialog(context, message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            listener.onConfirmed()
        }
        return dialog
    }

    fun createInstantUserLogoutDialog(context: Context, listener: OnConfirmListener): Dialog {
        val message = context.getString(R.string.instant_user_leave_workbox_message)
        val logoutButtonTitle = context.getString(R.string.leave)

        // Passes the leave label, so the positive button reads that instead of the default OK.
        val dialog = createDialog(context, message, logoutButtonTitle)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            listener.onConfirmed()
        }
        return dialog
    }

    fun createSelectProcedureOwnerDialog(context: Context, workbox: Workbox, listener: (participantId: Int, participantName: String) -> Unit): Dialog {
        val participants = workbox.participants
        val participantsNames = ArrayList<String>()
        for (participant in participants) {
            participantsNames.add(participant.name)
        }

        val guests = workbox.guests
        val guestsNames = ArrayList<String>()
        for (guest in guests) {
            guestsNames.add(guest.name)
        }

        // Participants come first and guests after them, and the index mapping in the click
        // handler depends on this order.
        val listItems = participantsNames + guestsNames

        val dialogBuilder = MaterialAlertDialogBuilder(context)
        with(dialogBuilder) {
            setTitle(R.string.select_procedure_owner)
            // A checked item of -1 leaves nothing preselected, and a tap dismisses the dialog and
            // reports the choice at once, without a confirm button.
            setSingleChoiceItems(listItems.toTypedArray(), -1) { dialog, which ->
                dialog.dismiss()
                // Participants come first in the list, guests follow them
                if (which < participantsNames.size) {
                    val participant = workbox.participants[which]
                    listener(participant.id, participant.name)
                } else {
                    // With 3 participants and 2 guests, which 4 maps to guests[1].
                    val guest = workbox.guests[which - participantsNames.size]
                    listener(guest.id, guest.name)
                }
            }
        }

        return dialogBuilder.create()
    }

    private fun createDialog(context: Context, message: String, positiveText: String = context.getString(R.string.ok)): AlertDialog {
        val dialogBuilder = MaterialAlertDialogBuilder(context)
        with(dialogBuilder) {
            setMessage(message)
            setPositiveButton(positiveText, null)
            setNegativeButton(context.getString(R.string.cancel), null)
        }

        // show() creates and displays the dialog, so callers can use getButton on the result. Only
        // outside touches are blocked from cancelling; the back press can still cancel.
        val dialog = dialogBuilder.show()
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Called only after the positive button is tapped and the dialog is dismissed. Cancel closes
     * the dialog without calling it.
     */
    interface OnConfirmListener {
        fun onConfirmed()
    }
}
