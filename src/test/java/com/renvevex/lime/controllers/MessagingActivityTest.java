package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;

/** A session's chat opens on the messaging screen, with its messages and the chat's menu. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessagingActivityTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void aSessionChatShowsItsMessagesAndMenu() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        GaldrSession session = (GaldrSession) StandInUser.settle(standIn.galdr.createSessionWithContact(102));
        StandInUser.settle(HLClient.INSTANCE.sendSessionMessage(session.getToken(), "Pump stopped"));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessagingActivity.class)
                .putExtra(MessagingActivity.ARGUMENT_SESSION_ID, session.getId().toString());
        MessagingActivity activity = Robolectric.buildActivity(MessagingActivity.class, open).setup().get();
        StandInUser.waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.chat_list);
            return list != null && list.getChildCount() == 1;
        });

        RecyclerView list = activity.findViewById(R.id.chat_list);
        assertEquals("Pump stopped", ((TextView) list.getChildAt(0).findViewById(R.id.chat_text)).getText().toString());
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.action_chat_details));
        assertEquals("Delete chat", menu.findItem(R.id.action_chat_delete).getTitle().toString());
        assertNotNull(menu.findItem(R.id.action_start_video_call));
    }
}
