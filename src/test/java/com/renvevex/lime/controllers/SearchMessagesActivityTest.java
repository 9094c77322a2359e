package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.container.ContainerActivity;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** A word searched on the search screen the messages screen opens lists the session messages holding it. */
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

        // the messages screen loads the recent chats, which name each found message's session, and its
        // search action opens the search screen, where Ann types a word and submits it
        ActivityController<ContainerActivity> messages = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.createMessagesIntent(RuntimeEnvironment.getApplication())).setup();
        StandInUser.waitUntil(() -> HLClient.INSTANCE.getGaldrChatManager().getRecentSessionChatsLiveData().getValue() != null);
        assertTrue(shadowOf(messages.get()).getOptionsMenu().findItem(R.id.action_search_messages).isVisible());
        shadowOf(messages.get()).clickMenuItem(R.id.action_search_messages);
        ActivityController<SearchMessagesActivity> screen = Robolectric.buildActivity(SearchMessagesActivity.class,
                shadowOf(messages.get()).getNextStartedActivity()).setup();
        SearchMessagesActivity activity = screen.get();
        searchView(activity.getWindow().getDecorView()).setQuery("valve", true);
        // the search view sends the word to the screen, on top already, as a device delivers it
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchMessagesActivity.class.getName(), search.getComponent().getClassName());
        screen.newIntent(search);
        RecyclerView list = activity.findViewById(R.id.searched_messages_recycler_view);
        StandInUser.waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

        assertEquals("Valve replaced", ((TextView) list.getChildAt(0).findViewById(R.id.extended_info_1)).getText().toString());
    }

    /** A search the server cannot answer ends its loading: the spinner goes and the list shows again. */
    @Test
    public void aFailedSearchEndsItsLoading() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        ActivityController<SearchMessagesActivity> screen = Robolectric.buildActivity(SearchMessagesActivity.class).setup();
        SearchMessagesActivity activity = screen.get();
        // the server is gone when Ann submits a word
        standIn.server.close();
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "valve"));
        assertEquals("valve", activity.getViewModel().getUiState().getValue().getLastQuery());

        StandInUser.waitUntil(() -> !activity.getViewModel().getUiState().getValue().getLoadingMessages());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searched_messages_recycler_view).getVisibility());
    }

    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
