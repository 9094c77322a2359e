/*
 * Background network job that asks the server to delete a set of knowledge items. scheduleJob
 * stores the ids in persisted extras and queues a one-time job that needs a connection.
 * onHandleJob reads the ids back and sends the delete request on AsyncTask's thread pool, with a
 * listener that logs the result and records failures as the job's error. The job returns its
 * result without waiting for that request to finish.
 */
package com.talsatra.baseclient.knowledge.model.job;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.callbacks.job.JobResponseListener;
import com.talsatra.common.communication.errors.RequestError;
import com.talsatra.common.communication.knowledgeServerInterface.KnowledgeRequestManager;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.core.FBNetworkJob;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeleteKnowledgeEntitiesJob extends FBNetworkJob {

    private static final String TAG = "DeleteKnowledgeEntities";
    public static final String JOB_TAG = "knowledge_delete_items";

    private static final String EXTRA_KNOWLEDGE_IDS_TO_DELETE = "extra_knowledge_ids_to_delete";

    /**
     * @param iDsToDelete The ids of knowledge items
     */
    public static void scheduleJob(int[] iDsToDelete) {
        Log.d(TAG, "scheduleJob() called with: iDsToDelete = [" + Arrays.toString(iDsToDelete) + "]");

        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putIntArray(EXTRA_KNOWLEDGE_IDS_TO_DELETE, iDsToDelete);

        // iDsToDelete must be non-null, since getJobTag loops over it.
        FBJob.scheduleOneTimeJobNow(getJobTag(iDsToDelete), bundle, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    protected boolean onHandleJob(Job.Params params) {
        Log.d(TAG, "onHandleJob: ");
        boolean jobSuccess = super.onHandleJob(params);

        if (!jobSuccess) {
            return false;
        }
        PersistableBundleCompat extras = params.getExtras();
        int[] iDsToDelete = extras.getIntArray(EXTRA_KNOWLEDGE_IDS_TO_DELETE);

        // With no ids stored, no request is sent and the base job's result is returned.
        if (iDsToDelete != null) {
            Log.d(TAG, "onHandleJob: iDsToDelete != null");
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                KnowledgeRequestManager knowledgeRequestManager = RequestManager.getInstance().getKnowledgeRequestManager();
                JobResponseListener<Void> responseListener = getJobResponseListener();
                try {
                    knowledgeRequestManager.deleteKnowledgeItems(iDsToDelete, responseListener);
                } catch (IOException e) {
                    Log.e(TAG, "Deleting knowledge items with IDs = {" + iDsToDelete + "} failed");
                    setError(e);
                    responseListener.onRequestFailed(RequestError.getGeneralError(e.getMessage(), e));
                }
            });
        }

        return jobSuccess;
    }

    private JobResponseListener<Void> getJobResponseListener() {
        return new JobResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void response) {
                Log.d(TAG, "onRequestSucceed:");
                super.onRequestSucceed(response);
            }

            @Override
            public void onRequestFailed(RequestError requestError) {
                // Failures that arrive after the job is canceled are dropped without logging or
                // recording an error.
                if (DeleteKnowledgeEntitiesJob.this.isCanceled()) {
                    return;
                }
                Log.e(TAG, "onRequestFailed() called with: requestError = [" + requestError.toString() + "]");
                // The request's throwable becomes the job's error before the base listener handles
                // the failure.
                DeleteKnowledgeEntitiesJob.this.setError(requestError.getThrowable());
                super.onRequestFailed(requestError);
            }
        };
    }

    public static String getJobTag(int[] iDsToDelete) {
        List<String> iDsList = new ArrayList<>();
        for (int id : iDsToDelete) {
            iDsList.add(String.valueOf(id));
        }
        // Uses the list's own text form, e.g. ids {3, 8} give "knowledge_delete_items#[3, 8]".
        return TextUtils.join("#", new String[]{JOB_TAG, String.valueOf(iDsList)});
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Job.Params params) {
        return JOB_TAG;
    }
}
