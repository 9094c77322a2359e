/*
 * Uploads one ticket task's stored values to S3 as a single JSON file in a background job, and
 * skips the upload when the remote copy is not older than the task's latest action. scheduleJob
 * queues a one-shot job tagged with the task UUID that waits for a connected network, and
 * onHandleJob reads the UUID back before handing control to the base upload service. The
 * overridden hooks do the task-specific work: updateS3TaskIfNeeded loads the task from the
 * database, compares it against the S3 object's metadata, writes the values to a local file and
 * points the upload task at that file. After a successful upload, the S3 modification time is
 * stored as the task's last sync time.
 */
package com.talsatra.common.job.logic;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.FileUtils;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.logic.TicketTaskFileUtils;
import com.talsatra.common.utils.s3uploader.AbsS3Task;
import com.talsatra.common.utils.s3uploader.S3Manager;
import com.talsatra.common.utils.s3uploader.S3SingleUploadTask;
import com.talsatra.common.utils.s3uploader.S3UploadJobIntentService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class UploadTicketTaskValuesToS3Job extends S3UploadJobIntentService {

    public static final String JOB_TAG = "upload_ticket_task_values";

    /**
     * A 20-second margin is added to the task's latest action time before comparing it with the S3
     * last-modified time. For example, an action at 100000 ms and an S3 time of 115000 ms give
     * 120000 > 115000, so the file is uploaded again.
     */
    private static final long FILE_MODIFICATION_TIME_DIFFERENCE = TimeUnit.SECONDS.toMillis(20);

    private static final String LOG_TAG = "UploadTicketTaskValuesToS3Job";

    private static final String PARAM_EXTRA_KEY_TASK_UUID = "task_uuid";

    /**
     * mTicketTaskUuid is set in onHandleJob, and mActualTicketTask and mCurrentBucket are set in
     * updateS3TaskIfNeeded; generateFileKey and updateTicketTaskSyncTime later read all three.
     */
    private String mTicketTaskUuid;
    private TicketTask mActualTicketTask;
    private String mCurrentBucket;

    public static void scheduleJob(String ticketTaskUuid) {
        // Putting the UUID in the tag gives each ticket task its own job, for example
        // "upload_ticket_task_values#<uuid>".
        FBJob.scheduleOneTimeJobNow(getJobTag(ticketTaskUuid),
                getExtras(ticketTaskUuid), JobRequest.NetworkType.CONNECTED);
    }

    protected static PersistableBundleCompat getExtras(String ticketTaskUuid) {
        // The upload task starts with no file path; updateS3TaskIfNeeded fills it in once the
        // values have been written to disk.
        S3SingleUploadTask task = new S3SingleUploadTask(ticketTaskUuid, null, S3Manager.TICKET_TASK_BUCKET, true);
        PersistableBundleCompat extras = S3UploadJobIntentService.getExtras(task);
        // The UUID is stored as its own extra so that onHandleJob can read it without unpacking
        // the upload task.
        extras.putString(PARAM_EXTRA_KEY_TASK_UUID, ticketTaskUuid);
        return extras;
    }

    @Override
    protected boolean onHandleJob(Job.Params params) {
        // This is assigned before delegating to super, so the hooks that read mTicketTaskUuid
        // already have it.
        mTicketTaskUuid = params.getExtras().getString(PARAM_EXTRA_KEY_TASK_UUID, null);
        return super.onHandleJob(params);
    }

    @Override
    protected void updateS3TaskIfNeeded(AbsS3Task task) {
        mActualTicketTask = DataBaseManager.getInstance().getTicketTaskByUuidSync(mTicketTaskUuid);
        mCurrentBucket = task.getBucketName();

        // The job is cancelled when the task is missing from the local database or when S3 already
        // holds data at least as new.
        if (mActualTicketTask == null) {
            Log.d(LOG_TAG, "Ticket task not found locally");
            cancel();
        } else if (!isLocalDataNewerThanS3(mActualTicketTask, task)) {
            Log.d(LOG_TAG, "No new local data");
            cancel();
        } else {
            File ticketTaskFile = TicketTaskFileUtils.getFileForTicketTaskValues(mActualTicketTask);
            try {
                // The values JSON is written to disk before the path is set on the upload task. On
                // an IOException the error is only logged and no file path is set.
                FileUtils.writeTextToFile(ticketTaskFile.getPath(), mActualTicketTask.getValuesJSON().toString());
                ((S3SingleUploadTask) task).setFilePath(ticketTaskFile.getPath());
            } catch (IOException e) {
                Log.e(LOG_TAG, "Failed to store local values into file:", e);
            }


        }
    }

    private boolean isLocalDataNewerThanS3(TicketTask ticketTaskToUpload, AbsS3Task task) {
        // A client is built from the task's credentials before the metadata lookup. Null metadata
        // means no object exists yet, and then the upload always goes ahead.
        createClient(task.getAccessKey(), task.getSecretAccessKey(), task.getSessionToken());
        ObjectMetadata fileMetaData = getFileMetaData(task.getBucketName(), S3Manager.TICKET_TASK_BUCKET, S3Manager.getTicketTaskValuesFileKey(mTicketTaskUuid));
        boolean shouldUpload;

        if (fileMetaData == null) {
            shouldUpload = true;
        } else {
            shouldUpload = ticketTaskToUpload.getLatestActionTime() + FILE_MODIFICATION_TIME_DIFFERENCE
                    > fileMetaData.getLastModified().getTime();
        }

        return shouldUpload;
    }

    @NonNull
    @Override
    protected String generateFileKey(String uploadFilePath, String uploadFileName) {
        // The key depends only on the UUID and ignores both arguments, so every upload for a task
        // targets the same object.
        return S3Manager.getTicketTaskValuesFileKey(mTicketTaskUuid);
    }

    @Override
    protected void updateOnSingleUploadSuccess(final String fileKey, final String fileName, String fileUri) {
        Log.d(LOG_TAG, "updateOnSingleUploadSuccess: " + fileUri);
        updateTicketTaskSyncTime();
    }

    private void updateTicketTaskSyncTime() {
        // Uses the bucket saved in updateS3TaskIfNeeded. If the metadata can't be read, the
        // device's current time is stored instead.
        ObjectMetadata fileMetaData = getFileMetaData(mCurrentBucket, S3Manager.TICKET_TASK_BUCKET, S3Manager.getTicketTaskValuesFileKey(mTicketTaskUuid));
        if (fileMetaData == null) {
            //Just in case
            Log.e(LOG_TAG, "Couldn't get the modify time after uploading a file, using current time");
            mActualTicketTask.setLastSyncTime(System.currentTimeMillis());
        } else {
            mActualTicketTask.setLastSyncTime(fileMetaData.getLastModified().getTime());
        }

        DataBaseManager.getInstance().updateTicketTaskSyncTime(mActualTicketTask);
    }

    public static String getJobTag(String ticketTaskUuid) {
        // Joins the two parts with '#', for example "upload_ticket_task_values#1234".
        return TextUtils.join("#", new String[]{JOB_TAG, ticketTaskUuid});
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Job.Params params) {
        // Returns the shared tag without the UUID, unlike getJobTag, which is used when
        // scheduling.
        return JOB_TAG;
    }

    @Override
    protected boolean returnJobResultOnFail(@Nullable AbsS3Task absS3Task) {
        return false;
    }
}
