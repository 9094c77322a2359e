/*
 * Runs a one-time job, only when connected, that pages through the knowledge items of one snippet
 * and asks only for changes newer than that snippet's stored delta time. scheduleJob writes the
 * snippet id under PARAM_EXTRA_KEY_SNIPPET_ID. getEndpointCall reads it into mSnippetId and builds
 * each page request, and onAllPagesRetrieved and handleAlreadyAddedBaseEntities then reuse that
 * field. After the last page, the response delta time is offered to the snippet's database row.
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

public class GetAllEntitiesOfSnippetJob extends GetEntitiesDeltasJob {

    private static final String LOG_TAG = "GetAllEntitiesOfSnippetJob";

    public static final String JOB_TAG = "get_all_entities_of_snippet";

    /**
     * Public, so the same key is used both to write the extras in scheduleJob and to read them
     * back in getEndpointCall.
     */
    public static final String PARAM_EXTRA_KEY_SNIPPET_ID = "snippet_id";

    /**
     * Holds 0 until getEndpointCall has run in this instance. The delta time update and the entity
     * filtering both depend on that order.
     */
    private int mSnippetId;

    public GetAllEntitiesOfSnippetJob() {
        TAG = LOG_TAG;
    }

    public static void scheduleJob(int snippetId) {
        Log.i(LOG_TAG, "scheduleJob() called with: snippetId = [" + snippetId + "]");
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt(PARAM_EXTRA_KEY_SNIPPET_ID, snippetId);
        // Snippet 7 is scheduled under "get_all_entities_of_snippet#7", which keeps jobs for
        // different snippets apart.
        FBJob.scheduleOneTimeJobNow(getJobTag(snippetId), extras, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    @NonNull
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int pageNumber, PersistableBundleCompat extras) {
        // A missing key gives snippet id 0. The snippet's delta time is fetched from the database
        // again for each page.
        mSnippetId = extras.getInt(PARAM_EXTRA_KEY_SNIPPET_ID, 0);
        long deltaTime = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getSnippetDeltaTimeSync(mSnippetId);
        Map<String, String> params = new ArrayMap<>();
        params.put(getFirstPageKey(), String.valueOf(pageNumber));
        params.put(getPageSizeKey(), String.valueOf(getPageSize()));
        // null goes in the type filter position, as in the other entity jobs.
        return RequestManager.getInstance().getKnowledgeRequestManager().getAllItemsOfSnippetRequestCall(mSnippetId, params, deltaTime, getResponseDeltaTime(), null);
    }

    @Override
    public void onAllPagesRetrieved(KnowledgeEntityItemsWrapper wrapper) {
        super.onAllPagesRetrieved(wrapper);

        long deltaTime = getResponseDeltaTime();
        // add the delta time of this snippet if it is bigger
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateDeltaTimeForSnippetIfRequired(mSnippetId, deltaTime);
    }

    @NonNull
    @Override
    protected List<KnowledgeBaseEntity> handleAlreadyAddedBaseEntities(List<KnowledgeBaseEntity> entities) {
        // Uses the snippet's stored delta time, read again from the database, as the comparison
        // point beside the response delta time.
        return getKnowledgeBaseEntitiesToBeUpdated(entities, getResponseDeltaTime(), DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getSnippetDeltaTimeSync(mSnippetId));
    }

    private static String getJobTag(int snippetId) {
        String[] items = new String[] {
            JOB_TAG,
            String.valueOf(snippetId)
        };

        return TextUtils.join("#", items);
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        // The identifier leaves out the snippet id that the scheduling tag includes.
        return JOB_TAG;
    }

}
