/*
 * Runs background jobs that upload local files to S3 or copy existing S3 objects, and reports each
 * file's outcome through local broadcasts. scheduleJob serializes one task to JSON in the job
 * extras. The job hashes the task's paths or URLs into a tag for that one-time job. onHandleJob
 * turns the JSON back into tasks and fills in missing credentials when needed. It then sends each
 * task to the single-upload, multi-upload or copy handler by task type. Each handler builds the
 * client held in mAmazonClient (from S3ManagerJob) and sends in-progress, completed, error and
 * multi-completed broadcasts.
 */
package com.talsatra.common.utils.s3uploader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.managers.S3UploadManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.utils.CloudFrontConverter;
import com.talsatra.common.utils.ExtUtil;
import com.talsatra.common.utils.Log;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.reflect.TypeToken;
import com.renvevex.libballyhooj.client.models.AwsCredentials;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Depends on S3ManagerJob for createClient, mAmazonClient, getContext and the task counters that
 * uploadMultipleFiles waits on.
 */
@SuppressLint("LongLogTag")
public class S3UploadJobIntentService extends S3ManagerJob {

    public static final String TAG = "S3UploadJobIntentService";

    public static final String LOGS_FOLDER_SUB_PATH = "logs/android";

    /**
     * ACTION_CHANGED_STATUS and the EXTRA_ and STATUS_ keys form the contract that
     * S3UploadEventReceiver reads.
     */
    public static final String ACTION_CHANGED_STATUS = "action_status";

    public static final String STATUS_COMPLETED = "status_completed";

    public static final String STATUS_IN_PROGRESS = "status_in_progress";

    public static final String STATUS_ERROR = "status_error";

    public static final String STATUS_MULTIPLE_COMPLETED = "status_multiple_completed";

    public static final String EXTRA_STATUS_FILE_PATH = "extra_status_file_path";

    public static final String EXTRA_STATUS = "extra_status";

    public static final String EXTRA_STATUS_PROGRESS_VALUE = "extra_status_progress_value";

    public static final String EXTRA_IMAGE_TAG = "extra_image_tag";

    public static final String EXTRA_FILE_URL_ON_S3 = "extra_file_key_on_s3";

    public static final String JOB_TAG = "post_upload_data_job";

    public static final String EXTRA_TASKS_INFO = "extra_upload_task_info";

    /**
     * networkType may be null and is passed to FBJob unchanged. The job tag comes from the file
     * paths, so the same files give the same tag each time.
     */
    public static void scheduleJob(@NonNull AbsS3Task task, @Nullable JobRequest.NetworkType networkType) {
        Log.d(TAG, "scheduleJob() called with: task = [" + task + "], networkType = [" + networkType + "]");
        FBJob.scheduleOneTimeJobNow(getJobTag(getFilePaths(task)),
                getExtras(task), networkType);
    }

    protected static PersistableBundleCompat getExtras(AbsS3Task task) {
        // A single task is wrapped in a list so that onHandleJob always reads the extras back as a
        // list of tasks.
        return getExtras(Collections.singletonList(task));
    }

    protected static PersistableBundleCompat getExtras(List<AbsS3Task> s3Tasks) {
        PersistableBundleCompat bundle = new PersistableBundleCompat();

        // The whole list is stored as a single JSON string under EXTRA_TASKS_INFO, using the
        // shared Gson from S3UploadManager.
        bundle.putString(EXTRA_TASKS_INFO, S3UploadManager.getGson().toJson(s3Tasks));
        return bundle;
    }

    /**
     * For copy tasks, the values gathered are source URLs, not local paths. Any other task type
     * gives an empty list, so getJobTag returns the bare prefix with "[]".
     */
    private static List<String> getFilePaths(AbsS3Task task) {

        List<String> filesPaths = new ArrayList<>();
        switch (task.getTaskType()) {

            case SINGLE_UPLOAD:
                filesPaths.add(((S3SingleUploadTask) task).getFilePath());
                break;
            case MULTIPLE_UPLOAD:
                for (Map.Entry<String, String> entry : ((S3MultipleUploadTask) task).getFileTagsToFilePaths().entrySet()) {
                    filesPaths.add(entry.getValue());
                }
                break;
            case MULTIPLE_COPY:
                for (Map.Entry<String, String> entry : ((S3MultipleCopyTask) task).getFileTagsToFileUrls().entrySet()) {
                    filesPaths.add(entry.getValue());

                }
                break;
            default:
                break;
        }
        return filesPaths;
    }


    @Override
    protected boolean onHandleJob(Job.Params params) {

        PersistableBundleCompat extras = params.getExtras();

        // The code below casts each task to S3SingleUploadTask, S3MultipleUploadTask or
        // S3MultipleCopyTask. So the Gson instance used here must restore those concrete
        // subclasses, not just AbsS3Task.
        List<AbsS3Task> s3Task = S3UploadManager.getGson()
                .fromJson(extras.getString(EXTRA_TASKS_INFO, null), new TypeToken<List<AbsS3Task>>() {
        }.getType());

        // A missing or empty task list is logged, and the job ends as handled with no broadcast.
        if (CollectionUtils.isEmpty(s3Task)) {
            Log.e(TAG, "onHandleJob: ", new InvalidParameterException("Tasks are empty/null"));
            return true;
        }

        // If the base job check fails, an error broadcast goes out for every file of every task.
        // taskFailed keeps only the last call's value, which in this class is always true.
        if (!super.onHandleJob(params)) {
            boolean taskFailed = true;
            for (AbsS3Task absS3Task : s3Task) {
                taskFailed = returnJobResultOnFail(absS3Task);
            }
            return taskFailed;
        }


        // Tasks run in order, and the first one that fails ends the loop. Later tasks are not
        // processed, and returnJobResultOnFail(null) sends no broadcast of its own.
        for (AbsS3Task absS3Task : s3Task) {
            if (!processIntent(absS3Task)) {
                return returnJobResultOnFail(null);
            }
        }

        return true;
    }

    private boolean processIntent(AbsS3Task absS3Task) {
        // If any credential or the bucket name is missing, fresh credentials are fetched. If all
        // are present, the task goes straight to its handler.
        if (!verifyRequest(absS3Task.getAccessKey(),
                absS3Task.getSecretAccessKey(),
                absS3Task.getSessionToken(),
                absS3Task.getBucketName())) {
            Log.e(TAG, "Missing attribute in task, trying to renew credentials");
            return tryToRenewCredentialsAndContinue(absS3Task);
        }
        return handleS3Task(absS3Task);
    }

    private boolean handleS3Task(AbsS3Task absS3Task) {
        // The subclass hook runs before the dispatch, so any change it makes to the task is what
        // the handler uses.
        updateS3TaskIfNeeded(absS3Task);
        switch (absS3Task.getTaskType()) {

            case SINGLE_UPLOAD:
                return handleSingleFileUploadRequest((S3SingleUploadTask) absS3Task);
            case MULTIPLE_COPY:
                return handleMultipleCopyRequest((S3MultipleCopyTask) absS3Task);
            case MULTIPLE_UPLOAD:
                return handleMultipleFileUploadRequest((S3MultipleUploadTask) absS3Task);
            default:
                // An unknown task type is only logged, and the method still returns true.
                Log.e(TAG, "Unknown task type: " + absS3Task.getTaskType());
                break;

        }
        return true;
    }

    private boolean verifyRequest(String accessKey, String secretAccessKey, String sessionToken, String bucketName) {
        // TextUtils.isEmpty treats null and "" alike, so either value in any of the four fields
        // fails the check.
        return !TextUtils.isEmpty(accessKey) &&
                !TextUtils.isEmpty(secretAccessKey) && !TextUtils.isEmpty(sessionToken) &&
                !TextUtils.isEmpty(bucketName);
    }

    private boolean tryToRenewCredentialsAndContinue(AbsS3Task absS3Task) {
        // Fetches credentials synchronously on the job thread. The renewed task is not checked
        // again with verifyRequest before it is handled.
        AwsCredentials awsCredentials = S3UploadManager.getS3CredentialsAndConfigSync();
        // If no credentials can be fetched, an error broadcast goes out for each file of the task.
        if (awsCredentials == null) return returnJobResultOnFail(absS3Task);
        absS3Task.setS3CredentialsInfo(awsCredentials);
        return handleS3Task(absS3Task);
    }

    /**
     * Sends a failure broadcast for every file of the given task and returns the job result
     *
     * @param absS3Task the task of which the job is related to
     */
    protected boolean returnJobResultOnFail(@Nullable AbsS3Task absS3Task) {

        // For a null task, or a type not listed here, no broadcast is sent. In every case the
        // method returns true in this class. For multi-file tasks, one error broadcast goes out
        // per map entry, with the key as the tag and the value (a path, or a URL for copies) as
        // the file path.
        if (absS3Task instanceof S3SingleUploadTask) {

            S3SingleUploadTask s3SingleUploadTaskTask = (S3SingleUploadTask) absS3Task;

            updateOnFailure(s3SingleUploadTaskTask.getFileTag(), s3SingleUploadTaskTask.getFilePath());

        } else if (absS3Task instanceof S3MultipleUploadTask) {
            for (Map.Entry<String, String> multiUploadEntry :
                    ((S3MultipleUploadTask) absS3Task).getFileTagsToFilePaths().entrySet()) {
                updateOnFailure(multiUploadEntry.getKey(), multiUploadEntry.getValue());
            }
        } else if (absS3Task instanceof S3MultipleCopyTask) {
            for (Map.Entry<String, String> multiUploadEntry :
                    ((S3MultipleCopyTask) absS3Task).getFileTagsToFileUrls().entrySet()) {
                updateOnFailure(multiUploadEntry.getKey(), multiUploadEntry.getValue());
            }
        }

        return true;
    }

    private boolean handleMultipleCopyRequest(S3MultipleCopyTask s3MultipleCopyTask) {

        Log.d(TAG, "handleMultipleCopyRequest() ");

        Map<String, String> fileTagsToFileUrls = s3MultipleCopyTask.getFileTagsToFileUrls();

        // An empty or null map counts as handled (true), and no broadcast is sent.
        if (fileTagsToFileUrls == null || fileTagsToFileUrls.isEmpty()) {

            Log.e(TAG, "handleMultipleCopyRequest Missing files to copy!");

            return true;
        }

        Log.d(TAG, "handleMultipleCopyRequest() request legal, starting copy");

        return copyMultipleFiles(fileTagsToFileUrls, s3MultipleCopyTask.getAccessKey(),
                s3MultipleCopyTask.getSecretAccessKey(), s3MultipleCopyTask.getSessionToken(),
                s3MultipleCopyTask.getBucketName());
    }

    private boolean handleSingleFileUploadRequest(S3SingleUploadTask s3UploadTaskTask) {

        Log.d(TAG, "handleSingleFileUploadRequest() ");

        String fileTag = s3UploadTaskTask.getFileTag();
        String filePath = s3UploadTaskTask.getFilePath();
        // Both the tag and the path are needed, because the receiver uses them to tell files
        // apart. If either is empty, the task is treated as done and no broadcast is sent.
        if (TextUtils.isEmpty(fileTag) || TextUtils.isEmpty(filePath)) {

            Log.e(TAG, "handleMultipleFileUploadRequest Missing file to upload!");

            return true;
        }

        Log.d(TAG, "handleSingleFileUploadRequest() request legal, starting upload");

        return uploadFile(fileTag, filePath, s3UploadTaskTask.getAccessKey(),
                s3UploadTaskTask.getSecretAccessKey(),
                s3UploadTaskTask.getSessionToken(),
                s3UploadTaskTask.getBucketName(), s3UploadTaskTask.getFolderName(), s3UploadTaskTask.isDisableCache());
    }

    private boolean handleMultipleFileUploadRequest(S3MultipleUploadTask s3MultipleUploadTask) {

        Log.d(TAG, "handleMultipleFileUploadRequest() ");

        Map<String, String> fileTagsToFilePaths = s3MultipleUploadTask.getFileTagsToFilePaths();
        // As with copies, an empty or null map ends the task as handled, with no broadcast.
        if (fileTagsToFilePaths == null || fileTagsToFilePaths.isEmpty()) {

            Log.e(TAG, "handleMultipleFileUploadRequest Missing files to upload!");
            return true;
        }

        Log.d(TAG, "handleMultipleFileUploadRequest() request legal, starting upload");

        return uploadMultipleFiles(fileTagsToFilePaths, s3MultipleUploadTask.getAccessKey(),
                s3MultipleUploadTask.getSecretAccessKey(), s3MultipleUploadTask.getSessionToken(),
                s3MultipleUploadTask.getBucketName(), s3MultipleUploadTask.getFolderName());
    }

    private boolean uploadFile(String fileTag, String filePath, String accessKey,
                               String secretAccessKey, String seesionToken, String bucketName, String folderName,
                               boolean disableCache) {
        Log.d(TAG, "uploadFile() ");

        try {
            // The object key is a new UUID each time, so the CloudFront URL sent on success is
            // different on every upload of the same file.
            String fileKey = generateFileKey(fileTag, filePath);

            String contentType = ExtUtil.getMimeTypeFromUrl(filePath);

            String folderPath = generateFolderPath(folderName);

            Log.d(TAG, "uploadFile() Started ");

            // createClient must run before the request is sent, because putObject uses the
            // mAmazonClient it sets.
            createClient(accessKey, secretAccessKey, seesionToken);

            //Get the file to upload:
            PutObjectRequest request = new PutObjectRequest(bucketName, folderPath + fileKey, new File(filePath)).withCannedAcl(CannedAccessControlList.Private);

            // Adds AES-256 server-side encryption, the content type when one is known, and
            // no-cache when disableCache is true.
            setMetadata(request, contentType, disableCache);

            // putObject blocks until the upload ends, so the success broadcast below is sent only
            // after S3 has accepted the object.
            mAmazonClient.putObject(request);

            Log.d(TAG, "uploadFile() Ended ");

            updateOnSingleUploadSuccess(fileTag, filePath, CloudFrontConverter.getS3CloudFrontUrl(folderPath, fileKey));

        } catch (AmazonClientException e) {
            Log.e(TAG, "uploadFile() " + e.getMessage(), e);
            if (e instanceof AmazonS3Exception) {
                int statusCode = ((AmazonS3Exception) e).getStatusCode();
            }
            // Only the file that failed gets an error broadcast here; the call on the next line
            // adds none, because it is passed null.
            updateOnFailure(fileTag, filePath);
            return returnJobResultOnFail(null);
        }
        return true;
    }

    @NonNull
    protected String generateFileKey(String fileTag, String filePath) {
        String fileExtensionFromUrl = ExtUtil.getFileExtensionFromUrl(filePath);

        String fileName = UUID.randomUUID().toString();

        return !TextUtils.isEmpty(fileExtensionFromUrl) ?
                fileName + "." + fileExtensionFromUrl.toLowerCase() : fileName;
    }

    private boolean uploadMultipleFiles(Map<String, String> fileTagsToFilePaths,
                                        String accessKey, String secretAccessKey, String sessionToken,
                                        String s3BucketName, String folderName) {

        Log.d(TAG, "uploadMultipleFiles() ");

        // fileTag and filePath are declared outside the try block so the catch can report the file
        // being handled when the error occurred. If the failure happens before the loop, both are
        // null.
        String fileTag = null;
        String filePath = null;

        try {

            // The counter is sized to the number of files. Each listener later reports its
            // transfer through onTaskFinished, on both success and failure.
            initAsyncTasksToWait(fileTagsToFilePaths.size());

            Log.d(TAG, "uploadMultipleFiles() Started ");

            createClient(accessKey, secretAccessKey, sessionToken);

            String folderPath = generateFolderPath(folderName);

            // TransferUtility runs each upload in the background and reports to the listener set
            // below, so this loop only starts the uploads.
            TransferUtility transferUtility = TransferUtility
                    .builder()
                    .s3Client(mAmazonClient)
                    .context(getContext())
                    .build();

            for (String tag : fileTagsToFilePaths.keySet()) {
                fileTag = tag;
                filePath = fileTagsToFilePaths.get(fileTag);

                String fileKey = generateFileKey(fileTag, filePath);

                String contentType = ExtUtil.getMimeTypeFromUrl(filePath);

                ObjectMetadata metaData = new ObjectMetadata();
                setMetadata(metaData, contentType);

                TransferObserver uploadObserver = transferUtility.upload(s3BucketName, folderPath + fileKey,
                        new File(filePath), metaData, CannedAccessControlList.Private);

                // Copies are needed because fileTag and filePath are reassigned on each pass. The
                // anonymous listener can only capture effectively final locals, and each listener
                // must keep its own file.
                String finalFilePath = filePath;
                String finalFileTag = fileTag;

                uploadObserver.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {

                        switch (state) {
                            case COMPLETED:
                                updateOnSingleUploadSuccess(finalFileTag, finalFilePath, CloudFrontConverter.getS3CloudFrontUrl(folderPath, fileKey));
                                onTaskFinished();
                                // Only the transfer that empties the pending count sends the
                                // multi-completed broadcast. That broadcast carries no tag or
                                // path.
                                if (!areTasksPending()) {

                                    Log.d(TAG, "Ended ");
                                    updateOnMultipleUploadComplete();
                                }
                                break;
                            case FAILED:
                            case CANCELED:
                                onUploadFailed();
                                break;
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // Avoids dividing by zero when the total size is not yet known.
                        if (bytesTotal == 0) return;

                        // The value is a whole percentage, rounded down, and the multiplication is
                        // done in long. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                        int progress = (int) ((bytesCurrent * 100) / bytesTotal);
                        updateProgress(finalFileTag, finalFilePath, progress);
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        onUploadFailed();
                    }

                    // A failed transfer can be reported through a FAILED or CANCELED state and
                    // also through onError. This flag makes sure the failure counters and the
                    // error broadcast happen once per transfer.
                    private boolean failureReported;

                    private void onUploadFailed() {
                        if (failureReported) return;
                        failureReported = true;
                        onTaskFailed();
                        onTaskFinished();
                        updateOnFailure(finalFileTag, finalFilePath);
                    }
                });

                Log.d(TAG, "uploadMultipleFiles() Uploaded file key: " + fileKey);
            }

            // The result is read only after waitTasksFinish returns. It is false if any listener
            // called onTaskFailed.
            waitTasksFinish();

            return areTasksFinishedSuccessfully();


        } catch (Exception e) {
            Log.e(TAG, "uploadFile() Failed! " + e.getMessage());
            // This catches any Exception thrown while setting up or starting transfers. Only the
            // file being set up at that moment is reported; earlier transfers keep their own
            // listeners.
            updateOnFailure(fileTag, filePath);
            return returnJobResultOnFail(null);
        }
    }

    @NonNull
    private String generateFolderPath(String folderName) {

        // The folder prefix is built from folderName by S3Manager and placed before every object
        // key in this class.
        return S3Manager.generateFolderPathFromSubPath(folderName);

    }


    private void setAESEncryption(ObjectMetadata metaData) {
        metaData.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
    }

    private void setContentType(ObjectMetadata metaData, String contentType) {
        metaData.setContentType(contentType);
    }

    private void disableCache(ObjectMetadata metaData) {
        String cacheControlValue = "no-cache";
        metaData.setCacheControl(cacheControlValue);
    }

    private void setMetadata(@NonNull CopyObjectRequest request, String contentType) {
        // withNewObjectMetadata makes the copy carry this new metadata instead of the source
        // object's metadata.
        ObjectMetadata metaData = new ObjectMetadata();
        setMetadata(metaData, contentType);
        request.withNewObjectMetadata(metaData);
    }

    private void setMetadata(@NonNull PutObjectRequest request, String contentType, boolean disableCache) {
        ObjectMetadata metaData = new ObjectMetadata();
        setMetadata(metaData, contentType);
        if (disableCache)
            disableCache(metaData);

        request.setMetadata(metaData);

    }

    /**
     * Every object written here gets AES-256 server-side encryption. The content type is set only
     * when a MIME type was found for the path.
     */
    private void setMetadata(@NonNull ObjectMetadata metaData, String contentType) {
        setAESEncryption(metaData);
        if (!TextUtils.isEmpty(contentType)) {
            setContentType(metaData, contentType);
        }
    }

    private boolean copyMultipleFiles(Map<String, String> fileTagsToFilePaths, String accessKey, String secretAccessKey,
                                      String sessionToken, String destinationBucket) {
        Log.d(TAG, "copyMultipleFiles() ");

        String fileTag = null;
        String filePath = null;

        try {

            Log.d(TAG, "copyMultipleFiles() Started ");

            createClient(accessKey, secretAccessKey, sessionToken);

            for (String tag : fileTagsToFilePaths.keySet()) {

                fileTag = tag;
                filePath = fileTagsToFilePaths.get(fileTag);

                // Entries with an empty URL are skipped without any broadcast.
                if (TextUtils.isEmpty(filePath)) continue;

                String fileKey = generateFileKey(fileTag, filePath);

                String contentType = ExtUtil.getMimeTypeFromUrl(filePath);

                Uri destinationUrl = Uri.parse(filePath);

                // Application-wide credentials supply the destination base path and the fallback
                // source bucket. If they are null, that file is skipped silently, with no error
                // broadcast.
                AwsCredentials awsCredentials = BaseTalsaTraApplication.getInstance()
                        .getHLApiProvider().getAwsCredentials();

                if (awsCredentials == null) {
                    continue;
                }

                String destinationFolderPath = awsCredentials.getS3OrganizationBasePath();

                // A URL that contains the destination bucket name or the CloudFront host is
                // treated as already being in the destination bucket. Any other URL is read from
                // the bucket named in the credentials.
                String srcBucketName = filePath.contains(destinationBucket) ||
                        filePath.contains(awsCredentials.getCloudFrontUrl()) ? destinationBucket : awsCredentials.getBucketName();

                String key = destinationUrl.getPath().substring(1);

                CopyObjectRequest request = new CopyObjectRequest(
                        srcBucketName, key, destinationBucket, destinationFolderPath + fileKey)
                        .withCannedAccessControlList(CannedAccessControlList.Private);

                setMetadata(request, contentType);

                // copyObject runs synchronously and one copy at a time. An exception stops the
                // loop, and files after it are not copied.
                mAmazonClient.copyObject(request);

                Log.d(TAG, "copyMultipleFiles(): Done for filekey: " + fileKey);

                updateOnSingleUploadSuccess(fileTag, filePath, CloudFrontConverter.getS3CloudFrontUrl(destinationFolderPath, fileKey));
            }
            return true;

        } catch (AmazonClientException e) {
            Log.e(TAG, "copyMultipleFiles() Failed!" + e.getMessage());
            updateOnFailure(fileTag, filePath);
            return returnJobResultOnFail(null);
        }
    }

    private String getDestinationFolder(Uri destinationUrl) {
        String filePath = destinationUrl.getPath().substring(1);
        return filePath.substring(0, filePath.lastIndexOf(destinationUrl.getLastPathSegment()));
    }

    private void updateProgress(String tag, String filePath, int progress) {
        Log.d(TAG, "updateProgress() " + "progress = " + progress);

        Intent intent = new Intent(ACTION_CHANGED_STATUS);
        intent.putExtra(EXTRA_STATUS_FILE_PATH, filePath);
        intent.putExtra(EXTRA_STATUS, STATUS_IN_PROGRESS);
        intent.putExtra(EXTRA_STATUS_PROGRESS_VALUE, progress);
        intent.putExtra(EXTRA_IMAGE_TAG, tag);
        // LocalBroadcastManager delivers only inside this process, to receivers registered with
        // it.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * At every call site the third argument is a URL built by CloudFrontConverter, and it is sent
     * under EXTRA_FILE_URL_ON_S3.
     */
    protected void updateOnSingleUploadSuccess(String tag, String filePath, String fileKey) {
        Log.d(TAG, "updateOnSingleUploadSuccess() " + "uploadedSuccessfully. FileUrl = " + fileKey);

        Intent intent = new Intent(ACTION_CHANGED_STATUS);
        intent.putExtra(EXTRA_STATUS, STATUS_COMPLETED);
        intent.putExtra(EXTRA_STATUS_FILE_PATH, filePath);
        intent.putExtra(EXTRA_FILE_URL_ON_S3, fileKey);
        intent.putExtra(EXTRA_IMAGE_TAG, tag);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Sends a broadcast on the failure of a single upload
     *
     * @param tag      tag of the filepath to send broadcast update on failure
     * @param filePath filepath to send broadcast update on failure
     */
    protected void updateOnFailure(String tag, String filePath) {
        Log.d(TAG, "updateStatus() " + "updateOnFailure tag:" + tag + ", path" + filePath);
        Intent intent = new Intent(ACTION_CHANGED_STATUS);
        intent.putExtra(EXTRA_STATUS, STATUS_ERROR);
        intent.putExtra(EXTRA_STATUS_FILE_PATH, filePath);
        intent.putExtra(EXTRA_IMAGE_TAG, tag);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    protected void updateOnMultipleUploadComplete() {
        Log.d(TAG, "updateOnMultipleUploadComplete(): ");
        Intent intent = new Intent(ACTION_CHANGED_STATUS);
        intent.putExtra(EXTRA_STATUS, STATUS_MULTIPLE_COMPLETED);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Job.Params params) {
        // Returns the fixed prefix, not the per-file tag that getJobTag builds for scheduling.
        return JOB_TAG;
    }

    /**
     * The default does nothing. It runs before every dispatch, including after credentials are
     * renewed.
     */
    protected void updateS3TaskIfNeeded(AbsS3Task absS3Task) {

        //A place holder for subclasses

    }

    public static String getJobTag(List<String> filePaths) {
        List<String> requestsHashes = new ArrayList<>();
        for (String taskParam : filePaths) {
            // HashCodeBuilder needs an odd, non-zero seed and multiplier; 17 and 31 meet that.
            // Equal path strings give equal hashes.
            requestsHashes.add(String.valueOf(new HashCodeBuilder(17, 31).append(taskParam).toHashCode()));
        }

        // String.valueOf of the list gives its bracketed form. For example, two paths give
        // "post_upload_data_job#[h1, h2]", and no paths give "post_upload_data_job#[]".
        return TextUtils.join("#", new String[]{JOB_TAG, String.valueOf(requestsHashes)});
    }


}
