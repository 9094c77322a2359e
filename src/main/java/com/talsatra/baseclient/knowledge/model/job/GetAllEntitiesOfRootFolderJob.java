/*
 * Runs a one-time job, only when connected, that pages through the knowledge items at root level
 * and asks only for changes newer than the root delta time held by PersistenceManager. Once every
 * page has arrived, the response delta time becomes the new root delta time.
 * GetAllFoldersOfRootFolderJob reads that same stored value but never writes it, so this job is
 * the one in this document that advances it.
 */
package com.talsatra.baseclient.knowledge.model.job;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.knowledge.GetEntitiesDeltasJob;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.utils.Log;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class GetAllEntitiesOfRootFolderJob extends GetEntitiesDeltasJob {

    private static final String LOG_TAG = "GetAllEntitiesOfRootFolderJob";

    public static final String JOB_TAG = "get_all_entities_of_root_folder";

    public GetAllEntitiesOfRootFolderJob() {
        TAG = LOG_TAG;
    }

    public static void scheduleJob() {
        Log.i(LOG_TAG, "scheduleJob() called");
        // No extras are passed, so getEndpointCall never reads its extras argument and the tag is
        // the same on every call.
        FBJob.scheduleOneTimeJobNow(getJobTag(), null, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    @NonNull
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int pageNumber, PersistableBundleCompat extras) {
        long deltaTime = PersistenceManager.getInstance().getKnowledgeRootFolderDeltaTime();
        Map<String, String> params = new ArrayMap<>();
        params.put(getFirstPageKey(), String.valueOf(pageNumber));
        params.put(getPageSizeKey(), String.valueOf(getPageSize()));
        // null goes where the folders-only root job passes a "FOLDER" type filter.
        return RequestManager.getInstance().getKnowledgeRequestManager().getAllRootFolderItemsRequestCall(params, deltaTime, getResponseDeltaTime(), null);
    }

    @Override
    public void onAllPagesRetrieved(KnowledgeEntityItemsWrapper wrapper) {
        super.onAllPagesRetrieved(wrapper);

        long oldestItemDeltaTime = getResponseDeltaTime();
        // The stored value is replaced only after the superclass handling returns, so anything
        // reached from that call still reads the previous root delta time.
        PersistenceManager.getInstance().setKnowledgeRootFolderDeltaTime(oldestItemDeltaTime, true);
    }

    @NonNull
    @Override
    protected List<KnowledgeBaseEntity> handleAlreadyAddedBaseEntities(List<KnowledgeBaseEntity> entities) {
        // Compares incoming entities with the response delta time and the root delta time as
        // stored at the moment of the call.
        return getKnowledgeBaseEntitiesToBeUpdated(entities, getResponseDeltaTime(), PersistenceManager.getInstance().getKnowledgeRootFolderDeltaTime());
    }

    private static String getJobTag() {
        return JOB_TAG;
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }

}
