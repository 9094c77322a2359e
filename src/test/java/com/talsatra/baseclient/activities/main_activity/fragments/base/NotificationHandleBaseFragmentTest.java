/*
 * Checks how NotificationHandleBaseFragmentAdapted reacts to pushes depending on the activity that
 * hosts it. attachTo adds a TicketScreen to a freshly set-up activity. MainScreen implements
 * MainActivity, so the fragment handles pushes there itself. PushScreen extends BasePushActivity,
 * and there the fragment hands back a closed-ticket result and finishes the host. TicketScreen
 * counts calls to onFragmentCloseCommandReceivedByPush, so the last test can see that dismissing
 * the feedback dialog asked the screen to close.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.talsatra.baseclient.activities.BasePushActivity;
import com.talsatra.baseclient.activities.main_activity.MainActivity;
import com.talsatra.baseclient.utils.fcm.PushedTicket;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.entities.PushObject.PushTypes;
import com.talsatra.common.persistence.KnowledgeStoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A push that reaches a ticket screen: the app's main screen handles it itself, while a screen
 * opened for a result hands the closed ticket back to its caller and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class NotificationHandleBaseFragmentTest {

    /**
     * The body is empty because only the type matters: the tests differ only in which host the
     * fragment gets.
     */
    public static class MainScreen extends AppCompatActivity implements MainActivity {
    }

    public static class PushScreen extends BasePushActivity {
    }

    public static class TicketScreen extends NotificationHandleBaseFragmentAdapted {
        /**
         * The override counts close requests instead of running the base class's handling.
         */
        int closeCommands;

        @Override
        protected void onFragmentCloseCommandReceivedByPush() {
            closeCommands++;
        }
    }

    private static TicketScreen attachTo(Class<? extends FragmentActivity> host) {
        FragmentActivity activity = Robolectric.buildActivity(host).setup().get();
        TicketScreen fragment = new TicketScreen();
        // Added by tag with no container id. commitNow attaches it to the host before the test
        // calls into it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "ticket").commitNow();
        return fragment;
    }

    @Test
    public void theMainScreenHandlesThePushItself() {
        TicketScreen fragment = attachTo(MainScreen.class);

        // An empty intent is enough when the host is the main screen.
        assertTrue(fragment.shouldPushBeHandledByMainActivity(new Intent()));
        assertSame(fragment.requireActivity(), fragment.getMainActivity());
        assertFalse(fragment.requireActivity().isFinishing());
    }

    @Test
    public void aScreenOpenedForResultHandsTheClosedTicketBackAndCloses() {
        TicketScreen fragment = attachTo(PushScreen.class);
        Ticket ticket = new Ticket();
        // The message is stored under EXTRA_CLOSED_TICKET_MESSAGE, which the last check reads back
        // from the host's result.
        Intent closed = BasePushActivity.createTicketClosedResultIntent(ticket, "Closed by the expert");

        // Returning false here goes together with the host finishing and setting its result, as
        // the checks below show.
        assertFalse(fragment.shouldPushBeHandledByMainActivity(closed));
        Activity activity = fragment.requireActivity();
        assertNull(fragment.getMainActivity());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("Closed by the expert", Shadows.shadowOf(activity).getResultIntent().getStringExtra(BasePushActivity.EXTRA_CLOSED_TICKET_MESSAGE));
    }

    /** A push that every expert declined the ticket, handled here, tells the user so. */
    @Test
    public void anAbandonedTicketPushShowsItsDialog() {
        TicketScreen fragment = attachTo(MainScreen.class);

        // true means the fragment handled the push itself. The 42 passed here must appear as #42
        // in the dialog text.
        assertTrue(fragment.handlePushNotification(new PushedTicket(PushTypes.TICKET_ABANDONED, 42)));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("#42"));
    }

    /** In the main screen, dismissing the optional feedback dialog of the shown, closed ticket closes its screen. */
    @Test
    public void dismissingTheOptionalFeedbackDialogClosesTheTicketScreen() {
        TicketScreen fragment = attachTo(MainScreen.class);
        // Set directly, so the shown ticket is the one the dialog is built for.
        fragment.mTicket = new Ticket();
        fragment.mTicket.setTicketId(7);
        fragment.showTicketClosedDialog(fragment.mTicket, "https://feedback.example/7");

        ShadowDialog.getLatestDialog().dismiss();
        // Runs anything the dismissal posted before the count is checked. Exactly one close
        // request is expected.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fragment.closeCommands);
    }
}
