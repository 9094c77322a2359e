/*
 * Runs a one-time job, only when connected, that pages through the favourited knowledge entities
 * and asks only for changes newer than the favourites delta time held by PersistenceManager. When
 * every page has arrived, the response delta time replaces the stored one. The same stored value
 * is also the comparison point when the superclass passes entities it already has to
 * handleAlreadyAddedBaseEntities.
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

public class GetAllFavouritedEntitiesJob extends GetEntitiesDeltasJob {

    /**
     * This static constant is what scheduleJob logs with. This class has no constructor assigning
     * the inherited TAG, as the other jobs here do.
     */
    private static final String TAG = "GetAllFavouritedEntitiesJob";

    public static final String JOB_TAG = "get_all_favourited_entities";

    public static void scheduleJob() {
        Log.i(TAG, "scheduleJob() called");
        // Scheduled without extras, so getEndpointCall ignores its extras argument and one tag
        // covers every run.
        FBJob.scheduleOneTimeJobNow(getJobTag(), null, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    @NonNull
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int pageNumber, PersistableBundleCompat extras) {
        long deltaTime = PersistenceManager.getInstance().getKnowledgeFavouritesDeltaTime();
        Map<String, String> params = new ArrayMap<>();
        params.put(getFirstPageKey(), String.valueOf(pageNumber));
        params.put(getPageSizeKey(), String.valueOf(getPageSize()));
        // null goes in the type filter position, so no "FOLDER" filter is applied.
        return RequestManager.getInstance().getKnowledgeRequestManager().getAllFavouritedEntitiesRequestCall(params, deltaTime, getResponseDeltaTime(), null);
    }

    @Override
    public void onAllPagesRetrieved(KnowledgeEntityItemsWrapper wrapper) {
        super.onAllPagesRetrieved(wrapper);

        long oldestItemDeltaTime = getResponseDeltaTime();
        // Overwritten only after the superclass handling has returned, so that handling still sees
        // the old favourites delta time.
        PersistenceManager.getInstance().setKnowledgeFavouritesDeltaTime(oldestItemDeltaTime, true);
    }

    @NonNull
    @Override
    protected List<KnowledgeBaseEntity> handleAlreadyAddedBaseEntities(List<KnowledgeBaseEntity> entities) {
        // Compares incoming entities with the response delta time and the favourites delta time as
        // currently stored.
        return getKnowledgeBaseEntitiesToBeUpdated(entities, getResponseDeltaTime(), PersistenceManager.getInstance().getKnowledgeFavouritesDeltaTime());
    }

    private static String getJobTag() {
        return JOB_TAG;
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }

}
