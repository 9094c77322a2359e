package com.talsatra.baseclient.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;

/**
 * An activity opened over the main screen that closes itself when a push closes its ticket (or
 * asks the screens below to close), handing the push to its caller as the activity result.
 */
public abstract class BasePushActivity extends AppCompatActivity {

    public static final String EXTRA_CLOSED_TICKET = "extra_closed_ticket";
    public static final String EXTRA_CLOSED_TICKET_MESSAGE = "extra_closed_ticket_message";
    public static final String EXTRA_BOTTOM_ACTIVITY_SHOULD_BE_CLOSED = "extra_bottom_activity_should_be_closed";

    /**
     * The result telling the caller that ticket was closed; message, when set, is shown to the
     * user.
     */
    public static Intent createTicketClosedResultIntent(Ticket ticket, String message) {
        return new Intent()
                .putExtra(EXTRA_CLOSED_TICKET, ticket)
                .putExtra(EXTRA_CLOSED_TICKET_MESSAGE, message);
    }

    /**
     * The result telling the caller to close as well.
     */
    public static Intent createBottomActivityShouldBeClosedIntent() {
        return new Intent().putExtra(EXTRA_BOTTOM_ACTIVITY_SHOULD_BE_CLOSED, true);
    }

    public void setResultAndFinish(Intent intent) {
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
