package com.talsatra.baseclient.knowledge.model.job;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.baseclient.activities.main_activity.fragments.details.ItemClickProcessHelper;
import com.talsatra.common.job.core.FBNetworkJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;

/**
 * The job of the "knowledge_post_action" tag: the user's action (VIEW, LIKE, FAVORITE) on one
 * knowledge item, which ItemClickProcessHelper.postAction schedules. The knowledge REST interface
 * has no action endpoint, so the action is kept on the stored item, which the lists and the
 * favourites read; it ends as done, because a failed one-time job would be rescheduled again and
 * again.
 */
public class PostActionJob extends FBNetworkJob {

    private static final String LOG_TAG = "PostActionJob";

    public static final String JOB_TAG = "knowledge_post_action";

    @Override
    protected boolean onHandleJob(Params params) {
        PersistableBundleCompat extras = params.getExtras();
        Log.d(LOG_TAG, "onHandleJob: " + DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateKnowledgeBaseEntityActionSync(
                extras.getInt(ItemClickProcessHelper.EXTRA_ITEM_ID, -1), extras.getString(ItemClickProcessHelper.EXTRA_ACTION, ""),
                extras.getBoolean(ItemClickProcessHelper.EXTRA_VALUE, false)).second);
        return true;
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }
}
