/*
 * Runs a one-time job, only when connected, that pages through the knowledge items of one folder
 * and asks the server only for changes newer than that folder's stored delta time. scheduleJob
 * puts the folder id into the job extras. getEndpointCall reads it back into mFolderId and builds
 * each page request, and onAllPagesRetrieved and handleAlreadyAddedBaseEntities then reuse that
 * field. Once every page has arrived, the response delta time is offered back to the folder row,
 * so the next run can start from it.
 */
package com.talsatra.baseclient.knowledge.model.job;

import android.text.TextUtils;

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
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class GetAllEntitiesOfFolderJob extends GetEntitiesDeltasJob {

    private static final String LOG_TAG = "GetAllEntitiesOfFolderJob";

    public static final String JOB_TAG = "get_all_entities_of_folder";

    /**
     * Set only in getEndpointCall. The other overrides read it, so they depend on a request having
     * been built first in this instance; until then it holds 0.
     */
    private int mFolderId;

    public GetAllEntitiesOfFolderJob() {
        TAG = LOG_TAG;
    }

    public static void scheduleJob(int folderId) {
        Log.i(LOG_TAG, "scheduleJob() called with: folderId = [" + folderId + "]");
        // The scheduling tag carries the folder id, so folder 42 gives
        // "get_all_entities_of_folder#42" and each folder gets its own tag.
        FBJob.scheduleOneTimeJobNow(getJobTag(folderId), getExtras(folderId), JobRequest.NetworkType.CONNECTED);
    }

    protected static PersistableBundleCompat getExtras(int folderId) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt("folder_id", folderId);
        return extras;
    }

    @Override
    @NonNull
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int pageNumber, PersistableBundleCompat extras) {
        // Reads the key written by getExtras; a missing key gives folder id 0. The stored delta
        // time is read from the database again for every page built.
        mFolderId = extras.getInt("folder_id", 0);
        long deltaTime = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFolderDeltaTimeSync(mFolderId);
        Map<String, String> params = new ArrayMap<>();
        params.put(getFirstPageKey(), String.valueOf(pageNumber));
        params.put(getPageSizeKey(), String.valueOf(getPageSize()));
        // null goes where GetAllFoldersOfFolderJob passes a "FOLDER" type filter.
        return RequestManager.getInstance().getKnowledgeRequestManager().getAllItemsOfFolderRequestCall(mFolderId, params, deltaTime, getResponseDeltaTime(), null);
    }

    @Override
    public void onAllPagesRetrieved(KnowledgeEntityItemsWrapper wrapper) {
        super.onAllPagesRetrieved(wrapper);

        long deltaTime = getResponseDeltaTime();
        // add the delta time of this folder if it is bigger
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateDeltaTimeInFolderIfRequired(mFolderId, deltaTime);
    }

    @NonNull
    @Override
    protected List<KnowledgeBaseEntity> handleAlreadyAddedBaseEntities(List<KnowledgeBaseEntity> entities) {
        // Checks incoming entities against both the response delta time and the folder's stored
        // delta time, which is read again from the database at this point.
        return getKnowledgeBaseEntitiesToBeUpdated(entities, getResponseDeltaTime(), DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFolderDeltaTimeSync(mFolderId));
    }

    private static String getJobTag(int id) {
        String[] items = new String[] {
            JOB_TAG,
            String.valueOf(id)
        };

        return TextUtils.join("#", items);
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        // Unlike the scheduling tag, this identifier has no folder id, so it is the same for every
        // folder.
        return JOB_TAG;
    }

}
