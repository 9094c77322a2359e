/*
 * Deletes the locally stored media files of one ticket task once none of its procedure upload jobs
 * remain. scheduleJob stores the task uuid in the extras and queues a run 10 seconds (1000 ms
 * times 10) later under a tag unique to that uuid. onHandleJob reads the uuid back, asks
 * FBJobManager whether upload jobs for it are pending, and deletes only when none are found.
 */
package com.talsatra.common.job.logic;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.core.FBJobManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.logic.TicketTaskFileUtils;

public class ClearTicketTaskActionsMediaJob extends FBJob {
    private static final String LOG_TAG = ClearTicketTaskActionsMediaJob.class.getSimpleName();

    public static final String JOB_TAG =
            "clear_ticket_task_actions_media_job";

    private static final String PARAM_EXTRA_KEY_TICKET_TASK_UUID = "ticket_task_uuid";

    private static final int JOB_START_DELAY_MS = 1000 * 10;

    public static void scheduleJob(String ticketTaskUuid) {
        Log.d(LOG_TAG, "scheduleJob()");

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(PARAM_EXTRA_KEY_TICKET_TASK_UUID, ticketTaskUuid);
        scheduleOneTimeJobWithDelay(
                getJobTag(ticketTaskUuid),
                extras,
                JOB_START_DELAY_MS
        );
    }

    @Override
    protected boolean onHandleJob(Job.Params params) {
        // A missing uuid entry is read as an empty string rather than null.
        String ticketTaskUuid = params.getExtras().getString(PARAM_EXTRA_KEY_TICKET_TASK_UUID, "");

        // While uploads for this uuid are still pending, the job returns false and leaves every
        // file in place, so no file is removed before its upload has run.
        if (FBJobManager.isProcedureUploadJobsPresent(ticketTaskUuid)) {
            Log.d(LOG_TAG, "Rescheduling the job, since there's media actions uploads pending");
            return false;
        }

        int deletedItemsCount = TicketTaskFileUtils.deleteLocalFilesForProcedure(ticketTaskUuid);

        Log.d(LOG_TAG, "Finished cleaning, deleted media items count: " + deletedItemsCount);

        return true;
    }

    /**
     * Example: uuid abc gives clear_ticket_task_actions_media_job#abc, so each task gets its own
     * scheduled job, while getJobIdentifierTag returns only the bare JOB_TAG.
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
