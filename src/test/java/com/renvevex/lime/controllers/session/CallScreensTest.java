package com.renvevex.lime.controllers.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.models.Avatar;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.LicenseType;
import com.renvevex.libballyhooj.client.models.RequestInfo;
import com.renvevex.libballyhooj.exceptions.BallyhooException;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.events.VideoRequestedEvent;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.model.HLSimpleCall;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.misc.IntentUtils;
import com.renvevex.lime.services.HLInCallService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A call placed to a contact from the app, and a call coming in to it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CallScreensTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    /** Ann calls Bob as the contact list does; his phone rings and once he answers her screen joins the call. */
    @Test
    public void aCallToBobRingsAtHimAndHisAnswerJoinsIt() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", bobToken, ringing, "clientSessionVideoRequested");
        try {
            Context context = ApplicationProvider.getApplicationContext();
            // the ring tone plays on the host's media player, which knows no media (a device's would)
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
            BriefContact contact = new BriefContact("bob@example.com", true, "102", "Bob Example",
                    new Avatar("", new Date(0)), false, true, LicenseType.TEAM, true);
            OutgoingCallActivity screen = Robolectric.buildActivity(OutgoingCallActivity.class,
                    IntentUtils.INSTANCE.getOutgoingCallContactIntent(context, "102", "Bob Example", "")).setup().get();
            HLClient.INSTANCE.startCall(new HLSimpleCall(contact, null, true), HLInCallService.class, false);

            Object[] call = StandInUser.next(ringing);
            assertEquals("Ann Example", ((BriefContact) call[4]).getName());
            assertEquals("Bob Example", ((TextView) screen.findViewById(R.id.contact_display_name)).getText().toString());

            TextView label = screen.findViewById(R.id.call_label);
            StandInUser.settle(bob.sessionAcceptVideoRequest((String) call[2], (String) call[3]));
            StandInUser.waitUntil(() -> screen.getString(R.string.joining_call).equals(label.getText().toString()));
        } finally {
            bob.stop();
        }
    }

    /** Bob calls Ann; the app rings with his name, and her decline on the call screen reaches him. */
    @Test
    public void bobsCallRingsAndAnnDeclinesIt() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        BlockingQueue<Object[]> answered = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", bobToken, answered, "clientSessionVideoRequestDeclined");
        try {
            GaldrSession session = (GaldrSession) StandInUser.settle(bob.sessionCreateWithContact(bobToken[0], 101));
            StandInUser.settle(bob.sessionSendVideoRequest(session.getToken()));

            NotificationManager notifications = (NotificationManager) ApplicationProvider.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            StandInUser.waitUntil(() -> shadowOf(notifications).size() == 1);
            Notification ringing = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Bob Example", shadowOf(ringing).getContentTitle().toString());

            Intent opened = shadowOf(ringing.contentIntent).getSavedIntent();
            IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, opened).setup().get();
            assertEquals("Bob Example", ((TextView) screen.findViewById(R.id.contact_display_name)).getText().toString());
            screen.findViewById(R.id.button_decline).performClick();

            assertTrue(screen.isFinishing());
            assertEquals(session.getId(), StandInUser.next(answered)[1]);
        } finally {
            bob.stop();
        }
    }

    /** Bob declines Ann's call, and her call ends with his decline told. */
    @Test
    public void bobsDeclineEndsAnnsCall() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", new String[1], ringing, "clientSessionVideoRequested");
        try {
            Context context = ApplicationProvider.getApplicationContext();
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
            BriefContact contact = new BriefContact("bob@example.com", true, "102", "Bob Example",
                    new Avatar("", new Date(0)), false, true, LicenseType.TEAM, true);
            OutgoingCallActivity screen = Robolectric.buildActivity(OutgoingCallActivity.class,
                    IntentUtils.INSTANCE.getOutgoingCallContactIntent(context, "102", "Bob Example", "")).setup().get();
            HLClient.INSTANCE.startCall(new HLSimpleCall(contact, null, true), HLInCallService.class, false);

            Object[] call = StandInUser.next(ringing);
            StandInUser.settle(bob.sessionDeclineVideoRequest((String) call[2], (String) call[3], 0, ""));
            StandInUser.waitUntil(() -> screen.getString(R.string.CALL_DECLINED, "Bob Example").equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(null, HLClient.INSTANCE.getHlGaldrClient().getActiveGaldrCallEntryInfo());
        } finally {
            bob.stop();
        }
    }

    /**
     * Ann hangs up on the calling screen before the app has handled her call's session
     * being ready: that late ready opens no call screen, the session is left and she is in no call;
     * Bob, being rung, hears her request canceled.
     */
    @Test
    public void aCallHungUpAtOnceOpensNoCallScreen() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        BlockingQueue<Object[]> rung = new LinkedBlockingQueue<>();
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", new String[1], rung,
                "clientSessionVideoRequested", "clientSessionVideoRequestCanceled");
        // Bob's client hears the cancels of requests to him
        bob.setUserId(102);
        try {
            Context context = ApplicationProvider.getApplicationContext();
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
            BriefContact contact = new BriefContact("bob@example.com", true, "102", "Bob Example",
                    new Avatar("", new Date(0)), false, true, LicenseType.TEAM, true);
            OutgoingCallActivity screen = Robolectric.buildActivity(OutgoingCallActivity.class,
                    IntentUtils.INSTANCE.getOutgoingCallContactIntent(context, "102", "Bob Example", "")).setup().get();
            HLClient.INSTANCE.startCall(new HLSimpleCall(contact, null, true), HLInCallService.class, false);
            // the main looper runs, one task at a time, until the call's session is ready: that comes in on the GSS
            // client's thread, which hands it on to the looper; Ann hangs up before the looper runs again
            long end = System.currentTimeMillis() + 10_000;
            while (HLGssVideoManager.INSTANCE.readyInfo == null && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
                Thread.sleep(1);
            }
            assertTrue(HLGssVideoManager.INSTANCE.readyInfo != null);
            screen.findViewById(R.id.hangup_button).performClick();

            StandInUser.waitUntil(() -> !HLGssVideoManager.INSTANCE.isActive());
            for (Intent started = shadowOf((android.app.Application) context).getNextStartedActivity(); started != null;
                 started = shadowOf((android.app.Application) context).getNextStartedActivity()) {
                assertTrue(!com.renvevex.lime.hlsdk.controllers.InCallActivity.class.getName().equals(started.getComponent().getClassName()));
            }
            assertTrue(!HLClient.INSTANCE.isInCall());
            // Bob was rung, and his ringing ends: the request he heard is canceled
            assertEquals(StandInUser.next(rung)[3], StandInUser.next(rung)[3]);
        } finally {
            bob.stop();
        }
    }

    /** Bob calls Ann, she answers on the incoming call screen, and he hears her answer. */
    @Test
    public void annAnswersBobsCallOnHerScreen() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        BlockingQueue<Object[]> answered = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", bobToken, answered, "clientSessionVideoRequestAccepted");
        // the caller's client hears the answers to its own requests
        bob.setUserId(102);
        try {
            GaldrSession session = (GaldrSession) StandInUser.settle(bob.sessionCreateWithContact(bobToken[0], 101));
            StandInUser.settle(bob.sessionSendVideoRequest(session.getToken()));
            NotificationManager notifications = (NotificationManager) ApplicationProvider.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            StandInUser.waitUntil(() -> shadowOf(notifications).size() == 1);

            Intent opened = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
            IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, opened).setup().get();
            screen.findViewById(R.id.button_accept).performClick();

            assertEquals(session.getId(), StandInUser.next(answered)[1]);
        } finally {
            bob.stop();
        }
    }

    /** A call Bob's line refuses as busy ends with his busy told, instead of ringing on. */
    @Test
    public void aCallRefusedAsBusyEndsWithTheBusyMessage() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        Context context = ApplicationProvider.getApplicationContext();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
        OutgoingCallActivity screen = Robolectric.buildActivity(OutgoingCallActivity.class,
                IntentUtils.INSTANCE.getOutgoingCallContactIntent(context, "102", "Bob Example", "")).setup().get();
        EventBus.getDefault().post(new VideoRequestedEvent(new BallyhooException(1053), "Bob Example", "102"));
        StandInUser.waitUntil(() -> screen.isFinishing());
        assertEquals(screen.getString(R.string.CALL_BUSY, "Bob Example"), ShadowToast.getTextOfLatestToast());
    }

    /** Carol calls her enterprise's expert queue from its screen, and the call rings at Dave, a member. */
    @Test
    public void theExpertQueuesCallRingsAtAMember() throws Exception {
        standIn.signIn("carol@example.com", "pin-keeper-3");
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        GaldrClient dave = standIn.otherUser("dave@example.com", "queue-keeper-4", new String[1], ringing, "clientSessionVideoRequested");
        try {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
            // as the contacts' on-call row opens it
            Uri queue = new Uri.Builder().appendQueryParameter("enterprise_id", "1").appendQueryParameter("group_id", "7")
                    .appendQueryParameter("group_name", "Pumps").appendQueryParameter("enterprise_name", "Example Works").build();
            Intent intent = new Intent(Intent.ACTION_VIEW, queue, ApplicationProvider.getApplicationContext(), ConnectingToCallRolloverActivity.class)
                    .putExtra("from_contact_list", true);
            // created only: its resumed screen's waiting animation runs for good, and the host's looper with it
            Robolectric.buildActivity(ConnectingToCallRolloverActivity.class, intent).create();

            assertEquals("Carol Example", ((BriefContact) StandInUser.next(ringing)[4]).getName());
        } finally {
            dave.stop();
        }
    }

    /** Ann taps Bob's meeting link in his message, and the connecting screen it opens rings Bob. */
    @Test
    public void bobsMeetingLinkRingsHim() throws Exception {
        // Ann signed in on this device before: her refresh token is stored, and the link's screen signs her in with it
        Object[] annsTokens = (Object[]) standIn.server.handle("user_authenticate", new Object[]{"ann@example.com", "correct-horse", "d"});
        SharedPrefsUtil.Companion.saveSharedSetting(ApplicationProvider.getApplicationContext(), "pref_refreshToken", (String) annsTokens[1]);
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", bobToken, ringing, "clientSessionVideoRequested");
        try {
            Map<?, ?> link = (Map<?, ?>) standIn.server.handle("link_create", new Object[]{bobToken[0], "mhs"});
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
            StandInUser.tap((String) link.get("short_link")).setup();

            assertEquals("Ann Example", ((BriefContact) StandInUser.next(ringing)[4]).getName());
        } finally {
            bob.stop();
        }
    }

    /** Bob's one-time meeting link, once Dave has opened it, is used up: Ann's tap on it tells her so and rings no one. */
    @Test
    public void aOneTimeMeetingLinkOpensOnlyOnce() throws Exception {
        Object[] annsTokens = (Object[]) standIn.server.handle("user_authenticate", new Object[]{"ann@example.com", "correct-horse", "d"});
        SharedPrefsUtil.Companion.saveSharedSetting(ApplicationProvider.getApplicationContext(), "pref_refreshToken", (String) annsTokens[1]);
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", bobToken, ringing, "clientSessionVideoRequested");
        try {
            Map<?, ?> link = (Map<?, ?>) standIn.server.handle("link_create", new Object[]{bobToken[0], "otu"});
            // Dave's app opened it first
            Object[] davesTokens = (Object[]) standIn.server.handle("user_authenticate", new Object[]{"dave@example.com", "queue-keeper-4", "d"});
            standIn.server.handle("link_get_info", new Object[]{davesTokens[0], link.get("short_link")});
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
            StandInUser.tap((String) link.get("short_link")).setup();

            String invalid = ApplicationProvider.getApplicationContext().getString(R.string.INVALID_HELP_SPACE_LINK_MESSAGE);
            StandInUser.waitUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ringing.isEmpty());
        } finally {
            bob.stop();
        }
    }

    /** Dave opens Carol's personal room link, as her account shows its address; his call rings her in her room's session. */
    @Test
    public void carolsPersonalRoomLinkRingsHerInHerRoom() throws Exception {
        Object[] davesTokens = (Object[]) standIn.server.handle("user_authenticate", new Object[]{"dave@example.com", "queue-keeper-4", "d"});
        SharedPrefsUtil.Companion.saveSharedSetting(ApplicationProvider.getApplicationContext(), "pref_refreshToken", (String) davesTokens[1]);
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        String[] carolToken = new String[1];
        GaldrClient carol = standIn.otherUser("carol@example.com", "pin-keeper-3", carolToken, ringing, "clientSessionVideoRequested");
        try {
            // her app's refresh: her room's address and the session she keeps as her room's
            String room = (String) StandInUser.settle(carol.userGetPersonalRoomUrl(carolToken[0]));
            GaldrSession session = (GaldrSession) StandInUser.settle(carol.sessionGetPersonalRoomFor(carolToken[0], room));
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
            Robolectric.buildActivity(ConnectingToHelpSpaceActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://customer.eu1.example" + room))).setup();

            Object[] rung = StandInUser.next(ringing);
            assertEquals(session.getId(), rung[1]);
            assertEquals("Dave Example", ((BriefContact) rung[4]).getName());
            assertEquals(session.getId(), HLClient.INSTANCE.getActiveHLVideoEntryInfo().getSessionId());
        } finally {
            carol.stop();
        }
    }

    /** Bob gives up calling Ann; her missed-call notification's join takes her into the call's session. */
    @Test
    public void aMissedCallsNotificationJoinsItsSession() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        String[] bobToken = new String[1];
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", bobToken, new LinkedBlockingQueue<>());
        try {
            GaldrSession session = (GaldrSession) StandInUser.settle(bob.sessionCreateWithContact(bobToken[0], 101));
            RequestInfo ringing = (RequestInfo) StandInUser.settle(bob.sessionSendVideoRequest(session.getToken()));
            StandInUser.waitUntil(() -> HLClient.INSTANCE.getActiveHLVideoEntryInfo() != null);
            StandInUser.settle(bob.sessionCancelVideoRequest(session.getToken(), ringing.getRequestIds()[0]));

            NotificationManager notifications = (NotificationManager) ApplicationProvider.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Context context = ApplicationProvider.getApplicationContext();
            StandInUser.waitUntil(() -> shadowOf(notifications).getAllNotifications().stream()
                    .anyMatch(n -> context.getString(R.string.missed_call_title).equals(shadowOf(n).getContentTitle().toString())));
            Notification missed = shadowOf(notifications).getAllNotifications().stream()
                    .filter(n -> context.getString(R.string.missed_call_title).equals(shadowOf(n).getContentTitle().toString())).findFirst().get();
            Intent[] join = shadowOf(missed.actions[0].actionIntent).getSavedIntents();
            Robolectric.buildActivity(IncomingCallActivity.class, join[join.length - 1]).setup();

            StandInUser.waitUntil(() -> HLClient.INSTANCE.isInCall());
            assertEquals(session.getId(), HLClient.INSTANCE.getHlGaldrClient().getActiveGaldrCallEntryInfo().getSessionId());
        } finally {
            bob.stop();
        }
    }
}
