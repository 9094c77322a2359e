/*
 * Runs as a one-time job that needs a network connection. It waits synchronously for the user's
 * login refresh to call back. Only when that refresh succeeds does it schedule the knowledge
 * entity jobs. A failed refresh makes the job return false and skips that step.
 */
package com.talsatra.baseclient.job.general;

import androidx.annotation.NonNull;

import com.evernote.android.job.JobRequest;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.communication.errors.RequestError;
import com.talsatra.common.communication.userServerInterface.UserRequestManager;
import com.talsatra.common.job.core.FBAsyncNetworkJob;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.knowledge.GetAllEntitiesJob;
import com.talsatra.common.utils.Log;

/**
 * Reloads the user's data and the organization's configuration, then restarts the knowledge sync
 * the client runs for a logged-in user.
 */
public class RefreshUserDataAndRestoreClientJob extends FBAsyncNetworkJob {

    private static final String LOG_TAG = "RefreshUserDataAndRestoreClientJob";

    public static final String JOB_TAG = "refresh_user_data_and_restore_client";

    /**
     * Only one job is scheduled, under a fixed tag and with no extras, and it requires a connected
     * network.
     */
    public static void scheduleJob() {
        FBJob.scheduleOneTimeJobNow(JOB_TAG, null, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    protected boolean onHandleJob(Params params) {
        // Ends at once when the base class's own check fails.
        if (!super.onHandleJob(params)) {
            return false;
        }
        // One callback is awaited: the refresh started below.
        initAsyncTasksToWait(1);
        RequestManager.getInstance().getUserRequestManager().onSuccessfulLogin(new UserRequestManager.LoginListener() {
            @Override
            public void success() {
                onTaskFinished();
            }

            @Override
            public void error(RequestError e) {
                // The failure is recorded before the task counts as finished, so the waiting
                // thread already sees it when released.
                Log.e(LOG_TAG, "Refreshing the user data failed: " + e);
                onTaskFailed();
                onTaskFinished();
            }

            // Stage changes are only logged and do not affect whether the job finishes.
            @Override
            public void onStageChange(LoginStage stage) {
                Log.d(LOG_TAG, "refresh stage: " + stage);
            }
        });
        // Blocks the job thread until success or error finishes the single task.
        waitTasksFinish();
        if (!areTasksFinishedSuccessfully()) {
            return false;
        }
        // Reached only after a successful refresh, so entity syncing restarts with fresh user
        // data.
        GetAllEntitiesJob.scheduleJobs();
        return true;
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }
}
