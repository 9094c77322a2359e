package com.talsatra.baseclient.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.controllers.AppMainScreen;
import com.renvevex.lime.controllers.container.ContainerActivity;
import com.renvevex.lime.fragments.more.MoreItemsFragment;
import com.renvevex.lime.services.HLApiProvider;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragment;
import com.talsatra.baseclient.knowledge.model.job.PostActionJob;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.general.TranslationSyncJob;
import com.talsatra.common.job.knowledge.GetAllEntitiesJob;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.translationrepository.TranslationManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.galdr.GaldrServer;
import standin.http.HttpStandInServer;

/**
 * The knowledge module after Carol, a member of an enterprise with workboxes and a knowledge
 * editor on the REST stand-in, signs in from the main screen: the knowledge tab appears with the
 * stand-in's items and her editor rights, her like and star on a row reach the server, and her enterprise's custom-field translations
 * load, and her More tab lists the pages past her four tabs, from the start's
 * stand-ins at the code's own hosts, joined as the start joins them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class KnowledgeSignInStandInTest {

    @Rule
    public final StandInUser standIn = new StandInUser(true);

    /**
     * Tests seed items and translations into this server before building the screen, so the first
     * fetch already finds them.
     */
    private HttpStandInServer mRest;

    @Before
    public void setUp() throws Exception {
        mRest = standIn.hosts.http;
        // Resets the RequestManager singleton so that state from an earlier test in the same
        // process is not reused.
        RequestManager.resetInstance();
        // the jobs earlier tests left (the job store is the process's) are not hers
        JobManager.create(ApplicationProvider.getApplicationContext()).cancelAll();
        // WAKE_LOCK is granted on the shadow application because runJobs executes job requests in
        // this process rather than through a system job service.
        Shadows.shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext())
                .grantPermissions(android.Manifest.permission.WAKE_LOCK);
        // Sign-in comes after cancelAll, so the jobs the sign-in schedules survive for the tests
        // to run; in the other order they would be cancelled too.
        standIn.signIn("carol@example.com", "pin-keeper-3");
    }

    @After
    public void tearDown() {
        // signed out of the knowledge module, as the app's logout does
        TalsatraModuleManager.INSTANCE.onLogout();
        // Cancelling after the logout removes jobs this test scheduled but never ran, including
        // any the logout itself left.
        JobManager.instance().cancelAll();
    }

    /** The main screen, once the knowledge module has loaded her configuration. */
    private AppMainScreen mainScreen() throws Exception {
        // setup() takes the activity through create, start and resume, but the knowledge module's
        // configuration arrives later, so readiness is polled for.
        AppMainScreen screen = Robolectric.buildActivity(AppMainScreen.class).setup().get();
        BottomNavigationView tabs = screen.findViewById(R.id.bottom_nav_view);
        // The knowledge menu item only exists once her configuration has loaded, so its presence
        // marks the screen as ready.
        StandInUser.waitUntil(() -> tabs.getMenu().findItem(R.id.nav_knowledges) != null);
        return screen;
    }

    /** Runs the pending jobs of a tag as the job service runs them. */
    private static void runJobs(String tag) {
        // Each request of the tag is executed synchronously on the calling thread through the
        // library's JobProxy.Common. A tag with no requests runs nothing, and the later waitUntil
        // then fails by timing out rather than here.
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(tag)) {
            JobProxy.Common common = new JobProxy.Common(ApplicationProvider.getApplicationContext(), new JobCat("test"), request.getJobId());
            // The request is looked up again by its id before execution, and the flags and null
            // argument are passed as they stand.
            common.executeJobRequest(common.getPendingRequest(true, true), null);
        }
    }

    @Test
    public void knowledgeTabShowsTheServersItemsAfterSignIn() throws Exception {
        // The item is seeded before the screen exists, so the immediate fetch run below returns
        // it.
        mRest.getTalsatraRestApi().putItem(new JSONObject().put("type", "FOLDER").put("name", "Manuals"));
        AppMainScreen screen = mainScreen();
        // The editor permission has to be in place by the time the knowledge tab has appeared.
        assertTrue(FBStateManager.getInstance().getUserPermissions().contains("KNOWLEDGE_EDITOR"));

        ((BottomNavigationView) screen.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.nav_knowledges);
        // The immediate entity fetch is run by hand; without it the list stays empty, because
        // nothing else runs jobs.
        runJobs(GetAllEntitiesJob.JOB_TAG_IMMEDIATE);

        StandInUser.waitUntil(() -> shownNames(screen).contains("Manuals"));
    }

    /** The system's Back from a procedure opened in a folder shows the folder, in a folder its parent, the knowledge root; at the root it leaves the main screen. */
    @Test
    public void backInAFolderShowsTheRootAndAtTheRootLeaves() throws Exception {
        // putItem returns the stored item with its server id, which becomes the parentId of the
        // two children.
        int folder = mRest.getTalsatraRestApi().putItem(new JSONObject().put("type", "FOLDER").put("name", "Manuals")).getInt("id");
        mRest.getTalsatraRestApi().putItem(new JSONObject().put("type", "DOCUMENT").put("name", "Pump manual").put("parentId", folder)
                .put("url", "https://files.example/pump.pdf").put("subType", "PDF"));
        mRest.getTalsatraRestApi().putItem(new JSONObject().put("type", "PROCEDURE").put("name", "Pump check").put("parentId", folder));
        AppMainScreen screen = mainScreen();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.nav_knowledges);
        runJobs(GetAllEntitiesJob.JOB_TAG_IMMEDIATE);
        StandInUser.waitUntil(() -> shownNames(screen).contains("Manuals"));
        row(screen, "Manuals").findViewById(com.talsatra.baseclient.R.id.knowledge_item_main_container).performClick();
        // equals also fixes the order of the rows and that no other row is shown in the folder.
        StandInUser.waitUntil(() -> shownNames(screen).equals(List.of("Pump check", "Pump manual")));
        // Back from a procedure opened in the folder shows the folder's rows again
        row(screen, "Pump check").findViewById(com.talsatra.baseclient.R.id.knowledge_item_main_container).performClick();
        // An empty row list marks that the procedure has replaced the folder's list.
        StandInUser.waitUntil(() -> shownNames(screen).isEmpty());
        screen.onBackPressed();
        StandInUser.waitUntil(() -> shownNames(screen).equals(List.of("Pump check", "Pump manual")));
        // get() throws if no MainKnowledgeFragment is attached, which would fail the test here.
        Fragment tab = screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainKnowledgeFragment).findFirst().get();
        assertTrue(((MainKnowledgeFragment) tab).getToolBar().getMenu().findItem(com.talsatra.baseclient.R.id.menu_favorite).isVisible());

        // The second Back climbs from the folder to the knowledge root, whose only row is the
        // folder.
        screen.onBackPressed();
        StandInUser.waitUntil(() -> shownNames(screen).equals(List.of("Manuals")));
        // Back inside the knowledge tab is consumed by navigation, so the activity is not
        // finishing yet.
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // The third Back, at the root, is no longer consumed and finishes the main screen.
        assertTrue(screen.isFinishing());
    }

    /** Her like and star on a row reach the server, so both stay after its next change to the item, with its like count. */
    @Test
    public void aLikedAndStarredRowKeepsBothAfterTheServersNextChange() throws Exception {
        JSONObject manual = mRest.getTalsatraRestApi().putItem(new JSONObject().put("type", "DOCUMENT").put("name", "Pump manual")
                .put("url", "https://files.example/pump.pdf").put("subType", "PDF").put("size", 2048));
        int id = manual.getInt("id");
        AppMainScreen screen = mainScreen();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.nav_knowledges);
        runJobs(GetAllEntitiesJob.JOB_TAG_IMMEDIATE);
        StandInUser.waitUntil(() -> shownNames(screen).contains("Pump manual"));

        // Each click schedules a post-action job whose tag is read by the two runJobs calls below.
        row(screen, "Pump manual").findViewById(com.talsatra.baseclient.R.id.knowledge_item_like_cb).performClick();
        row(screen, "Pump manual").findViewById(com.talsatra.baseclient.R.id.knowledge_item_favorites_cb).performClick();
        // The tag joins PostActionJob.JOB_TAG, the separator, the item's id, the separator and the
        // action name; for an id of 7 that is JOB_TAG, separator, 7, separator, LIKE.
        runJobs(PostActionJob.JOB_TAG + FBJob.JOB_TAG_SEPARATOR + id + FBJob.JOB_TAG_SEPARATOR + "LIKE");
        runJobs(PostActionJob.JOB_TAG + FBJob.JOB_TAG_SEPARATOR + id + FBJob.JOB_TAG_SEPARATOR + "FAVORITE");
        // The pause puts at least two milliseconds between the posted actions and the server's
        // change below.
        Thread.sleep(2);
        mRest.getTalsatraRestApi().putItem(manual.put("name", "Pump handbook"));
        // The periodic fetch, not the immediate one, is what brings the renamed item back into the
        // list.
        runJobs(GetAllEntitiesJob.JOB_TAG_PERIODIC);

        // Waiting for the new name proves the refresh reached the list before the check boxes are
        // read.
        StandInUser.waitUntil(() -> shownNames(screen).contains("Pump handbook"));
        assertTrue(((CheckBox) row(screen, "Pump handbook").findViewById(com.talsatra.baseclient.R.id.knowledge_item_like_cb)).isChecked());
        assertTrue(((CheckBox) row(screen, "Pump handbook").findViewById(com.talsatra.baseclient.R.id.knowledge_item_favorites_cb)).isChecked());
        // Her single like, once posted, comes back from the server in the refreshed row, so the
        // stored like count is 1.
        assertEquals(1, DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getBaseEntityByIdSync(id).getLikesCount());
    }

    @Test
    public void enterpriseTranslationsLoadAfterSignIn() throws Exception {
        // The default locale is set to US before anything loads, so that the "en" translations are
        // the ones looked up.
        Locale.setDefault(Locale.US);
        mRest.putTranslations(HLApiProvider.INSTANCE.getAwsCredentials().getBucketName(), GaldrServer.TRANSLATIONS_KEY,
                Collections.singletonMap("en", Collections.singletonMap("field_serial", "Serial number")));
        mainScreen();

        // The tag depends on the signed-in user's id, so it can only be built after sign-in.
        runJobs(TranslationSyncJob.Companion.getJobTag(HLApiProvider.INSTANCE.getUserId()));

        // The empty default keeps the wait polling until the field's translation has been loaded.
        StandInUser.waitUntil(() -> "Serial number".equals(TranslationManager.INSTANCE.getTranslation("field_serial", "")));
    }

    /** Her tabs end in More, which lists Messages and Calls; Messages opens from it. */
    @Test
    public void moreListsThePagesPastTheTabsAndOpensMessages() throws Exception {
        AppMainScreen screen = mainScreen();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.nav_more);
        // A one-element array lets the lambda store the row it finds for use after the wait.
        SemanticsNode[] messages = new SemanticsNode[1];
        // The row is searched for again on each poll until the More list has been composed and
        // shows Messages.
        StandInUser.waitUntil(() -> (messages[0] = moreRow(screen, screen.getString(R.string.tab_messages_txt))) != null);
        assertNotNull(moreRow(screen, screen.getString(R.string.tab_calls_txt)));

        // The node's onClick action is invoked directly, because the row is reached through
        // semantics and not as a view.
        messages[0].getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        // The Shadows record the intent the click started instead of launching the activity.
        Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), opened.getComponent().getClassName());
        // Building ContainerActivity with that intent checks that the page it was asked for starts
        // without throwing.
        Robolectric.buildActivity(ContainerActivity.class, opened).setup();
    }

    private static void layOut(AppMainScreen screen) {
        View window = screen.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout of the decor view gives Compose and
        // RecyclerView a size to place their children in.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
    }

    /** The More list's row showing title, or null while the list is not shown. */
    private static SemanticsNode moreRow(AppMainScreen screen, String title) {
        // The screen is laid out first so that the Compose content has been measured and has
        // semantics to search.
        layOut(screen);
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Only a resumed MoreItemsFragment counts, so the list of a tab that is not showing is
            // ignored.
            View compose = fragment instanceof MoreItemsFragment && fragment.isResumed() ? fragment.getView().findViewById(R.id.compose_view) : null;
            if (compose != null && ((ViewGroup) compose).getChildCount() > 0) {
                // The search starts from the unmerged root of the ComposeView's first child, so
                // each row's own text nodes stay separate.
                return row(((RootForTest) ((ViewGroup) compose).getChildAt(0)).getSemanticsOwner().getUnmergedRootSemanticsNode(), title);
            }
        }
        return null;
    }

    /**
     * The search is depth first and returns the first clickable node whose subtree shows the
     * title, which is the row rather than its inner text node.
     */
    private static SemanticsNode row(SemanticsNode node, String title) {
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()) && shows(node, title)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = row(child, title);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(SemanticsNode node, String text) {
        // A node with no text property counts as an empty list, and otherwise any of its children
        // may show the text.
        return node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> List.of()).stream().anyMatch(t -> text.equals(t.getText()))
                || node.getChildren().stream().anyMatch(child -> shows(child, text));
    }

    private static List<String> shownNames(AppMainScreen screen) {
        List<String> names = new ArrayList<>();
        for (View row : shownRows(screen)) {
            names.add(((TextView) row.findViewById(com.talsatra.baseclient.R.id.knowledge_item_title)).getText().toString());
        }
        return names;
    }

    private static View row(AppMainScreen screen, String name) {
        for (View row : shownRows(screen)) {
            // contentEquals compares the name against the CharSequence from getText without
            // turning it into a String.
            if (name.contentEquals(((TextView) row.findViewById(com.talsatra.baseclient.R.id.knowledge_item_title)).getText())) return row;
        }
        // Null when no row shows the name, so a caller calling findViewById on the result throws
        // there.
        return null;
    }

    /** The knowledge list's rows that show a name. */
    private static List<View> shownRows(AppMainScreen screen) {
        layOut(screen);
        List<View> rows = new ArrayList<>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Only a resumed knowledge fragment counts, so a tab that is not showing adds no rows.
            if (!(fragment instanceof MainKnowledgeFragment) || !fragment.isResumed()) continue;
            Fragment list = ((MainKnowledgeFragment) fragment).getCurrentKnowledgeFragment();
            RecyclerView recycler = list == null || list.getView() == null ? null : list.getView().findViewById(com.talsatra.baseclient.R.id.tools_recycler_view);
            // A missing or detached recycler adds nothing, and the result is then an empty list
            // rather than an error.
            if (recycler == null || !recycler.isAttachedToWindow()) continue;
            // Laying the recycler out at 480 by 1600 makes it create the row views for the items
            // that fit in that height.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 480, 1600);
            for (int i = 0; i < recycler.getChildCount(); i++) {
                // Children without a title view are left out, so only named rows are returned.
                if (recycler.getChildAt(i).findViewById(com.talsatra.baseclient.R.id.knowledge_item_title) != null) rows.add(recycler.getChildAt(i));
            }
        }
        return rows;
    }
}
