/*
 * Runs the share-knowledge flow of DetailsActivity under an application whose in-call handler
 * appends each shared item to the static list sShared. setUp stores one PDF document, id 11, and
 * creates an empty file at its offline path. tapTheDocument opens the share screen, lays out the
 * list and clicks its first row; the tests then check sShared and whether the activity is
 * finishing. When that file is deleted first, finishDownload waits for the download the tap
 * started, creates the file and feeds a completed-download intent to FBDownloadManager's receiver.
 */
package com.talsatra.baseclient.knowledge.view.fragement.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.JobManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.hlsdk.core.android_util.miniview.CallViewHolder;
import com.renvevex.lime.hlsdk.core.android_util.miniview.OngoingCallInfo;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragmentTest;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.baseclient.knowledge.view.fragement.ToolbarKnowledgeFavoriteScreen;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse;
import com.talsatra.common.help_lightning.TorvaTorActiveSessionsHandler;
import com.talsatra.common.help_lightning.TorvaTorInCallHandler;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.managers.FBDownloadManager;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.KnowledgeStoreTest;
import com.talsatra.common.persistence.TalsatraContentProvider;
import com.talsatra.common.persistence.TalsatraUriMatcher;
import com.talsatra.common.utils.ImageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Attach: during a call the user shares knowledge; the share screen lists the knowledge
 * base and a tapped document is handed to the call once it is on the device, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShareKnowledgeInCallTest.InCallApplication.class)
public class ShareKnowledgeInCallTest {

    /**
     * Static, so the handler the application hands out and the tests read the same list; setUp
     * clears it because it outlives each test.
     */
    public static final List<String> sShared = new ArrayList<>();

    /** Signed in and in a call, with no other sessions and the call not minimized. */
    public static class InCallApplication extends KnowledgeStoreTest.TestApplication {
        @Override
        public TorvaTorInCallHandler getHLInCallHandler() {
            return (uri, type, docId) -> sShared.add(type + " " + uri.getLastPathSegment() + " " + docId);
        }

        @Override
        public TorvaTorActiveSessionsHandler getHLActiveSessionHandler() {
            // Reports an empty session list and ignores joins.
            return new TorvaTorActiveSessionsHandler() {
                @Override public LiveData<List<com.renvevex.lime.hlsdk.core.ui.session_banner.BannerSession>> getSessionsData() {
                    return new MutableLiveData<>(Collections.emptyList());
                }
                @Override public void onSessionJoin(android.content.Context context, com.renvevex.lime.hlsdk.core.ui.session_banner.BannerSession session) { }
            };
        }

        @Override
        public CallViewHolder getCallViewHolder() {
            // Reports the call as not minimized, with a minimized-call LiveData that is never
            // given a value.
            return new CallViewHolder() {
                @Override public LiveData<OngoingCallInfo> getMinimizedCall() { return new MutableLiveData<>(); }
                @Override public void returnToActiveCall() { }
                @Override public void endActiveCall(FragmentActivity activity) { }
                @Override public boolean isCallMinimized() { return false; }
            };
        }
    }

    private File mFile;

    @Before
    public void setUp() throws Exception {
        sShared.clear();
        Robolectric.setupContentProvider(TalsatraContentProvider.class, TalsatraUriMatcher.CONTENT_AUTHORITY);
        // WAKE_LOCK is granted before JobManager.create runs.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WAKE_LOCK);
        JobManager.create(RuntimeEnvironment.getApplication());
        // The image loader is a process-wide singleton that can still be set up from an earlier
        // test, so it is initialised only when it is not.
        if (!ImageLoader.getInstance().isInited()) {
            ImageManager.initInstance(RuntimeEnvironment.getApplication());
        }
        // Stores a default-constructed organization configuration before the share screen is
        // opened.
        PersistenceManager.getInstance().setOrganizationConfiguration(new OrganizationConfigurationResponse());
        KnowledgeDocument document = new KnowledgeDocument();
        document.setId(11);
        document.setType("DOCUMENT");
        document.setName("Pump manual");
        // A remote URI, a size and the PDF subtype describe a document that can be downloaded.
        document.setUri("https://files.example/pump.pdf");
        document.setSize(2048);
        document.setSubType("PDF");
        List<KnowledgeBaseEntity> items = Collections.singletonList(document);
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        knowledge.insertKnowledgeBaseEntitiesSync(items);
        knowledge.insertKnowledgeEntitiesSync(items);
        // The document was saved for offline use earlier.
        KnowledgeBaseUriEntityDB stored = (KnowledgeBaseUriEntityDB) knowledge.getSelectedDocsByIdSync(Collections.singletonList("11")).get(0);
        mFile = KnowledgeOfflineManager.getFullOfflineItemFile(KnowledgeOfflineManager.getOfflineRelativePath(stored));
        mFile.getParentFile().mkdirs();
        // Accepts a file left over from an earlier test as well as a new one; the first test shows
        // an empty file is enough for the share.
        assertTrue(mFile.createNewFile() || mFile.exists());
    }

    /**
     * Gives background work roughly 400 ms, 20 rounds of a main-looper idle and a 20 ms sleep,
     * then idles once more so anything posted during the last sleep also runs.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first RecyclerView at or under the view, or null.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the share screen from the call and taps the document's row. */
    private static DetailsActivity tapTheDocument() {
        // The start is recorded on the application's shadow, so the intent is taken from there and
        // used to build a real DetailsActivity with the same extras.
        DetailsActivity.Companion.startShareKnowledge(RuntimeEnvironment.getApplication(), "give_help");
        Intent share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, share).setup().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container) instanceof ToolbarAttachKnowledgeRootFragment);

        RecyclerView list = findRecycler(activity.findViewById(R.id.fragments_container));
        // RecyclerView creates rows during layout, so a fixed 480 by 1600 measure and layout is
        // run before the first row is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.getChildAt(0);
        assertEquals("Pump manual", ((TextView) row.findViewById(R.id.knowledge_item_title)).getText().toString());
        // Clicks the row's main container; the idle afterwards lets the resulting share or
        // download start run.
        row.findViewById(R.id.knowledge_item_main_container).performClick();
        idle();
        return activity;
    }

    /**
     * The system's download manager puts the item's file in place and tells the app the download
     * the item is marked with.
     */
    public static void finishDownload(int itemId, File file) throws Exception {
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        // Waits for the item's status to become STATUS_DOWNLOADING, so the reference id read below
        // belongs to the download that the tap started.
        StandInUser.waitUntil(() -> Integer.valueOf(KnowledgeOfflineManager.STATUS_DOWNLOADING).equals(knowledge.getBaseEntityByIdSync(itemId).getOfflineDownloadStatus()));
        // The file must not exist yet; creating it here is what the finished download leaves
        // behind.
        assertTrue(file.createNewFile());
        long refId = knowledge.getBaseEntityByIdSync(itemId).getOfflineDownloadRefId();
        // The receiver is a private static field of FBDownloadManager, reached by reflection and
        // called directly with ACTION_DOWNLOAD_COMPLETE and the stored reference id.
        Field receiver = FBDownloadManager.class.getDeclaredField("sDownloadReceiver");
        receiver.setAccessible(true);
        ((BroadcastReceiver) receiver.get(null)).onReceive(RuntimeEnvironment.getApplication(),
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, refId));
        idle();
    }

    @Test
    public void tappedDocumentIsSharedIntoTheCallAndTheScreenCloses() {
        DetailsActivity activity = tapTheDocument();

        // The file is already in place, so the tap alone shares the document, exactly once.
        assertEquals(Collections.singletonList("DOCUMENT " + mFile.getName() + " give_help"), sShared);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDocumentNotOnTheDeviceIsSharedOnceItsDownloadEnds() throws Exception {
        // With the offline file gone, the tap starts a download instead of sharing, as the empty
        // sShared check confirms.
        assertTrue(mFile.delete());
        DetailsActivity activity = tapTheDocument();
        assertTrue(sShared.isEmpty());

        // Once the download completes, the same single entry appears and the screen closes.
        finishDownload(11, mFile);

        assertEquals(Collections.singletonList("DOCUMENT " + mFile.getName() + " give_help"), sShared);
        assertTrue(activity.isFinishing());
    }

    /** Favourites opened on the share screen with a search key list the favourites that match it. */
    @Test
    public void favouritesOpenedWithASearchKeyListTheMatchingOnes() {
        List<KnowledgeBaseEntity> favourites = new ArrayList<>();
        for (String name : Arrays.asList("Pump drawing", "Valve drawing")) {
            KnowledgeDocument document = new KnowledgeDocument();
            // Ids come out as 12 and 13, from 12 plus the current list size; each URI swaps spaces
            // for hyphens, e.g. "Pump drawing" ends in "Pump-drawing.pdf".
            document.setId(12 + favourites.size());
            document.setType("DOCUMENT");
            document.setName(name);
            document.setUri("https://files.example/" + name.replace(' ', '-') + ".pdf");
            document.setSubType("PDF");
            // Only these two are favourites; the setUp document "Pump manual" is not.
            document.setMyFavorite(true);
            favourites.add(document);
        }
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        knowledge.insertKnowledgeBaseEntitiesSync(favourites);
        knowledge.insertKnowledgeEntitiesSync(favourites);
        DetailsActivity.Companion.startShareKnowledge(RuntimeEnvironment.getApplication(), "give_help");
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle();

        // Replaces the root share fragment with the favourites screen, using search key "pump" and
        // NAME sort, and adds it to the back stack.
        activity.getFragmentNavigationManager().replaceFragmentAndAddToBackStack(
                activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container), false,
                ToolbarKnowledgeFavoriteScreen.newInstance("pump", KnowledgeSortType.NAME, null), "");
        idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container);
        assertTrue(String.valueOf(shown), shown instanceof ToolbarKnowledgeFavoriteScreen);
        // Only "Pump drawing" is listed: the lowercase key matches its capitalised name, "Valve
        // drawing" lacks the key, and "Pump manual" is not a favourite.
        assertEquals(Collections.singletonList("Pump drawing"), MainKnowledgeFragmentTest.shownNames(shown));
    }
}
