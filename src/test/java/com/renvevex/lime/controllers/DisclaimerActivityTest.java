/*
 * Tests the enterprise disclaimer screen in two places. When a member signs in, the welcome screen
 * sends them to the disclaimer before the main screen, and accepting it lets the welcome screen
 * move on. A visitor opening a meeting link of a member whose enterprise has a disclaimer is also
 * shown the disclaimer screen. Both tests set the disclaimer on the rule's server first, because
 * the app reads it from the server when it asks.
 */
package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.welcome.WelcomeActivity;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** A member whose enterprise has a disclaimer accepts it after signing in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DisclaimerActivityTest {

    /**
     * Rule giving the server and the signed-in client used by both tests.
     */
    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void acceptingTheEnterpriseDisclaimerLetsTheMemberIn() throws Exception {
        // Set before sign-in, so Carol's account already has an unaccepted disclaimer when she
        // signs in.
        standIn.server.setEnterpriseDisclaimer("Example Works", "Calls may be recorded.", false);
        // The welcome screen is up and resumed, so it reacts to the sign-in that follows.
        ActivityController<WelcomeActivity> signInScreen = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = signInScreen.get();
        // Drops anything the screen started on launch, so the next started activity is the one
        // sign-in causes.
        shadowOf(welcome).clearNextStartedActivities();

        // Carol is a member of the enterprise that has the disclaimer.
        standIn.signIn("carol@example.com", "pin-keeper-3");

        // The intent the welcome screen issued on sign-in, reused below to build the disclaimer
        // screen.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), next.getComponent().getClassName());
        // The app's own flag is still unset before the disclaimer is accepted.
        assertFalse(HLClient.INSTANCE.isDisclaimerAccepted());
        // The disclaimer screen is built from the welcome screen's intent, so it gets the same
        // extras.
        ActivityController<DisclaimerActivity> screen = Robolectric.buildActivity(DisclaimerActivity.class, next).setup();
        DisclaimerActivity disclaimer = screen.get();
        TextView text = disclaimer.findViewById(R.id.disclaimer_text);
        // The disclaimer text arrives asynchronously, so the test waits for it.
        StandInUser.waitUntil(() -> "Calls may be recorded.".equals(text.getText().toString()));
        assertEquals("Example Works", ((TextView) disclaimer.findViewById(R.id.enterprise_name)).getText().toString());
        // Until the disclaimer is accepted, the welcome screen must not start anything else.
        assertNull("signed in past the disclaimer", shadowOf(welcome).peekNextStartedActivity());

        // Accepting the disclaimer closes the disclaimer screen.
        disclaimer.findViewById(R.id.button_accept).performClick();

        assertTrue(disclaimer.isFinishing());
        // Ends the disclaimer screen's lifecycle, as when the user returns to the welcome screen.
        screen.pause().stop().destroy();
        // the sign-in screen goes on to the main screen once the refreshed user needs no disclaimer
        StandInUser.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(AppMainScreen.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // After the refresh, the app's own flag also reads accepted.
        assertTrue(HLClient.INSTANCE.isDisclaimerAccepted());
        // Finishes the welcome screen once its job is checked.
        signInScreen.pause().stop().destroy();
        String token = standIn.galdr.getCurrentUser().getAuthToken();
        // The server's account record also says the disclaimer was accepted, not only the app's
        // flag.
        assertTrue(((Account) StandInUser.settle(standIn.galdr.getClient().userGetInfo(token))).isDisclaimerAccepted());
    }

    /** Ann, opening the meeting link of Carol, whose enterprise has a disclaimer, is shown it first. */
    @Test
    public void aMeetingRoomsDisclaimerIsShownToItsVisitor() throws Exception {
        // Carol's enterprise gets the disclaimer before her link is made.
        standIn.server.setEnterpriseDisclaimer("Example Works", "Calls may be recorded.", false);
        // Calls the server directly as Carol. The first element of the result is her token, passed
        // to link_create.
        Object[] carol = (Object[]) standIn.server.handle("user_authenticate", new Object[]{"carol@example.com", "pin-keeper-3", "d"});
        // The link record is a map, and its short_link entry is what a visitor opens.
        java.util.Map<?, ?> link = (java.util.Map<?, ?>) standIn.server.handle("link_create", new Object[]{carol[0], "mhs"});
        // Ann signs in as the visitor; she is not a member of Carol's enterprise.
        standIn.signIn("ann@example.com", "correct-horse");
        // the host plays the ringing sound as a device would (Robolectric's player needs to be told it can)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());

        // Opening Carol's short link yields the meeting room activity, brought up by setup().
        android.app.Activity room = StandInUser.tap((String) link.get("short_link")).setup().get();

        // The room's next started activity is peeked without being consumed, and must be the
        // disclaimer screen.
        StandInUser.waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null
                && DisclaimerActivity.class.getName().equals(shadowOf(room).peekNextStartedActivity().getComponent().getClassName()));
    }
}
