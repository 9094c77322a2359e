/*
 * Runs SyncTicketTaskWithS3Job directly against a fresh HttpStandInServer and the content-provider
 * database, then checks the stored ticket tasks. setUp starts the server, registers a user and
 * token, resets RequestManager, and creates the provider, network state and job manager. Each test
 * builds a task through forwardProcedure, which creates a procedure on the server and forwards it.
 * The test may then change the task's state, uuid or procedure URL. run serialises the task into
 * the job's extras, calls onHandleJob on the test thread, and returns its result, which is
 * asserted along with what DataBaseManager then holds.
 */
package com.talsatra.common.job.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.evernote.android.job.Job;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.job.knowledge.KnowledgeRestStandInTest;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.TalsatraContentProvider;
import com.talsatra.common.persistence.TalsatraUriMatcher;
import com.talsatra.common.utils.ParseUtils;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

import standin.http.HttpStandInServer;
import standin.http.TalsatraRestApi;

/**
 * The sync of a ticket task the server reports (SyncTicketTaskWithS3Job), against the REST
 * stand-in: an unknown task is rebuilt from its procedure and stored, a task deleted on the server
 * is deleted here (or ignored when not held), and a task whose procedure can't be had fails
 * without storing anything.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeRestStandInTest.TestApplication.class)
public class SyncTicketTaskWithS3JobTest {

    /**
     * Gives direct access to the server's knowledge items; refreshed in every setUp because each
     * test gets a new server.
     */
    private TalsatraRestApi mApi;
    private DataBaseManager mDb;

    @Before
    public void setUp() {
        // The server is kept in KnowledgeRestStandInTest's static fields, which other code reads;
        // a failure to start it becomes an unchecked error, so the test fails in setUp.
        try {
            KnowledgeRestStandInTest.sServer = new HttpStandInServer();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // The user gets the KNOWLEDGE_EDITOR role, and TOKEN is bound to that user, so requests
        // that carry sToken act as that user.
        KnowledgeRestStandInTest.sServer.addUser("tech@example.com", Collections.singletonList("KNOWLEDGE_EDITOR"));
        KnowledgeRestStandInTest.sServer.registerToken(KnowledgeRestStandInTest.TOKEN, "tech@example.com");
        KnowledgeRestStandInTest.sToken = KnowledgeRestStandInTest.TOKEN;
        mApi = KnowledgeRestStandInTest.sServer.getTalsatraRestApi();
        // RequestManager is a singleton; it is reset here and again in tearDown, so no test
        // inherits one left by another.
        RequestManager.resetInstance();
        // A new provider is registered for each test, so tasks stored by one test are not seen by
        // the next.
        Robolectric.setupContentProvider(TalsatraContentProvider.class, TalsatraUriMatcher.CONTENT_AUTHORITY);
        NetworkAndInternetStateManager.INSTANCE.startup(RuntimeEnvironment.getApplication());
        // The job library's manager is created on the test application before run builds any
        // JobRequest.
        JobManager.create(RuntimeEnvironment.getApplication());
        mDb = DataBaseManager.getInstance();
        // The job logs its failures, which also go to the crash log.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("standin").setApiKey("standin").build());
        }
    }

    @After
    public void tearDown() {
        // Stops the server this test's setUp started; the next setUp makes a new one and replaces
        // the static.
        KnowledgeRestStandInTest.sServer.stop();
        RequestManager.resetInstance();
    }

    /**
     * Creates a procedure named "Pump check" with exactly one step, holding one CHECKBOX action,
     * then forwards it to get the TicketTask the server reports. One step is why the stored task
     * later counts 1 step.
     */
    private TicketTask forwardProcedure(String uuid) throws Exception {
        // Each putItem response carries the new item's id, and that id is the parent of the next
        // item.
        int procedureId = mApi.putItem(new JSONObject().put("type", "PROCEDURE").put("name", "Pump check")).getInt("id");
        int stepId = mApi.putItem(new JSONObject().put("type", "PROCEDURE_STEP").put("name", "Open valve")
                .put("parentId", procedureId)).getInt("id");
        mApi.putItem(new JSONObject().put("type", "PROCEDURE_ACTION").put("parentId", stepId).put("actionType", "CHECKBOX"));
        return RequestManager.getInstance().getTicketRequestManager()
                .sendTicketProcedureForwardAction(42, procedureId, ProcedureState.NEW, 1, uuid, 1000L, null, false);
    }

    @Test
    public void unknownTaskIsRebuiltFromItsProcedureAndStored() throws Exception {
        TicketTask fromServer = forwardProcedure("task-1");

        // The job receives only the serialised task; the procedure name and step count must come
        // from the procedure it fetches.
        assertTrue(run(fromServer));

        TicketTask stored = mDb.getTicketTaskByUuidSync("task-1");
        assertNotNull(stored);
        assertEquals("Pump check", stored.getProcedureName());
        assertEquals(1, stored.getTotalStepsCount());
        // The stored task keeps the procedure URL the server gave, not one rebuilt locally.
        assertEquals(fromServer.getProcedureUrl(), stored.getProcedureUrl());
    }

    @Test
    public void taskDeletedOnTheServerIsDeletedHereAndIgnoredWhenNotHeld() throws Exception {
        TicketTask fromServer = forwardProcedure("task-1");
        assertTrue(run(fromServer));

        // The same task object is reused with state DELETED at time 2000, later than the 1000 it
        // was forwarded with.
        fromServer.setProcedureState(ProcedureState.DELETED, 2000L);
        assertTrue(run(fromServer));
        assertNull(mDb.getTicketTaskByUuidSync("task-1"));

        // With a uuid that was never stored, a deletion still returns true and stores nothing, so
        // deleting an absent task counts as success.
        fromServer.setTaskUuid("never-held");
        assertTrue(run(fromServer));
        assertNull(mDb.getTicketTaskByUuidSync("never-held"));
    }

    @Test
    public void taskWhoseProcedureCannotBeHadFailsWithoutStoringIt() throws Exception {
        TicketTask fromServer = forwardProcedure("task-1");
        // The URL points at procedure id 999, which this test never created; the job must return
        // false and leave no task behind.
        fromServer.setProcedureUrl(KnowledgeRestStandInTest.sServer.getBaseUrl() + TalsatraRestApi.PREFIX + "/knowledge/procedures/999");

        assertFalse(run(fromServer));
        assertNull(mDb.getTicketTaskByUuidSync("task-1"));
    }

    @Test
    public void serverIdAndProcedureUrlAreReadBackAfterTheColumnsOnlyUpdate() throws Exception {
        TicketTask fromServer = forwardProcedure("task-1");
        // A bare task with only uuid and ticketId 42 is inserted first, so the update has a row to
        // change.
        mDb.insertTicketTask(ParseUtils.getTicketTasksParser().fromJson("{\"uuid\":\"task-1\",\"ticketId\":42}", TicketTask.class));

        mDb.updateTicketTaskIdAndProcedureUrl(fromServer);
        // The update is not awaited, so the test polls until the stored server id matches before
        // reading the row.
        StandInUser.waitUntil(() -> mDb.getTicketTaskIdByUuidSync("task-1") == fromServer.getTicketTaskId());

        TicketTask stored = mDb.getTicketTaskByUuidSync("task-1");
        assertEquals(fromServer.getTicketTaskId(), stored.getTicketTaskId());
        assertEquals(fromServer.getProcedureUrl(), stored.getProcedureUrl());
    }

    /** Runs the job as its job manager would, with the extras scheduleJob gives it. */
    private static boolean run(TicketTask fromServer) throws Exception {
        // Calls onHandleJob without the job manager scheduling anything, so the result is returned
        // on the test thread.
        SyncTicketTaskWithS3Job job = new SyncTicketTaskWithS3Job();
        // setContext is not public in Job, so reflection sets the application as the job's
        // context.
        Method setContext = Job.class.getDeclaredMethod("setContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(job, RuntimeEnvironment.getApplication());
        PersistableBundleCompat extras = new PersistableBundleCompat();
        // The task goes into the extras as JSON under "ticket_task", written by the same parser
        // the app uses.
        extras.putString("ticket_task", ParseUtils.getTicketTasksParser().toJson(fromServer));
        JobRequest request = new JobRequest.Builder(SyncTicketTaskWithS3Job.JOB_TAG).setExtras(extras).startNow().build();
        Constructor<Job.Params> constructor = Job.Params.class.getDeclaredConstructor(JobRequest.class, Bundle.class);
        constructor.setAccessible(true);
        // Job.Params has no public constructor; it is built from the request, with a null Bundle.
        Job.Params params = constructor.newInstance(request, null);
        // The params are also written into the job's mParams field, so code that reads the job's
        // own params sees this request.
        Field paramsField = Job.class.getDeclaredField("mParams");
        paramsField.setAccessible(true);
        paramsField.set(job, params);
        return job.onHandleJob(params);
    }
}
