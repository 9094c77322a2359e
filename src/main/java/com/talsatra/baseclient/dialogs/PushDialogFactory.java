/*
 * Builds Android dialogs that announce ticket events arriving as push messages: closed, reopened,
 * reassigned, taken by someone else, denied by all, and brainstorm ended. Each static method
 * formats string resources with the ticket title and number. It then hands them to helpers
 * inherited from BaseDialogFactory: either createMessageDialog with a dismiss listener, or
 * createSimpleDialog with an action listener. No state is kept, and every call returns a new
 * Dialog for the caller to show.
 */
package com.talsatra.baseclient.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talsatra.baseclient.R;

public class PushDialogFactory extends BaseDialogFactory {

    /**
     * Follows the same message-dialog path as the other methods, but the returned dialog cannot be
     * cancelled: the back key and taps outside the window no longer close it. The dismissListener
     * still runs whenever the dialog is dismissed.
     */
    public static Dialog createTicketClosedPushMessageDialogAndForceFeedback(Context context,
                                                                             String ticketTitle,
                                                                             int ticketNumber,
                                                                             DialogInterface.OnDismissListener dismissListener) {
        // Uses the createMessageDialog overload whose second argument is an int, passing 0, unlike
        // the methods that pass a formatted title string. The message resource gets ticketTitle
        // first and ticketNumber second; for example, title "Printer" and number 42 are the first
        // and second format arguments.
        Dialog dialog = createMessageDialog(context, 0, context.getString(
                R.string.type_ticket_was_closed_with_mandatory_feedback_dialog_message,
                ticketTitle,
                ticketNumber), dismissListener);
        // Clears cancelling on outside taps; setCancelable(false) on the next line also blocks the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Goes through createSimpleDialog with no title argument. It reports through
     * OnDialogActionPickedListener rather than a dismiss listener.
     */
    public static Dialog createTicketClosedPushMessageWithFeedback(Context context, String ticketTitle,
                                                                   int ticketNumber,
                                                                   OnDialogActionPickedListener onDialogActionPickedListener) {
        return createSimpleDialog(context, context.getString(R.string.type_ticket_was_closed_with_feedback_dialog_message,
                ticketTitle, ticketNumber), onDialogActionPickedListener);
    }

    public static Dialog createSimpleTicketClosedPushMessageDialog(Context context, String ticketTitle,
                                                                   int ticketNumber,
                                                                   DialogInterface.OnDismissListener dismissListener) {
        // Unlike the variants that pass 0, this passes a title formatted with ticketTitle alone,
        // while the message takes both ticketTitle and ticketNumber.
        return createMessageDialog(context,
                context.getString(R.string.type_ticket_closed_title, ticketTitle),
                context.getString(R.string.type_ticket_was_closed_dialog_message, ticketTitle, ticketNumber),
                dismissListener);
    }

    public static Dialog createTicketReopenedPushMessageDialog(Context context, String ticketTitle,
                                                               int ticketNumber,
                                                               DialogInterface.OnDismissListener dismissListener) {
        return createMessageDialog(context,
                context.getString(R.string.type_ticket_reopened_title, ticketTitle),
                context.getString(R.string.type_the_ticket_has_been_reopened, ticketTitle, ticketNumber),
                dismissListener);
    }

    public static Dialog createTicketReassignedToOtherPushMessageDialog(Context context, String ticketTitle,
                                                               int ticketNumber,
                                                               DialogInterface.OnDismissListener dismissListener) {
        return createMessageDialog(context,
                context.getString(R.string.type_ticket_reassign_title, ticketTitle),
                context.getString(R.string.type_ticket_has_been_reassigned, ticketTitle, ticketNumber),
                dismissListener);
    }

    public static Dialog createTicketAcquiredByOtherPushMessageDialog(Context context, String ticketTitle,
                                                                      int ticketNumber,
                                                                      DialogInterface.OnDismissListener dismissListener) {
        // Like the mandatory-feedback variant, the acquired-by-other and denied-by-all messages
        // use the int overload with 0 and carry no title string.
        return createMessageDialog(context, 0, context.getString(R.string.type_ticket_acquired_by_other_message,
                ticketTitle, ticketNumber), dismissListener);
    }

    public static Dialog createTicketDeniedByAllPushMessageDialog(Context context, String ticketTitle,
                                                                  int ticketNumber,
                                                                  DialogInterface.OnDismissListener dismissListener) {
        return createMessageDialog(context, 0, context.getString(R.string.type_ticket_was_denied_by_all_message,
                ticketTitle, ticketNumber), dismissListener);
    }

    public static Dialog createBrainstormEndedPushMessageDialog(Context context, String ticketTitle, int ticketNumber,
                                                                DialogInterface.OnDismissListener dismissListener) {
        // The brainstorm title resource is read without format arguments, so it is the same for
        // every ticket; only the message carries ticketTitle and ticketNumber.
        return createMessageDialog(context, context.getString(R.string.ticket_brainstorm_ended_title),
                context.getString(R.string.type_ticket_brainstorm_ended_dialog_message,
                        ticketTitle, ticketNumber), dismissListener);
    }
}
