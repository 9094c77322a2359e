package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;


import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.GaldrClientDelegate;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.session.JoinLinkActivity;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.models.galdr.state.ReadyForVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * The main screen's invite, which a member of an enterprise has, makes a one-time link
 * to Carol's meeting room that signs a guest in once; sent by email from the invite screen, then her
 * room opened: her personal room, whose address her refresh brought.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SendInviteToCallActivityTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void theRoomsLinkIsShownSentByEmailAndTheRoomOpened() throws Exception {
        standIn.signIn("carol@example.com", "pin-keeper-3");
        AppMainScreen main = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        StandInUser.waitUntil(() -> shadowOf(main).getOptionsMenu() != null && shadowOf(main).getOptionsMenu().findItem(R.id.send_invite) != null
                && shadowOf(main).getOptionsMenu().findItem(R.id.send_invite).isVisible()
                && !HLClient.INSTANCE.getCurrentUser().getHelpSpaceSessionId().isEmpty());
        // the refresh brought her personal room: its address and its session
        assertTrue(HLClient.INSTANCE.getCurrentUser().getHelpSpaceUrl(),
                HLClient.INSTANCE.getCurrentUser().getHelpSpaceUrl().startsWith("https://customer.eu1.example/meet/"));
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.send_invite);
        SendInviteToCallActivity activity = Robolectric.buildActivity(SendInviteToCallActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView link = activity.findViewById(R.id.link_url_text);
        StandInUser.waitUntil(() -> link.getVisibility() == View.VISIBLE);
        assertTrue(link.getText().toString().startsWith("https://"));

        // the box's restored state may ask for a link anew (after 100 ms): that one is waited for first
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        StandInUser.waitUntil(() -> link.getVisibility() == View.VISIBLE);
        // the one-time box checked, the room's link made anew is one a guest signs in with once
        String before = link.getText().toString();
        CheckBox oneTime = activity.findViewById(R.id.one_time_use_link_checkbox);
        assertEquals(View.VISIBLE, oneTime.getVisibility());
        if (!oneTime.isChecked()) {
            oneTime.performClick();
        }
        StandInUser.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return link.getVisibility() == View.VISIBLE && !before.equals(link.getText().toString());
        });
        GaldrClient guest = new GaldrClient(new ConnectionConfiguration("127.0.0.1", standIn.server.getPort(), true, "1", "1", "key"));
        guest.setDelegate((GaldrClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GaldrClientDelegate.class},
                (proxy, m, args) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Object signedIn = StandInUser.settle(guest.instantUserAuthenticate("device-2", link.getText().toString()));
        assertTrue(String.valueOf(signedIn), signedIn instanceof Object[]);
        assertTrue(StandInUser.settle(guest.instantUserAuthenticate("device-3", link.getText().toString())) instanceof Throwable);

        ((EditText) activity.findViewById(R.id.participant_name)).setText("Bob Example");
        ((EditText) activity.findViewById(R.id.email)).setText("bob@example.com");
        View invite = activity.findViewById(R.id.my_help_space_invite_button);
        assertTrue(invite.isEnabled());
        invite.performClick();

        // the stand-in sends no mail and answers so; the screen closes and the room opens
        StandInUser.waitUntil(activity::isFinishing);
        android.content.Intent joining = shadowOf(activity).getNextStartedActivity();
        assertEquals(JoinLinkActivity.class.getName(), joining.getComponent().getClassName());
        // the room opened is her own: the join screen shows it as hers
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        JoinLinkActivity room = Robolectric.buildActivity(JoinLinkActivity.class, joining).setup().get();
        TextView title = room.findViewById(R.id.contact_display_name);
        StandInUser.waitUntil(() -> room.getString(R.string.title_activity_invite_to_my_help_space).equals(title.getText().toString()));
        StandInUser.waitUntil(() -> standIn.galdr.getClientState() instanceof ReadyForVideo);
        assertTrue(HLClient.INSTANCE.isActiveSessionMyHelpSpace());
    }
}
