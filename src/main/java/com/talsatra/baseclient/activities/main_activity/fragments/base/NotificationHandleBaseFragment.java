/*
 * Base fragment that reacts to ticket push notifications by comparing each one with the ticket it
 * is showing (mTicket, null when no single ticket is open). handlePushNotification filters each
 * push by type and ticket id, cancels the system notification and routes it to dialog builders,
 * which end in showDialog and displayDialog; the last shown dialog and its push type are kept in
 * shared fields. Dismiss listeners on those dialogs either finish a hosting BasePushActivity with
 * a result intent or leave the push to MainActivity. A closed-ticket push with a feedback URL that
 * arrives while the fragment is not added is sent as an app-local broadcast, which the receiver
 * registered between onResume and onPause turns into the feedback dialog. On each resume after the
 * first, the stored ticket is re-checked in the database and the outcome is fed back through the
 * same push path.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talsatra.baseclient.activities.BasePushActivity;
import com.talsatra.baseclient.activities.main_activity.MainActivity;
import com.talsatra.baseclient.dialogs.PushDialogFactory;
import com.talsatra.baseclient.utils.fcm.NotificationsHelper;
import com.talsatra.baseclient.utils.fcm.PushedClosedTicket;
import com.talsatra.baseclient.utils.fcm.PushedTicket;
import com.talsatra.baseclient.utils.fcm.TicketListUpdatedPush;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.entities.PushObject.PushTypes;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;

/**
 * Subclasses change behaviour through the empty or trivial hooks below (shouldHandlePushMessages,
 * onTicketListUpdated, onTicketReassigned, onTicketDeactivatedNotificationReceived,
 * onFragmentCloseCommandReceivedByPush, onTicketReloaded) rather than through the dialog flow
 * itself.
 */
public abstract class NotificationHandleBaseFragment extends ConnectivityListenerFragment {

    private static final String      LOG_TAG                              = "NotificationHandleBaseFragment";
    private static final String      TICKET_KEY                           = "TICKET";
    private static final String      CLOSED_TICKET_BROADCAST_ACTION       = "CLOSE_TICKET";
    private static final String      CLOSED_TICKET_BROADCAST_EXTRA_TICKET = "TICKET";
    /**
     * Lets the first onResume skip checkTicketStatus, so only later resumes re-check the ticket;
     * nothing in this class sets it back to true.
     */
    private boolean                  mIsFirstResume                       = true;
    /**
     * The last dialog passed to displayDialog; it may already be dismissed, so callers check
     * isShowing before acting on it.
     */
    protected Dialog                 mDisplayingDialog;
    /**
     * Not set in this class; while true, onResume skips the ticket status re-check.
     */
    protected boolean                mIsClosing;
    /**
     * Ticket shown by the fragment; null means no specific ticket is open, which widens the
     * filters in handlePushNotification. It survives recreation through TICKET_KEY.
     */
    protected Ticket                 mTicket;

    /**
     * Push type of mDisplayingDialog, set together with it in displayDialog and read by
     * isDialogOfTypeCurrentlyDisplaying.
     */
    private PushTypes mDisplayingDialogType;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives the closed-ticket
     * broadcast while this fragment is resumed.
     */
    private BroadcastReceiver        mTicketCloseBroadcastReceiver        = new BroadcastReceiver() {

                                                                              @Override
                                                                              public void onReceive(Context context, Intent intent) {
                                                                                  // A missing extra gives null, and
                                                                                  // showTicketClosedWithFeedbackDialog returns at once
                                                                                  // on null.
                                                                                  PushedClosedTicket ticket = (PushedClosedTicket) intent.getSerializableExtra(CLOSED_TICKET_BROADCAST_EXTRA_TICKET);
                                                                                  showTicketClosedWithFeedbackDialog(ticket);
                                                                              }
                                                                          };

    /**
     * Static so the broadcast sent by showTicketClosedDialog and any registration share the same
     * action.
     */
    public static IntentFilter getTicketCloseIntentFilter() {
        return new IntentFilter(CLOSED_TICKET_BROADCAST_ACTION);
    }

    @Override
    protected void initFragmentEventListener(Activity activity) {
        super.initFragmentEventListener(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no bundle, so mTicket keeps whatever value it already had.
        if (savedInstanceState != null)
            mTicket = (Ticket) savedInstanceState.getSerializable(TICKET_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses plain dismiss, so the dialog's dismiss listener still runs and may finish the
        // hosting activity.
        if (mDisplayingDialog != null && mDisplayingDialog.isShowing())
            mDisplayingDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mTicket may be null here; onCreate then restores null.
        outState.putSerializable(TICKET_KEY, mTicket);
    }

    /**
     * Returns true when the push was consumed here and false when the caller should handle it.
     * Example: a TICKET_REOPENED push for ticket 9 while ticket 7 is open returns false with no
     * dialog; with no ticket open it shows the reopened dialog and returns true.
     */
    public boolean handlePushNotification(PushedTicket ticket) {
        Log.d(LOG_TAG, "handlePushNotification: " + ticket);
        if (!shouldHandlePushMessages())
            return false;

        int ticketId = ticket.getTicketId();
        switch (ticket.getPushType()) {
            // These three types only cancel the notification, and only when the push is for the
            // open ticket; no dialog is shown.
            case ACQUIRED_MY_TICKET:
            case TICKET_REASSINGED:
            case TICKET_CHANGE_OWNER:
                if (mTicket != null && ticketId == mTicket.getTicketId())
                    NotificationsHelper.cancelNotification(ticketId);
                else
                    return false;

                break;
            case OTHER_ACQUIRED_TICKET:
                if (mTicket != null && ticketId == mTicket.getTicketId())
                    showTicketAcquiredByOtherDialog(ticket);
                else
                    return false;

                break;
            case TICKET_REOPENED:
                // With no ticket open, a reopen for any id is handled; on a ticket's details only
                // a push for that same ticket is handled.
                if (mTicket == null || ticketId == mTicket.getTicketId()) {
                    NotificationsHelper.cancelNotification(ticketId);
                    showTicketReopenedDialog(ticket);
                }
                else
                    return false;

                break;

            case TICKET_CLOSED:
                if (mTicket == null || ticketId == mTicket.getTicketId()) {
                    NotificationsHelper.cancelNotification(ticketId);
                    // The cast requires TICKET_CLOSED pushes to arrive as PushedClosedTicket.
                    // Passing false means no broadcast, and a simple dialog is shown when there is
                    // no feedback URL.
                    showTicketClosedDialog((PushedClosedTicket) ticket, false);
                }
                else
                    return false;

                break;

            case BRAINSTORM_ENDED:
                // Brainstorm-ended pushes are handled only when no ticket is open.
                if (mTicket == null) {
                    NotificationsHelper.cancelNotification(ticketId);
                    showBrainstormEndedDialog(ticket);
                }
                else
                    return false;

                break;

            case TICKET_REMOVED:
                if (mTicket == null || ticketId == mTicket.getTicketId()) {
                    NotificationsHelper.cancelNotification(ticketId);
                    onTicketReassigned(ticket);
                }
                else
                    return false;

                break;

            case TICKET_LIST_UPDATED:
                // Handled when no ticket is open or when the open ticket's id is in the updated
                // list; the cast requires this push type to arrive as TicketListUpdatedPush.
                if (mTicket == null || ((TicketListUpdatedPush) ticket).isTicketInUpdatedList(mTicket.getTicketId()))
                    onTicketListUpdated((TicketListUpdatedPush) ticket);
                else
                    return false;

                break;
            case TICKET_ABANDONED:
                if (mTicket == null || ticketId == mTicket.getTicketId()) {
                    NotificationsHelper.cancelNotification(ticketId);
                    showTicketWasDeniedByAllDialog(ticket);
                }
                else
                    return false;

                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Returning false makes handlePushNotification reject every push.
     */
    protected boolean shouldHandlePushMessages() {return true;}

    protected void onTicketListUpdated(@NonNull TicketListUpdatedPush ticketListUpdatedPush){}

    protected void onTicketReassigned(@NonNull PushedTicket ticket){}

    protected boolean isDialogCurrentlyDisplaying() {
        return (mDisplayingDialog != null && mDisplayingDialog.isShowing());
    }

    protected boolean isDialogOfTypeCurrentlyDisplaying(PushTypes pushType) {
        return isDialogCurrentlyDisplaying() && mDisplayingDialogType == pushType;
    }

    /**
     * Requires mDisplayingDialog to be non-null. Clearing the listener first stops
     * getDialogDismissListener's closing logic from running on this dismissal.
     */
    protected void dismissDisplayingDialogQuietly() {
        //we screw the listener so we won't trigger onTicketClosingByPush();
        mDisplayingDialog.setOnDismissListener(null);
        mDisplayingDialog.dismiss();
    }

    protected void showTicketClosedDialog(Ticket ticket, String feedbackUrl) {
        // Passing true means a closed ticket without feedback URL shows no dialog when added, and
        // a closed ticket with a URL is broadcast when not added.
        showTicketClosedDialog(new PushedClosedTicket(ticket, feedbackUrl), true);
    }

    /**
     * When added: run the subclass hook, clear a conflicting dialog, then show the feedback dialog
     * if there is a URL, or the simple dialog only when shouldBroadcast is false. When not added:
     * broadcast only if there is a URL and shouldBroadcast is true; otherwise nothing happens.
     */
    protected void showTicketClosedDialog(PushedClosedTicket ticket, boolean shouldBroadcast) {
        if (isAdded()) {
            onTicketDeactivatedNotificationReceived();
            dismissDialogForDisplayingTicketClosedDialog();

            if (!ticket.hasFeedbackUrl()) {
                if (!shouldBroadcast)
                    showDialog(PushTypes.TICKET_CLOSED, ticket, mTicket != null);
            }
            else
                showTicketClosedWithFeedbackDialog(ticket);
        }
        else if (ticket.hasFeedbackUrl() && shouldBroadcast) {
            Intent intent = new Intent(CLOSED_TICKET_BROADCAST_ACTION);
            // Setting the package limits delivery to this app's own receivers.
            intent.setPackage(BaseTalsaTraApplication.getContext().getPackageName());
            intent.putExtra(CLOSED_TICKET_BROADCAST_EXTRA_TICKET, ticket);
            BaseTalsaTraApplication.getContext().sendBroadcast(intent);
        }
    }

    protected void onTicketDeactivatedNotificationReceived() {}

    private void showBrainstormEndedDialog(PushedTicket ticket) {
        if (ticket == null)
            return;

        if (isAdded()) {
            // The empty listener means dismissing this dialog never closes the ticket screen.
            displayDialog(PushTypes.BRAINSTORM_ENDED, PushDialogFactory.createBrainstormEndedPushMessageDialog(getActivity(), PushedTicket.getTicketTypeNameFromPushed(ticket), ticket.getTicketId(), dialog -> {}));
        }
    }

    private void dismissDialogForDisplayingTicketClosedDialog() {
        //Dismiss the current dialog when showing a ticket, or when a reopened dialog is displayed
        if (mDisplayingDialog != null) {
            // Dismisses quietly when a ticket is open or a reopened dialog is still up, so the
            // closed dialog replaces it without firing its close logic.
            if (mTicket != null || isDialogOfTypeCurrentlyDisplaying(PushTypes.TICKET_REOPENED))
                dismissDisplayingDialogQuietly();
        }
    }

    private void showTicketClosedWithFeedbackDialog(PushedClosedTicket ticket) {
        if (ticket == null)
            return;

        dismissDialogForDisplayingTicketClosedDialog();

        Dialog dialog;
        // For mandatory feedback, the factory callback goes straight to displayTicketClosedForm,
        // which does nothing in this class.
        if (ticket.isFeedbackMandatory()) {
            dialog = PushDialogFactory.createTicketClosedPushMessageDialogAndForceFeedback(getActivity(), PushedTicket.getTicketTypeNameFromPushed(ticket), ticket.getTicketId(), dialog1 -> {
                displayTicketClosedForm(ticket);
            });
        }
        else {
            dialog = PushDialogFactory.createTicketClosedPushMessageWithFeedback(getActivity(), PushedTicket.getTicketTypeNameFromPushed(ticket), ticket.getTicketId(), () -> {
                displayTicketClosedForm(ticket);
            });
            // For optional feedback, closing happens only if the fragment is still added and still
            // showing the same ticket.
            dialog.setOnDismissListener(dialog1 -> {
                if (shouldCloseOnTicketClosedFormDisplay(ticket.getTicketId()))
                    onTicketClosedNonMandatoryDialogDismissed();
            });
        }

        displayDialog(PushTypes.TICKET_CLOSED, dialog);
    }

    private void displayTicketClosedForm(PushedClosedTicket ticket) {
    }

    protected void onTicketClosedNonMandatoryDialogDismissed() {
        // For MainActivity the helper returns true and the subclass close hook runs; for
        // BasePushActivity the helper finishes it with a closed result and returns false.
        if (shouldPushBeHandledByMainActivity(BasePushActivity.createTicketClosedResultIntent(mTicket, null)))
            onFragmentCloseCommandReceivedByPush();
    }

    protected boolean shouldCloseOnTicketClosedFormDisplay(int ticketId) {
        // False once detached or when a different ticket, or none, is open.
        return isAdded() && (mTicket != null && mTicket.getTicketId() == ticketId);
    }

    protected void onFragmentCloseCommandReceivedByPush() {

    }

    protected void showTicketReopenedDialog(PushedTicket ticket) {
        if (isAdded()) {
            if (isDialogOfTypeCurrentlyDisplaying(PushTypes.TICKET_CLOSED))
                dismissDisplayingDialogQuietly();

            // Both flags follow mTicket, so on a ticket's details dismissing the reopened dialog
            // calls onTicketReopenByPush instead of closing.
            showDialog(PushTypes.TICKET_REOPENED, ticket, mTicket != null, mTicket != null);
        }
    }

    protected void showTicketWasDeniedByAllDialog(PushedTicket ticket) {
        if (isAdded())
            showDialog(PushTypes.TICKET_ABANDONED, ticket,  false);
    }

    protected void showTicketAcquiredByOtherDialog(PushedTicket ticket) {
        if (isAdded()) {
            // Any showing dialog is replaced quietly, whatever its type.
            if (isDialogCurrentlyDisplaying())
                dismissDisplayingDialogQuietly();

            showDialog(PushTypes.OTHER_ACQUIRED_TICKET, ticket,  mTicket != null);
        }
    }

    private Dialog showDialog(PushTypes type, PushedTicket ticket, boolean isOnTicketDetails) {
        return showDialog(type, ticket, isOnTicketDetails, false);
    }

    /**
     * Builds a dialog from the factory for the given type; types without a case, such as
     * ACQUIRED_MY_TICKET, give null, nothing is shown, and null is returned. On a ticket's details
     * the subclass close hook runs before the dialog appears.
     */
    @Nullable
    protected Dialog showDialog(PushTypes type, PushedTicket ticket, boolean isOnTicketDetails, boolean isReopen) {
        Dialog dialog = null;
        int ticketId = ticket.getTicketId();
        DialogInterface.OnDismissListener closeListener = getDialogDismissListener(type, ticket, isOnTicketDetails, isReopen);
        switch (type) {
            case OTHER_ACQUIRED_TICKET:
                dialog = PushDialogFactory.createTicketAcquiredByOtherPushMessageDialog(getActivity(), PushedTicket.getTicketTypeNameFromPushed(ticket), ticketId, closeListener);
                break;
            case TICKET_REOPENED:
                dialog = PushDialogFactory.createTicketReopenedPushMessageDialog(getActivity(), PushedTicket.getTicketTypeNameFromPushed(ticket), ticketId, closeListener);
                break;
            case TICKET_CLOSED:
                dialog = PushDialogFactory.createSimpleTicketClosedPushMessageDialog(getActivity(), PushedTicket.getTicketTypeNameFromPushed(ticket), ticketId, closeListener);
                break;
            case BRAINSTORM_ENDED:
                dialog = PushDialogFactory.createBrainstormEndedPushMessageDialog(getActivity(), PushedTicket.getTicketTypeNameFromPushed(ticket), ticketId, closeListener);
                break;
            case TICKET_REMOVED:
                dialog = PushDialogFactory.createTicketReassignedToOtherPushMessageDialog(getActivity(), PushedTicket.getTicketTypeNameFromPushed(ticket), ticketId, closeListener);
                break;
            case TICKET_ABANDONED:
                dialog = PushDialogFactory.createTicketDeniedByAllPushMessageDialog(getActivity(), PushedTicket.getTicketTypeNameFromPushed(ticket), ticketId, closeListener);
                break;
        }

        if (dialog != null) {
            if (isOnTicketDetails)
                onFragmentCloseCommandReceivedByPush();

            displayDialog(type, dialog);
        }
        return dialog;
    }

    protected DialogInterface.OnDismissListener getDialogDismissListener(PushTypes type, PushedTicket ticket, boolean isOnTicketDetails, boolean isReopen) {
        return dialog -> {
            // Does nothing off a ticket's details or once the fragment is detached from its
            // activity.
            if(isOnTicketDetails && getActivity() != null) {//Force closing of the ticket details activity
                if(!isReopen)
                    onTicketClosingByPush(type, ticket.getTicketId());
                else if(mTicket != null)
                    onTicketReopenByPush();
            }
        };
    }

    /**
     * The type is stored before show so that isDialogOfTypeCurrentlyDisplaying matches as soon as
     * the dialog is up.
     */
    private void displayDialog(PushTypes type, Dialog dialog) {
        mDisplayingDialogType = type;
        mDisplayingDialog = dialog;
        mDisplayingDialog.show();
    }

    private void onTicketClosingByPush(PushTypes type, int ticketId) {
        Intent intent;
        // A closed ticket returns a closed-ticket result; any other type returns an intent asking
        // the bottom activity to close.
        if(type == PushTypes.TICKET_CLOSED)
            intent = BasePushActivity.createTicketClosedResultIntent(mTicket, null);
        else
            intent = BasePushActivity.createBottomActivityShouldBeClosedIntent();
        
        shouldPushBeHandledByMainActivity(intent);

        // Unsent messages are dropped only for closed tickets, after the result intent has been
        // handed over.
        if (type == PushTypes.TICKET_CLOSED)
            DataBaseManager.getInstance().removeAllTicketUnsentMessages(ticketId);
    }
    
    /**
     * True only for MainActivity. For a BasePushActivity it sets the result and finishes that
     * activity as a side effect and returns false; any other activity, or none, gives false with
     * no effect.
     */
    protected boolean shouldPushBeHandledByMainActivity(Intent intent) {
        boolean shouldPushBeHandled = false;
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity)
            shouldPushBeHandled = true;
        else if (activity instanceof BasePushActivity)
            ((BasePushActivity) activity).setResultAndFinish(intent);
        return shouldPushBeHandled;
    }

    protected void onTicketReopenByPush() {
        // Requires mTicket to be non-null, which the dismiss listener checks; the ticket is
        // reloaded from the database before the result intent is built.
        mTicket = DataBaseManager.getInstance().getTicketByTicketId(mTicket.getTicketId());
        Intent intent = BasePushActivity.createTicketClosedResultIntent(mTicket, null);
        shouldPushBeHandledByMainActivity(intent);
    }

    protected void onTicketReloaded(Ticket previousTicket, Ticket updatedTicket) {
        
    } 

    @Override
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void onResume() {
        super.onResume();
        // Registered on the application context and not exported, and paired with the unregister
        // call in onPause.
        ContextCompat.registerReceiver(BaseTalsaTraApplication.getContext(), mTicketCloseBroadcastReceiver, getTicketCloseIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Example: the first resume with a ticket open only clears mIsFirstResume; the second and
        // later resumes call checkTicketStatus.
        if (mTicket != null && !mIsClosing) {
            if (mIsFirstResume)
                mIsFirstResume = false;
            else
                checkTicketStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume, since the receiver is registered once per
        // resume.
        BaseTalsaTraApplication.getContext().unregisterReceiver(mTicketCloseBroadcastReceiver);
    }

    private void checkTicketStatus() {
        Log.d(LOG_TAG, "checkTicketStatus() ");
        // The alive outcome replaces mTicket and tells subclasses; closed and reassigned outcomes
        // are turned into synthetic pushes so they go through the same filtering and dialogs as
        // real ones.
        DataBaseManager.getInstance().getUpdatedTicketStatus(mTicket, new DataBaseManager.TicketStatusCallback() {

            @Override
            public void onTicketAlive(Ticket ticket) {
                Log.d(LOG_TAG, "checkTicketStatus().onTicketAlive() ");
                Ticket oldTicket = mTicket;
                mTicket = ticket;
                NotificationHandleBaseFragment.this.onTicketReloaded(oldTicket, ticket);
            }

            @Override
            public void onTicketClosed() {
                Log.d(LOG_TAG, "checkTicketStatus().showTicketClosedDialog() ");
                // The synthetic push uses the open ticket's id, so the TICKET_CLOSED branch
                // accepts it unless shouldHandlePushMessages returns false.
                handlePushNotification(new PushedClosedTicket(PushTypes.TICKET_CLOSED, mTicket.getTicketId()));
            }

            @Override
            public void onTicketReassigned() {
                if (mTicket != null) {
                    Log.d(LOG_TAG, "checkTicketStatus().onTicketReassigned() ");
                    handlePushNotification(new PushedTicket(PushTypes.TICKET_REMOVED, mTicket.getTicketId()));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed quietly so tearing down the view does not trigger the close-by-push logic.
        if (mDisplayingDialog != null && mDisplayingDialog.isShowing())
            dismissDisplayingDialogQuietly();
    }

    protected boolean verifyTicketIsStillActive() {
        // True when no ticket is open; otherwise the database decides.
        return mTicket == null || DataBaseManager.getInstance().isTicketActive(mTicket.getTicketId());
    }

    @Nullable
    protected MainActivity getMainActivity() {
        // Returns null for any other host, including when the fragment is detached.
        Activity activity = getActivity();
        if(activity instanceof MainActivity)
            return (MainActivity)activity;

        return null;
    }
}
