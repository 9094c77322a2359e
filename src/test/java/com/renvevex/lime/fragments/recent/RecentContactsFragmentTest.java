/*
 * Checks the recent-calls list against the server: the user signs in, a second client signs in as
 * the contact to call and puts its events on a queue, and RecentContactsFragment is added to a
 * plain activity so its view model can be read. After a call is made and recent calls are
 * refreshed, the state must list exactly that contact, and clicking the item must ring the second
 * client again.
 */
package com.renvevex.lime.fragments.recent;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.lime.StandInUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The CALLS tab lists the call just made, under the person called, and a tap on it calls him back. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RecentContactsFragmentTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void theCallsTabListsACallJustMade() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        // ringing is the queue this second client's events are put on; StandInUser.next takes the
        // next one from it.
        GaldrClient bob = standIn.otherUser("bob@example.com", "battery-staple", new String[1], ringing, "clientSessionVideoRequested");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecentContactsFragment tab = new RecentContactsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecentContactsViewModel viewModel = new ViewModelProvider(tab).get(RecentContactsViewModel.class);

        // The call is made outside the UI: a session with contact 102, then a video request on
        // that session's token.
        GaldrSession session = (GaldrSession) StandInUser.settle(standIn.galdr.createSessionWithContact(102));
        StandInUser.settle(standIn.galdr.getClient().sessionSendVideoRequest(session.getToken()));
        // the client refreshes its recent calls after a call's rating or tags, and at sign-in
        StandInUser.settle(standIn.galdr.updateRecentCalls());

        // Waits for the RecentContacts case in particular, not just any state value.
        StandInUser.waitUntil(() -> viewModel.getState().getValue() instanceof RecentContactsViewModel.RecentContacts);
        RecentContactsViewModel.RecentContacts calls = (RecentContactsViewModel.RecentContacts) viewModel.getState().getValue();
        assertEquals(1, calls.getData().size());
        assertEquals("Bob Example", calls.getData().get(0).getCallable().getName());

        // Takes the first call's ring off the queue, so the next event read belongs to the call
        // made from the list.
        StandInUser.next(ringing);
        // Robolectric's ShadowMediaPlayer needs media info for any source it plays; this gives
        // every source a long duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
        viewModel.onItemClick(calls.getData().get(0));
        // Element 4 of the event holds a BriefContact, the caller, whose name must be the
        // signed-in user's.
        assertEquals("Ann Example", ((BriefContact) StandInUser.next(ringing)[4]).getName());
        // Stops the second client so it does not outlive the test.
        bob.stop();
    }
}
