package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.session.JoinLinkActivity;
import com.renvevex.lime.hlsdk.models.galdr.state.ReadyForVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Job 19: a link to Ann's meeting room, sent by email from the invite screen, then her room opened. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SendInviteToCallActivityTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void theRoomsLinkIsShownSentByEmailAndTheRoomOpened() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        SendInviteToCallActivity activity = Robolectric.buildActivity(SendInviteToCallActivity.class,
                SendInviteToCallActivity.createIntent(ApplicationProvider.getApplicationContext())).setup().get();
        StandInUser.waitUntil(() -> {
            TextView link = activity.findViewById(R.id.link_url_text);
            return link != null && link.getVisibility() == View.VISIBLE;
        });
        assertTrue(((TextView) activity.findViewById(R.id.link_url_text)).getText().toString().startsWith("https://"));

        ((EditText) activity.findViewById(R.id.participant_name)).setText("Bob Example");
        ((EditText) activity.findViewById(R.id.email)).setText("bob@example.com");
        View invite = activity.findViewById(R.id.my_help_space_invite_button);
        assertTrue(invite.isEnabled());
        invite.performClick();

        // the stand-in sends no mail and answers so; the screen closes and the room opens
        StandInUser.waitUntil(activity::isFinishing);
        assertEquals(JoinLinkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        StandInUser.waitUntil(() -> standIn.galdr.getClientState() instanceof ReadyForVideo);
    }
}
