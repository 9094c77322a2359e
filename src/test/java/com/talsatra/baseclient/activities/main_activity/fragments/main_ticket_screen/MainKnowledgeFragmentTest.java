/*
 * Robolectric tests for MainKnowledgeFragment. Each test hosts the fragment in a bare activity
 * over a database seeded in setUp with a folder, a document inside it, a procedure, one step of
 * that procedure and one action of that step. The tests then drive the fragment by tapping,
 * long-pressing and searching, and by opening the details screens it starts. The helpers lay each
 * RecyclerView out at a fixed 480x1600 size so its rows exist, find rows by their title text, and
 * pump the main looper after each action so that background loads get to post their results. Quick
 * actions only queue PostActionJob requests with the job library, so runPostActionJobs must run
 * before any test reads the resulting flags back from the database. User data, organization
 * configuration and permissions are set on process-wide managers inside the tests that need them.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.job.core.FBClientJobCreator;
import com.talsatra.common.utils.ImageManager;
import com.talsatra.baseclient.activities.main_activity.DrawerHolder;
import com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity;
import com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsWorkingMode;
import com.talsatra.baseclient.activities.main_activity.fragments.details.KnowledgeItemDetailsFragment;
import com.talsatra.baseclient.knowledge.model.job.PostActionJob;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeFolderFragment;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeRootFragment;
import com.talsatra.baseclient.knowledge.view.fragement.attach.AttachKnowledgeRootFragment;
import com.talsatra.baseclient.knowledge.view.fragement.attach.ShareKnowledgeInCallTest;
import com.talsatra.baseclient.knowledge.view.fragement.procedure.KnowledgeProcedureFragment;
import com.talsatra.baseclient.knowledge.view.fragement.procedure.steps.ProcedureStepFragment;
import com.talsatra.baseclient.knowledge.view.fragement.procedure.steps.ProcedureStepsContainerFragment;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolderEntitiesCount;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureAction;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.KnowledgeStoreTest;
import com.talsatra.common.persistence.TalsatraContentProvider;
import com.talsatra.common.persistence.TalsatraUriMatcher;
import com.renvevex.lime.StandInUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * On the knowledge tab, MainKnowledgeFragment shows the root of the knowledge base read
 * from the database, and a tapped folder opens on top of it with its own items; and a
 * procedure's step opens with what it holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class MainKnowledgeFragmentTest {

    /**
     * Minimal host activity: an AppCompatActivity that supplies the support fragment manager and
     * also implements DrawerHolder, with an openDrawer that does nothing.
     */
    public static class Host extends AppCompatActivity implements DrawerHolder {
        @Override public void openDrawer() { }
    }

    /**
     * Both fields are rebuilt in every setUp, so no test sees another test's activity or fragment.
     */
    private AppCompatActivity mHost;
    private MainKnowledgeFragment mFragment;

    @Before
    public void setUp() {
        // Registered before anything below touches the database or loads the fragment.
        Robolectric.setupContentProvider(TalsatraContentProvider.class, TalsatraUriMatcher.CONTENT_AUTHORITY);
        // WAKE_LOCK is granted to the test application before the job manager is created and
        // before any job runs.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WAKE_LOCK);
        // create must run before the instance() call on the next line and before any fragment
        // action schedules a job.
        JobManager.create(RuntimeEnvironment.getApplication());
        // the app's job creator, which the bare test application leaves out, makes the scheduled jobs
        JobManager.instance().addJobCreator(new FBClientJobCreator());
        // ImageLoader is a process-wide singleton that can outlive a single test, so it is
        // initialised through ImageManager only when it has not been initialised yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageManager.initInstance(RuntimeEnvironment.getApplication());
        }
        // Seeded tree: folder 10 (owner 7) holds document 11; procedure 30 sits at the root with
        // step 31, and action 32 belongs to that step. The root list therefore shows only Manuals
        // and Pump check.
        KnowledgeFolder folder = new KnowledgeFolder();
        folder.setId(10);
        folder.setType("FOLDER");
        folder.setName("Manuals");
        folder.setOwnerId(7);
        // The counts object is attached before getEntitiesCount() is used on the next line. Only
        // the document count is set, and aFoldersMoreInfoOpensItsDetails later reads it as "0
        // folders, 1 items".
        folder.setEntitiesCount(new KnowledgeFolderEntitiesCount());
        folder.getEntitiesCount().setDocumentCount(1);
        KnowledgeDocument document = new KnowledgeDocument();
        document.setId(11);
        document.setType("DOCUMENT");
        document.setParentId(10);
        document.setName("Pump manual");
        document.setUri("https://files.example/pump.pdf");
        // theDetailsScreenShowsTheItemsSize formats this exact value and compares it with what the
        // details screen shows.
        document.setSize(2048);
        document.setSubType("PDF");
        KnowledgeProcedure procedure = new KnowledgeProcedure();
        procedure.setId(30);
        procedure.setType("PROCEDURE");
        procedure.setName("Pump check");
        KnowledgeProcedureStep step = new KnowledgeProcedureStep();
        step.setId(31);
        step.setType("PROCEDURE_STEP");
        step.setParentId(30);
        step.setName("Open valve");
        KnowledgeProcedureAction action = new KnowledgeProcedureAction();
        action.setId(32);
        action.setType("PROCEDURE_ACTION");
        action.setParentId(31);
        action.setName("Gauge reads 0 bar");
        List<KnowledgeBaseEntity> items = Arrays.asList(folder, document, procedure, step, action);
        // The same five entities go through both insert calls; the extra document in
        // twoSelectedRowsSavedOfflineBothDownload is written the same way.
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        knowledge.insertKnowledgeBaseEntitiesSync(items);
        knowledge.insertKnowledgeEntitiesSync(items);

        // setup() takes the host through create, start and resume, so a fragment added afterwards
        // attaches to a resumed activity.
        mHost = Robolectric.buildActivity(Host.class).setup().get();
        mFragment = new MainKnowledgeFragment();
        // commitNow attaches the fragment and builds its view synchronously, so the idle() that
        // follows only has to wait for the data to load.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitNow();
        idle();
    }

    /** Lets the loaders' background work and the main looper run. */
    private static void idle() {
        // Twenty rounds of draining the main looper and sleeping 20 ms give background threads
        // roughly 400 ms to post their results back. A single idle would miss anything posted
        // after it returns. The final idle drains whatever arrived during the last sleep.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the titles of the rows currently laid out, in child order. Without the explicit
     * measure and layout, the RecyclerView would have no children to read. Rows without a
     * knowledge_item_title view are skipped.
     */
    public static List<String> shownNames(Fragment list) {
        RecyclerView recycler = findRecycler(list.requireView());
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(R.id.knowledge_item_title);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** Taps the row showing the given name. */
    private void tap(Fragment list, String name) {
        // The click goes to the row's main container rather than the row's root view, and idle()
        // lets the resulting navigation or launch settle.
        row(list, name).findViewById(R.id.knowledge_item_main_container).performClick();
        idle();
    }

    /** The row showing the given name. */
    private View row(Fragment list, String name) {
        // The assertion fails fast on a missing title and, through shownNames, also lays the list
        // out so the loop below sees its rows. If two rows share a title, the first one wins.
        assertTrue(shownNames(list).contains(name));
        RecyclerView recycler = findRecycler(list.requireView());
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView title = recycler.getChildAt(i).findViewById(R.id.knowledge_item_title);
            if (title != null && name.contentEquals(title.getText())) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first RecyclerView under the given view, or null when
     * there is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void rootListsTheBaseAndATappedFolderOpensWithItsItems() {
        // The document and the step-level entities are not root items, so the root shows exactly
        // the folder and the procedure, with the folder first.
        Fragment root = mFragment.getCurrentKnowledgeFragment();
        assertTrue(root instanceof KnowledgeRootFragment);
        assertEquals(Arrays.asList("Manuals", "Pump check"), shownNames(root));

        tap(root, "Manuals");

        // After the tap, the current knowledge fragment is a folder screen that lists only folder
        // 10's child.
        Fragment folder = mFragment.getCurrentKnowledgeFragment();
        assertTrue(folder instanceof KnowledgeFolderFragment);
        assertEquals(Arrays.asList("Pump manual"), shownNames(folder));
    }

    @Test
    public void tappedItemOpensItsDetailsScreen() throws Exception {
        // Tapping the folder and then its document starts the details screen from the host
        // activity.
        tap(mFragment.getCurrentKnowledgeFragment(), "Manuals");
        tap(mFragment.getCurrentKnowledgeFragment(), "Pump manual");

        // Signed in: the organization's configuration is held.
        PersistenceManager.getInstance().setOrganizationConfiguration(new OrganizationConfigurationResponse());
        // Polls until the host has recorded a started activity. The organization configuration
        // above is set after the taps but before this wait.
        StandInUser.waitUntil(() -> Shadows.shadowOf(mHost).peekNextStartedActivity() != null);
        Intent details = Shadows.shadowOf(mHost).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // Robolectric records started intents instead of launching them, so the details screen is
        // built by hand from the intent the fragment sent.
        org.robolectric.android.controller.ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class, details).setup();
        DetailsActivity activity = screen.get();
        idle();
        // The details fragment is looked up in the screen's fragments_container.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container);
        assertTrue(String.valueOf(shown), shown instanceof KnowledgeItemDetailsFragment);
        // The screen must still be running with the document's name in its header, not finishing
        // as it would after a failed load.
        assertFalse(activity.isFinishing());
        assertEquals("Pump manual", ((TextView) activity.findViewById(R.id.folder_more_info_title_tv)).getText().toString());
        // closed, so its header stops following knowledge updates (later tests' databases lack the item)
        screen.pause().stop().destroy();
    }

    @Test
    public void aCancelledCameraInAFolderOpensNoPreview() {
        // Earlier launches are cleared so the null check below only sees what the cancelled result
        // triggers.
        tap(mFragment.getCurrentKnowledgeFragment(), "Manuals");
        Shadows.shadowOf(mHost).clearNextStartedActivities();

        // Request code 1002 is delivered with RESULT_CANCELED and no data intent; the folder
        // screen is expected to start no activity in response.
        mFragment.onActivityResult(1002, android.app.Activity.RESULT_CANCELED, null);

        assertNull(Shadows.shadowOf(mHost).peekNextStartedActivity());
    }

    /** A row's star keeps the item as a favourite, once its action job has run as the job service runs it. */
    @Test
    public void aStarredRowIsKeptAsAFavourite() {
        // Clicking the star on the procedure's row only queues a job, so the database is read
        // after runPostActionJobs.
        row(mFragment.getCurrentKnowledgeFragment(), "Pump check").findViewById(R.id.knowledge_item_favorites_cb).performClick();

        runPostActionJobs();
        // Id 30 is the procedure that was starred.
        assertTrue(DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getBaseEntityByIdSync(30).isMyFavorite());
    }

    /** A like and a star on one row and a star on another, before their jobs run, are all kept. */
    @Test
    public void quickActionsOnTwoRowsAreAllKept() {
        // Three clicks are made before any job runs: like and star on procedure 30, then star on
        // folder 10. Each change has to survive into its own entity.
        row(mFragment.getCurrentKnowledgeFragment(), "Pump check").findViewById(R.id.knowledge_item_like_cb).performClick();
        row(mFragment.getCurrentKnowledgeFragment(), "Pump check").findViewById(R.id.knowledge_item_favorites_cb).performClick();
        row(mFragment.getCurrentKnowledgeFragment(), "Manuals").findViewById(R.id.knowledge_item_favorites_cb).performClick();

        runPostActionJobs();
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        assertTrue(knowledge.getBaseEntityByIdSync(30).isSelfLiked());
        assertTrue(knowledge.getBaseEntityByIdSync(30).isMyFavorite());
        assertTrue(knowledge.getBaseEntityByIdSync(10).isMyFavorite());
    }

    /** Runs the scheduled action jobs as the job service runs them. */
    private static void runPostActionJobs() {
        // Walks every scheduled request, keeps only those whose identifier tag, extracted by
        // FBJob.getJobIdentifierTag, equals PostActionJob.JOB_TAG, and executes each one
        // synchronously on the test thread through JobProxy.Common. Requests with other tags stay
        // untouched.
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            if (!PostActionJob.JOB_TAG.equals(FBJob.getJobIdentifierTag(request.getTag()))) continue;
            JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), request.getJobId());
            common.executeJobRequest(common.getPendingRequest(true, true), null);
        }
    }

    /** The star on an item's details screen keeps the item as a favourite. */
    @Test
    public void theDetailsScreensStarKeepsTheItemAsAFavourite() throws Exception {
        // The helper leaves the screen resumed and idle; the test must destroy it at the end.
        org.robolectric.android.controller.ActivityController<DetailsActivity> screen = openDetails("Pump manual");

        // Clicks the star on the details screen rather than on the list row.
        screen.get().findViewById(R.id.knowledge_item_favorites_cb).performClick();

        runPostActionJobs();
        // Id 11 is the document whose details screen was open.
        assertTrue(DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getBaseEntityByIdSync(11).isMyFavorite());
        screen.pause().stop().destroy();
    }

    /** Opens the details screen of the folder Manuals' item of the given name, signed in with offline support on. */
    private org.robolectric.android.controller.ActivityController<DetailsActivity> openDetails(String name) throws Exception {
        // Opens the Manuals folder, taps the named item, and only then stores a configuration
        // parsed from JSON with supportOffline set to true. It waits for the launch, builds
        // DetailsActivity from the recorded intent and idles. The caller owns the returned
        // controller and must destroy it.
        tap(mFragment.getCurrentKnowledgeFragment(), "Manuals");
        tap(mFragment.getCurrentKnowledgeFragment(), name);
        PersistenceManager.getInstance().setOrganizationConfiguration(new com.google.gson.Gson().fromJson(
                "{\"knowledgeConfiguration\":{\"supportOffline\":true}}", OrganizationConfigurationResponse.class));
        StandInUser.waitUntil(() -> Shadows.shadowOf(mHost).peekNextStartedActivity() != null);
        org.robolectric.android.controller.ActivityController<DetailsActivity> screen =
                Robolectric.buildActivity(DetailsActivity.class, Shadows.shadowOf(mHost).getNextStartedActivity()).setup();
        idle();
        return screen;
    }

    /** An item's details show its size, once. */
    @Test
    public void theDetailsScreenShowsTheItemsSize() throws Exception {
        // Opens the details of document 11, which was seeded with a size of 2048.
        org.robolectric.android.controller.ActivityController<DetailsActivity> screen = openDetails("Pump manual");

        // The size is formatted with the screen's own context, so the units and locale match the
        // screen's text.
        String size = android.text.format.Formatter.formatShortFileSize(screen.get(), 2048);
        // frequency must be exactly 1: a size that was missing or shown twice within
        // knowledge_details_info both fail the test.
        assertEquals(1, java.util.Collections.frequency(shownTexts(screen.get().findViewById(R.id.knowledge_details_info)), size));
        screen.pause().stop().destroy();
    }

    /**
     * Collects the text of every TextView under the view, depth-first, including subclasses such
     * as buttons. A RecyclerView is laid out at 480x1600 before its children are visited, so that
     * its rows exist.
     */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 1600);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts.addAll(shownTexts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Saving an item offline from its details screen starts its download. */
    @Test
    public void theDetailsScreensOfflineButtonDownloadsTheItem() throws Exception {
        org.robolectric.android.controller.ActivityController<DetailsActivity> screen = openDetails("Pump manual");

        // Taps the details screen's offline button for document 11.
        screen.get().findViewById(R.id.folder_more_info_offline_btn).performClick();

        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        // Waits for the status to become STATUS_DOWNLOADING. Comparing from the constant's side
        // means a status that is still unset fails the check instead of throwing.
        StandInUser.waitUntil(() -> Integer.valueOf(KnowledgeOfflineManager.STATUS_DOWNLOADING).equals(knowledge.getBaseEntityByIdSync(11).getOfflineDownloadStatus()));
        // Besides the download starting, the entity must be flagged as saved offline by the user.
        assertTrue(knowledge.getBaseEntityByIdSync(11).isSelfSavedOffline());
        screen.pause().stop().destroy();
    }

    /** Two file rows selected by a long press and saved offline from the selection's action both download. */
    @Test
    @Config(qualifiers = "w600dp") // the selection's actions all show in the bar
    public void twoSelectedRowsSavedOfflineBothDownload() throws Exception {
        // A second document, 12, is placed in folder 10 before the folder opens, so the folder
        // list shows both files. It has no size set.
        KnowledgeDocument second = new KnowledgeDocument();
        second.setId(12);
        second.setType("DOCUMENT");
        second.setParentId(10);
        second.setName("Valve manual");
        second.setUri("https://files.example/valve.pdf");
        second.setSubType("PDF");
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        knowledge.insertKnowledgeBaseEntitiesSync(Collections.singletonList(second));
        knowledge.insertKnowledgeEntitiesSync(Collections.singletonList(second));
        // User id 7 matches the folder's owner id from setUp.
        signInAsTheFoldersOwner();
        tap(mFragment.getCurrentKnowledgeFragment(), "Manuals");
        Fragment folder = mFragment.getCurrentKnowledgeFragment();

        // A long press on Pump manual starts the selection. The following tap on Valve manual is
        // expected to add it to the selection, since both end up downloading.
        row(folder, "Pump manual").findViewById(R.id.knowledge_item_main_container).performLongClick();
        tap(folder, "Valve manual");
        // Searches the whole window, bar included, for the text of knowledge_make_offline and
        // clicks the first view that shows it exactly.
        assertTrue(clickShown(mHost.getWindow().getDecorView(), mHost.getString(R.string.knowledge_make_offline)));

        // Both documents, 11 and 12, must reach STATUS_DOWNLOADING.
        StandInUser.waitUntil(() -> Integer.valueOf(KnowledgeOfflineManager.STATUS_DOWNLOADING).equals(knowledge.getBaseEntityByIdSync(11).getOfflineDownloadStatus())
                && Integer.valueOf(KnowledgeOfflineManager.STATUS_DOWNLOADING).equals(knowledge.getBaseEntityByIdSync(12).getOfflineDownloadStatus()));
        assertTrue(knowledge.getBaseEntityByIdSync(12).isSelfSavedOffline());
    }

    /** A file row saved offline, selected by a long press and deleted from the selection's action, leaves no offline file. */
    @Test
    @Config(qualifiers = "w600dp")
    public void aSelectedRowDeletedLeavesNoOfflineFile() throws Exception {
        // The offline path is derived from document 11's database row, and an empty file is
        // created there, with its parent directories, so that the delete has a file to remove.
        File file = KnowledgeOfflineManager.getFullOfflineItemFile(KnowledgeOfflineManager.getOfflineRelativePath((KnowledgeBaseUriEntityDB)
                DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getSelectedDocsByIdSync(Collections.singletonList("11")).get(0)));
        file.getParentFile().mkdirs();
        file.createNewFile();
        assertTrue(file.exists());
        // Signed in as the folder's owner with offline support on before the folder opens.
        signInAsTheFoldersOwner();
        tap(mFragment.getCurrentKnowledgeFragment(), "Manuals");

        // Long press to select, the Delete action in the bar, then the confirmation dialog's
        // positive button.
        row(mFragment.getCurrentKnowledgeFragment(), "Pump manual").findViewById(R.id.knowledge_item_main_container).performLongClick();
        assertTrue(clickShown(mHost.getWindow().getDecorView(), mHost.getString(R.string.delete)));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // Passes once the file created above is gone.
        StandInUser.waitUntil(() -> !file.exists());
    }

    /** Signed in as the owner of the folder Manuals, with offline support on. */
    private static void signInAsTheFoldersOwner() {
        // Only the user id is set; it equals the seeded folder's owner id of 7.
        com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse user = new com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse();
        user.setUserId(7);
        PersistenceManager.getInstance().setUserData(user);
        PersistenceManager.getInstance().setOrganizationConfiguration(new com.google.gson.Gson().fromJson(
                "{\"knowledgeConfiguration\":{\"supportOffline\":true}}", OrganizationConfigurationResponse.class));
    }

    /** Clicks the shown view with the given text; false when none shows it. */
    public static boolean clickShown(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given text exactly,
        // using contentEquals so styled text also matches. It clicks that view, idles and stops.
        // Views that are not TextViews are never clicked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            idle();
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickShown(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * A PDF not on the device, opened by a tap on its details screen's picture (where a finger lands), opens in a
     * viewing app once its download ends, and its view is counted.
     */
    @Test
    public void aPdfOpensInAViewingAppOnceItsDownloadEnds() throws Exception {
        // Opens the details of document 11 with offline support on; no offline file for it exists
        // at this point.
        org.robolectric.android.controller.ActivityController<DetailsActivity> screen = openDetails("Pump manual");

        // The tap is dispatched through the window at the preview's centre, so whichever view lies
        // on top there receives it, as with a real finger.
        fingerTap(screen.get(), screen.get().findViewById(R.id.knowledge_item_preview_iv));
        // The view is counted by a queued action job, so the jobs run before the count is read; it
        // must be exactly 1.
        runPostActionJobs();
        assertEquals(1, DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getBaseEntityByIdSync(11).getViewsCount());
        // This is the same offline path derivation as in the delete test; the download is expected
        // to land at this path.
        File file = KnowledgeOfflineManager.getFullOfflineItemFile(KnowledgeOfflineManager.getOfflineRelativePath((KnowledgeBaseUriEntityDB)
                DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getSelectedDocsByIdSync(Collections.singletonList("11")).get(0)));
        // ShareKnowledgeInCallTest.finishDownload receives id 11 and that file. After it returns,
        // the details screen's next started activity must be the viewer.
        ShareKnowledgeInCallTest.finishDownload(11, file);

        // The viewer is started from the details screen, not from the host, so its shadow is the
        // one queried.
        Intent viewer = Shadows.shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer must open the local file's URI, not the item's remote URI.
        assertEquals(Uri.fromFile(file), viewer.getData());
        screen.pause().stop().destroy();
    }

    /** An item renamed on its details screen (edit, its edit icon, a new title, save) shows its new name in the folder list. */
    @Test
    public void aRenamedItemShowsItsNewNameInTheFolderList() throws Exception {
        // KNOWLEDGE_EDITOR is granted before the details screen opens. The test then expects an
        // action labelled knowledge_item_edit.
        com.talsatra.common.managers.FBStateManager.getInstance().setUserPermissions(Collections.singletonList("KNOWLEDGE_EDITOR"));
        org.robolectric.android.controller.ActivityController<DetailsActivity> screen = openDetails("Pump manual");

        assertTrue(clickShown(screen.get().getWindow().getDecorView(), screen.get().getString(R.string.knowledge_item_edit)));
        // The edit icon is reached by a finger-style tap at its centre, like the preview in the
        // PDF test.
        fingerTap(screen.get(), screen.get().findViewById(R.id.folder_more_info_edit_icon));
        // The rename dialog is taken to be the latest dialog. Its title field is the first child
        // of the dialog's custom view container.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Main pump manual");
        // Confirming the dialog only changes the pending title; the new name is not stored until
        // Save is clicked below.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(clickShown(screen.get().getWindow().getDecorView(), screen.get().getString(R.string.save)));

        // Waits until document 11's stored name changes.
        StandInUser.waitUntil(() -> "Main pump manual".equals(DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getBaseEntityByIdSync(11).getName()));
        // The details screen is destroyed and the looper drained, so the folder list that is still
        // current in the host can reload and show the new name.
        screen.pause().stop().destroy();
        idle();
        assertEquals(Arrays.asList("Main pump manual"), shownNames(mFragment.getCurrentKnowledgeFragment()));
    }

    /** An item's details screen, recreated as a rotation does, still shows the item. */
    @Test
    public void theDetailsScreenRecreatedStillShowsTheItem() throws Exception {
        org.robolectric.android.controller.ActivityController<DetailsActivity> screen = openDetails("Pump manual");

        // recreate destroys the activity and builds a new one from its saved state, as a
        // configuration change does. The controller then points at the new instance.
        screen.recreate();
        idle();

        // The recreated screen must still show document 11's name in its header.
        assertEquals("Pump manual", ((TextView) screen.get().findViewById(R.id.folder_more_info_title_tv)).getText().toString());
        screen.pause().stop().destroy();
    }

    /** A tap as a finger gives it, at the centre of the view, to whatever the screen shows there. */
    private static void fingerTap(android.app.Activity activity, View view) {
        // The tap point is the view's centre in window coordinates. For example, a view at (100,
        // 200) sized 80x40 gives (140, 220). DOWN and UP are sent at the same point 50 ms apart,
        // with no meta state, so the window's hit-testing chooses the target.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A folder row's more-info opens the folder's details. */
    @Test
    public void aFoldersMoreInfoOpensItsDetails() throws Exception {
        // Only the folder row's more-info area is clicked, not its main container, so the folder
        // itself does not open.
        row(mFragment.getCurrentKnowledgeFragment(), "Manuals").findViewById(R.id.knowledge_item_more_info_layout).performClick();

        StandInUser.waitUntil(() -> Shadows.shadowOf(mHost).peekNextStartedActivity() != null);
        Intent details = Shadows.shadowOf(mHost).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The launch intent must carry DetailsWorkingMode.KNOWLEDGE_FOLDER_DETAILS under the
        // "arg_working_mode" extra.
        assertEquals(DetailsWorkingMode.KNOWLEDGE_FOLDER_DETAILS, details.getSerializableExtra("arg_working_mode"));
        // They read the counts the server gave
        org.robolectric.android.controller.ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class, details).setup();
        // The expected text follows from setUp, where documentCount is 1 and no folder count is
        // set.
        assertTrue(shownTexts(screen.get().findViewById(R.id.fragments_container)).contains("0 folders, 1 items"));
        screen.pause().stop().destroy();
    }

    /** The attach picker opened with procedures blocked lists the root without them. */
    @Test
    public void theAttachPickerLeavesBlockedTypesOutOfTheRoot() {
        // The fragment in content_layout is replaced by an attach picker whose last argument
        // blocks the PROCEDURE type. The picker reads the same seeded root as the rest of the
        // tests.
        mFragment.getFragmentNavigationManager().replaceFragmentAndAddToBackStack(
                mFragment.getChildFragmentManager().findFragmentById(R.id.content_layout), false,
                AttachKnowledgeRootFragment.newInstance(Collections.emptyList(), false, "Attach", false, -1, new String[]{"PROCEDURE"}), "");
        idle();

        // The picker is read straight from content_layout rather than through
        // getCurrentKnowledgeFragment.
        Fragment picker = mFragment.getChildFragmentManager().findFragmentById(R.id.content_layout);
        assertTrue(String.valueOf(picker), picker instanceof AttachKnowledgeRootFragment);
        // Of the two root items, only the folder remains; procedure 30 is left out.
        assertEquals(Arrays.asList("Manuals"), shownNames(picker));
    }

    @Test
    public void tappedProcedureShowsItsStepsAndATappedStepOpensTheStepPager() {
        // Procedure 30 opens in content_layout and is looked up there directly.
        tap(mFragment.getCurrentKnowledgeFragment(), "Pump check");
        Fragment procedure = mFragment.getChildFragmentManager().findFragmentById(R.id.content_layout);
        assertTrue(String.valueOf(procedure), procedure instanceof KnowledgeProcedureFragment);

        // Tapping step 31 replaces the procedure screen with a steps container.
        tap(procedure, "Open valve");
        Fragment steps = mFragment.getChildFragmentManager().findFragmentById(R.id.content_layout);
        assertTrue(String.valueOf(steps), steps instanceof ProcedureStepsContainerFragment);
        // the step's page lists what it asks for
        Fragment step = steps.getChildFragmentManager().getFragments().get(0);
        assertTrue(String.valueOf(step), step instanceof ProcedureStepFragment);
        // The step page's list gets the same fixed layout pass as shownNames, so that its first
        // row exists.
        RecyclerView items = findRecycler(step.requireView());
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 1600);
        // The first row must show the name of action 32, the action under step 31.
        assertEquals("Gauge reads 0 bar", ((TextView) items.getChildAt(0).findViewById(R.id.content_text)).getText().toString());
    }

    @Test
    public void searchFromTheToolbarNarrowsTheShownList() {
        // The unfiltered root is checked first, so the narrowing below is measured against a known
        // list.
        Fragment root = mFragment.getCurrentKnowledgeFragment();
        assertEquals(Arrays.asList("Manuals", "Pump check"), shownNames(root));

        // performIdentifierAction returns true only when the search item was handled.
        assertTrue(mFragment.getToolBar().getMenu().performIdentifierAction(R.id.action_search, 0));
        idle();
        assertTrue(mFragment.isSearchOpen());
        // The query is set without submitting it. The lowercase "pump" must still match "Pump
        // check", and the same root fragment instance must then show only that row.
        mFragment.mToolBarSearchView.setQuery("pump", false);
        idle();

        // Pump manual does not appear because it sits inside the folder, not at the root.
        assertEquals(Arrays.asList("Pump check"), shownNames(root));
    }
}
