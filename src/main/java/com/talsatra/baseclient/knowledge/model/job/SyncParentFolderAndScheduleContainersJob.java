/*
 * Runs its parent class's folder sync for one parent folder and, once every page has been handled,
 * schedules the sync of the listed snippets and procedures. The two id arrays travel in the job's
 * extras. getEndpointCall copies them into fields so that onAllPagesRetrieved can pass them on,
 * which relies on a page being fetched before all pages are reported.
 */
package com.talsatra.baseclient.knowledge.model.job;

import androidx.annotation.NonNull;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.utils.Log;

import retrofit2.Call;

/**
 * Syncs the parent folder of the given snippets and procedures first, then schedules the sync of
 * those containers' own entities (GetAllEntitiesOfContainersJob).
 */
public class SyncParentFolderAndScheduleContainersJob extends GetAllEntitiesOfFolderJob {

    private static final String LOG_TAG = "SyncParentFolderAndScheduleContainersJob";

    public static final String JOB_TAG = "sync_parent_folder_for_containers_entities";

    private static final String EXTRA_SNIPPET_IDS = "snippet_ids";
    private static final String EXTRA_PROCEDURE_IDS = "procedure_ids";

    /**
     * Per-run state, filled on each page request and read after the last one.
     */
    private int[] mSnippetIds;
    private int[] mProcedureIds;

    public SyncParentFolderAndScheduleContainersJob() {
        TAG = LOG_TAG;
    }

    public static void scheduleListOfProceduresSyncJob(int parentFolderId, int[] snippetIds, int[] procedureIds) {
        Log.d(LOG_TAG, "scheduleListOfProceduresSyncJob() called with: parentFolderId = [" + parentFolderId + "]");
        PersistableBundleCompat extras = getExtras(parentFolderId);
        extras.putIntArray(EXTRA_SNIPPET_IDS, snippetIds);
        extras.putIntArray(EXTRA_PROCEDURE_IDS, procedureIds);
        // The parent folder id is part of the tag, so each folder gets its own scheduled job.
        FBJob.scheduleOneTimeJobNow(JOB_TAG + FBJob.JOB_TAG_SEPARATOR + parentFolderId, extras, JobRequest.NetworkType.CONNECTED);
    }

    @NonNull
    @Override
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int pageNumber, PersistableBundleCompat extras) {
        mSnippetIds = extras.getIntArray(EXTRA_SNIPPET_IDS);
        mProcedureIds = extras.getIntArray(EXTRA_PROCEDURE_IDS);
        return super.getEndpointCall(pageNumber, extras);
    }

    @Override
    public void onAllPagesRetrieved(KnowledgeEntityItemsWrapper wrapper) {
        super.onAllPagesRetrieved(wrapper);
        // The containers are synced only once their parent folder is up to date.
        GetAllEntitiesOfContainersJob.scheduleJob(mSnippetIds, mProcedureIds);
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        // Returns the tag without the folder id suffix that scheduling adds.
        return JOB_TAG;
    }
}
