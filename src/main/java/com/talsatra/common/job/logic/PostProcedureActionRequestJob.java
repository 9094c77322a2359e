/*
 * Sends a procedure state change for one ticket task to the ticket server. scheduleJob stores the
 * state by enum name, the task uuid, the task id and the current time, and queues a run needing a
 * connected network under a per-uuid tag. onHandleJob rebuilds these values, fills a missing task
 * id from the local database, holds back terminal states while uploads are pending, and then calls
 * the ticket request manager.
 */
package com.talsatra.common.job.logic;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.core.FBJobManager;
import com.talsatra.common.job.core.FBNetworkJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;

public class PostProcedureActionRequestJob extends FBNetworkJob {
    private static final String TAG = PostProcedureActionRequestJob.class.getSimpleName();

    public static final String JOB_TAG =
            "post_procedure_action_job";

    private static final String PARAM_EXTRA_KEY_TASK_UUID = "task_uuid";
    private static final String PARAM_EXTRA_KEY_PROCEDURE_STATE = "procedure_state";
    private static final String PARAM_EXTRA_KEY_TASK_ID = "task_id";

    private static final String PARAM_EXTRA_ACTION_TIME = "action_time";

    public static void scheduleJob(ProcedureState ts, String ticketTaskUuid, int taskId) {
        Log.d(TAG, "scheduleJob()");

        PersistableBundleCompat extras = new PersistableBundleCompat();
        // Stored by name; onHandleJob converts it back with valueOf, which throws on a missing or
        // unknown name, so that case ends in the catch block.
        extras.putString(PARAM_EXTRA_KEY_PROCEDURE_STATE, ts.name());
        extras.putString(PARAM_EXTRA_KEY_TASK_UUID, ticketTaskUuid);
        extras.putLong(PARAM_EXTRA_ACTION_TIME, System.currentTimeMillis());
        extras.putInt(PARAM_EXTRA_KEY_TASK_ID, taskId);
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
            Log.d(TAG, "onHandleJob");

            PersistableBundleCompat extras = params.getExtras();
            ProcedureState procedureState = ProcedureState.valueOf(extras.getString(PARAM_EXTRA_KEY_PROCEDURE_STATE, null));
            String ticketTaskUuid = extras.getString(PARAM_EXTRA_KEY_TASK_UUID, null);
            long actionTime = extras.getLong(PARAM_EXTRA_ACTION_TIME, 0);
            int taskId = extras.getInt(PARAM_EXTRA_KEY_TASK_ID, 0);

            // A task id of 0 means none was known at scheduling, and 0 is also the default for a
            // missing key; the stored task can supply it later, and while it still reads 0 the job
            // returns false without sending anything.
            if (taskId == 0) {
                taskId = DataBaseManager.getInstance().getTicketTaskIdByUuidSync(ticketTaskUuid);
                if (taskId == 0) {
                    Log.d(TAG, "Task id is 0, procedure wasn't attached to a ticket on server yet -> rescheduling");
                    return false;
                }
            }

            // Only CANCELED, ENDED and DELETED wait for uploads; any other state is sent even
            // while uploads are pending. Example: ENDED with an upload job present for the uuid
            // returns false, while ENDED with none goes on to the request.
            if ((procedureState == ProcedureState.CANCELED
                    || procedureState == ProcedureState.ENDED
                    || procedureState == ProcedureState.DELETED)
                    && FBJobManager.isProcedureUploadJobsPresent(ticketTaskUuid)
            ) {
                Log.d(TAG, "Postponing setting the procedure state to " + procedureState + " for procedure " + ticketTaskUuid + " due to upload jobs pending");
                return false;
            }

            // Its return value is not checked, so only an exception counts as a failure here.
            RequestManager.getInstance().getTicketRequestManager().sendTicketProcedureActionSync(procedureState, ticketTaskUuid, actionTime, taskId);
            Log.d(TAG, ticketTaskUuid + " procedure state changed to: " + procedureState);
        } catch (Exception e) {
            Log.e(TAG, "Job failed:", e);
            setError(e);
            return false;
        }
        return true;
    }

    /**
     * Example: uuid abc gives post_procedure_action_job#abc.
     */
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
