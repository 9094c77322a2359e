/*
 * Tells the ticket server that a procedure is being forwarded into a ticket, then stores the
 * server's reply locally. scheduleJob packs the ticket, procedure and task data with the current
 * time into extras and queues a run that needs a connected network. onHandleJob first defers to
 * FBNetworkJob's own check, then either takes procedure id, version and offline flag from the
 * extras or, when the ticket id is negative, loads them from the stored ticket task. After a
 * non-null reply it updates the database and retries the task's procedure state job; onJobFinished
 * then posts a sticky ForwardProcedureEvent built from the two fields.
 */
package com.talsatra.common.job.logic;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.bus.events.knowledge.ForwardProcedureEvent;
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.core.FBJobManager;
import com.talsatra.common.job.core.FBNetworkJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.s3uploader.S3Manager;

public class ForwardProcedureToTicketRequestJob extends FBNetworkJob {
    private static final String TAG = ForwardProcedureToTicketRequestJob.class.getSimpleName();

    public static final String JOB_TAG =
            "forward_procedure_to_ticket_action_job";

    private static final String PARAM_EXTRA_KEY_TICKET_ID = "ticket_id";
    private static final String PARAM_EXTRA_KEY_PROCEDURE_ID = "procedure_id";
    private static final String PARAM_EXTRA_KEY_PROCEDURE_VERSION = "procedure_version";
    private static final String PARAM_EXTRA_KEY_TASK_UUID = "task_uuid";
    private static final String PARAM_EXTRA_VALUES_JSON = "values_json";
    private static final String PARAM_EXTRA_SAVE_OFFLINE = "save_offline";

    private static final String PARAM_EXTRA_ACTION_TIME = "action_time";

    /**
     * Set by onHandleJob and read by onJobFinished for the event, so they hold whatever was last
     * assigned, for example a negative ticket id when the lookup path returned early.
     */
    private int mTicketID;
    private int mProcedureId;

    public static void scheduleJob(int ticketId, int procedureId, int procedureVersion, String ticketTaskUuid, String filesJson, boolean offline) {
        Log.d(TAG, "scheduleJob()");

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt(PARAM_EXTRA_KEY_TICKET_ID, ticketId);
        extras.putInt(PARAM_EXTRA_KEY_PROCEDURE_ID, procedureId);
        extras.putInt(PARAM_EXTRA_KEY_PROCEDURE_VERSION, procedureVersion);
        extras.putString(PARAM_EXTRA_KEY_TASK_UUID, ticketTaskUuid);
        // The time is taken at scheduling, not at run time, so a delayed run still sends the
        // moment the job was scheduled.
        extras.putLong(PARAM_EXTRA_ACTION_TIME, System.currentTimeMillis());
        extras.putString(PARAM_EXTRA_VALUES_JSON, filesJson);
        extras.putBoolean(PARAM_EXTRA_SAVE_OFFLINE, offline);
        scheduleOneTimeJobNow(
                getJobTag(ticketTaskUuid),
                extras,
                JobRequest.NetworkType.CONNECTED
        );
    }

    @Override
    protected boolean onHandleJob(Job.Params params) {
        if (!super.onHandleJob(params)) {
            return false;
        }
        try {
            PersistableBundleCompat extras = params.getExtras();
            String ticketTaskUuid = extras.getString(PARAM_EXTRA_KEY_TASK_UUID, null);

            int procedureVersion;
            boolean offline;

            // A negative ticket id, including the -1 read for a missing key, makes every value
            // come from the stored ticket task; the procedure fields in the extras are then
            // ignored.
            mTicketID = extras.getInt(PARAM_EXTRA_KEY_TICKET_ID, -1);
            if (mTicketID < 0) {
                TicketTask ticketTask = DataBaseManager.getInstance().getTicketTaskByUuidSync(ticketTaskUuid);
                mTicketID = ticketTask.getTicketId();
                // The stored task can itself still carry a negative ticket id; the job then
                // returns false without contacting the server.
                if (mTicketID < 0) {
                    Log.d(TAG, "Can't forward procedure to not yet created ticket(" + mTicketID + ") -> reschedule");
                    return false;
                }
                mProcedureId = ticketTask.getProcedureId();
                procedureVersion = ticketTask.getProcedureVersion();
                offline = ticketTask.isOffline();
            } else {
                mProcedureId = extras.getInt(PARAM_EXTRA_KEY_PROCEDURE_ID, 0);
                procedureVersion = extras.getInt(PARAM_EXTRA_KEY_PROCEDURE_VERSION, 0);
                offline = extras.getBoolean(PARAM_EXTRA_SAVE_OFFLINE, false);
            }

            long actionTime = extras.getLong(PARAM_EXTRA_ACTION_TIME, 0);
            // When no values_json entry exists, the URL is derived from the task uuid through
            // S3Manager.
            String fileUrl = extras.getString(PARAM_EXTRA_VALUES_JSON, S3Manager.getValuesUrlFromTicketTaskUuid(ticketTaskUuid));

            TicketTask ticketTask = RequestManager.getInstance().getTicketRequestManager().sendTicketProcedureForwardAction(mTicketID, mProcedureId, ProcedureState.NEW, procedureVersion, ticketTaskUuid, actionTime, fileUrl, offline);
            // A null reply counts as failure, and nothing is written to the database.
            if (ticketTask == null) {
                return false;
            }

            DataBaseManager.getInstance().updateTicketTaskIdAndProcedureUrl(ticketTask);

            // Runs only after the database update, so a job retried here that reads the task from
            // the database sees the stored reply.
            retryRelatedJobs(ticketTaskUuid);

        } catch (Exception e) {
            Log.e(TAG, "Job failed:", e);
            setError(e);
            return false;
        }
        return true;
    }

    @Override
    protected void onJobFinished(Job.Params params) {
        super.onJobFinished(params);
        // The event always carries the state text ended, along with the ticket and procedure ids
        // currently in the fields.
        FBEventBus.getBus().postSticky(new ForwardProcedureEvent(mTicketID, mProcedureId, "ended"));
    }

    private void retryRelatedJobs(String ticketTaskUuid) {
        FBJobManager.retryProcedureStateJobIfPresent(ticketTaskUuid);
    }

    public static String getJobTag(String ticketTaskUuid) {
        return TextUtils.join(
                "#",
                new String[] {
                        JOB_TAG,
                        ticketTaskUuid,
                }
        );
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Job.Params params) {
        return JOB_TAG;
    }
}
