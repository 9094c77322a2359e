/*
 * Tests the messaging screen for a session's chat, both when opened directly by session id and
 * from the recent chats list. The list is a Compose fragment, so the helpers at the end read it
 * through its semantics tree. A row is any clickable node, and its texts are all text values
 * beneath it, depth first. rows() returns those texts per row, and open() clicks the row
 * containing a given text and builds the MessagingActivity from the intent the click starts. After
 * the chat screen acts, each test pauses and resumes the host so the fragment's list shows the
 * change.
 */
package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.fragments.RecentSessionChatsCollectionFragment;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A session's chat opens on the messaging screen, with its messages and the chat's menu, also
 * from the recent chats list.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessagingActivityTest {

    /**
     * Rule providing the server, the signed-in client and the settle and waitUntil helpers.
     */
    @Rule
    public StandInUser standIn = new StandInUser();

    /**
     * Opens a chat by session id and checks its one message and its menu items.
     */
    @Test
    public void aSessionChatShowsItsMessagesAndMenu() throws Exception {
        // Ann is signed in, so sessions are created from her account.
        standIn.signIn("ann@example.com", "correct-horse");
        // Creates a session with contact 102 through Ann's client and settles it to get the
        // session.
        GaldrSession session = (GaldrSession) StandInUser.settle(standIn.galdr.createSessionWithContact(102));
        // One message is sent, so the chat list should show exactly one row.
        StandInUser.settle(HLClient.INSTANCE.sendSessionMessage(session.getToken(), "Pump stopped"));

        // The screen is told which session to show by its id, as a string extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessagingActivity.class)
                .putExtra(MessagingActivity.ARGUMENT_SESSION_ID, session.getId().toString());
        MessagingActivity activity = Robolectric.buildActivity(MessagingActivity.class, open).setup().get();
        // The list view can be missing until the chat content is in place, so null is treated as
        // not ready yet.
        StandInUser.waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.chat_list);
            return list != null && list.getChildCount() == 1;
        });

        RecyclerView list = activity.findViewById(R.id.chat_list);
        assertEquals("Pump stopped", ((TextView) list.getChildAt(0).findViewById(R.id.chat_text)).getText().toString());
        // The shadow gives the options menu the activity built, so its items can be checked
        // without opening it.
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.action_chat_details));
        // The delete item is checked by its title as well as its presence.
        assertEquals("Delete chat", menu.findItem(R.id.action_chat_delete).getTitle().toString());
        assertNotNull(menu.findItem(R.id.action_start_video_call));
    }

    /**
     * Dave's 1:1 and group chats with Carol, two messages each, are on her recent chats
     * list with their unread counts; the chat she opens is read, and the other one she deletes
     * from its menu.
     */
    @Test
    public void recentChatsAreReadAndOneDeletedFromTheirScreens() throws Exception {
        // Carol is signed in; Dave, the other user, sends her the messages.
        standIn.signIn("carol@example.com", "pin-keeper-3");
        // One-element array that otherUser fills with Dave's token.
        String[] dave = new String[1];
        // A fresh queue is passed because otherUser takes one; it is not read here.
        GaldrClient other = standIn.otherUser("dave@example.com", "queue-keeper-4", dave, new LinkedBlockingQueue<>());
        // Dave starts a 1:1 session with contact 103 and a group session with 103 and 101.
        GaldrSession one = (GaldrSession) StandInUser.settle(other.sessionCreateWithContact(dave[0], 103));
        GaldrSession group = (GaldrSession) StandInUser.settle(other.sessionCreateWithContacts(dave[0], new Integer[]{103, 101}));
        // Two messages go into each chat, so each chat has an unread count of 2.
        for (String[] sent : new String[][]{{one.getToken(), "Pump stopped"}, {one.getToken(), "Pump restarted"},
                {group.getToken(), "Valve leaks"}, {group.getToken(), "Valve ordered"}}) {
            StandInUser.settle(other.sessionSendMessage(sent[0], sent[1]));
        }

        // A bare activity hosts the recent chats fragment, added at once with commitNow so it is
        // in place before the wait.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new RecentSessionChatsCollectionFragment()).commitNow();
        // Waits for exactly two rows, one per chat.
        StandInUser.waitUntil(() -> rows(host.get()).size() == 2);
        // The group chat, with the latest message, is the top row. Only its last message and
        // unread count are checked, texts 1 and 2, not its title.
        assertEquals(Arrays.asList("Valve ordered", "2"), rows(host.get()).get(0).subList(1, 3));
        // The 1:1 row reads name, last message and unread count: three texts.
        assertEquals(Arrays.asList("Dave Example", "Pump restarted", "2"), rows(host.get()).get(1));

        // the 1:1 chat opened shows its messages, which are read
        ActivityController<MessagingActivity> read = open(host, "Pump restarted");
        // Both of its messages show in the chat.
        StandInUser.waitUntil(() -> {
            RecyclerView list = read.get().findViewById(R.id.chat_list);
            return list != null && list.getChildCount() == 2;
        });
        // Goes back using the home (up) button of the action bar.
        Shadows.shadowOf(read.get()).clickMenuItem(android.R.id.home);
        read.pause().stop().destroy();
        // Pausing and resuming the host lets the fragment pick up the read state.
        host.pause().resume();
        // Once read, the 1:1 row no longer has a count: two texts instead of three.
        StandInUser.waitUntil(() -> rows(host.get()).get(1).equals(Arrays.asList("Dave Example", "Pump restarted")));
        // The group chat, not opened, still has 2 unread.
        assertEquals("2", rows(host.get()).get(0).get(2));

        // the group chat deleted from its menu
        ActivityController<MessagingActivity> chat = open(host, "Valve ordered");
        // The menu is used only once the chat content is up.
        StandInUser.waitUntil(() -> chat.get().findViewById(R.id.chat_list) != null);
        // Delete asks for confirmation in an AlertDialog first.
        Shadows.shadowOf(chat.get()).clickMenuItem(R.id.action_chat_delete);
        StandInUser.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Holds this controller's activity for the method reference below.
        MessagingActivity deleting = chat.get();
        // The screen closes once the deletion is done.
        StandInUser.waitUntil(deleting::isFinishing);
        // The host is refreshed again, so the list drops the deleted chat.
        host.pause().resume();
        // Only the 1:1 chat is left; the test checks that its last message is the one in the
        // remaining row.
        StandInUser.waitUntil(() -> rows(host.get()).size() == 1);
        assertEquals("Pump restarted", rows(host.get()).get(0).get(1));
    }

    /** Clicks the recent chats' row showing text, and opens the screen it starts. */
    private static ActivityController<MessagingActivity> open(ActivityController<AppCompatActivity> host, String text) {
        // Rows are read from the current semantics tree, so their order is the fragment's order at
        // this moment.
        for (SemanticsNode row : rowNodes(host.get())) {
            if (texts(row, new ArrayList<>()).contains(text)) {
                // Runs the row's onClick action directly instead of a touch event.
                row.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
            }
        }
        Intent started = Shadows.shadowOf(host.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MessagingActivity.class, started).setup();
    }

    /** The texts each recent chats' row shows, top down. */
    private static List<List<String>> rows(AppCompatActivity host) {
        List<List<String>> rows = new ArrayList<>();
        for (SemanticsNode row : rowNodes(host)) {
            rows.add(texts(row, new ArrayList<>()));
        }
        return rows;
    }

    /**
     * Treats the first child of the content frame's first child as the Compose root that
     * implements RootForTest. The unmerged tree keeps the texts of each row's children as separate
     * nodes.
     */
    private static List<SemanticsNode> rowNodes(AppCompatActivity host) {
        List<SemanticsNode> rows = new ArrayList<>();
        android.view.ViewGroup content = host.findViewById(android.R.id.content);
        android.view.View compose = ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        collectRows(((RootForTest) compose).getSemanticsOwner().getUnmergedRootSemanticsNode(), rows);
        return rows;
    }

    /**
     * Pre-order walk that collects each node with an onClick action; a clickable node nested in
     * another row would also be collected.
     */
    private static void collectRows(SemanticsNode node, List<SemanticsNode> rows) {
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
            rows.add(node);
        }
        for (SemanticsNode child : node.getChildren()) {
            collectRows(child, rows);
        }
    }

    /**
     * Depth-first walk that appends each Text value of the node and all its descendants into texts
     * and returns that same list.
     */
    private static List<String> texts(SemanticsNode node, List<String> texts) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
            for (AnnotatedString text : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) {
                texts.add(text.getText());
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            texts(child, texts);
        }
        return texts;
    }
}
