/*
 * Paged delta sync, built on GetEntitiesDeltasJob, that fetches the items inside the containers of
 * one folder. scheduleJob stores the folder id under "folder_id" and queues a one-time job that
 * needs a connection. getEndpointCall reads that id into mFolderId and sends the folder's stored
 * children sync time with the request. After all pages arrive, the response delta time is saved as
 * the folder's new children sync time; the stored time also decides which already-added entities
 * get updated. onAllPagesRetrieved and handleAlreadyAddedBaseEntities read mFolderId, which stays
 * 0 until getEndpointCall sets it.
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
import com.talsatra.common.utils.Log;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class GetAllEntitiesOfContainersInFolderJob extends GetEntitiesDeltasJob {

    private static final String LOG_TAG = "GetAllEntitiesOfContainersInFolderJob";
    public static final String JOB_TAG = "get_all_entities_of_containers_in_folder";

    private int mFolderId;

    public GetAllEntitiesOfContainersInFolderJob() {
        super();
        // Overwrites the TAG field inherited from the superclass with this job's name.
        TAG = LOG_TAG;
    }

    public static void scheduleJob(int folderId) {
        Log.i(LOG_TAG, "scheduleJob() called with: folderId = [" + folderId + "]");
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putInt("folder_id", folderId);
        FBJob.scheduleOneTimeJobNow(getJobTag(folderId), bundle, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    @NonNull
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int firstPage, PersistableBundleCompat nextJobExtras) {
        // A missing folder id falls back to 0.
        mFolderId = nextJobExtras.getInt("folder_id", 0);
        long deltaTimeForChildrenSync = DataBaseManager.getInstance().
                getKnowledgeEntitiesDbManager().getFolderDeltaTimeForChildrenSync(mFolderId);

        Map<String, String> params = new ArrayMap<>();
        params.put(getFirstPageKey(), String.valueOf(firstPage));
        params.put(getPageSizeKey(), String.valueOf(getPageSize()));

        KnowledgeRequestManager knowledgeRequestManager = RequestManager.getInstance().getKnowledgeRequestManager();

        return knowledgeRequestManager.getAllContainersItemsOfFolderRequestCall(mFolderId, params, deltaTimeForChildrenSync,
                getResponseDeltaTime(), null);
    }

    @Override
    public void onAllPagesRetrieved(KnowledgeEntityItemsWrapper folderContent) {
        super.onAllPagesRetrieved(folderContent);
        long deltaTimeForChildrenSync = getResponseDeltaTime();
        // Runs after the base handling of the retrieved content and writes the new sync time for
        // the folder and for the parent ids the response reports as updated.
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                .updateDeltaTimeForChildrenInFolder(mFolderId, folderContent.getUpdatedItemsParentsIds(), deltaTimeForChildrenSync);
    }

    @Override
    @NonNull
    protected List<KnowledgeBaseEntity> handleAlreadyAddedBaseEntities(List<KnowledgeBaseEntity> itemsToBeAdded) {
        // Reads the folder's sync time from the database at call time, so the result depends on
        // whether onAllPagesRetrieved has already replaced it.
        long deltaTimeForChildrenSync = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                .getFolderDeltaTimeForChildrenSync(mFolderId);
        return getKnowledgeBaseEntitiesToBeUpdated(itemsToBeAdded, getResponseDeltaTime(), deltaTimeForChildrenSync);
    }

    private static String getJobTag(int folderId) {
        // e.g. folder 12 gives "get_all_entities_of_containers_in_folder#12".
        return TextUtils.join("#", new String[]{JOB_TAG, String.valueOf(folderId)});
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Job.Params params) {
        return JOB_TAG;
    }
}
