/*
 * Places calls through the app's call manager while the rule keeps the app's user signed in. The
 * rule also logs further clients in as other users. Each further client reports the events it
 * listens for into a blocking queue, which the test reads in order to see a call ring. The first
 * test calls from a workbox created for one other member. The second accepts a call on another
 * client of the same user and joins it from the main screen.
 */
package com.renvevex.lime.misc.field_bit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.AppMainScreen;
import com.renvevex.lime.controllers.session.OutgoingCallActivity;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.talsatra.common.help_lightning.call.CalleeInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A call from a workbox, as its screen places it, rings the other member and opens the calling screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HLCallManagerTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void aCallFromAWorkboxRingsItsOtherMember() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        // The other member's client listens only for the video-request event, and each event lands
        // in the queue as an array of its arguments.
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", new String[1], ringing, "clientSessionVideoRequested");
        try {
            // The workbox result is read as a map: its token opens the workbox's session, and its
            // id goes to makeCall.
            Map<?, ?> workbox = (Map<?, ?>) StandInUser.settle(HLClient.INSTANCE.createWorkbox(new int[]{102}, "Pump 4 leaks"));
            GaldrSession session = (GaldrSession) StandInUser.settle(HLClient.INSTANCE.workboxCreateSession((String) workbox.get("token")));
            Activity workboxScreen = Robolectric.buildActivity(Activity.class).setup().get();

            HLCallManager.INSTANCE.makeCall(workboxScreen, (Integer) workbox.get("id"), session,
                    new CalleeInfo("102", "Bob Example", ""), false, true);

            Intent calling = shadowOf(workboxScreen).getNextStartedActivity();
            assertEquals(OutgoingCallActivity.class.getName(), calling.getComponent().getClassName());
            // The ringing event's arguments are read by position: index 1 holds the session id and
            // index 4 the caller's contact.
            Object[] call = StandInUser.next(ringing);
            assertEquals(session.getId(), call[1]);
            assertEquals("Ann Example", ((BriefContact) call[4]).getName());
        } finally {
            // Stopping the extra client in finally keeps it from outliving a failed assertion.
            bob.stop();
        }
    }

    /** Ann took Bob's call on her other device; the main screen's banner shows it, and its join takes her app into it. */
    @Test
    public void theBannerJoinsAnActiveCall() throws Exception {
        String[] bobToken = new String[1];
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", bobToken, new LinkedBlockingQueue<>());
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        GaldrClient annsPhone = standIn.otherUser("ann@example.com", "correct-horse", new String[1], ringing, "clientSessionVideoRequested");
        try {
            GaldrSession session = (GaldrSession) StandInUser.settle(bob.sessionCreateWithContact(bobToken[0], 101));
            StandInUser.settle(bob.sessionSendVideoRequest(session.getToken()));
            Object[] call = StandInUser.next(ringing);
            // Indices 2 and 3 of the ringing event are what the accept call needs. Accepting on
            // the second client makes the call active before the app signs in, so the main screen
            // is created with a call already under way.
            StandInUser.settle(annsPhone.sessionAcceptVideoRequest((String) call[2], (String) call[3]));

            standIn.signIn("ann@example.com", "correct-horse");
            AppMainScreen screen = Robolectric.buildActivity(AppMainScreen.class).setup().get();
            View join = screen.findViewById(R.id.button_join);
            // The test waits for the join button to become visible before clicking it, instead of
            // assuming the banner is there once the screen is set up.
            StandInUser.waitUntil(join::isShown);
            join.performClick();
            StandInUser.waitUntil(() -> HLClient.INSTANCE.isInCall());
            assertEquals(session.getId(), HLClient.INSTANCE.getHlGaldrClient().getActiveGaldrCallEntryInfo().getSessionId());
        } finally {
            annsPhone.stop();
            bob.stop();
        }
    }
}
