package com.talsatra.baseclient.knowledge.view.fragement.procedure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.evernote.android.job.JobManager;
import com.renvevex.lime.LimeApp;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.workbox.Workbox;
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage;
import com.renvevex.lime.workboxmessages.data.entity.ImageWorkboxChatMessage;
import com.renvevex.lime.workbox.worker.procedures.ForwardProcedureToWorkboxWorker;
import com.renvevex.lime.controllers.container.ContainerActivity;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.annotations_activity.overlay.fragment.ticket_task.TasksFragment;
import com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragment;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragmentTest;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureAction;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.persistence.DataBaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import androidx.appcompat.app.AlertDialog;

import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.future.FutureKt;
import java.util.List;

/**
 * From the knowledge tab, with Carol signed in to the Galdr stand-in: a procedure
 * started from its details screen opens a new workbox of its own holding the procedure, and one
 * forwarded from there to a workbox picked in the share picker is held by that workbox. The stand-ins
 * are the start's, at the code's own hosts (a run's photo goes to the enterprise's S3 there).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProcedureWorkboxStandInTest {

    @Rule
    public final StandInUser standIn = new StandInUser(true);

    private MainKnowledgeFragmentTest.Host mHost;
    private MainKnowledgeFragment mTab;
    private ActivityController<DetailsActivity> mDetails;

    @Before
    public void setUp() throws Exception {
        // WorkManager is one per process: this test's app hands it its own worker factory again
        WorkManagerImpl.setDelegate(null);
        WorkManager.getInstance(ApplicationProvider.getApplicationContext());
        Shadows.shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext())
                .grantPermissions(android.Manifest.permission.WAKE_LOCK);
        JobManager.create(ApplicationProvider.getApplicationContext());
        standIn.signIn("carol@example.com", "pin-keeper-3");
        // signed in to the knowledge module: its configuration is held
        PersistenceManager.getInstance().setOrganizationConfiguration(new OrganizationConfigurationResponse());
        KnowledgeProcedure procedure = new KnowledgeProcedure();
        procedure.setId(30);
        procedure.setType("PROCEDURE");
        procedure.setName("Pump check");
        KnowledgeProcedureStep step = new KnowledgeProcedureStep();
        step.setId(31);
        step.setType("PROCEDURE_STEP");
        step.setParentId(30);
        step.setName("Open valve");
        List<KnowledgeBaseEntity> items = Arrays.asList(procedure, step);
        DataBaseManager.KnowledgeEntitiesManager knowledge = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        knowledge.insertKnowledgeBaseEntitiesSync(items);
        knowledge.insertKnowledgeEntitiesSync(items);

        mHost = Robolectric.buildActivity(MainKnowledgeFragmentTest.Host.class).setup().get();
        mTab = new MainKnowledgeFragment();
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mTab).commitNow();
    }

    /** The procedure's screen, opened from its row on the knowledge tab. */
    private KnowledgeProcedureFragment openProcedure() throws Exception {
        StandInUser.waitUntil(() -> row(mTab.getCurrentKnowledgeFragment(), "Pump check") != null);
        row(mTab.getCurrentKnowledgeFragment(), "Pump check").performClick();
        StandInUser.waitUntil(() -> mTab.getChildFragmentManager().findFragmentById(R.id.content_layout) instanceof KnowledgeProcedureFragment);
        return (KnowledgeProcedureFragment) mTab.getChildFragmentManager().findFragmentById(R.id.content_layout);
    }

    /** The procedure's details screen, opened from its screen on the knowledge tab. */
    private ActivityController<DetailsActivity> openDetails() throws Exception {
        openProcedure().onMoreInfoMenuClicked();
        Intent detailsIntent = Shadows.shadowOf(mHost).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        mDetails = Robolectric.buildActivity(DetailsActivity.class, detailsIntent).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return mDetails;
    }

    /** The next screen the activity opens, once it opens one. */
    private static Intent nextStarted(android.app.Activity activity) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        StandInUser.waitUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** The procedure's run with its step, stored for the workbox, and its forward to the server's workbox queued. */
    private static void assertHeldBy(int workboxId, String taskUuid) throws Exception {
        TicketTask task = DataBaseManager.getInstance().getTicketTaskByUuidSync(taskUuid);
        assertEquals(30, task.getProcedureId());
        assertEquals(workboxId, task.getTicketId());
        // its run carries the procedure's step, as the procedure's screen shows it
        assertEquals(1, task.getTotalStepsCount());
        List<WorkInfo> forward = WorkManager.getInstance(ApplicationProvider.getApplicationContext()).getWorkInfosForUniqueWork(taskUuid).get();
        assertTrue(String.valueOf(forward), forward.stream().anyMatch(work -> work.getTags().contains(ForwardProcedureToWorkboxWorker.Companion.getTag(workboxId))));
    }

    @Test
    public void procedureStartedFromItsDetailsOpensANewWorkboxHoldingIt() throws Exception {
        ActivityController<DetailsActivity> details = openDetails();

        details.get().findViewById(R.id.start_procedure).performClick();

        Intent workbox = nextStarted(details.get());
        assertEquals(ContainerActivity.class.getName(), workbox.getComponent().getClassName());
        assertHeldBy(workbox.getIntExtra("workbox_id", -1), workbox.getStringExtra("start_procedure_uuid"));
    }

    /** The procedure's screen, opened from its row on the knowledge tab, starts it in a new workbox. */
    @Test
    public void procedureStartedFromItsScreenOpensANewWorkboxHoldingIt() throws Exception {
        View start = openProcedure().requireView().findViewById(R.id.fab_start_procedure);
        StandInUser.waitUntil(start::isEnabled);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();

        Intent workbox = nextStarted(mHost);
        assertEquals(ContainerActivity.class.getName(), workbox.getComponent().getClassName());
        assertHeldBy(workbox.getIntExtra("workbox_id", -1), workbox.getStringExtra("start_procedure_uuid"));
    }

    /** Started from its row on the knowledge tab, whose entity holds no steps, its run still carries them. */
    @Test
    public void procedureStartedFromItsRowRunsWithItsSteps() throws Exception {
        StandInUser.waitUntil(() -> row(mTab.getCurrentKnowledgeFragment(), "Pump check") != null);
        View start = row(mTab.getCurrentKnowledgeFragment(), "Pump check").findViewById(R.id.start_procedure);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();

        Intent workbox = nextStarted(mHost);
        assertEquals(ContainerActivity.class.getName(), workbox.getComponent().getClassName());
        assertHeldBy(workbox.getIntExtra("workbox_id", -1), workbox.getStringExtra("start_procedure_uuid"));
    }

    /** The forward button of its row on the knowledge tab opens the workbox picker for it. */
    @Test
    public void procedureForwardedFromItsRowOpensTheWorkboxPicker() throws Exception {
        StandInUser.waitUntil(() -> row(mTab.getCurrentKnowledgeFragment(), "Pump check") != null);

        row(mTab.getCurrentKnowledgeFragment(), "Pump check").findViewById(R.id.knowledge_item_forward_btn).performClick();

        Intent picker = nextStarted(mHost);
        assertEquals(ContainerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<KnowledgeProcedureEntityDB> shared = picker.getParcelableArrayListExtra("procedures_to_share");
        assertEquals(30, (int) shared.get(0).getItemId());
    }

    @Test
    public void procedureForwardedToAPickedWorkboxIsHeldByIt() throws Exception {
        CompletableFuture<Workbox> created = FutureKt.future(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, continuation) -> LimeApp.appComponent.getWorkboxRepository().createWorkbox("Pump 4 leaks", new int[]{102}, continuation));
        Workbox box = StandInUser.waitFor(created);
        ActivityController<DetailsActivity> details = openDetails();

        details.get().findViewById(R.id.knowledge_item_forward_btn).performClick();
        ContainerActivity picker = Robolectric.buildActivity(ContainerActivity.class, nextStarted(details.get())).setup().get();
        RecyclerView workboxes = picker.findViewById(com.renvevex.lime.R.id.workbox_list);
        StandInUser.waitUntil(() -> {
            workboxes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            workboxes.layout(0, 0, 480, 1600);
            return workboxes.getChildCount() > 0;
        });
        workboxes.getChildAt(0).performClick();
        // the procedure's owner: she picks herself
        StandInUser.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog owner = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(owner.getListView()).performItemClick(0);

        AtomicReference<List<TicketTask>> tasks = new AtomicReference<>(Collections.emptyList());
        StandInUser.waitUntil(() -> {
            DataBaseManager.getInstance().getTicketTasks(box.getId(), tasks::set);
            return !tasks.get().isEmpty();
        });
        assertHeldBy(box.getId(), tasks.get().get(0).getTaskUuid());
    }

    /**
     * Two procedures forwarded together to a workbox are both listed on its tasks tab, with their names and steps
     * once the server holds them, where one is started.
     */
    @Test
    public void twoProceduresForwardedToAWorkboxAreBothOnItsTasksTab() throws Exception {
        CompletableFuture<Workbox> created = FutureKt.future(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, continuation) -> LimeApp.appComponent.getWorkboxRepository().createWorkbox("Pump 4 leaks", new int[]{102}, continuation));
        Workbox box = StandInUser.waitFor(created);
        Intent opened = forward(box, "Pump check", "Valve check");

        ContainerActivity shown = Robolectric.buildActivity(ContainerActivity.class, opened).setup().get();
        com.google.android.material.tabs.TabLayout tabs = shown.findViewById(com.renvevex.lime.R.id.tab_layout);
        StandInUser.waitUntil(() -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        AtomicReference<RecyclerView> list = new AtomicReference<>();
        StandInUser.waitUntil(() -> {
            Fragment tasks = shown.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("f1");
            list.set(tasks == null || tasks.getView() == null ? null : tasks.getView().findViewById(R.id.tasks_list));
            return list.get() != null && layout(list.get()).getChildCount() == 2;
        });
        // each under its procedure's name, with its steps
        View pumpCheck = list.get().getChildAt(((TextView) list.get().getChildAt(0).findViewById(R.id.task_title)).getText().toString().equals("Pump check") ? 0 : 1);
        assertEquals("Pump check", ((TextView) pumpCheck.findViewById(R.id.task_title)).getText().toString());
        assertEquals("1 step", ((TextView) pumpCheck.findViewById(R.id.steps_progress)).getText().toString());
        // one is run: started from its row's menu
        start(list.get().getChildAt(0));
        StandInUser.waitUntil(() -> shown.getString(R.string.procedure_state_in_progress)
                .contentEquals(((TextView) layout(list.get()).getChildAt(0).findViewById(R.id.task_state_label)).getText()));
        // its start queued for the server (this host reports no network, so queued work waits)
        List<WorkInfo> started = WorkManager.getInstance(ApplicationProvider.getApplicationContext())
                .getWorkInfosByTag(com.renvevex.lime.workbox.worker.procedures.UpdateProcedureStateWorker.class.getName()).get();
        assertEquals(String.valueOf(started), 1, started.size());
        // and the workbox counts both
        Workbox counted = StandInUser.waitFor(FutureKt.future(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, continuation) -> LimeApp.appComponent.getWorkboxRepository().getLocalWorkboxById(box.getId(), continuation)));
        assertEquals(2, counted.getProceduresCount());
    }

    /** A photo taken for the running step on the workbox's tasks tab is sent to the workbox's chat. */
    @Test
    public void aPhotoTakenForTheRunningStepIsSentToTheChat() throws Exception {
        stepAsksForAPhoto();
        CompletableFuture<Workbox> created = FutureKt.future(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, continuation) -> LimeApp.appComponent.getWorkboxRepository().createWorkbox("Pump 4 leaks", new int[]{102}, continuation));
        Workbox box = StandInUser.waitFor(created);
        // (each test's server numbers its workboxes from 1: the process-wide token cache is told this one's)
        com.renvevex.lime.authentication.WorkboxTokenStore.INSTANCE.storeToken(box.getId(), box.getToken());
        // its run, started in the workbox
        KnowledgeProcedureEntityDB procedure = new KnowledgeProcedureEntityDB();
        procedure.setItemId(30);
        procedure.setName("Pump check");
        TicketTask run = TicketTask.fromKnowledgeProcedure(procedure, box.getId(), true);
        run.setProcedureState(com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState.STARTED);
        run.getInitialActiveStep();
        DataBaseManager.getInstance().insertTicketTask(run);
        StandInUser.waitFor(FutureKt.future(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, continuation) -> LimeApp.appComponent.getWorkboxRepository().updateWorkboxProceduresCount(box.getId(), 1, continuation)));
        ContainerActivity shown = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.Companion.createWorkboxDisplayIntent(mHost, box.getId())).setup().get();
        com.google.android.material.tabs.TabLayout tabs = shown.findViewById(com.renvevex.lime.R.id.tab_layout);
        StandInUser.waitUntil(() -> tabs.getTabCount() == 2);
        AtomicReference<RecyclerView> steps = new AtomicReference<>();
        StandInUser.waitUntil(() -> {
            Fragment tasks = shown.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("f1");
            steps.set(tasks == null || tasks.getView() == null ? null : tasks.getView().findViewById(R.id.task_steps_list));
            // its tab, once the pager holds it
            if (tasks == null) ((androidx.viewpager2.widget.ViewPager2) shown.findViewById(com.renvevex.lime.R.id.pager)).setCurrentItem(1, false);
            return steps.get() != null && layout(steps.get()).getChildCount() == 1;
        });
        takePhoto(shown, steps.get().getChildAt(0), run.getTaskUuid());

        // the photo goes to the workbox's chat under the action's name, and on to its S3 and server
        photoReachesTheChatAndS3(box);
    }

    /**
     * A forwarded run, started from the workbox's tasks tab, shows its step to do, and a photo
     * taken for it reaches the workbox's chat on the server and S3.
     */
    @Test
    public void aPhotoTakenForAForwardedRunsStepReachesTheChatAndS3() throws Exception {
        stepAsksForAPhoto();
        Workbox box = StandInUser.waitFor(FutureKt.future(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, continuation) -> LimeApp.appComponent.getWorkboxRepository().createWorkbox("Pump 4 leaks", new int[]{102}, continuation)));
        ContainerActivity shown = Robolectric.buildActivity(ContainerActivity.class, forward(box, "Pump check")).setup().get();
        AtomicReference<View> tasks = new AtomicReference<>(tasksTabWithOneRun(shown));

        start(((RecyclerView) tasks.get().findViewById(R.id.tasks_list)).getChildAt(0));
        // its start and its step's are told in the chat, and its step is still the one to do when the
        // tab reads the run again (as it does on each change of the workbox)
        StandInUser.waitUntil(() -> chat(box.getId()).size() == 3);
        ((TasksFragment) shown.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("f1")).refreshTicketTasksAndInfo();
        RecyclerView steps = tasks.get().findViewById(R.id.task_steps_list);
        StandInUser.waitUntil(() -> layout(steps).getChildCount() == 1 && shown.getString(R.string.task_step_current)
                .contentEquals(((TextView) steps.getChildAt(0).findViewById(R.id.task_step_state)).getText()));
        AtomicReference<List<TicketTask>> runs = new AtomicReference<>();
        DataBaseManager.getInstance().getTicketTasks(box.getId(), runs::set);
        StandInUser.waitUntil(() -> runs.get() != null);
        takePhoto(shown, steps.getChildAt(0), runs.get().get(0).getTaskUuid());

        photoReachesTheChatAndS3(box);
        // with its photo taken, a tap on the step finishes it, and with it the run
        layout(steps).getChildAt(0).performClick();
        StandInUser.waitUntil(() -> DataBaseManager.getInstance().getTicketTaskByUuidSync(runs.get().get(0).getTaskUuid())
                .getProcedureState() == com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState.ENDED);
    }

    /**
     * A forwarded run whose steps hold every kind of action (a photo, a check box, a text, an
     * option, a code, a signature, a recording, a video and a branch) runs to its end from the tasks
     * tab, each action taken there reaching the workbox's chat on the server, its media S3.
     */
    @Test
    public void aRunWithEveryKindOfActionEndsFromTheTasksTab() throws Exception {
        stepAsksForAPhoto();
        stepsOfEveryKind();
        Workbox box = StandInUser.waitFor(FutureKt.future(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, continuation) -> LimeApp.appComponent.getWorkboxRepository().createWorkbox("Pump 4 leaks", new int[]{102}, continuation)));
        ContainerActivity shown = Robolectric.buildActivity(ContainerActivity.class, forward(box, "Pump check")).setup().get();
        AtomicReference<View> tab = new AtomicReference<>(tasksTabWithOneRun(shown));
        start(((RecyclerView) tab.get().findViewById(R.id.tasks_list)).getChildAt(0));
        RecyclerView steps = tab.get().findViewById(R.id.task_steps_list);
        StandInUser.waitUntil(() -> layout(steps).getChildCount() == 11);
        AtomicReference<List<TicketTask>> runs = new AtomicReference<>();
        DataBaseManager.getInstance().getTicketTasks(box.getId(), runs::set);
        StandInUser.waitUntil(() -> runs.get() != null);
        String uuid = runs.get().get(0).getTaskUuid();

        takePhoto(shown, steps.getChildAt(0), uuid);
        finish(shown, steps, 0);
        // the check box by a tap
        layout(steps).getChildAt(1).performClick();
        finish(shown, steps, 1);
        // the text in the dialog's field
        layout(steps).getChildAt(2).performClick();
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) text.findViewById(R.id.edit)).setText("4.5");
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finish(shown, steps, 2);
        // the option picked from the step's menu
        layout(steps).getChildAt(3).performClick();
        pick(item -> "Worn".contentEquals(item.getTitle()));
        finish(shown, steps, 3);
        // the code scanned in QRActivity
        layout(steps).getChildAt(4).performClick();
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(shown).getNextStartedActivityForResult();
        assertEquals(com.talsatra.baseclient.activities.qr.QRActivity.class.getName(), scan.intent.getComponent().getClassName());
        Shadows.shadowOf(shown).receiveResult(scan.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(com.talsatra.baseclient.activities.qr.QRActivity.SCAN_RESULT, "PUMP-4"));
        finish(shown, steps, 4);
        // the signature drawn with a finger
        layout(steps).getChildAt(5).performClick();
        AlertDialog signing = (AlertDialog) ShadowDialog.getLatestDialog();
        View pad = find(signing.getWindow().getDecorView(), com.talsatra.baseclient.activities.annotations_activity.overlay.fragment.ticket_task.SignatureView.class);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10 + 30 * action, 20 + 10 * action, 0));
        }
        signing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finish(shown, steps, 5);
        // the recording, stopped (this host's microphone records nothing: its sound stands in)
        layout(steps).getChildAt(6).performClick();
        java.nio.file.Files.write(actionFile(uuid, 6).toPath(), "pump noise".getBytes());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finish(shown, steps, 6);
        // the video, recorded in a camera app
        android.content.ComponentName cameraApp = new android.content.ComponentName("camera.app", "camera.app.Video");
        android.content.IntentFilter record = new android.content.IntentFilter(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        record.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(shown.getPackageManager()).addActivityIfNotPresent(cameraApp);
        Shadows.shadowOf(shown.getPackageManager()).addIntentFilterForActivity(cameraApp, record);
        layout(steps).getChildAt(7).performClick();
        ShadowActivity.IntentForResult video = Shadows.shadowOf(shown).getNextStartedActivityForResult();
        java.nio.file.Files.write(actionFile(uuid, 7).toPath(), "flow video".getBytes());
        Shadows.shadowOf(shown).receiveResult(video.intent, android.app.Activity.RESULT_OK, null);
        finish(shown, steps, 7);
        // no leak: the branch leads past the fix to the last step, which ends the run
        layout(steps).getChildAt(8).performClick();
        pick(item -> "No".contentEquals(item.getTitle()));
        finish(shown, steps, 8);
        assertEquals(shown.getString(R.string.task_step_pending), ((TextView) layout(steps).getChildAt(9).findViewById(R.id.task_step_state)).getText().toString());
        finish(shown, steps, 10);
        StandInUser.waitUntil(() -> DataBaseManager.getInstance().getTicketTaskByUuidSync(uuid).getProcedureState()
                == com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState.ENDED);

        // each action's message, sent on, is on the server; the media's in S3
        for (BaseWorkboxChatMessage message : chat(box.getId())) StandInUser.runQueued(message.getUuid());
        Object[] onServer = (Object[]) ((java.util.Map<?, ?>) standIn.server.handle("workbox_paginate_messages", new Object[]{box.getToken(), 100, null})).get("entries");
        java.util.Map<String, org.json.JSONObject> taken = new java.util.HashMap<>();
        for (Object entry : onServer) {
            org.json.JSONObject sent = new org.json.JSONObject((String) ((java.util.Map<?, ?>) entry).get("metadata"));
            org.json.JSONObject procedure = sent.optJSONObject("procedure_info");
            if (procedure != null && "PROCEDURE_ACTION".equals(procedure.getString("type"))) taken.put(procedure.getString("subtype"), sent);
        }
        assertEquals(new java.util.HashSet<>(Arrays.asList("TAKE_IMAGE", "CHECKBOX", "TEXT_INPUT", "SELECT_OPTION", "SCAN_BARCODE", "SIGNATURE",
                "RECORD_AUDIO", "RECORD_VIDEO")), taken.keySet());
        assertEquals("4.5", taken.get("TEXT_INPUT").getString("message"));
        assertEquals("Worn", taken.get("SELECT_OPTION").getString("message"));
        assertEquals("PUMP-4", taken.get("SCAN_BARCODE").getString("message"));
        com.renvevex.libballyhooj.client.models.AwsCredentials aws = com.renvevex.lime.services.HLApiProvider.INSTANCE.getAwsCredentials();
        String files = "https://" + aws.getCloudFrontUrl() + "/";
        assertArrayEquals("valve photo".getBytes(), standIn.hosts.http.getObject(aws.getBucketName(), taken.get("TAKE_IMAGE").getString("url").substring(files.length())));
        assertArrayEquals("pump noise".getBytes(), standIn.hosts.http.getObject(aws.getBucketName(), taken.get("RECORD_AUDIO").getString("url").substring(files.length())));
        assertArrayEquals("flow video".getBytes(), standIn.hosts.http.getObject(aws.getBucketName(), taken.get("RECORD_VIDEO").getString("url").substring(files.length())));
        byte[] signature = standIn.hosts.http.getObject(aws.getBucketName(), taken.get("SIGNATURE").getString("url").substring(files.length()));
        assertEquals("PNG", new String(signature, 1, 3));
    }

    /** The action file of the run's step at index. */
    private static java.io.File actionFile(String taskUuid, int step) {
        TicketTask stored = DataBaseManager.getInstance().getTicketTaskByUuidSync(taskUuid);
        java.io.File file = new java.io.File(com.talsatra.common.utils.logic.TicketTaskFileUtils.getFileUriForActionTaken(
                (com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction<?>)
                        stored.sortStepsAndReturn().get(step).getActions().get(0), taskUuid).getPath());
        file.getParentFile().mkdirs();
        return file;
    }

    /** With its actions taken (what the app had to do meanwhile done), a tap on the step at index finishes it. */
    /** Opens the workbox's tasks tab once it lists its one run, and gives its view. */
    private static View tasksTabWithOneRun(ContainerActivity shown) throws Exception {
        com.google.android.material.tabs.TabLayout tabs = shown.findViewById(com.renvevex.lime.R.id.tab_layout);
        StandInUser.waitUntil(() -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        AtomicReference<View> tab = new AtomicReference<>();
        StandInUser.waitUntil(() -> {
            Fragment tasks = shown.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("f1");
            tab.set(tasks == null ? null : tasks.getView());
            return tab.get() != null && layout(tab.get().findViewById(R.id.tasks_list)).getChildCount() == 1;
        });
        return tab.get();
    }

    private static void finish(ContainerActivity shown, RecyclerView steps, int index) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        layout(steps).getChildAt(index).performClick();
        StandInUser.waitUntil(() -> shown.getString(R.string.task_step_done)
                .contentEquals(((TextView) layout(steps).getChildAt(index).findViewById(R.id.task_step_state)).getText()));
    }

    /** After the photo step: a step of each other kind, the branch's "No" leading past the fix. */
    private static void stepsOfEveryKind() {
        String[][] steps = {
                {"33", "Check valve", "{\"actionType\":\"CHECKBOX\",\"name\":\"Valve open\"}"},
                {"35", "Read gauge", "{\"actionType\":\"TEXT_INPUT\",\"textType\":\"NUMBER\",\"name\":\"Pressure\"}"},
                {"37", "Check seal", "{\"actionType\":\"SELECT_OPTION\",\"name\":\"Seal\",\"options\":[{\"id\":1,\"name\":\"Good\"},{\"id\":2,\"name\":\"Worn\"}]}"},
                {"39", "Scan pump", "{\"actionType\":\"SCAN_BARCODE\",\"name\":\"Pump code\"}"},
                {"41", "Sign off", "{\"actionType\":\"SIGNATURE\",\"name\":\"Signature\"}"},
                {"43", "Listen", "{\"actionType\":\"RECORD_AUDIO\",\"name\":\"Pump noise\"}"},
                {"45", "Film flow", "{\"actionType\":\"RECORD_VIDEO\",\"name\":\"Flow video\"}"},
                {"47", "Leak?", "{\"actionType\":\"BRANCHING\",\"name\":\"Leaking\",\"options\":[{\"id\":1,\"name\":\"Yes'\\u0001'49'\\u0001'9\"},{\"id\":2,\"name\":\"No'\\u0001'51'\\u0001'10\"}]}"},
                {"49", "Fix leak", "{\"actionType\":\"CHECKBOX\",\"name\":\"Leak fixed\"}"},
                {"51", "Close valve", null}};
        com.google.gson.Gson gson = new com.google.gson.Gson();
        List<KnowledgeBaseEntity> items = new ArrayList<>();
        for (int i = 0; i < steps.length; i++) {
            int id = Integer.parseInt(steps[i][0]);
            items.add(gson.fromJson("{\"id\":" + id + ",\"type\":\"PROCEDURE_STEP\",\"parentId\":30,\"name\":\"" + steps[i][1]
                    + "\",\"orderIndex\":" + (i + 1) + "}", KnowledgeProcedureStep.class));
            if (steps[i][2] == null) continue;
            KnowledgeProcedureAction action = gson.fromJson(steps[i][2], KnowledgeProcedureAction.class);
            action.setId(id + 1);
            action.setType("PROCEDURE_ACTION");
            action.setParentId(id);
            items.add(action);
        }
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().insertKnowledgeBaseEntitiesSync(items);
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().insertKnowledgeEntitiesSync(items);
    }

    /** The procedure's step asks for a photo, named "Valve photo". */
    private static void stepAsksForAPhoto() {
        KnowledgeProcedureAction photo = new com.google.gson.Gson().fromJson(
                "{\"id\":32,\"type\":\"PROCEDURE_ACTION\",\"parentId\":31,\"name\":\"Valve photo\",\"actionType\":\"TAKE_IMAGE\"}",
                KnowledgeProcedureAction.class);
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().insertKnowledgeBaseEntitiesSync(Collections.singletonList(photo));
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().insertKnowledgeEntitiesSync(Collections.singletonList(photo));
        // she has let the app notify her and use the camera
        Shadows.shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(
                android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    /** The procedures named forwarded to the workbox from the knowledge list's share picker, once the forwards reach the server; the workbox's screen the picker opens. */
    private Intent forward(Workbox box, String... names) throws Exception {
        ArrayList<KnowledgeProcedureEntityDB> procedures = new ArrayList<>();
        for (String name : names) {
            KnowledgeProcedureEntityDB procedure = new KnowledgeProcedureEntityDB();
            procedure.setItemId(30 + procedures.size());
            procedure.setName(name);
            procedures.add(procedure);
        }
        // the share picker the knowledge list opens for the procedures picked there
        ContainerActivity picker = Robolectric.buildActivity(ContainerActivity.class,
                com.talsatra.common.BaseTalsaTraApplication.getInstance().getHLWorkboxManager().getIntentForProceduresShare(mHost, procedures)).setup().get();
        RecyclerView workboxes = picker.findViewById(com.renvevex.lime.R.id.workbox_list);
        StandInUser.waitUntil(() -> layout(workboxes).getChildCount() > 0);
        workboxes.getChildAt(0).performClick();
        StandInUser.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // the forwards reach the server, which numbers the runs
        Intent opened = nextStarted(picker);
        AtomicReference<List<TicketTask>> stored = new AtomicReference<>(Collections.emptyList());
        StandInUser.waitUntil(() -> {
            DataBaseManager.getInstance().getTicketTasks(box.getId(), stored::set);
            return stored.get().size() == names.length;
        });
        // (each test's server numbers its workboxes from 1: the process-wide token cache is told this one's)
        com.renvevex.lime.authentication.WorkboxTokenStore.INSTANCE.storeToken(box.getId(), box.getToken());
        for (TicketTask task : stored.get()) StandInUser.runQueued(task.getTaskUuid());
        StandInUser.waitUntil(() -> stored.get().stream().allMatch(task -> DataBaseManager.getInstance().getTicketTaskIdByUuidSync(task.getTaskUuid()) > 0));
        return opened;
    }

    /** Starts the run of the tasks tab's row from its menu. */
    private static void start(View row) throws Exception {
        row.findViewById(R.id.options).performClick();
        pick(item -> item.getItemId() == R.id.task_action_start);
    }

    /** Picks the item of the menu just shown. */
    private static void pick(java.util.function.Predicate<android.view.MenuItem> which) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the menu's window, the last one shown
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<?> views = (List<?>) windows.getClass().getMethod("getWindowViews").invoke(windows);
        android.widget.ListView menu = find((View) views.get(views.size() - 1), android.widget.ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (which.test((android.view.MenuItem) menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
            }
        }
    }

    /** A tap on the step's row takes its photo in a camera app, which writes it where it was asked to. */
    private static void takePhoto(ContainerActivity shown, View step, String taskUuid) throws Exception {
        android.content.ComponentName cameraApp = new android.content.ComponentName("camera.app", "camera.app.Capture");
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(shown.getPackageManager()).addActivityIfNotPresent(cameraApp);
        Shadows.shadowOf(shown.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);

        step.performClick();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(shown).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        TicketTask stored = DataBaseManager.getInstance().getTicketTaskByUuidSync(taskUuid);
        java.io.File file = new java.io.File(com.talsatra.common.utils.logic.TicketTaskFileUtils.getFileUriForActionTaken(
                (com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction<?>)
                        stored.sortStepsAndReturn().get(0).getActions().get(0), taskUuid).getPath());
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "valve photo".getBytes());
        Shadows.shadowOf(shown).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
    }

    /** The workbox's chat, as the app holds it. */
    private static List<BaseWorkboxChatMessage> chat(int workboxId) throws Exception {
        return StandInUser.waitFor(FutureKt.future(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, continuation) -> FlowKt.first(LimeApp.appComponent.getWorkboxChatRepository().queryWorkboxMessages(workboxId), continuation)));
    }

    /** The photo is in the workbox's chat under the action's name; its queued upload and send put it into S3 and on the server. */
    private void photoReachesTheChatAndS3(Workbox box) throws Exception {
        AtomicReference<BaseWorkboxChatMessage> photo = new AtomicReference<>();
        StandInUser.waitUntil(() -> {
            chat(box.getId()).stream().filter(message -> message instanceof ImageWorkboxChatMessage
                    && "Valve photo".equals(((ImageWorkboxChatMessage) message).getFilename())).forEach(photo::set);
            return photo.get() != null;
        });
        StandInUser.runQueued(photo.get().getUuid());
        Object[] onServer = (Object[]) ((java.util.Map<?, ?>) standIn.server.handle("workbox_paginate_messages", new Object[]{box.getToken(), 50, null})).get("entries");
        org.json.JSONObject sent = new org.json.JSONObject((String) ((java.util.Map<?, ?>) onServer[0]).get("metadata"));
        assertEquals("Valve photo", sent.getString("filename"));
        com.renvevex.libballyhooj.client.models.AwsCredentials aws = com.renvevex.lime.services.HLApiProvider.INSTANCE.getAwsCredentials();
        assertTrue(sent.getString("url"), sent.getString("url").startsWith("https://" + aws.getCloudFrontUrl() + "/"));
        assertArrayEquals("valve photo".getBytes(), standIn.hosts.http.getObject(aws.getBucketName(),
                sent.getString("url").substring(("https://" + aws.getCloudFrontUrl() + "/").length())));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @After
    public void tearDown() {
        // closed, so its header stops following knowledge updates (later tests' databases lack the item)
        if (mDetails != null) mDetails.pause().stop().destroy();
        // and the knowledge jobs its screens scheduled, and its queued work, are not the next test's
        JobManager.instance().cancelAll();
        WorkManager work = WorkManager.getInstance(ApplicationProvider.getApplicationContext());
        try {
            work.cancelAllWork().getResult().get();
            work.pruneWork().getResult().get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The clickable part of the list row titled name, once the list shows it. */
    private static View row(Fragment list, String name) {
        if (list == null || list.getView() == null) return null;
        RecyclerView recycler = list.getView().findViewById(R.id.tools_recycler_view);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView title = recycler.getChildAt(i).findViewById(R.id.knowledge_item_title);
            if (title != null && name.contentEquals(title.getText())) {
                return recycler.getChildAt(i).findViewById(R.id.knowledge_item_main_container);
            }
        }
        return null;
    }
}
