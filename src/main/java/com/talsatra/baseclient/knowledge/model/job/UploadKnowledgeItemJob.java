/*
 * Uploads the file of a newly created or copied knowledge item to S3 in a background job, together
 * with the thumbnail for images and videos, and then registers the item with the knowledge server.
 * scheduleJob turns the item into a list of S3 tasks. It stores them in the job's persisted extras
 * along with the entity id, type, file URL and copy flag, then schedules a one-time job that waits
 * for a network connection. When the job runs, onHandleJob copies those extras into fields, and
 * the upload callbacks collect the resulting S3 URLs in shared fields. Once the needed URLs are
 * in, onFilesUploaded runs on a pool thread: it loads the local database row, writes the URLs into
 * it and sends it through uploadEntity. The response listener then replaces the local row with the
 * server's entity and schedules a refresh of the parent folder.
 */
package com.talsatra.baseclient.knowledge.model.job;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.callbacks.job.JobResponseListener;
import com.talsatra.common.communication.errors.RequestError;
import com.talsatra.common.communication.knowledgeServerInterface.KnowledgeRequestManager;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeItem;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeVideo;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAudioEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeCustomFieldsEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeMediaDb;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeVideoEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.request.KnowledgeAddEntityPayload;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.communication.ticketServerInterface.requests.entities.FieldValue;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.ImageManager;
import com.talsatra.common.utils.KnowledgeUtil;
import com.talsatra.common.utils.Toaster;
import com.talsatra.common.utils.s3uploader.AbsS3Task;
import com.talsatra.common.utils.s3uploader.S3MultipleCopyTask;
import com.talsatra.common.utils.s3uploader.S3MultipleUploadTask;
import com.talsatra.common.utils.s3uploader.S3SingleUploadTask;
import com.talsatra.common.utils.s3uploader.S3UploadJobIntentService;
import com.google.android.gms.common.util.CollectionUtils;
import com.renvevex.libballyhooj.client.models.AwsCredentials;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * State used during a run lives in instance fields. The static methods work only at scheduling
 * time and pass data to the run solely through the extras keys below.
 */
public class UploadKnowledgeItemJob extends S3UploadJobIntentService {

    /**
     * This is the bare tag that getJobIdentifierTag returns; getJobTag appends the entity id to it
     * for scheduling.
     */
    public static final String JOB_TAG = "knowledge_item_upload";
    private static final String TAG = "UploadKnowledgeItemJob";

    /**
     * This is the task key for the thumbnail in every task map and single task.
     * updateOnSingleUploadSuccess checks for it to tell a thumbnail result from the main file,
     * whose key is the entity id.
     */
    private static final String TAG_THUMBNAIL = "thumbnail";
    private static final String PARAM_EXTRA_KEY_ENTITY_ID = "entity_id";
    private static final String PARAM_EXTRA_KEY_ENTITY_TYPE = "entity_type";
    private static final String PARAM_EXTRA_KEY_FILE_URL = "file_url";
    private static final String PARAM_EXTRA_IS_COPY = "is_copy";

    /**
     * These S3 URLs are filled by updateOnSingleUploadSuccess; a null here when onFilesUploaded
     * runs is what checkIfUrlsAreMissing reports as missing.
     */
    private String mUploadedFileUrl;
    private String mUploadedThumbnailUrl;
    /**
     * These are filled from the extras in onHandleJob; mEntityID is the key that marks main-file
     * results and is parsed back to an int to find the local row.
     */
    private String mEntityID;
    private String mType;
    private boolean mIsCopy;

    /**
     * Schedules a job that uploads a newly created or copied knowledge item.
     */
    public static void scheduleJob(KnowledgeItem knowledgeItem,
                                   String fileUrl,
                                   boolean isCopy) {

        Log.d(TAG, "scheduleJob() called with: knowledgeItem = ["
                + knowledgeItem + "], fileUrl = [" + fileUrl + "]");

        // A null result means either no credentials or no tasks could be built; nothing is
        // scheduled then, and the caller gets no signal beyond the log.
        PersistableBundleCompat extras = getExtras(knowledgeItem, fileUrl, isCopy);
        if (extras == null) {
            Log.e(TAG, "Wrong arguments, deny scheduling the job");
            return;
        }

        // The tag carries the item id, so id 42 gives "knowledge_item_upload#42" and each item
        // gets its own job; the job runs only with a network connection.
        FBJob.scheduleOneTimeJobNow(
                getJobTag(knowledgeItem.getId()),
                extras,
                JobRequest.NetworkType.CONNECTED);

    }

    /**
     * Creates extra with the tasks upload them to AWS and more data that will be required later.
     */
    private static PersistableBundleCompat getExtras(KnowledgeItem knowledgeItem,
                                                     String fileUrl,
                                                     boolean isCopy) {

        Log.d(TAG, "getExtras() called with: knowledgeItem = ["
                + knowledgeItem + "], fileUrl = [" + fileUrl + "], isCopy = [" + isCopy + "]");

        AwsCredentials awsCredentials =
                BaseTalsaTraApplication.getInstance().getHLApiProvider().getAwsCredentials();
        // Without credentials no task can be built, so scheduling is refused by returning null.
        if (awsCredentials == null) { return null; }

        List<AbsS3Task> tasks = new ArrayList<>();

        String type = knowledgeItem.getType();
        // Only images and videos have a thumbnail, and its local path has the file URI prefix
        // dropped before it goes to a task. For documents and audio it stays null.
        String thumbnailLocalPath = null;
        if (type.equals("IMAGE")
                || type.equals("VIDEO")) {
            thumbnailLocalPath = ImageManager.dropLocalFileUriPrefix(knowledgeItem.getThumbnail());
        }

        String entityId = String.valueOf(knowledgeItem.getId());
        // Maps each task key to its source: the entity id to the main file, plus "thumbnail" for
        // images and videos. For example, item 42 with URL u starts as {"42": u}.
        HashMap<String, String> tasksMap = new HashMap<>();
        tasksMap.put(entityId, fileUrl);

        switch (type) {
            case "DOCUMENT":
            case "AUDIO":

                // A copy works from a file that already has a remote URL, so a copy task is made.
                // A new item uploads its local file under the entity id, with the parent id passed
                // as a string.
                if (isCopy) {
                    tasks.add(new S3MultipleCopyTask(
                            tasksMap,
                            awsCredentials.getAccessKeyId(),
                            awsCredentials.getSecretAccessKey(),
                            awsCredentials.getSessionToken(),
                            awsCredentials.getBucketName()
                    ));
                } else {
                    tasks.add(new S3SingleUploadTask(
                            entityId, fileUrl,
                            awsCredentials.getAccessKeyId(),
                            awsCredentials.getSecretAccessKey(),
                            awsCredentials.getSessionToken(),
                            awsCredentials.getBucketName(),
                            String.valueOf(knowledgeItem.getParentId())
                    ));
                }
                break;

            case "IMAGE":
                // This entry is added before the copy check, but the copy branch builds its own
                // tasks from thumbnailLocalPath and does not use this map.
                tasksMap.put(TAG_THUMBNAIL, thumbnailLocalPath);

                // In copy mode the image itself is copied while its thumbnail is still uploaded
                // from the local path, so getImageCopyTasks replaces the list with two tasks.
                if (isCopy) {
                    tasks = getImageCopyTasks(knowledgeItem, fileUrl, awsCredentials, thumbnailLocalPath);
                } else {
                    tasks.add(new S3MultipleUploadTask(
                            tasksMap,
                            awsCredentials.getAccessKeyId(),
                            awsCredentials.getSecretAccessKey(),
                            awsCredentials.getSessionToken(),
                            awsCredentials.getBucketName(),
                            String.valueOf(knowledgeItem.getParentId())
                    ));
                }
                break;

            case "VIDEO":
                if (isCopy) {
                    // Copying a video copies both the file and the item's remote thumbnail, so the
                    // cast requires every VIDEO copy to be a KnowledgeVideo. A new video uploads
                    // its local thumbnail instead.
                    KnowledgeVideo knowledgeVideo = (KnowledgeVideo) knowledgeItem;
                    tasksMap.put(TAG_THUMBNAIL, knowledgeVideo.getRemoteThumbnail());
                    tasks.add(new S3MultipleCopyTask(
                            tasksMap,
                            awsCredentials.getAccessKeyId(),
                            awsCredentials.getSecretAccessKey(),
                            awsCredentials.getSessionToken(),
                            awsCredentials.getBucketName()
                    ));
                } else {
                    tasksMap.put(TAG_THUMBNAIL, thumbnailLocalPath);
                    tasks.add(new S3MultipleUploadTask(
                            tasksMap,
                            awsCredentials.getAccessKeyId(),
                            awsCredentials.getSecretAccessKey(),
                            awsCredentials.getSessionToken(),
                            awsCredentials.getBucketName(),
                            String.valueOf(knowledgeItem.getParentId())
                    ));
                }
                break;

            // An unknown type adds no task and is caught by the empty check below.
            default:
                break;
        }

        if (CollectionUtils.isEmpty(tasks)) {
            Log.e(TAG, "getExtras: ",
                    new InvalidParameterException("Tasks are empty/null"));
            return null;
        }

        // The base class packs the tasks; the entity id, type and copy flag added after them are
        // read back in onHandleJob when the job runs.
        PersistableBundleCompat extras = S3UploadJobIntentService.getExtras(tasks);
        extras.putString(PARAM_EXTRA_KEY_ENTITY_ID, entityId);
        extras.putString(PARAM_EXTRA_KEY_ENTITY_TYPE, type);
        extras.putString(PARAM_EXTRA_KEY_FILE_URL, fileUrl);
        extras.putBoolean(PARAM_EXTRA_IS_COPY, isCopy);

        return extras;
    }

    /**
     * Creates a list of tasks to upload when an image item is copied.
     * The list contains two tasks, one to upload thumbnail and the second to copy the image itself.
     */
    private static List<AbsS3Task> getImageCopyTasks(KnowledgeItem knowledgeItem,
                                                     String fileUrl,
                                                     AwsCredentials awsCredentials,
                                                     String thumbnailLocalPath) {
        // Both tasks use the same keys as the other paths, "thumbnail" and the entity id, so
        // updateOnSingleUploadSuccess sorts their results in the same way.
        List<AbsS3Task> tasks = new ArrayList<>();

        tasks.add(new S3SingleUploadTask(
                TAG_THUMBNAIL,
                thumbnailLocalPath,
                awsCredentials.getAccessKeyId(),
                awsCredentials.getSecretAccessKey(),
                awsCredentials.getSessionToken(),
                awsCredentials.getBucketName(),
                String.valueOf(knowledgeItem.getParentId())
        ));

        tasks.add(new S3MultipleCopyTask(
                Collections.singletonMap(String.valueOf(knowledgeItem.getId()), fileUrl),
                awsCredentials.getAccessKeyId(),
                awsCredentials.getSecretAccessKey(),
                awsCredentials.getSessionToken(),
                awsCredentials.getBucketName()
        ));

        return tasks;
    }

    @Override
    protected boolean returnJobResultOnFail(@Nullable AbsS3Task absS3Task) {
        // Gives false for every task, regardless of which one failed.
        return false;
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Job.Params job) {

        // Returns the bare JOB_TAG, not the id-suffixed tag that getJobTag builds for scheduling.
        return JOB_TAG;
    }

    /**
     * This will be called before executing any of the tasks.
     * This is a convenient place to extract arguments, do pre work, etc...
     */
    @Override
    protected boolean onHandleJob(Job.Params job) {
        Log.d(TAG, "onHandleJob() ");

        // The callbacks below read mEntityID, mType and mIsCopy, so these are set before the
        // inherited handling runs; keys that are absent fall back to null and false.
        PersistableBundleCompat extras = job.getExtras();
        mEntityID = extras.getString(PARAM_EXTRA_KEY_ENTITY_ID, null);
        mType = extras.getString(PARAM_EXTRA_KEY_ENTITY_TYPE, null);
        mIsCopy = extras.getBoolean(PARAM_EXTRA_IS_COPY, false);

        return super.onHandleJob(job);
    }

    @Override
    protected void updateOnFailure(String imageTag, String fileUri) {
        // Only logs; a failed part leaves its matching URL field null.
        Log.d(TAG, "updateOnFailure() called with: " +
                "imageTag = [" + imageTag + "], filePath = [" + fileUri + "]");
    }

    @Override
    protected void updateOnSingleUploadSuccess(String imageTag, String fileUri, String fileUrl) {
        Log.d(TAG, "updateOnSingleUploadSuccess() called with: " +
                "imageTag = [" + imageTag + "], fileUrlOnS3 = [" + fileUrl + "]");

        // Results are sorted by tag: "thumbnail" fills the thumbnail URL, the entity id fills the
        // file URL, and any other tag is ignored.
        if (imageTag.equals(TAG_THUMBNAIL)) {
            mUploadedThumbnailUrl = fileUrl;
        } else if (imageTag.equals(mEntityID)) {
            mUploadedFileUrl = fileUrl;
            // For some entities, this will be called as the last upload activity for the job.
            // Other entities will wait until, multiple upload is complete if anything else to be uploaded.
            if (mType.equals("DOCUMENT")
                    || mType.equals("AUDIO")) {
                updateOnMultipleUploadComplete();
            }
        }

        // In copy mode, completion fires once both URLs are set. For example, an image copy of
        // item 42 gets "thumbnail" and then "42", and the second call finds both non-null and
        // completes. A document copy never gets a thumbnail, so it completes only through the
        // branch above.
        if (mIsCopy) {
            if (mUploadedThumbnailUrl != null
                    && mUploadedFileUrl != null) {
                updateOnMultipleUploadComplete();
            }
        }

    }

    @Override
    protected void updateOnMultipleUploadComplete() {
        Log.d(TAG, "updateOnMultipleUploadComplete: mUploadedFileUrl = [" + mUploadedFileUrl
                + "] mUploadedThumbnailUrl = [" + mUploadedThumbnailUrl);

        // Database and network work is handed to a pool thread, so the callback returns at once.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this::onFilesUploaded);
    }

    private void onFilesUploaded() {
        Log.d(TAG, "onFilesUploaded");

        DataBaseManager dbManager = DataBaseManager.getInstance();
        DataBaseManager.KnowledgeEntitiesManager knowledgeEntitiesDbManager =
                dbManager.getKnowledgeEntitiesDbManager();

        // Integer.valueOf throws if mEntityID is null or not a number.
        KnowledgeBaseEntityDB knowledgeBaseEntityDB =
                knowledgeEntitiesDbManager.getBaseEntityByIdSync(Integer.valueOf(mEntityID));

        // Without a local row there is nothing to send, so the run ends here with no server call.
        if (knowledgeBaseEntityDB == null) {
            Log.e(TAG, "onHandleJob: could not fetch knowledge entity");
            return;
        }

        if (knowledgeBaseEntityDB instanceof KnowledgeMediaDb) {
            // Media lengths are divided by the number of milliseconds in a second, so 90000
            // becomes 90, before the row is passed on.
            knowledgeBaseEntityDB.setLength(
                    knowledgeBaseEntityDB.getLength() / TimeUnit.SECONDS.toMillis(1));
        }

        final List<KnowledgeBaseEntityDB> entitiesList = new ArrayList<>();
        entitiesList.add(knowledgeBaseEntityDB);

        // If a URL needed for the type is absent, the local row is deleted and the user is told
        // the upload failed; nothing is sent to the server.
        if (checkIfUrlsAreMissing()) {
            Toaster.show("Uploading knowledge item failed");
            Log.e(TAG, "updateOnMultipleUploadComplete() with wrong values, "
                    + "deleting knowledge entity");
            knowledgeEntitiesDbManager.deleteKnowledgeEntitiesSync(entitiesList);
            return;
        }

        // The same listener serves both the server response and the exception path inside the
        // detail callback below.
        JobResponseListener<KnowledgeBaseEntity> listener = new JobResponseListener<KnowledgeBaseEntity>(null, null) {
            @Override
            public void onRequestSucceed(KnowledgeBaseEntity entity) {
                Log.d(TAG, "onRequestSucceed: ");

                // When the server returns an entity, the locally created row is replaced by it, in
                // both tables. This happens before the cancel check, so it stands even for a
                // cancelled job.
                if (entity != null) {
                    knowledgeEntitiesDbManager.deleteKnowledgeEntitiesSync(entitiesList);

                    ArrayList entities = new ArrayList<>();
                    entities.add(entity);

                    // Insert the entity into both the knowledge entity and the knowledge base entity tables.
                    knowledgeEntitiesDbManager.insertKnowledgeEntitiesSync(entities);
                    knowledgeEntitiesDbManager.insertKnowledgeBaseEntitiesSync(entities);
                }

                Toaster.showForDevDebug("UploadKnowledgeItemJob - onRequestSucceed");

                if (UploadKnowledgeItemJob.this.isCanceled()) {
                    return;
                }

                // This is reached only when the job is not cancelled. A null entity is passed on
                // to onRequestFailed, so it ends as a failure.
                super.onRequestSucceed(entity);

                if (entity == null) {
                    onRequestFailed(RequestError.getGeneralError(
                            "response == null ", new Exception()));

                } else {
                    Log.d(TAG, "onRequestSucceed: calling GetAllEntitiesOfFolderJob to update " +
                            "deltas after knowledge upload.");
                    // Refreshes the folder that holds the new item, so its listing picks up
                    // changes from the server.
                    GetAllEntitiesOfFolderJob.scheduleJob(entity.getParentId());
                }
            }

            @Override
            public void onRequestFailed(RequestError error) {
                Log.e(TAG, "UploadKnowledgeItemJob - uploading - onRequestFailed() " +
                        "called with: requestError = [" + error.toString() + "]");

                // A cancelled job records no error and skips the base handling.
                if (UploadKnowledgeItemJob.this.isCanceled()) {
                    return;
                }

                UploadKnowledgeItemJob.this.setError(error.getThrowable());
                super.onRequestFailed(error);

                // On error code 716 with an add-entity payload, the payload's parent folder is
                // refreshed as well.
                if (error.getErrorCode() == 716
                        && error.getPayloadObject() instanceof KnowledgeAddEntityPayload) {
                    KnowledgeAddEntityPayload payload =
                            (KnowledgeAddEntityPayload) error.getPayloadObject();
                    GetAllEntitiesOfFolderJob.scheduleJob(payload.getParentId());
                }
            }
        };

        // Loads the row with its full details; the callback then moves to a pool thread before
        // filling in custom fields and sending.
        knowledgeEntitiesDbManager.getFullDetailedItemById(knowledgeBaseEntityDB,
                knowledgeBaseEntityDB.getItemId(), detailedEntityDB -> {
            Log.d(TAG, "onHandleJob() called with: knowledgeBaseEntityDB = ["
                    + detailedEntityDB + "]");

            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {

                DataBaseManager.getInstance().populateKnowledgeItemsWithCustomFields(
                        Collections.singletonList(detailedEntityDB));

                // The cast needs the detailed row to be a URI-bearing subtype. The S3 URL replaces
                // its uri, and for images and videos the thumbnail is set too.
                KnowledgeBaseUriEntityDB knowledgeBaseUriEntityDB =
                        (KnowledgeBaseUriEntityDB) detailedEntityDB;

                knowledgeBaseUriEntityDB.setUri(mUploadedFileUrl);
                if (mType.equals("IMAGE")
                        || mType.equals("VIDEO")) {
                    knowledgeBaseUriEntityDB.setThumbnail(mUploadedThumbnailUrl);
                }

                // Any exception from uploadEntity, including its null-type check or a failed cast
                // there, is turned into a general error and given to the listener, so it follows
                // the same path as a server failure.
                try {
                    uploadEntity(knowledgeBaseUriEntityDB, mType, listener);
                } catch (Exception e) {
                    Log.e(TAG, "UploadKnowledgeItemJob failed");
                    UploadKnowledgeItemJob.this.setError(e);
                    listener.onRequestFailed(RequestError.getGeneralError(e.getMessage(), e));
                }

            });
        });
    }

    private boolean checkIfUrlsAreMissing() {
        Log.d(TAG, "checkIfUrlsAreMissing: mUploadedFileUrl = " + mUploadedFileUrl
                + "\n mUploadedThumbnailUrl = " + mUploadedThumbnailUrl
                + "\n mType = " + mType);

        // True when a URL needed for the type is null: images and videos need both URLs, and
        // documents need the file URL. For example, an IMAGE with a file URL but no thumbnail
        // gives true, while AUDIO never gives true.
        return ((mType.equals("IMAGE")
                || mType.equals("VIDEO"))
                && (mUploadedFileUrl == null || mUploadedThumbnailUrl == null))
                || (mType.equals("DOCUMENT")
                && mUploadedFileUrl == null);
    }

    /**
     * Chooses the server request by type and converts the row to that type's payload; the listener
     * receives the result.
     */
    private void uploadEntity(KnowledgeBaseEntityDB knowledgeBaseEntityDB, String type,
                              JobResponseListener<KnowledgeBaseEntity> listener) throws Exception {
        Log.d(TAG, "uploadEntity: ");

        if (type == null) {
            // Throws so that the caller's catch routes the failure to listener.onRequestFailed.
            throw new Exception("Type is null, aborting " + TAG);
        }

        String description = knowledgeBaseEntityDB.getDescription();
        Integer parentId = knowledgeBaseEntityDB.getParentId();
        String name = knowledgeBaseEntityDB.getName();
        KnowledgeRequestManager knowledgeRequestManager =
                RequestManager.getInstance().getKnowledgeRequestManager();

        List<FieldValue> fieldValues = KnowledgeUtil.getFieldsAsFieldValues(
                (KnowledgeCustomFieldsEntityDB) knowledgeBaseEntityDB);

        switch (type) {
            case "IMAGE":
                knowledgeRequestManager.addImage(
                        KnowledgeUtil.convertToImagePayload(
                                (KnowledgeImageEntityDB) knowledgeBaseEntityDB), listener);
                break;

            case "VIDEO":
                knowledgeRequestManager.addVideo(
                        KnowledgeUtil.convertToVideoPayload(
                                (KnowledgeVideoEntityDB) knowledgeBaseEntityDB), listener);
                break;

            case "AUDIO":
                knowledgeRequestManager.addAudio(
                        KnowledgeUtil.convertToAudionPayload(
                                (KnowledgeAudioEntityDB) knowledgeBaseEntityDB), listener);
                break;

            // Documents are sent as separate arguments rather than one payload: the remote uri,
            // parent id, description, name, sub type, custom field values and size.
            case "DOCUMENT":
                KnowledgeDocumentEntityDB knowledgeDocumentEntityDB =
                        (KnowledgeDocumentEntityDB) knowledgeBaseEntityDB;

                knowledgeRequestManager.addDocument(knowledgeDocumentEntityDB.getRemoteUri(),
                        parentId, description, name,
                        knowledgeDocumentEntityDB.getSubType(), fieldValues,
                        knowledgeDocumentEntityDB.getSize(),
                        listener);
                break;

            default:
                // An unknown type sends nothing, so the listener is never called for it.
                Log.e(TAG, "Unknown knowledge entity type");
                break;
        }

    }

    /**
     * Returns a tag used to identify this job, the tag will be:
     * {@link UploadKnowledgeItemJob#JOB_TAG} and {@link KnowledgeItem#getId()} joined by "#"
     */
    public static String getJobTag(Integer knowledgeEntityID) {
        // Joins the parts with "#": id 42 gives "knowledge_item_upload#42", and a null id gives
        // "knowledge_item_upload#null".
        return TextUtils.join("#", new String[]{JOB_TAG, String.valueOf(knowledgeEntityID)});
    }
}
