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
import com.talsatra.common.job.knowledge.SearchForEntitiesDeltasAbsJob;
import com.talsatra.common.utils.KnowledgeUtil;
import com.talsatra.common.utils.Log;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Asks the server for the entities matching a search query (within one folder, or everywhere for
 * a folder id of 0 or less) and stores them, so the search loaders find them in the database.
 */
public class SearchForEntitiesJob extends SearchForEntitiesDeltasAbsJob {

    private static final String LOG_TAG = "SearchForEntitiesJob";

    public static final String JOB_TAG = "search_for_entities_deltas";

    private static final String EXTRA_FOLDER_ID = "folder_id";
    private static final String EXTRA_QUERY = "query";

    public SearchForEntitiesJob() {
        TAG = LOG_TAG;
    }

    /**
     * Schedules the search when there is a query; an empty query needs no server search.
     */
    public static void scheduleJobIfRequired(int folderId, String query) {
        Log.d(LOG_TAG, "scheduleJobIfRequired() called with: folderId = [" + folderId + "], query = [" + query + "]");
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            return;
        }
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt(EXTRA_FOLDER_ID, folderId);
        extras.putString(EXTRA_QUERY, query.trim());
        FBJob.scheduleOneTimeJobNow(getJobTag(folderId), extras, JobRequest.NetworkType.CONNECTED);
    }

    @NonNull
    @Override
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int page, PersistableBundleCompat extras) {
        int folderId = extras.getInt(EXTRA_FOLDER_ID, 0);
        Map<String, String> params = new ArrayMap<>();
        params.put(getFirstPageKey(), String.valueOf(page));
        params.put(getPageSizeKey(), String.valueOf(getPageSize()));
        params.put("search", extras.getString(EXTRA_QUERY, ""));
        if (folderId > 0) {
            params.put("folderId", String.valueOf(folderId));
        }
        // A search is not a delta: it covers everything up to the response delta time.
        return RequestManager.getInstance().getKnowledgeRequestManager()
                .getAllItemsRequestCall(params, 0, getResponseDeltaTime(), null);
    }

    @NonNull
    @Override
    protected List<KnowledgeBaseEntity> handleAlreadyAddedBaseEntities(List<KnowledgeBaseEntity> alreadyAddedBaseEntities) {
        return KnowledgeUtil.handleAlreadyAddedBaseEntities(alreadyAddedBaseEntities, getResponseDeltaTime());
    }

    /**
     * One tag a folder, so a newer search in the same folder replaces the pending one.
     */
    private static String getJobTag(int folderId) {
        return JOB_TAG + FBJob.JOB_TAG_SEPARATOR + folderId;
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }
}
