package com.talsatra.baseclient.knowledge.model.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.renvevex.lime.LimeApp;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.services.HLApiProvider;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.main_activity.UploadKnowledgeActivity;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragment;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragmentTest;
import com.talsatra.baseclient.capturemedia.CaptureMediaActivity;
import com.talsatra.baseclient.knowledge.util.FileSelectorUtilTest;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeFolderFragment;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolderEntitiesCount;
import com.talsatra.baseclient.activities.main_activity.fragments.details.ItemClickProcessHelper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.job.logic.UploadTicketTaskValuesToS3Job;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.help_lightning.TorvaTorApiProvider;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.persistence.DataBaseManager;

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
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;


import com.renvevex.lime.workboxmessages.worker.PickedFileProvider;

import standin.http.HttpStandInServer;
import standin.http.TalsatraRestApi;

/**
 * A document picked from the knowledge tab's upload sheet is named on the upload screen,
 * and UploadKnowledgeItemJob puts it into Carol's enterprise bucket (her AWS credentials from the
 * Galdr stand-in) and adds it on the Talsatra REST stand-in; the app then holds the server's item
 * in place of its local one. The stand-ins are the start's, at the code's own hosts, joined as it
 * joins them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploadKnowledgeItemStandInTest {

    /**
     * The app as it is, but for its REST base url: the data centers' fermata_host names a real
     * host, so it points at the REST stand-in.
     */
    public static class StandInRestApp extends LimeApp {
        public static String sRestBaseUrl;

        @Override
        public TorvaTorApiProvider getHLApiProvider() {
            return (TorvaTorApiProvider) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{TorvaTorApiProvider.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("getBaseUrl")) return sRestBaseUrl;
                        try {
                            return method.invoke(HLApiProvider.INSTANCE, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
    }

    @Rule
    public final StandInUser standIn = new StandInUser(true);

    private HttpStandInServer mRest;

    @Before
    public void setUp() throws Exception {
        standIn.signIn("carol@example.com", "pin-keeper-3");
        mRest = standIn.hosts.http;
        RequestManager.resetInstance();
        Shadows.shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext())
                .grantPermissions(android.Manifest.permission.WAKE_LOCK);
        // Carol edits knowledge (her sign-in stores it from Fermata as well; this test does not wait for that)
        FBStateManager.getInstance().setUserPermissions(Collections.singletonList("KNOWLEDGE_EDITOR"));
    }

    @After
    public void tearDown() {
        // signed out of the knowledge module, as the app's logout does
        com.talsatra.baseclient.managers.TalsatraModuleManager.INSTANCE.onLogout();
    }

    /** The knowledge tab on host, in the folder "Manuals", its upload sheet open. */
    private static DialogFragment uploadSheetInAFolder(Activity host) throws Exception {
        KnowledgeFolder folder = new KnowledgeFolder();
        folder.setId(10);
        folder.setType("FOLDER");
        folder.setName("Manuals");
        folder.setEntitiesCount(new KnowledgeFolderEntitiesCount());
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        knowledge.insertKnowledgeBaseEntitiesSync(Collections.<KnowledgeBaseEntity>singletonList(folder));
        knowledge.insertKnowledgeEntitiesSync(Collections.singletonList(folder));
        MainKnowledgeFragment tab = new MainKnowledgeFragment();
        ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tab).commitNow();
        StandInUser.waitUntil(() -> row(tab.getCurrentKnowledgeFragment().requireView(), "Manuals") != null);
        row(tab.getCurrentKnowledgeFragment().requireView(), "Manuals").performClick();
        StandInUser.waitUntil(() -> tab.getCurrentKnowledgeFragment() instanceof KnowledgeFolderFragment);
        tab.onUploadKnowledgeClicked();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("KnowledgeUpload");
    }

    /** The next screen host opens, past the pickers' intents. */
    private static Intent nextScreen(ShadowActivity shadowHost) throws Exception {
        StandInUser.waitUntil(() -> {
            while (shadowHost.peekNextStartedActivity() != null && shadowHost.peekNextStartedActivity().getComponent() == null) {
                shadowHost.getNextStartedActivity();
            }
            return shadowHost.peekNextStartedActivity() != null;
        });
        return shadowHost.getNextStartedActivity();
    }

    /**
     * Runs the upload job of the local item off the main thread as the job service runs it (its
     * transfers report on the main looper); gives the server's item it became.
     */
    private JSONObject uploaded(int localId) throws Exception {
        assertEquals(Job.Result.SUCCESS, run(UploadKnowledgeItemJob.getJobTag(localId)));
        StandInUser.waitUntil(() -> DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getBaseEntityByIdSync(1) != null);
        return getItem(1);
    }

    /** Runs the pending job of the tag off the main thread as the job service runs it. */
    private static Job.Result run(String tag) throws Exception {
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        JobProxy.Common common = new JobProxy.Common(ApplicationProvider.getApplicationContext(), new JobCat("test"), request.getJobId());
        java.util.concurrent.FutureTask<Job.Result> run = new java.util.concurrent.FutureTask<>(
                () -> common.executeJobRequest(common.getPendingRequest(true, true), null));
        new Thread(run).start();
        StandInUser.waitUntil(run::isDone);
        return run.get();
    }

    @Test
    public void pickedDocumentIsUploadedToS3AndAddedOnTheServer() throws Exception {
        // the knowledge tab, in the folder, its upload sheet's document row
        Activity host = Robolectric.buildActivity(MainKnowledgeFragmentTest.Host.class).setup().get();
        uploadSheetInAFolder(host).requireDialog().findViewById(R.id.upload_with_document).performClick();
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();

        // the picker hands back a PDF
        ShadowActivity shadowHost = Shadows.shadowOf(host);
        ShadowActivity.IntentForResult picker = shadowHost.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        Robolectric.setupContentProvider(FileSelectorUtilTest.PickedDocuments.class, "picked.documents");
        Uri picked = Uri.parse("content://picked.documents/42");
        byte[] content = "%PDF-1 pump manual".getBytes(StandardCharsets.UTF_8);
        Shadows.shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        shadowHost.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // the upload screen opens with the file's name, and its upload button stores and queues it
        Intent upload = nextScreen(shadowHost);
        assertEquals(UploadKnowledgeActivity.class.getName(), upload.getComponent().getClassName());
        UploadKnowledgeActivity screen = Robolectric.buildActivity(UploadKnowledgeActivity.class, upload).setup().get();
        findButton(screen.getWindow().getDecorView()).performClick();
        assertTrue(screen.isFinishing());
        KnowledgeDocumentEntityDB local = (KnowledgeDocumentEntityDB) knowledge.getBaseEntityByIdSync(-1);
        assertEquals("manual.pdf", local.getName());

        JSONObject added = uploaded(-1);
        assertEquals("manual.pdf", added.getString("name"));
        assertEquals(10, added.getInt("parentId"));
        assertEquals("PDF", added.getString("subType"));
        assertEquals(content.length, added.getLong("size"));
        String url = added.getString("url");
        String bucket = HLApiProvider.INSTANCE.getAwsCredentials().getBucketName();
        // its url is the file's on her enterprise's CloudFront
        assertTrue(url, url.startsWith("https://files.eu1.example/" + bucket + "/"));
        assertArrayEquals(content, mRest.getObject(bucket, url.substring(("https://files.eu1.example/" + bucket + "/").length())));
        assertEquals(url, ((KnowledgeDocumentEntityDB) knowledge.getSelectedDocsByIdSync(Collections.singletonList("1")).get(0)).getUri());
        assertNull(knowledge.getBaseEntityByIdSync(-1));
    }

    /** From the gallery, a picked picture is previewed, then uploaded as the server's item. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pictureFromTheGalleryIsUploadedAndAddedOnTheServer() throws Exception {
        Activity host = Robolectric.buildActivity(MainKnowledgeFragmentTest.Host.class).setup().get();
        uploadSheetInAFolder(host).requireDialog().findViewById(R.id.upload_with_gallery).performClick();
        ShadowActivity shadowHost = Shadows.shadowOf(host);
        ShadowActivity.IntentForResult gallery = shadowHost.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] picture = jpeg.toByteArray();
        PickedFileProvider.file = java.io.File.createTempFile("pump", ".jpg");
        java.nio.file.Files.write(PickedFileProvider.file.toPath(), picture);
        Robolectric.setupContentProvider(PickedFileProvider.class, "picked");
        shadowHost.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/pump.jpg")));

        // its preview accepted, the upload screen opens
        Intent preview = nextScreen(shadowHost);
        CaptureMediaActivity previewScreen = Robolectric.buildActivity(CaptureMediaActivity.class, preview).setup().get();
        findButton(previewScreen.getWindow().getDecorView()).performClick();
        shadowHost.receiveResult(preview, Activity.RESULT_OK, Shadows.shadowOf(previewScreen).getResultIntent());
        UploadKnowledgeActivity screen = Robolectric.buildActivity(UploadKnowledgeActivity.class, nextScreen(shadowHost)).setup().get();
        findButton(screen.getWindow().getDecorView()).performClick();

        JSONObject added = uploaded(-1);
        assertEquals("IMAGE", added.getString("type"));
        String bucket = HLApiProvider.INSTANCE.getAwsCredentials().getBucketName();
        assertArrayEquals(picture, mRest.getObject(bucket, added.getString("url").substring(("https://files.eu1.example/" + bucket + "/").length())));
    }

    /**
     * A step done in a procedure run in a workbox: the run's values go to the url the run
     * names them by (the one its forward gives the server), where the workbox's other members read them.
     */
    @Test
    public void procedureRunsValuesAreUploadedToItsValuesUrl() throws Exception {
        KnowledgeProcedure procedure = new KnowledgeProcedure();
        procedure.setId(30);
        procedure.setType("PROCEDURE");
        procedure.setName("Pump check");
        KnowledgeProcedureStep step = new KnowledgeProcedureStep();
        step.setId(31);
        step.setType("PROCEDURE_STEP");
        step.setParentId(30);
        step.setName("Open valve");
        java.util.List<KnowledgeBaseEntity> items = java.util.Arrays.asList(procedure, step);
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().insertKnowledgeBaseEntitiesSync(items);
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().insertKnowledgeEntitiesSync(items);
        KnowledgeProcedureEntityDB procedureDb = new KnowledgeProcedureEntityDB();
        procedureDb.setItemId(30);
        procedureDb.setName("Pump check");
        // forwarded to her workbox, its step done, as the workbox's procedures handler keeps it
        TicketTask task = TicketTask.fromKnowledgeProcedure(procedureDb, 5, true);
        DataBaseManager.getInstance().insertTicketTask(task);
        task.getInitialActiveStep().setState(TicketTaskStep.TicketTaskState.COMPLETED);
        DataBaseManager.getInstance().updateTicketTaskBodySync(task);
        UploadTicketTaskValuesToS3Job.scheduleJob(task.getTaskUuid());

        assertEquals(Job.Result.SUCCESS, run(UploadTicketTaskValuesToS3Job.getJobTag(task.getTaskUuid())));

        String bucket = HLApiProvider.INSTANCE.getAwsCredentials().getBucketName();
        String files = "https://files.eu1.example/" + bucket + "/";
        assertTrue(task.getProcedureValuesUrl(), task.getProcedureValuesUrl().startsWith(files));
        byte[] values = mRest.getObject(bucket, task.getProcedureValuesUrl().substring(files.length()));
        assertNotNull(values);
        JSONObject stepValue = new org.json.JSONArray(new String(values, StandardCharsets.UTF_8)).getJSONObject(0);
        assertEquals(31, stepValue.getInt("id"));
        assertEquals("STEP_COMPLETED", stepValue.getString("value"));
    }

    /** A run deleted here before its values job runs has nothing to upload; the job ends, not fails. */
    @Test
    public void valuesJobOfARunDeletedBeforeItRunsEnds() throws Exception {
        UploadTicketTaskValuesToS3Job.scheduleJob("deleted-run");

        assertEquals(Job.Result.SUCCESS, run(UploadTicketTaskValuesToS3Job.getJobTag("deleted-run")));
    }

    /**
     * An image saved offline (its row's or details screen's offline button) counts as
     * downloaded once the system's download of its file completes, though its thumbnail is fetched
     * after it.
     */
    @Test
    public void imageSavedOfflineCountsAsDownloadedOnceItsFileIs() throws Exception {
        KnowledgeImage image = new KnowledgeImage();
        image.setId(12);
        image.setType("IMAGE");
        image.setName("Pump");
        image.setUri("https://files.eu1.example/pump.jpg");
        image.setThumbnail("https://files.eu1.example/pump-small.jpg");
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        knowledge.insertKnowledgeBaseEntitiesSync(Collections.<KnowledgeBaseEntity>singletonList(image));
        knowledge.insertKnowledgeEntitiesSync(Collections.<KnowledgeBaseEntity>singletonList(image));
        KnowledgeBaseEntityDB stored = knowledge.getSelectedImagesByIdSync(Collections.singletonList("12")).get(0);
        stored.setSelfSavedOffline(true);

        new ItemClickProcessHelper(new androidx.fragment.app.Fragment()).onItemOfflineClick(stored, 12);
        StandInUser.waitUntil(() -> knowledge.getBaseEntityByIdSync(12).getOfflineDownloadRefId() != null);
        // the system's download manager tells of the file's download done, to the receiver the
        // process's one FBDownloadManager registered (with the app of the test that first made it)
        java.lang.reflect.Field receiver = com.talsatra.common.managers.FBDownloadManager.class.getDeclaredField("sDownloadReceiver");
        receiver.setAccessible(true);
        ((android.content.BroadcastReceiver) receiver.get(null)).onReceive(ApplicationProvider.getApplicationContext(),
                new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, (long) knowledge.getBaseEntityByIdSync(12).getOfflineDownloadRefId()));

        StandInUser.waitUntil(() -> Integer.valueOf(KnowledgeOfflineManager.STATUS_DOWNLOADED).equals(knowledge.getBaseEntityByIdSync(12).getOfflineDownloadStatus()));
    }

    private JSONObject getItem(int id) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mRest.getBaseUrl() + TalsatraRestApi.PREFIX
                + "/knowledge/items/" + id).openConnection();
        connection.setRequestProperty("authorization", HLApiProvider.INSTANCE.getAuthToken());
        assertEquals(200, connection.getResponseCode());
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(body.useDelimiter("\\A").next()).getJSONObject("result");
        }
    }

    /** The clickable part of the list row titled name, once the list shows it. */
    private static View row(View root, String name) {
        RecyclerView list = find(root, RecyclerView.class);
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView title = row.findViewById(R.id.knowledge_item_title);
            if (title != null && name.contentEquals(title.getText())) {
                return row.findViewById(R.id.knowledge_item_main_container);
            }
        }
        return null;
    }

    private static Button findButton(View root) {
        return find(root, Button.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
