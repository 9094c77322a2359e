/*
 * Schedules and runs a one-time background job that writes an uploaded media URL and a local URI
 * onto a stored chat message. scheduleJob validates its arguments, packs the three strings into
 * persisted extras, and queues the job under a tag built from the message id. onHandleJob later
 * reads the strings back and updates the database synchronously. The key constants tie both sides
 * together, so they must stay identical.
 */
package com.talsatra.common.job.chat;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;

public class UpdateChatMessageWithUploadedMediaJob extends FBJob {

    private static final String TAG = "UpdateChatMessageWithUploadedMediaJob";

    public static final String JOB_TAG = "update_message_with_media_upload";

    private static final String CHAT_MESSAGE_ID = "chat_message_id";
    private static final String CHAT_MESSAGE_MEDIA_URL = "chat_message_media_url";
    private static final String CHAT_MESSAGE_LOCAL_URI = "chat_message_local_uri";

    public static void scheduleJob(String messageId, String mediaUrl, String localUri) {

        Log.d(TAG, "scheduleJob() called for message: " + messageId + " with media url: " + mediaUrl);

        // Only the message id and the media URL are required; the local URI may be null or empty.
        // An invalid call is dropped with only a log line.
        if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(mediaUrl)) {
            Log.d(TAG, "Invalid job params");
            return;
        }

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString(CHAT_MESSAGE_ID, messageId);
        extras.putString(CHAT_MESSAGE_MEDIA_URL, mediaUrl);
        extras.putString(CHAT_MESSAGE_LOCAL_URI, localUri);

        // Each message gets its own tag; for example, message "m42" gives
        // "update_message_with_media_upload#m42".
        FBJob.scheduleOneTimeJobNow(getJobTag(messageId), extras);
    }

    @Override
    protected boolean onHandleJob(Job.Params params) {

        PersistableBundleCompat extras = params.getExtras();

        String messageId = extras.getString(CHAT_MESSAGE_ID, null);
        String mediaUrl = extras.getString(CHAT_MESSAGE_MEDIA_URL, null);
        String localUri = extras.getString(CHAT_MESSAGE_LOCAL_URI, null);

        // Values come back with a null default, so a missing local URI arrives as null.
        DataBaseManager.getInstance().updateChatMessageWithMediaUrlSync(messageId, mediaUrl, localUri);

        // Reports success once the synchronous update returns; exceptions from it are not caught
        // here.
        return true;
    }

    public static String getJobTag(String messageId) {
        return TextUtils.join("#", new String[]{JOB_TAG, messageId});
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Job.Params params) {
        // Unlike the scheduling tag, this identifier is the shared JOB_TAG with no message id.
        return JOB_TAG;
    }
}
