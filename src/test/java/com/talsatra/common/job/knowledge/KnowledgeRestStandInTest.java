/*
 * Runs client code under Robolectric against an HttpStandInServer started for each test.
 * GetAllEntitiesJob is run through its handler, and the ticket request manager forwards a
 * procedure and moves it through states. An OkHttp client with AuthInterceptor meets a bare JDK
 * HttpServer that answers every request with a token-expired error. The test application's API
 * provider reads the static server, token and refresh flag, so a test steers authentication by
 * assigning them. setUp resets those fields and the request singleton, and tearDown stops the
 * server.
 */
package com.talsatra.common.job.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.sun.net.httpserver.HttpServer;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.interceptors.AuthInterceptor;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.communication.ticketServerInterface.TicketRequestManager;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.CheckBoxTaskAction;
import com.talsatra.common.help_lightning.TorvaTorActiveSessionsHandler;
import com.talsatra.common.help_lightning.TorvaTorApiProvider;
import com.talsatra.common.help_lightning.TorvaTorConfigurationProvider;
import com.talsatra.common.help_lightning.TorvaTorInCallHandler;
import com.talsatra.common.help_lightning.TorvaTorNotificationHelper;
import com.talsatra.common.help_lightning.TorvaTorWorkboxManager;
import com.talsatra.common.help_lightning.call.TorvaTorCallManager;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.TalsatraContentProvider;
import com.talsatra.common.persistence.TalsatraUriMatcher;
import com.renvevex.libballyhooj.client.models.AwsCredentials;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;
import com.renvevex.lime.hlsdk.core.android_util.miniview.CallViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.http.HttpStandInServer;
import standin.http.TalsatraRestApi;

/**
 * Against the REST stand-in: the knowledge sync (GetAllEntitiesJob) stores what the
 * server holds and then applies its deltas, and a procedure forwarded to a ticket is rebuilt from
 * the procedure the server serves, as SyncTicketTaskWithS3Job does. The app reaches the server
 * through its REST base url (the API provider's base url plus /api/talsatra) with its token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeRestStandInTest.TestApplication.class)
public class KnowledgeRestStandInTest {

    /**
     * The token registered for the test user in setUp; deleteOnServer sends it directly as the
     * authorization header.
     */
    public static final String TOKEN = "token-of-tech";

    /**
     * Static because the application's API provider reads the base URL from here; each setUp
     * assigns a new server.
     */
    public static HttpStandInServer sServer;
    /**
     * Returned by both getAuthToken and refreshAuthToken, so a test that swaps in an unknown token
     * makes every request, refreshed or not, carry it.
     */
    public static String sToken = TOKEN;
    /** The error code for which the provider asks a token refresh, and whether that refresh fails. */
    public static final int EXPIRED_TOKEN_CODE = 1003;
    public static boolean sRefreshFails;

    /** The module's application signed in as the stand-in's user; no call layer behind it. */
    public static class TestApplication extends BaseTalsaTraApplication {
        @Override
        public void onCreate() {
            // Sets only the shared sInstance to this application, and does not call super.
            sInstance = this;
        }

        @Override
        public boolean isArSceneUploadRunning(String arSceneId) {
            return false;
        }

        @Override
        public TorvaTorApiProvider getHLApiProvider() {
            // Builds a new provider on each call, and its getters read the static fields at call
            // time. Changes a test makes after startup therefore apply to the next request.
            return new TorvaTorApiProvider() {
                @Override public String getUserId() { return "7"; }
                @Override public int getWorkspaceId() { return 1; }
                // Only code 1003 asks for a refresh. The refresh then throws while sRefreshFails
                // is set, and otherwise returns the current sToken.
                @Override public boolean isTokenRefreshRequired(int errorCode) { return errorCode == EXPIRED_TOKEN_CODE; }
                @Override public void authenticate() { }
                @Override public String refreshAuthToken() {
                    if (sRefreshFails) throw new IllegalStateException("refresh failed");
                    return sToken;
                }
                @Override public AwsCredentials refreshEnterprise() { return null; }
                @Override public String getAuthToken() { return sToken; }
                @Override public String getApiKey() { return "key"; }
                // Read on each call, so it follows whichever server the current setUp started.
                @Override public String getBaseUrl() { return sServer.getBaseUrl(); }
                @Override public AwsCredentials getAwsCredentials() { return null; }
                @Override public String getTranslationFieldUrl() { return null; }
            };
        }

        /**
         * All call-layer getters return null; no test in this class goes through them.
         */
        @Override public TorvaTorInCallHandler getHLInCallHandler() { return null; }
        @Override public TorvaTorCallManager getHLCallManager() { return null; }
        @Override public CallViewHolder getCallViewHolder() { return null; }
        @Override public TorvaTorActiveSessionsHandler getHLActiveSessionHandler() { return null; }
        @Override public TorvaTorConfigurationProvider getHLConfigurationProvider() { return null; }
        @Override public TorvaTorNotificationHelper getHLNotificationHelper() { return null; }
        @Override public TorvaTorWorkboxManager getHLWorkboxManager() { return null; }
    }

    private TalsatraRestApi mApi;

    @Before
    public void setUp() throws Exception {
        // A new server with one user holding KNOWLEDGE_EDITOR and the fixed token. The static
        // token and refresh flag are reset because an earlier test may have changed them.
        sServer = new HttpStandInServer();
        sServer.addUser("tech@example.com", Collections.singletonList("KNOWLEDGE_EDITOR"));
        sServer.registerToken(TOKEN, "tech@example.com");
        sToken = TOKEN;
        sRefreshFails = false;
        mApi = sServer.getTalsatraRestApi();
        // Reset both here and in tearDown, so no request manager instance carries over from
        // another test.
        RequestManager.resetInstance();
        // Registers the app's content provider under its authority, so URIs of that authority
        // resolve in this Robolectric environment.
        Robolectric.setupContentProvider(TalsatraContentProvider.class, TalsatraUriMatcher.CONTENT_AUTHORITY);
        NetworkAndInternetStateManager.INSTANCE.startup(RuntimeEnvironment.getApplication());
        // The job library's manager is created before any job runs in this test.
        JobManager.create(RuntimeEnvironment.getApplication());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WAKE_LOCK);
        // The overall delta time starts at 0, and the first sync test checks that a run raises it
        // above 0.
        PersistenceManager.getInstance().setKnowledgeOverallDeltaTime(0, true);
    }

    @After
    public void tearDown() {
        sServer.stop();
        RequestManager.resetInstance();
    }

    @Test
    public void knowledgeSyncStoresServerItemsAndThenAppliesTheirChanges() throws Exception {
        // The folder is the first item put and is expected to get id 1, which the document names
        // as its parentId and the second sync reads back.
        mApi.putItem(new JSONObject().put("type", "FOLDER").put("name", "Manuals"));
        JSONObject document = mApi.putItem(new JSONObject().put("type", "DOCUMENT").put("name", "Pump manual")
                .put("parentId", 1).put("url", "https://files.example/pump.pdf").put("subType", "PDF").put("size", 2048));
        int documentId = document.getInt("id");

        // The first run stores the document, whose name and URL are then read from the local
        // database.
        assertTrue(runJob(new GetAllEntitiesJob()));
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        KnowledgeDocumentEntityDB stored = (KnowledgeDocumentEntityDB) knowledge
                .getSelectedDocsByIdSync(Collections.singletonList(String.valueOf(documentId))).get(0);
        assertEquals("Pump manual", stored.getName());
        assertEquals("https://files.example/pump.pdf", stored.getUri());
        assertTrue(PersistenceManager.getInstance().getKnowledgeOverallDeltaTime() > 0);

        // The next run gets only what changed since: the document deleted on the server.
        Thread.sleep(2);
        // The 2 ms pause before this puts the delete after the sync time recorded by the first
        // run.
        deleteOnServer(documentId);
        assertTrue(runJob(new GetAllEntitiesJob()));
        // The second run removes the deleted document locally and keeps the folder.
        assertNull(knowledge.getBaseEntityByIdSync(documentId));
        assertEquals("Manuals", knowledge.getBaseEntityByIdSync(1).getName());
    }

    @Test
    public void syncFailsWithoutAValidToken() throws Exception {
        mApi.putItem(new JSONObject().put("type", "FOLDER").put("name", "Manuals"));
        // A token the server never registered. The job must return false, record an error and
        // store nothing, not even the folder.
        sToken = "revoked";

        GetAllEntitiesJob job = new GetAllEntitiesJob();
        assertFalse(runJob(job));
        assertNotNull(job.getError());
        assertNull(DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getBaseEntityByIdSync(1));
    }

    @Test
    public void forwardedProcedureIsRebuiltFromTheServedProcedureAndFollowsItsStateActions() throws Exception {
        // Procedure, step and action are linked through parentId; the procedure's version 3 is
        // passed again when forwarding.
        int procedureId = mApi.putItem(new JSONObject().put("type", "PROCEDURE").put("name", "Pump check").put("version", 3)).getInt("id");
        int stepId = mApi.putItem(new JSONObject().put("type", "PROCEDURE_STEP").put("name", "Open valve")
                .put("parentId", procedureId).put("orderIndex", 0)).getInt("id");
        mApi.putItem(new JSONObject().put("type", "PROCEDURE_ACTION").put("name", "Valve open")
                .put("parentId", stepId).put("actionType", "CHECKBOX"));

        TicketRequestManager tickets = RequestManager.getInstance().getTicketRequestManager();
        // Forwards the procedure to ticket 42 in state NEW with version 3, task uuid task-1 and
        // time 1000; the returned task is the server's answer.
        TicketTask fromServer = tickets.sendTicketProcedureForwardAction(42, procedureId, ProcedureState.NEW, 3,
                "task-1", 1000L, null, false);
        assertEquals(42, fromServer.getTicketId());

        // The served task points to its procedure by URL. Fetching that procedure and calling
        // restore gives the task its name, its steps and typed actions.
        KnowledgeProcedure procedure = RequestManager.getInstance().getKnowledgeRequestManager()
                .getProcedureFromUrl(fromServer.getProcedureUrl());
        TicketTask task = TicketTask.restore(fromServer, procedure);
        assertEquals("Pump check", task.getProcedureName());
        List<TicketTaskStep> steps = task.sortStepsAndReturn();
        assertEquals(1, steps.size());
        assertEquals("Open valve", steps.get(0).getName());
        // The CHECKBOX action type comes back as a CheckBoxTaskAction.
        assertTrue(steps.get(0).getActions().get(0) instanceof CheckBoxTaskAction);

        // Each state change carries its time: STARTED at 2000 sets the start time, and ENDED at
        // 3000 sets the finish time. After ENDED the task is in a final state, and the server's
        // copy reads ENDED.
        TicketTask started = tickets.sendTicketProcedureActionSync(ProcedureState.STARTED, "task-1", 2000L, fromServer.getTicketTaskId());
        assertEquals(ProcedureState.STARTED, started.getProcedureState());
        assertEquals(2000L, started.getTaskStartedTime());
        TicketTask ended = tickets.sendTicketProcedureActionSync(ProcedureState.ENDED, "task-1", 3000L, fromServer.getTicketTaskId());
        assertTrue(ended.isInUnalteredState());
        assertEquals(3000L, ended.getTaskFinishedTime());
        assertEquals("ENDED", mApi.getTask("task-1").getString("state"));
    }

    /** A server's token-expired answer whose token refresh then fails reaches the caller readable. */
    @Test
    public void expiredTokenWhoseRefreshFailsStillGivesTheServersError() throws Exception {
        // A 401 body whose code is the one the provider treats as needing a token refresh.
        String expired = "{\"name\":\"EXPIRED_TOKEN\",\"message\":\"token expired\",\"code\":" + EXPIRED_TOKEN_CODE + "}";
        // Port 0 lets the system pick a free port, which the request URL reads back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request, whatever its path, gets the same 401 status and body.
        server.createContext("/", exchange -> {
            byte[] body = expired.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // With the refresh failing, the caller must still receive the original 401 and its body
        // unchanged.
        sRefreshFails = true;
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor()).build();
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/user").build();
            // try-with-resources closes the response and its body, even when an assertion fails.
            try (Response response = client.newCall(request).execute()) {
                assertEquals(401, response.code());
                assertEquals(expired, response.body().string());
            }
        } finally {
            // Reset in finally, so a failed assertion doesn't leave later tests with failing
            // refreshes; the server stops with no delay.
            sRefreshFails = false;
            server.stop(0);
        }
    }

    /**
     * Deletes one item through the REST API with the fixed token, sending a DELETE whose body is a
     * JSON array of ids, and expects a 200 answer.
     */
    private void deleteOnServer(int itemId) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(sServer.getBaseUrl() + TalsatraRestApi.PREFIX + "/knowledge/items").openConnection();
        connection.setRequestMethod("DELETE");
        connection.setRequestProperty("authorization", TOKEN);
        connection.setDoOutput(true);
        connection.getOutputStream().write(new JSONArray().put(itemId).toString().getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
    }

    /** Runs the job's work as its job manager would, with a one-off request. */
    private static boolean runJob(GetAllEntitiesJob job) throws Exception {
        // setContext is private to the job library's Job, so reflection gives the job the
        // application context its manager would otherwise supply.
        Method setContext = Job.class.getDeclaredMethod("setContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(job, RuntimeEnvironment.getApplication());
        // A one-off request under the immediate job's tag, set to start now.
        JobRequest request = new JobRequest.Builder(GetAllEntitiesJob.JOB_TAG_IMMEDIATE).startNow().build();
        // Job.Params's (JobRequest, Bundle) constructor isn't accessible from here, so it is
        // opened by reflection and given a null extras bundle.
        Constructor<Job.Params> constructor = Job.Params.class.getDeclaredConstructor(JobRequest.class, Bundle.class);
        constructor.setAccessible(true);
        Job.Params params = constructor.newInstance(request, null);
        // The params are also stored in Job's private mParams, so reads through the job itself see
        // the same request as the argument does.
        java.lang.reflect.Field paramsField = Job.class.getDeclaredField("mParams");
        paramsField.setAccessible(true);
        paramsField.set(job, params);
        // The job's work runs synchronously on the test thread, and its boolean result is what the
        // tests assert.
        return job.onHandleJob(params);
    }
}
