/*
 * A one-time network job carrying an item id in its extras. It syncs that one item through the
 * knowledge request manager. It succeeds when the sync returns normally; any exception is logged
 * and recorded, and the job fails.
 */
package com.talsatra.baseclient.job.knowledge;

import androidx.annotation.NonNull;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.core.FBNetworkJob;
import com.talsatra.common.utils.Log;

/**
 * Fetches one knowledge item from the server and stores it, so the screens show its current state.
 */
public class UpdateKnowledgeItemJob extends FBNetworkJob {

    private static final String LOG_TAG = "UpdateKnowledgeItemJob";

    public static final String JOB_TAG = "update_knowledge_item_job";

    private static final String EXTRA_ITEM_ID = "item_id";

    public static void scheduleJob(int itemId) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt(EXTRA_ITEM_ID, itemId);
        // The id is appended to the tag, so each item gets its own tag; item 42 becomes JOB_TAG,
        // the separator, then "42".
        FBJob.scheduleOneTimeJobNow(JOB_TAG + FBJob.JOB_TAG_SEPARATOR + itemId, extras, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    protected boolean onHandleJob(Params params) {
        if (!super.onHandleJob(params)) {
            return false;
        }
        // An id missing from the extras reads as -1 and is still passed to the sync.
        int itemId = params.getExtras().getInt(EXTRA_ITEM_ID, -1);
        try {
            RequestManager.getInstance().getKnowledgeRequestManager().syncKnowledgeItem(itemId);
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Updating knowledge item " + itemId + " failed", e);
            // The exception is kept on the job as well as logged, and the false result marks the
            // run as failed.
            setError(e);
            return false;
        }
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        // Returns the bare tag without the item id, so every item's job shares one identifier.
        return JOB_TAG;
    }
}
