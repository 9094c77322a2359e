/*
 * Runs a one-time job, only when connected, that pages through root-level items restricted by a
 * "FOLDER" type filter, starting from the root delta time held by PersistenceManager. It has no
 * completion override, so it reads the root delta time but leaves updating it to
 * GetAllEntitiesOfRootFolderJob.
 */
package com.talsatra.baseclient.knowledge.model.job;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.knowledge.GetEntitiesDeltasJob;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.utils.Log;

import java.util.Map;

import retrofit2.Call;

public class GetAllFoldersOfRootFolderJob extends GetEntitiesDeltasJob {

    private static final String LOG_TAG = "GetAllFoldersOfRootFolderJob";

    public static final String JOB_TAG = "get_all_folders_of_root_folder";

    public GetAllFoldersOfRootFolderJob() {
        TAG = LOG_TAG;
    }

    public static void scheduleJob() {
        Log.i(LOG_TAG, "scheduleJob() called");
        // No extras and a fixed tag: every scheduling uses the same tag.
        FBJob.scheduleOneTimeJobNow(getJobTag(), null, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    @NonNull
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int pageNumber, PersistableBundleCompat extras) {
        long deltaTime = PersistenceManager.getInstance().getKnowledgeRootFolderDeltaTime();
        Map<String, String> params = new ArrayMap<>();
        params.put(getFirstPageKey(), String.valueOf(pageNumber));
        params.put(getPageSizeKey(), String.valueOf(getPageSize()));
        // The "FOLDER" filter is the only difference from the request in
        // GetAllEntitiesOfRootFolderJob.
        return RequestManager.getInstance().getKnowledgeRequestManager().getAllRootFolderItemsRequestCall(params, deltaTime, getResponseDeltaTime(), new String[] { "FOLDER" });
    }

    private static String getJobTag() {
        return JOB_TAG;
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }

}
