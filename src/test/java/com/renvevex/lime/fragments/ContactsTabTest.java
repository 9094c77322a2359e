/*
 * Drives the main screen's contact tabs, the workbox invite screen and CallableDataSource under
 * Robolectric, with the StandInUser rule signing a user in against the server. The UI tests build
 * a real activity and poll with StandInUser.waitUntil, each poll selecting a tab by its title
 * through selectTab and looking for a row by name through row. row finds the shown fragment of a
 * given class through find, which searches child fragments too, and lays out its list so rows
 * exist to read. Star clicks are followed from tab to tab by polling again until a row appears or
 * goes away. The last test checks the paging total alone, with no screen.
 */
package com.renvevex.lime.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import androidx.paging.PositionalDataSource;

import com.renvevex.libballyhooj.client.models.Avatar;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.LicenseType;
import com.renvevex.libballyhooj.client.models.PaginatedResult;
import com.renvevex.libballyhooj.model.Callable;
import com.renvevex.lime.contactdata.CorrectedPageInfo;

import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

import java.util.Date;
import java.util.List;

import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.AppMainScreen;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The main screen's CONTACTS tab opens on the favorites, listed from the server. In the
 * whole suite it runs after screens of earlier tests that stay on the process's EventBus (their
 * view models too: StandInUser has them leave first).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactsTabTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void theFavoritesTabListsAFavoriteContact() throws Exception {
        // The favorite is made on the server before the screen exists; settle waits on the
        // returned promise, whose result must be TRUE.
        standIn.signIn("ann@example.com", "correct-horse");
        assertEquals(Boolean.TRUE, StandInUser.settle(HLClient.INSTANCE.favoriteContact(102, true)));

        // Built only after the favorite is stored, so the list it loads can already hold that
        // contact.
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();

        // The list fills in asynchronously: a missing list or no rows yet means poll again, and it
        // passes only once the first row shows the expected name.
        StandInUser.waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.contact_search_list);
            if (list == null || list.getChildCount() == 0) return false;
            View row = list.getChildAt(0);
            TextView name = row.findViewById(R.id.contactName);
            return name != null && "Bob Example".contentEquals(name.getText());
        });
        // With a favorite listed, the empty-favorites placeholder must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.no_favorites).getVisibility());

        // her star on his row unstars him, and he leaves the tab as the server tells the change
        ((RecyclerView) activity.findViewById(R.id.contact_search_list)).getChildAt(0).findViewById(R.id.contact_info_frame).performClick();
        // The placeholder showing again is the sign that no favorite is left to list.
        StandInUser.waitUntil(() -> activity.findViewById(R.id.no_favorites).getVisibility() == View.VISIBLE);
    }

    /** Carol's Team and Directory tabs each list Dave, the other member of her enterprise. */
    @Test
    public void theTeamAndDirectoryTabsListTheOtherMember() throws Exception {
        standIn.signIn("carol@example.com", "pin-keeper-3");
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.contact_container_tabs);
        // Pairs of tab title and the fragment class that tab shows, so one loop checks both tabs
        // the same way.
        Object[][] wanted = {{activity.getString(R.string.team_contacts), TeamContactCollectionFragment.class},
                {activity.getString(R.string.tab_directory_txt), EnterpriseDirectoryCollectionFragment.class}};
        for (Object[] tab : wanted) {
            // The tab is selected again on every poll, so the wait keeps trying until a tab with
            // that title exists, and it passes once the name is found in that tab's fragment.
            StandInUser.waitUntil(() -> {
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    if (tab[0].equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
                }
                return row(activity, (Class<?>) tab[1], "Dave Example") != null;
            });
        }
    }

    /** Dave, starred on Carol's Team tab, is listed on her Favorites tab, opened empty before; unstarred there, he leaves it. */
    @Test
    public void aContactStarredOnTheTeamTabIsListedOnTheFavoritesTab() throws Exception {
        standIn.signIn("carol@example.com", "pin-keeper-3");
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.contact_container_tabs);
        // Opens Favorites first and waits for its empty placeholder, so the star clicked later is
        // seen adding the first favorite, not meeting one that was already there.
        StandInUser.waitUntil(() -> {
            selectTab(activity, tabs, R.string.tab_favorites_txt);
            Fragment favorites = find(activity.getSupportFragmentManager(), FavoritesCollectionFragment.class);
            return favorites != null && favorites.getView() != null && favorites.getView().findViewById(R.id.no_favorites).getVisibility() == View.VISIBLE;
        });
        starOnTheTeamTabListedOnTheFavoritesTab(activity, tabs, "Dave Example");
    }

    /** Her enterprise's on-call group, starred by its row's star on Carol's Team tab, is listed on her Favorites tab; unstarred there, it leaves it. */
    @Test
    public void anOnCallGroupStarredOnTheTeamTabIsListedOnTheFavoritesTab() throws Exception {
        standIn.signIn("carol@example.com", "pin-keeper-3");
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        starOnTheTeamTabListedOnTheFavoritesTab(activity, activity.findViewById(R.id.contact_container_tabs), "Example Works");
    }

    /** the row's star on the Team tab lists it on the Favorites tab; its star there drops it */
    private static void starOnTheTeamTabListedOnTheFavoritesTab(AppMainScreen activity, TabLayout tabs, String name) throws Exception {
        // One-element array so the lambdas can store the row they find; Java lambdas capture only
        // effectively final locals.
        View[] row = new View[1];
        StandInUser.waitUntil(() -> {
            selectTab(activity, tabs, R.string.team_contacts);
            // Finding and storing in one step means the row found on the passing poll is the very
            // one clicked next.
            return (row[0] = row(activity, TeamContactCollectionFragment.class, name)) != null;
        });
        // Clicked on the Team tab's row to star it.
        row[0].findViewById(R.id.contact_info_frame).performClick();

        // Switches to Favorites on each poll until a row with the same name shows there.
        StandInUser.waitUntil(() -> {
            selectTab(activity, tabs, R.string.tab_favorites_txt);
            return (row[0] = row(activity, FavoritesCollectionFragment.class, name)) != null;
        });
        // The same view on the Favorites row unstars it; the last wait passes once no row with
        // that name remains.
        row[0].findViewById(R.id.contact_info_frame).performClick();
        StandInUser.waitUntil(() -> row(activity, FavoritesCollectionFragment.class, name) == null);
    }

    /**
     * Selects each tab whose text equals the resource string and does nothing when none matches,
     * which is why callers call it inside a poll.
     */
    private static void selectTab(android.app.Activity activity, TabLayout tabs, int title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(title).equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
    }

    /** The Team tab lists her enterprise's on-call group, and a tap on it rolls a call over to it. */
    @Test
    public void theTeamTabListsTheOnCallGroupToRollOverTo() throws Exception {
        standIn.signIn("carol@example.com", "pin-keeper-3");
        AppMainScreen activity = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.contact_container_tabs);
        View[] group = new View[1];
        StandInUser.waitUntil(() -> {
            selectTab(activity, tabs, R.string.team_contacts);
            group[0] = row(activity, TeamContactCollectionFragment.class, "Example Works");
            return group[0] != null;
        });
        // Clears intents started earlier, so the next one read is the one the group's click
        // starts.
        org.robolectric.Shadows.shadowOf(activity).clearNextStartedActivities();

        group[0].performClick();

        // Read straight after the click with no wait, so the test expects the click to start the
        // activity at once.
        android.content.Intent rollover = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.renvevex.lime.controllers.session.ConnectingToCallRolloverActivity.class.getName(), rollover.getComponent().getClassName());
        // The group's name travels in the intent's data URI as its group_name query parameter.
        assertEquals("Example Works", rollover.getData().getQueryParameter("group_name"));
    }

    /** A workbox's add-participant Internal contacts tab lists Dave, the other member of Carol's enterprise. */
    @Test
    public void aWorkboxsInternalContactsTabListsTheOtherMember() throws Exception {
        // Signs in first, then makes the workbox through the app's repository: the future call
        // runs the suspend createWorkbox from Java on the Unconfined dispatcher, handing it the
        // lambda's continuation, and StandInUser.waitFor gives back the made workbox.
        standIn.signIn("carol@example.com", "pin-keeper-3");
        // her new workbox, as the app makes and stores it
        com.renvevex.lime.workbox.Workbox made = StandInUser.waitFor(kotlinx.coroutines.future.FutureKt.future(kotlinx.coroutines.GlobalScope.INSTANCE,
                kotlinx.coroutines.Dispatchers.getUnconfined(), kotlinx.coroutines.CoroutineStart.DEFAULT,
                (scope, next) -> com.renvevex.lime.LimeApp.appComponent.getWorkboxRepository().createWorkbox("Pump 4 leaks", new int[0], next)));
        // The intent opens ContainerActivity straight on the invite screen's Internal tab for the
        // new workbox's id.
        androidx.fragment.app.FragmentActivity screen = Robolectric.buildActivity(com.renvevex.lime.controllers.container.ContainerActivity.class,
                com.renvevex.lime.controllers.container.ContainerActivity.Companion.createInviteWorkboxParticipantsIntent(
                        androidx.test.core.app.ApplicationProvider.getApplicationContext(), made.getId(),
                        com.renvevex.lime.fragments.workbox.workbox.participants.add.InviteWorkboxParticipantScreensAdapter.TAB_INTERNAL)).setup().get();

        StandInUser.waitUntil(() -> row(screen, com.renvevex.lime.fragments.workbox.workbox.participants.add.internal.InviteWorkboxInternalParticipantFragment.class,
                "Dave Example") != null);
    }

    /** A first page filled by groups still counts the contacts after them, so they can be listed. */
    @Test
    public void groupsFillingTheFirstPageStillCountTheContactsAfterThem() {
        // Anonymous data source whose contact and group queries resolve at once, so loadInitial
        // finishes before it returns and the total can be checked right after.
        com.renvevex.lime.contactdata.CallableDataSource source = new com.renvevex.lime.contactdata.CallableDataSource("") {
            @Override
            public Promise<PaginatedResult<Callable<?>>, Throwable, Void> getContactDeferred(String searchTerm, CorrectedPageInfo pageInfo) {
                // A page holding one contact, resolved immediately.
                return new DeferredObject<PaginatedResult<Callable<?>>, Throwable, Void>().resolve(new PaginatedResult<>(List.of(callable("103")), 1, 50, 1, 1));
            }

            @Override
            public Promise<PaginatedResult<Callable<?>>, Throwable, Void> getGroupDeferred(String searchTerm, CorrectedPageInfo pageInfo) {
                // A page holding two groups, as many as the initial load asks for below.
                return new DeferredObject<PaginatedResult<Callable<?>>, Throwable, Void>().resolve(new PaginatedResult<>(List.of(callable("1"), callable("2")), 1, 2, 2, 1));
            }

            @Override
            public boolean showsGroups() {
                return true;
            }
        };
        // One-element array so the anonymous callback can hand the total back.
        int[] total = new int[1];
        // Start position 0, load size 2 and page size 2, with placeholders on: the two groups
        // alone fill this first page.
        source.loadInitial(new PositionalDataSource.LoadInitialParams(0, 2, 2, true), new PositionalDataSource.LoadInitialCallback<Callable<?>>() {
            @Override
            public void onResult(List<Callable<?>> data, int position, int totalCount) {
                total[0] = totalCount;
            }

            @Override
            public void onResult(List<Callable<?>> data, int position) {
            }
        });
        // Two groups plus the one contact after them make 3; a total that counted only the first
        // page would be 2.
        assertEquals(3, total[0]);
    }

    /**
     * A BriefContact whose identifiers and name are all made from the given id string.
     */
    private static Callable<?> callable(String id) {
        return new BriefContact(id + "@example.com", true, id, "Contact " + id, new Avatar("", new Date(0)), false, true, LicenseType.TEAM, true);
    }

    /** The row of the shown list of that type whose name is the given one, or null. */
    private static View row(androidx.fragment.app.FragmentActivity activity, Class<?> type, String name) {
        // find also searches child fragments, so tab fragments nested inside other fragments are
        // found.
        Fragment shown = find(activity.getSupportFragmentManager(), type);
        RecyclerView list = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.contact_search_list);
        if (list != null) {
            // A fixed 1080 by 1920 measure and layout makes the RecyclerView lay out its rows, so
            // child views are there to read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        // Gives null when the fragment, its view or its list is missing, or when no row shows that
        // name; callers poll until it is not null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView shownName = list.getChildAt(i).findViewById(R.id.contactName);
            if (shownName != null && name.contentEquals(shownName.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth first: each fragment is checked, then its children, and the first instance of the type
     * is returned, or null if there is none.
     */
    private static Fragment find(FragmentManager fragments, Class<?> type) {
        for (Fragment fragment : fragments.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }
}
