/*
 * Runs a one-time job, only when connected, that pages through one folder's items restricted by a
 * "FOLDER" type filter, starting from the folder's stored delta time. It overrides neither
 * onAllPagesRetrieved nor handleAlreadyAddedBaseEntities, so nothing in this class writes a folder
 * delta time. It only reads the value that GetAllEntitiesOfFolderJob advances.
 */
package com.talsatra.baseclient.knowledge.model.job;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.knowledge.GetEntitiesDeltasJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;

import java.util.Map;

import retrofit2.Call;

public class GetAllFoldersOfFolderJob extends GetEntitiesDeltasJob {

    private static final String LOG_TAG = "GetAllFoldersOfFolderJob";

    public static final String JOB_TAG = "get_all_folders_of_folder";

    public GetAllFoldersOfFolderJob() {
        TAG = LOG_TAG;
    }

    public static void scheduleJob(int folderId) {
        Log.i(LOG_TAG, "scheduleJob() called with: folderId = [" + folderId + "]");
        FBJob.scheduleOneTimeJobNow(getJobTag(folderId), getExtras(folderId), JobRequest.NetworkType.CONNECTED);
    }

    /**
     * Uses the same "folder_id" key as GetAllEntitiesOfFolderJob, so both jobs build identical
     * extras for a given folder.
     */
    protected static PersistableBundleCompat getExtras(int folderId) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt("folder_id", folderId);
        return extras;
    }

    @Override
    @NonNull
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int pageNumber, PersistableBundleCompat extras) {
        // A local variable is enough because no other override here needs the id; a missing key
        // gives 0.
        int folderId = extras.getInt("folder_id", 0);
        long deltaTime = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFolderDeltaTimeSync(folderId);
        Map<String, String> params = new ArrayMap<>();
        params.put(getFirstPageKey(), String.valueOf(pageNumber));
        params.put(getPageSizeKey(), String.valueOf(getPageSize()));
        // The single "FOLDER" entry narrows the request; the all-entities folder job passes null
        // here.
        return RequestManager.getInstance().getKnowledgeRequestManager().getAllItemsOfFolderRequestCall(folderId, params, deltaTime, getResponseDeltaTime(), new String[] { "FOLDER" });
    }

    private static String getJobTag(int id) {
        String[] items = new String[] {
            JOB_TAG,
            String.valueOf(id)
        };

        // Folder 42 gives "get_all_folders_of_folder#42".
        return TextUtils.join("#", items);
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }

}
