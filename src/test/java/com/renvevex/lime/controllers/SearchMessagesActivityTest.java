package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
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
import org.robolectric.annotation.ConscryptMode;

/** Job 39: a search of the session messages lists the matches on the search screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchMessagesActivityTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void aSearchListsTheMatchingMessages() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        GaldrSession session = (GaldrSession) StandInUser.settle(standIn.galdr.createSessionWithContact(102));
        StandInUser.settle(HLClient.INSTANCE.sendSessionMessage(session.getToken(), "Pump stopped"));
        StandInUser.settle(HLClient.INSTANCE.sendSessionMessage(session.getToken(), "Valve replaced"));

        // the MESSAGES tab has loaded the recent chats, which name each found message's session
        HLClient.INSTANCE.getGaldrChatManager().refreshRecentChats();
        StandInUser.waitUntil(() -> HLClient.INSTANCE.getGaldrChatManager().getRecentSessionChatsLiveData().getValue() != null);
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchMessagesActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "valve");
        SearchMessagesActivity activity = Robolectric.buildActivity(SearchMessagesActivity.class, search).setup().get();
        RecyclerView list = activity.findViewById(R.id.searched_messages_recycler_view);
        StandInUser.waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

        assertEquals("Valve replaced", ((TextView) list.getChildAt(0).findViewById(R.id.extended_info_1)).getText().toString());
    }
}
