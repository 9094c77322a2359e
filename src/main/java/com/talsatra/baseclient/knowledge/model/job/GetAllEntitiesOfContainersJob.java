/*
 * Paged delta sync, built on GetEntitiesDeltasJob, for the contents of chosen snippets and
 * procedures. scheduleJob stores both id arrays in persisted extras and queues a one-time job that
 * needs a connection, but only when at least one array has ids. getEndpointCall reads the arrays
 * back into mSnippetIds and mProcedureIds and requests changes for all of those containers in one
 * call. The request uses the oldest stored delta time among them, and after all pages arrive each
 * requested snippet and procedure is stamped with the response delta time. The later steps read
 * the id fields, so they depend on getEndpointCall having run first.
 */
package com.talsatra.baseclient.knowledge.model.job;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.knowledgeServerInterface.KnowledgeRequestManager;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.knowledge.GetEntitiesDeltasJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.Log;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class GetAllEntitiesOfContainersJob extends GetEntitiesDeltasJob {

    private static final String TAG = "GetAllEntitiesOfContainersJob";

    public static final String JOB_TAG = "get_all_entities_of_containers";

    private static final String PARAM_EXTRA_KEY_SNIPPET_IDS = "snippet_ids";
    public static final String PARAM_EXTRA_KEY_PROCEDURE_IDS = "procedure_ids";

    /**
     * Filled from the job extras in getEndpointCall and read by the delta time methods.
     */
    int[] mSnippetIds, mProcedureIds;

    public static void scheduleJob(int[] snippetIds, int[] procedureIds) {
        Log.d(TAG, "scheduleJob() called with: snippetIds = [" + snippetIds + "], procedureIds = [" + procedureIds + "]");
        // Either array may be null or empty as long as the other has ids; with neither, nothing is
        // scheduled.
        if ((snippetIds != null && snippetIds.length > 0) || (procedureIds != null && procedureIds.length > 0)) {
            PersistableBundleCompat bundle = new PersistableBundleCompat();
            bundle.putIntArray(PARAM_EXTRA_KEY_SNIPPET_IDS, snippetIds);
            bundle.putIntArray(PARAM_EXTRA_KEY_PROCEDURE_IDS, procedureIds);

            // The tag is built from the joined snippet and procedure ids.
            FBJob.scheduleOneTimeJobNow(getJobTag(JavaUtils.joinArrays(snippetIds, procedureIds)), bundle, JobRequest.NetworkType.CONNECTED);
        }
    }

    @Override
    @NonNull
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int firstPage, PersistableBundleCompat nextJobExtras) {

        mSnippetIds = nextJobExtras.getIntArray(PARAM_EXTRA_KEY_SNIPPET_IDS);
        mProcedureIds = nextJobExtras.getIntArray(PARAM_EXTRA_KEY_PROCEDURE_IDS);
        // Taking the oldest container time lets one request cover changes since the least recently
        // synced of them.
        long deltaTime = getOldestItemDeltaTime();

        Map<String, String> params = new ArrayMap<>();
        params.put(getFirstPageKey(), String.valueOf(firstPage));
        params.put(getPageSizeKey(), String.valueOf(getPageSize()));

        KnowledgeRequestManager knowledgeRequestManager = RequestManager.getInstance().getKnowledgeRequestManager();

        return knowledgeRequestManager.getAllContainersItemsOfFolderRequestCall(JavaUtils.joinArrays(mSnippetIds, mProcedureIds), params, deltaTime, getResponseDeltaTime(), null);
    }

    @Override
    public void onAllPagesRetrieved(KnowledgeEntityItemsWrapper folderContent) {
        super.onAllPagesRetrieved(folderContent);
        updatedDeltaTime();
    }

    /**
     * We update the delta time of each requested procedure and snippet.
     */
    protected void updatedDeltaTime() {
        long currentTime = getResponseDeltaTime();
        DataBaseManager.KnowledgeEntitiesManager knowledgeEntitiesDbManager =
                DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();

        // Each requested procedure and snippet is stamped with the same response time.
        knowledgeEntitiesDbManager.updateDeltaTimeForProcedures(currentTime, JavaUtils.toIntList(mProcedureIds));
        knowledgeEntitiesDbManager.updateDeltaTimeForSnippets(currentTime, JavaUtils.toIntList(mSnippetIds));
    }

    @Override
    @NonNull
    protected List<KnowledgeBaseEntity> handleAlreadyAddedBaseEntities(List<KnowledgeBaseEntity> itemsToBeAdded) {
        long deltaTime = getOldestItemDeltaTime();
        // Compares against the oldest container time, the same value the request was built with.
        return getKnowledgeBaseEntitiesToBeUpdated(itemsToBeAdded, getResponseDeltaTime(), deltaTime);
    }

    /**
     * Search in snippets and procedures and get the smallest delta time of all of them
     */
    protected long getOldestItemDeltaTime() {
        return DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().
                getOldestContainersDeltaTime(JavaUtils.toIntList(JavaUtils.joinArrays(mSnippetIds, mProcedureIds)));
    }

    private static String getJobTag(int[] ids) {
        // One slot for the prefix plus one per id, so ids [3, 5] give
        // "get_all_entities_of_containers#3#5".
        String[] list = new String[ids.length + 1];

        list[0] = JOB_TAG;

        for (int i = 0, idsLength = ids.length; i < idsLength; i++) {
            int id = ids[i];
            list[i + 1] = String.valueOf(id);

        }

        return TextUtils.join("#", list);
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Job.Params params) {
        return JOB_TAG;
    }
}
