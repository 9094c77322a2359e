/*
 * Reconciles a ticket task received from the server with its local database copy, then pulls in
 * the task's values from S3 when the values file there is newer than the last local sync.
 * scheduleJob stores the task as JSON in the job extras under a tag built from the task UUID and
 * ticket id. onHandleJob parses that JSON back and either inserts a missing local task, rebuilt
 * from its procedure, or applies server state changes to the existing one. It then compares the S3
 * object's last-modified time with the local sync time. isDataOnS3NewerThanLocal creates the
 * inherited S3 client before reading metadata, so the client state held by the superclass is set
 * up inside that call. Whenever a branch sets the change flag, the job ends by updating the media
 * download status and posting a TicketTaskUpdatedEvent.
 */
package com.talsatra.common.job.logic;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.bus.events.ticket_task.TicketTaskUpdatedEvent;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.communication.managers.S3UploadManager;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskMediaAction;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.KnowledgeUtil;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ParseUtils;
import com.talsatra.common.utils.logic.TicketTaskDownloadManager;
import com.talsatra.common.utils.s3uploader.S3Manager;
import com.talsatra.common.utils.s3uploader.S3ManagerJob;
import com.renvevex.libballyhooj.client.models.AwsCredentials;

import java.util.List;

import org.json.JSONArray;

/**
 * Job for updating a ticket task with the data saved on S3.
 */
public class SyncTicketTaskWithS3Job extends S3ManagerJob {

    /************************************************************
     *
     * CONSTANTS
     *
     ************************************************************/
    public static final String JOB_TAG = "sync_ticket_task_job";

    private static final String LOG_TAG = "SyncTicketTaskWithS3Job";

    /**
     * Key for the serialized task JSON in the job extras; scheduleJob writes it and onHandleJob
     * reads it back.
     */
    private static final String PARAM_EXTRA_KEY_TICKET_TASK = "ticket_task";

    /************************************************************
     *
     * METHODS
     *
     ************************************************************/
    /**
     * Update a ticket task with the values saved on S3.
     * If there is no such ticket task, it should be retrieved.
     *
     * @param ticketTask ticket task with updated values
     */
    public static void scheduleJob(@NonNull TicketTask ticketTask) {
        Log.d(LOG_TAG, "scheduleJob()");

        // prepare the arguments for the job
        PersistableBundleCompat extras = new PersistableBundleCompat();
        // The task travels as a JSON string because the extras bundle holds only simple values.
        // The scheduling tag makes each task UUID and ticket id pair a separate one-time job that
        // needs a connected network.
        extras.putString(PARAM_EXTRA_KEY_TICKET_TASK, ParseUtils.getTicketTasksParser().toJson(ticketTask));

        // schedule the job
        FBJob.scheduleOneTimeJobNow(getJobTag(ticketTask.getTaskUuid(), ticketTask.getTicketId()), extras, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    protected boolean onHandleJob(Params params) {
        // If the inherited handling returns false, the job stops here without parsing the task or
        // touching the database.
        if (!super.onHandleJob(params)) {
            return false;
        }

        try {
            PersistableBundleCompat extras = params.getExtras();

            // Rebuilds the server's view of the task from the JSON written by scheduleJob; a
            // missing or unparsable value surfaces as an exception caught below.
            TicketTask ticketTaskFromServer = ParseUtils.getParser().fromJson(
                    extras.getString(PARAM_EXTRA_KEY_TICKET_TASK, null),
                    TicketTask.class);

            // fall back to the ticket task id when the task UUID is missing
            if (ticketTaskFromServer.getTaskUuid() == null) {
                // For example, a ticket task id of 42 with no UUID becomes UUID "42", which is
                // then used for the database lookup and in the log lines.
                ticketTaskFromServer.setTaskUuid(String.valueOf(ticketTaskFromServer.getTicketTaskId()));
            }

            // find the relevant local ticket task.
            // if it's new, it should be inserted to the DB
            // else, it should be updated
            TicketTask ticketTask = DataBaseManager.getInstance().getTicketTaskByUuidSync(ticketTaskFromServer.getTaskUuid());
            // Collects whether any branch changed the task, so a single media status update and
            // event are issued at the end.
            boolean taskFinishedStateUpdated = false;
            if (ticketTask == null) {
                // The task is deleted on the server and there is no local copy, so nothing needs
                // removing and the job reports success.
                if (ticketTaskFromServer.isDeleted()) {
                    Log.d(LOG_TAG, "Deleted procedure and not present in local DB -> ignore");
                    return true;
                }

                Log.d(LOG_TAG, "No local task found, constructing it from scratch...");

                // The procedure definition is needed because TicketTask.restore builds the local
                // task from both the server task and the procedure.
                KnowledgeProcedure procedure = RequestManager.getInstance()
                                                             .getKnowledgeRequestManager()
                                                             .getProcedureFromUrl(ticketTaskFromServer.getProcedureUrl());
                if (procedure == null) {
                    Log.e(LOG_TAG, "Failed to get procedure info for taskFromServer: " + ticketTaskFromServer.getProcedureUrl());
                    // Without the procedure the task cannot be rebuilt, so the job reports
                    // failure.
                    return false;
                }

                // The procedure's text files are downloaded before the task is restored and
                // inserted.
                KnowledgeUtil.downloadTextFilesForEntities(procedure.getItems());

                ticketTask = TicketTask.restore(ticketTaskFromServer, procedure);

                DataBaseManager.getInstance().insertTicketTask(ticketTask);

                // Knowledge media is prepared only for a new task that is already in a working
                // state.
                if (ticketTask.isInWorkingState()) {
                    KnowledgeUtil.handleProcedureForwardedKnowledgeMedia(ticketTask);
                    handleTicketTaskOfflineKnowledgeMediaDirectly(ticketTask);
                }

                // A newly inserted task always counts as changed, so the event is posted even if
                // the S3 check below is skipped or finds nothing newer.
                taskFinishedStateUpdated = true;
            } else {
                // there may be tasks for which procedure URL is not saved locally
                // save it now to make sure there is no such case
                if (TextUtils.isEmpty(ticketTask.getProcedureUrl())) {
                    ticketTask.setProcedureUrl(ticketTaskFromServer.getProcedureUrl());
                    DataBaseManager.getInstance().updateTicketTaskProcedureUrl(ticketTask);
                }

                // A state change is applied only when the states differ and the server copy
                // reports an unaltered state; otherwise the local state is kept as it is.
                if (!JavaUtils.equals(ticketTask.getProcedureState(), ticketTaskFromServer.getProcedureState())
                        && ticketTaskFromServer.isInUnalteredState()) {
                    // the status was updated
                    taskFinishedStateUpdated = true;

                    // This runs on the local task before it is deleted or its state is
                    // overwritten.
                    KnowledgeUtil.handleTaskFinishedKnowledgeMedia(ticketTask);

                    if (ticketTaskFromServer.isDeleted()) {
                        // the task was deleted on the server -> delete it here as well
                        Log.d(LOG_TAG, "Task " + ticketTaskFromServer.getTaskUuid() + " was deleted");
                        // The event carries the server copy because the local row has just been
                        // removed; returning here skips the S3 comparison.
                        DataBaseManager.getInstance().deleteTicketTaskSync(ticketTask);
                        FBEventBus.getBus().post(new TicketTaskUpdatedEvent(ticketTaskFromServer));
                        return true;
                    }

                    Log.d(LOG_TAG, "Updating the state of task " + ticketTaskFromServer.getTaskUuid() + " to: " + ticketTaskFromServer.getProcedureState());

                    // The state and its update time, the finished time and the started time are
                    // copied from the server, then the state is persisted.
                    ticketTask.setProcedureState(ticketTaskFromServer.getProcedureState(),
                                                 ticketTaskFromServer.getStateUpdateTime());
                    ticketTask.setTaskFinishedTime(ticketTaskFromServer.getTaskFinishedTime());
                    ticketTask.setTaskStartedTime(ticketTaskFromServer.getTaskStartedTime());
                    DataBaseManager.getInstance().updateTicketTaskStateSync(ticketTask);

                    // drop the local files references
                    ticketTask.dropLocalFilesReferences();
                    // The body is saved again after the local file references are dropped, so the
                    // stored body no longer points at them.
                    DataBaseManager.getInstance().updateTicketTaskBodySync(ticketTask);
                }
            }

            // Only tasks that are not flagged as new are compared with the values file on S3.
            if (!ticketTask.isNew()) {
                // check if the data on S3 is newer or not
                if (isDataOnS3NewerThanLocal(ticketTask)) {
                    Log.d(LOG_TAG, "Updating the task values for: " + ticketTask.getTaskUuid());

                    // download file from S3 and update the values
                    String ticketTaskValuesString = RequestManager.getInstance()
                            .getTicketRequestManager()
                            .getTicketTaskValues(ticketTask.getProcedureValuesUrl())
                    .body()
                            .string();

                    // The values file is expected to be a JSON array; an unparsable body throws
                    // and the catch below fails the job.
                    JSONArray ticketTaskValuesJson = new JSONArray(ticketTaskValuesString);
                    // This updates the in-memory task only; the following database calls persist
                    // the body and the sync time set by isDataOnS3NewerThanLocal.
                    ticketTask.updateStateFromValuesJson(ticketTaskValuesJson);

                    // persist the updated values
                    DataBaseManager.getInstance().updateTicketTaskBodySync(ticketTask);
                    // update the ticket task sync time since the sync was just completed
                    DataBaseManager.getInstance().updateTicketTaskSyncTime(ticketTask);
                    // check the offline data availability
                    if (ticketTask.isOffline() && ticketTask.isInWorkingState()) {
                        // download the missing action media
                        final List<TicketTaskStep> steps = ticketTask.sortStepsAndReturn();
                        // Walks every action of every sorted step and queues a download for each
                        // media action that has a value but no local file.
                        for (TicketTaskStep step : steps) {
                            for (KnowledgeProcedureStepActionEntityDB actionDB : step.getActions()) {
                                TicketTaskAction action = (TicketTaskAction) actionDB;
                                if (action.getValue() != null && action instanceof TicketTaskMediaAction &&
                                        !((TicketTaskMediaAction) action).isLocalFilePresent()){
                                    TicketTaskDownloadManager.getInstance().downloadTicketTaskActionMedia(
                                            (TicketTaskMediaAction) actionDB, ticketTask.getTaskUuid());
                                }
                            }
                        }
                    }

                    // New values from S3 count as a change and trigger the notification below.
                    taskFinishedStateUpdated = true;
                }
            }

            // The media status is updated before the event is posted.
            if (taskFinishedStateUpdated) {
                // update the media downloaded status and notify about the change
                DataBaseManager.getInstance().updateTicketTaskMediaDownloadStatus(ticketTask);
                FBEventBus.getBus().post(new TicketTaskUpdatedEvent(ticketTask));
            }

            return true;
        } catch (Exception e) {
            // Any failure, including missing S3 credentials or a failed download, is logged,
            // recorded through setError, and ends the job with false.
            Log.e(LOG_TAG, "Job failed:", e);
            setError(e);
            return false;
        }
    }

    /**
     * @param ticketTask local state of the ticket task
     * @return {@code true} if the data on S3 is newer than the local state, {@code false otherwise}
     */
    private boolean isDataOnS3NewerThanLocal(TicketTask ticketTask) {
        // Credentials are fetched synchronously; a null result throws, so onHandleJob's catch
        // fails the job.
        AwsCredentials credentials = S3UploadManager.getS3CredentialsAndConfigSync();
        if (credentials == null) {
            throw new IllegalStateException("Failed to retrieve the S3 credentials");
        }
        // create the S3 client
        createClient(credentials.getAccessKeyId(), credentials.getSecretAccessKey(), credentials.getSessionToken());

        // get the meta data of the values file
        ObjectMetadata metadata = getFileMetaData(credentials.getBucketName(),
                                                  S3Manager.TICKET_TASK_BUCKET,
                                                  S3Manager.getTicketTaskValuesFileKey(ticketTask.getTaskUuid()));
        // Without metadata the local values are kept and no download happens.
        if (metadata == null) {
            Log.d(LOG_TAG, "Couldn't get the values file meta data. Considering current data as valid");
            return false;
        }

        // compare the metadata time with the local sync time
        boolean isDataOnS3Newer = metadata.getLastModified().getTime() > ticketTask.getLastSyncTime();

        // The S3 time is stored on the in-memory task whether or not it is newer; it is persisted
        // only on the newer path. For example, S3 time 2000 against local 1500 gives true and sets
        // the sync time to 2000, while equal times give false because the comparison is strict.
        ticketTask.setLastSyncTime(metadata.getLastModified().getTime());

        return isDataOnS3Newer;
    }

    /**
     * Only offline tasks are handled. The database rows for all media item ids are loaded in one
     * query. Each item then has a placeholder row inserted if it is missing, takes a non-zero
     * stored status and skips the download, or is queued for download.
     */
    private void handleTicketTaskOfflineKnowledgeMediaDirectly(TicketTask ticketTask) {
        if (!ticketTask.isOffline()) {
            return;
        }

        List<KnowledgeBaseUriEntityDB> entitiesToDownload = ticketTask.getKnowledgeMediaItems();

        DataBaseManager.KnowledgeEntitiesManager knowledgeEntitiesDbManager = DataBaseManager.getInstance()
                .getKnowledgeEntitiesDbManager();

        List<KnowledgeBaseEntityDB> offlineStateMatchedEntitiesFromDb = knowledgeEntitiesDbManager.getEntitiesForOfflineStatus(
                KnowledgeUtil.getKnowledgeDBUriItemsIds(entitiesToDownload));

        Log.d(LOG_TAG, "Handling offline knowledge media for procedure: " + ticketTask.getTaskUuid());

        for (KnowledgeBaseUriEntityDB entity : entitiesToDownload) {
            final KnowledgeBaseEntityDB knowledgeItemFromDb = findKnowledgeItemInList(offlineStateMatchedEntitiesFromDb, entity);

            // A missing item gets a placeholder row and then falls through to be queued, because
            // knowledgeItemFromDb stays null.
            if (knowledgeItemFromDb == null) {
                Log.d(LOG_TAG, "Knowledge item doesn't exist, inserting temporary row: " + entity.getItemId());
                knowledgeEntitiesDbManager.insertKnowledgeItemIdSync(entity.getItemId(), entity.getType());
            }

            // A null or zero stored status leads to the download being queued.
            if (knowledgeItemFromDb != null
                    && knowledgeItemFromDb.getOfflineDownloadStatus() != null
                    && knowledgeItemFromDb.getOfflineDownloadStatus().intValue() != 0) {
                // there is outcome for the item - keep and NOT add the item's download request
                Log.d(LOG_TAG, "Entity download already handled for " + entity.getItemId() + " with status: " + knowledgeItemFromDb.getOfflineDownloadStatus());
                entity.setOfflineDownloadStatus(knowledgeItemFromDb.getOfflineDownloadStatus());
                continue;
            }

            // still not downloaded - enqueue
            Log.d(LOG_TAG, "Init download for: " + entity.getItemId());
            KnowledgeOfflineManager.getInstance().enqueueKnowledgeUriEntityForDownload(entity);
        }
    }

    /**
     * Matches by indexOf, so it depends on how KnowledgeBaseEntityDB defines equals. It returns
     * the database instance, not the argument, so the caller reads the stored download status.
     */
    @Nullable
    private KnowledgeBaseEntityDB findKnowledgeItemInList(List<KnowledgeBaseEntityDB> currentTicketknowledgeItemsFromDb,
                                                          KnowledgeBaseEntityDB entityToFind) {
        int index = currentTicketknowledgeItemsFromDb.indexOf(entityToFind);

        return index >= 0 ? currentTicketknowledgeItemsFromDb.get(index) : null;
    }

    /**
     * @param taskUuid task UUID
     * @param ticketId ticket id
     * @return scheduling tag for the job
     */
    public static String getJobTag(String taskUuid, int ticketId) {
        // For example, UUID "abc" and ticket 7 give "sync_ticket_task_job#abc#7".
        return TextUtils.join("#", new String[]{JOB_TAG, taskUuid, String.valueOf(ticketId)});
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        // Unlike the scheduling tag, the identifier is the bare JOB_TAG with no task or ticket
        // suffix.
        return JOB_TAG;
    }
}
