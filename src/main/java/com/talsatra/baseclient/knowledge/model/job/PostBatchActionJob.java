package com.talsatra.baseclient.knowledge.model.job;

import androidx.annotation.NonNull;

import com.talsatra.common.job.core.FBNetworkJob;
import com.talsatra.common.utils.Log;

/**
 * The job of the "knowledge_post_batch_action" tag: an action on several knowledge items at once. Nothing in the
 * client schedules it (PostActionJob posts one item's action), so a run that reaches it (a job
 * left scheduled by an older install) is dropped: it ends as done, because a failed one-time job
 * would be rescheduled again and again.
 */
public class PostBatchActionJob extends FBNetworkJob {

    private static final String LOG_TAG = "PostBatchActionJob";

    public static final String JOB_TAG = "knowledge_post_batch_action";

    @Override
    protected boolean onHandleJob(Params params) {
        Log.w(LOG_TAG, "No batch of knowledge actions is scheduled; dropping " + params.getTag());
        return true;
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }
}
