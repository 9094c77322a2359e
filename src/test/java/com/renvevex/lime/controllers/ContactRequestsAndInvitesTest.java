/*
 * Tests the contact request screen, the notice for a request that arrives while signed in, and the
 * invite screen. Each test signs Ann in through the StandInUser rule, which gives the server, the
 * app's client and helpers. Bob is either a bare GaldrClient or a client from otherUser.
 * StandInUser.settle turns a client call into its result, and waitUntil holds the test until a
 * condition is true. A client built here is stopped in finally, so it is stopped even when an
 * assertion fails.
 */
package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.GaldrClientDelegate;
import com.renvevex.libballyhooj.client.models.ContactRequest;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.services.BallyhooService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Proxy;

/** Contact requests, answered on their screen, and a person invited as a contact. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactRequestsAndInvitesTest {

    /**
     * Rule shared by every test: server, signed-in client and the settle and waitUntil helpers.
     */
    @Rule
    public StandInUser standIn = new StandInUser();

    /** Bob asks Ann; she sees his request on the contact request screen and accepts it. */
    @Test
    public void aRequestFromBobIsListedAndAccepted() throws Exception {
        // Bob connects to the server started by the rule, on the port it reports.
        GaldrClient bob = new GaldrClient(new ConnectionConfiguration("127.0.0.1", standIn.server.getPort(), true, "1", "1", "key"));
        // A delegate that answers every callback without doing anything: a method returning
        // boolean gets Boolean.FALSE, any other gets null. Returning null from a boolean method
        // would throw a NullPointerException when the proxy's result is unboxed.
        bob.setDelegate((GaldrClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GaldrClientDelegate.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        // Bob's client is stopped in finally, so a failed assertion does not leave it connected.
        try {
            // The settled authentication result is an Object[] whose first element is the token
            // used for Bob's later calls.
            String bobToken = (String) ((Object[]) StandInUser.settle(bob.userAuthenticate("bob@example.com", "battery-staple", "d")))[0];
            // The request is settled before Ann signs in, so it is already on the server when she
            // does.
            StandInUser.settle(bob.contactRequestCreate(bobToken, "ann@example.com", null));
            standIn.signIn("ann@example.com", "correct-horse");
            // The screen is built only once Ann's client holds exactly one incoming request, so
            // the list has a row to show.
            StandInUser.waitUntil(() -> standIn.galdr.getCurrentUser().getIncomingContactRequests().size() == 1);

            // setup() runs the activity through create, start and resume, so its list is bound.
            ContactRequestActivity activity = Robolectric.buildActivity(ContactRequestActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.contactRequestList);
            // Rows are added to the ListView only after it is laid out, so the test waits for one
            // child instead of reading it at once.
            StandInUser.waitUntil(() -> list.getChildCount() == 1);
            // The row shows the sender's display name, not his email address.
            assertEquals("Bob Example", ((TextView) list.getChildAt(0).findViewById(R.id.contactReqName)).getText().toString());

            // Accepts the only request by tapping its accept image.
            list.getChildAt(0).findViewById(R.id.contactReqAcceptImg).performClick();
            // Polls Bob's outgoing requests from the server on each check; an empty array means
            // the acceptance reached the server.
            StandInUser.waitUntil(() -> ((ContactRequest[]) StandInUser.settle(bob.contactRequestGetOutgoing(bobToken))).length == 0);
            // the answered request leaves the screen, which closes with none left
            StandInUser.waitUntil(activity::isFinishing);
        } finally {
            // Bob's client was made by this test, so it is stopped here as well.
            bob.stop();
        }
    }

    /** A request that arrives while Ann is connected is told in a notification naming Bob. */
    @Test
    public void aRequestArrivingWhileConnectedIsNotified() throws Exception {
        // Ann signs in before the service starts, so the service runs for a connected user.
        standIn.signIn("ann@example.com", "correct-horse");
        // the service the app starts as its screens come up
        Robolectric.setupService(BallyhooService.class);
        // Holds what Bob's client hears. This test does not read it, but otherUser takes it.
        java.util.concurrent.BlockingQueue<Object[]> heard = new java.util.concurrent.LinkedBlockingQueue<>();
        // One-element array that otherUser fills with Bob's token, read back as bobToken[0].
        String[] bobToken = new String[1];
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", bobToken, heard);
        try {
            StandInUser.settle(bob.contactRequestCreate(bobToken[0], "ann@example.com", null));

            android.app.NotificationManager notifications = (android.app.NotificationManager)
                    androidx.test.core.app.ApplicationProvider.getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // Checks every notification posted so far. String.valueOf makes a missing EXTRA_TEXT
            // the text "null" rather than throwing, so a notification without text is skipped.
            StandInUser.waitUntil(() -> org.robolectric.Shadows.shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                    String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("Bob Example")));
        } finally {
            bob.stop();
        }
    }

    /** Ann invites Bob by name and email; the request goes out and the screen closes. */
    @Test
    public void anInviteSendsAContactRequestAndCloses() throws Exception {
        // The invite screen needs a signed-in user to send from.
        standIn.signIn("ann@example.com", "correct-horse");
        // setup() brings the screen to resumed, so its fields and button are live.
        InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        ((TextInputEditText) activity.findViewById(R.id.invite_name_edit_text)).setText("Bob Example");
        ((TextInputEditText) activity.findViewById(R.id.invite_email_edit_text)).setText("bob@example.com");
        // With both name and email filled in, the invite button must be enabled.
        assertTrue(activity.findViewById(R.id.invite_btn).isEnabled());

        // The click sends the request, and the screen closes afterwards.
        activity.findViewById(R.id.invite_btn).performClick();

        // The screen closes once the invite has been sent.
        StandInUser.waitUntil(activity::isFinishing);
        // The local list of outgoing requests is reloaded from the server before it is counted.
        // Without this, the count would reflect the list as loaded at sign-in.
        StandInUser.settle(standIn.galdr.updateOutgoingContactRequests());
        // Exactly one outgoing request: the invite to Bob.
        assertEquals(1, standIn.galdr.getCurrentUser().getOutgoingContactRequests().size());
    }
}
