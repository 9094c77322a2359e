package com.talsatra.baseclient.knowledge.model.job;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.baseclient.activities.main_activity.fragments.details.ItemClickProcessHelper;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBNetworkJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;

import java.io.IOException;

/**
 * The job of the "knowledge_post_action" tag: the user's action (VIEW, LIKE, FAVORITE) on one
 * knowledge item, which ItemClickProcessHelper.postAction schedules. The action is kept on the
 * stored item at once, which the lists and the favourites read, and is then posted to the
 * knowledge server; a failed post is rescheduled, and a rerun only posts.
 */
public class PostActionJob extends FBNetworkJob {

    private static final String LOG_TAG = "PostActionJob";

    public static final String JOB_TAG = "knowledge_post_action";

    @Override
    protected boolean onHandleJob(Params params) {
        PersistableBundleCompat extras = params.getExtras();
        int itemId = extras.getInt(ItemClickProcessHelper.EXTRA_ITEM_ID, -1);
        String action = extras.getString(ItemClickProcessHelper.EXTRA_ACTION, "");
        boolean value = extras.getBoolean(ItemClickProcessHelper.EXTRA_VALUE, false);
        if (params.getFailureCount() == 0) {
            Log.d(LOG_TAG, "onHandleJob: " + DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                    .updateKnowledgeBaseEntityActionSync(itemId, action, value).second);
        }
        if (!super.onHandleJob(params)) {
            return false;
        }
        try {
            RequestManager.getInstance().getKnowledgeRequestManager().postItemActionSync(itemId, action, value);
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Posting " + action + " of knowledge item " + itemId + " failed", e);
            setError(e);
            return false;
        }
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }
}
