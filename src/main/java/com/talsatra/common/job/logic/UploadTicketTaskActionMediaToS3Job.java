/*
 * Uploads the local media file of a ticket task action to S3, building on the single-upload flow
 * of S3UploadJobIntentService. scheduleJob calls getExtras, which wraps a single-upload task
 * together with the action JSON and the task UUID. onHandleJob restores the action and UUID into
 * fields before delegating to the superclass, so the later callbacks, updateS3TaskIfNeeded and
 * updateOnSingleUploadSuccess, can read them. For video actions the upload path may be swapped for
 * a transcoded temp file. A successful upload posts a sticky event whose consumer writes the
 * uploaded URI back into the stored task.
 */
package com.talsatra.common.job.logic;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.bus.events.ticket_task.TicketTaskActionMediaUploadedEvent;
import com.talsatra.common.chat.utils.S3ChatMediaUploadUtils;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.RecordVideoTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskMediaAction;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ParseUtils;
import com.talsatra.common.utils.logic.TicketTaskFileUtils;
import com.talsatra.common.utils.s3uploader.AbsS3Task;
import com.talsatra.common.utils.s3uploader.S3SingleUploadTask;
import com.talsatra.common.utils.s3uploader.S3UploadJobIntentService;
import com.talsatra.common.utils.video.VideoManagerHelper;
import com.google.gson.reflect.TypeToken;

import java.io.File;

import javax.annotation.Nullable;

/**
 * Job for media upload to S3 for ticket task actions
 */
public class UploadTicketTaskActionMediaToS3Job extends S3UploadJobIntentService {

    /************************************************************
     *
     * CONSTANTS
     *
     ************************************************************/
    public static final String JOB_TAG = "upload_ticket_task_action_media";

    private static final String LOG_TAG = "TaskActionMediaToS3Job";

    /**
     * The folder path, "Ticket_tasks" joined to "media" with the platform separator, is passed as
     * the bucket argument of every upload task this job builds.
     */
    private static final String TICKET_TASK_BUCKET = "Ticket_tasks" + File.separator + "media";

    private static final String PARAM_EXTRA_KEY_ACTION_ENTITY = "action_entity";
    private static final String PARAM_EXTRA_KEY_TASK_UUID = "task_uuid";

    /************************************************************
     *
     * VARIABLES
     *
     ************************************************************/
    private TicketTaskAction mTicketTaskAction;
    /**
     * Both fields are null until onHandleJob fills them from the extras.
     */
    private String mTicketTaskUuid;

    /************************************************************
     *
     * METHODS
     *
     ************************************************************/
    /**
     * Schedule the media upload job
     * @param ticketTaskAction ticket task action to upload the file for
     * @param taskUuid taskUuid to update the action for when it finishes uploading
     */
    public static void scheduleJob(TicketTaskMediaAction ticketTaskAction, String taskUuid, String company) {
        // When the arguments are unusable, nothing is scheduled and the problem is only logged.
        PersistableBundleCompat extras = getExtras(ticketTaskAction, taskUuid, company);
        if (extras == null) {
            Log.e(LOG_TAG, "Wrong arguments, deny scheduling the job");
            return;
        }

        // The tag combines the action's item id and the task UUID, so each action of each task has
        // its own job.
        FBJob.scheduleOneTimeJobNow(getJobTag(ticketTaskAction.getItemId(), taskUuid), extras, JobRequest.NetworkType.CONNECTED);
    }

    /**
     * Returns null when the action has no upload URI or the parsed URI has no path; otherwise it
     * returns the superclass extras for the upload plus the action and UUID.
     */
    protected static PersistableBundleCompat getExtras(TicketTaskMediaAction ticketTaskAction, String taskUuid, String company) {
        if (ticketTaskAction.getMediaFileUriForS3Upload() == null) {
            Log.d(LOG_TAG, "Action local file doesn't exist, action was removed");
            return null;
        }

        Uri localActionMediaFileUri = Uri.parse(ticketTaskAction.getMediaFileUriForS3Upload());

        if (localActionMediaFileUri == null || localActionMediaFileUri.getPath() == null) {
            Log.e(LOG_TAG, "Not possible to upload action file, file doesn't exist: " + localActionMediaFileUri);
            return null;
        }

        // The URI's path is used directly as the local file path.
        File file = new File(localActionMediaFileUri.getPath());
        // generate key for S3 to upload the file to
        String key = S3ChatMediaUploadUtils.generateFileTagForExternalMessageRequest(ticketTaskAction.getS3UploadTypeTag(), company);

        S3SingleUploadTask s3Task = new S3SingleUploadTask(key, file.getPath(), TICKET_TASK_BUCKET, false);

        // The superclass extras describe the upload itself; the action JSON and UUID are added on
        // top for this job's callbacks.
        PersistableBundleCompat extras = S3UploadJobIntentService.getExtras(s3Task);
        extras.putString(PARAM_EXTRA_KEY_ACTION_ENTITY, ParseUtils.getTicketTasksParser().toJson(ticketTaskAction));
        extras.putString(PARAM_EXTRA_KEY_TASK_UUID, taskUuid);

        return extras;
    }

    @Override
    protected boolean onHandleJob(@NonNull Params params) {
        final PersistableBundleCompat extras = params.getExtras();

        // The later instanceof check and the cast to TicketTaskMediaAction depend on the parser
        // producing the concrete action subtype.
        mTicketTaskAction = ParseUtils.getTicketTasksParser().fromJson(extras.getString(PARAM_EXTRA_KEY_ACTION_ENTITY, null),
                new TypeToken<TicketTaskAction>(){}.getType());
        mTicketTaskUuid = extras.getString(PARAM_EXTRA_KEY_TASK_UUID, null);

        // The fields are set before delegating, so they are available when the superclass invokes
        // the upload callbacks.
        return super.onHandleJob(params);
    }

    @Override
    protected void updateOnSingleUploadSuccess(String bucketName, String fileKey, String mediaFileUri) {
        super.updateOnSingleUploadSuccess(bucketName, fileKey, mediaFileUri);

        Log.d(LOG_TAG, "updateOnSingleUploadSuccess: " + mediaFileUri);

        // send the event about media upload completion
        FBEventBus.postStickyWithConsumeCheck(new TicketTaskActionMediaUploadedEvent(mTicketTaskUuid,
                                                                                             mTicketTaskAction,
                                                                                             mediaFileUri), event -> {
            Log.d(LOG_TAG, "Handling the update on job");

            FBEventBus.getBus().removeStickyEvent(event);
            // since we removed the sticky event it means we consumed it

            // get the task from DB
            TicketTask ticketTask = DataBaseManager.getInstance().getTicketTaskByUuidSync(mTicketTaskUuid);
            if (ticketTask == null) {
                return;
            }

            // update the action in the ticket task
            TicketTaskFileUtils.updateTicketTaskActionWithValue(ticketTask, (TicketTaskMediaAction) mTicketTaskAction, mediaFileUri);
        });
    }

    @Override
    protected boolean returnJobResultOnFail(@Nullable AbsS3Task s3Task) {
        // An upload failure always yields false as the job result, whatever the task.
        return false;
    }

    @Override
    protected void updateS3TaskIfNeeded(AbsS3Task task) {
        // only video actions are transcoded
        if (mTicketTaskAction instanceof RecordVideoTaskAction) {
            // update the source file if needed
            final S3SingleUploadTask singleUploadTask = (S3SingleUploadTask) task;
            // Replaces the upload path with the transcoded file, or keeps the original path when
            // transcoding is skipped or fails.
            singleUploadTask.setFilePath(transcodeVideoIfNeeded(singleUploadTask.getFilePath(), ((RecordVideoTaskAction) mTicketTaskAction).getVideoResolution()));
        }
    }

    private String transcodeVideoIfNeeded(String filePath, int videoResolution) {
        String transcodedVideoPath = filePath;

        try {
            // Transcoding needs more than 30,000,000 bytes of free external memory; with, for
            // example, 20,000,000 bytes free, the original file is uploaded unchanged.
            if (AndroidUtils.getAvailableExternalMemorySize() < 30000000L) {
                Log.d(LOG_TAG, "Not enough memory for transcoding");
                return transcodedVideoPath;
            } else {
                String tempVideoFilePath = VideoManagerHelper.getTempFile().getAbsolutePath();
                Log.d(LOG_TAG, "Trying to transcode video for: " + filePath);
                VideoManagerHelper.transcodeVideoSync(filePath, tempVideoFilePath, videoResolution);
                Log.d(LOG_TAG, "Transcoded video file into: " + tempVideoFilePath);
                transcodedVideoPath = tempVideoFilePath;
            }
        } catch (Exception e) {
            // On any error the original path is returned, so the upload still goes ahead with the
            // untranscoded file.
            Log.e(LOG_TAG, "Failed to transcode video", e);
        }

        return transcodedVideoPath;
    }

    /**
     * @param knowledgeActionId    knowledge action identifying id
     * @param taskUuid          task UUID
     * @return scheduling tag for the job
     */
    public static String getJobTag(int knowledgeActionId, String taskUuid) {
        // For example, action id 12 and UUID "abc" give "upload_ticket_task_action_media#12#abc".
        return TextUtils.join("#", new String[]{JOB_TAG, String.valueOf(knowledgeActionId), taskUuid});
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        // The identifier is the bare JOB_TAG, without the action or task suffix used for
        // scheduling.
        return JOB_TAG;
    }
}
