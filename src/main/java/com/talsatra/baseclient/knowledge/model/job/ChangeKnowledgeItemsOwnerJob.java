/*
 * Background network job that moves ownership of knowledge items on the server and then mirrors
 * the change in the local database. scheduleJob packs the item ids and new user id into persisted
 * extras and queues a one-time job that needs a connection. onHandleJob later reads them back and
 * calls the server; only on success does it update the local rows and show one toast per item.
 * Each scheduled request gets a tag built from its ids and user id, while getJobIdentifierTag
 * reports the shared base tag.
 */
package com.talsatra.baseclient.knowledge.model.job;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.baseclient.R;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.core.FBNetworkJob;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.Toaster;

import java.io.IOException;
import java.util.Arrays;

@SuppressLint("LongLogTag")
public class ChangeKnowledgeItemsOwnerJob extends FBNetworkJob {

    public static final String JOB_TAG = "knowledge_item_change_owner";
    private static final String TAG = "ChangeKnowledgeItemsOwnerJob";
    private static final String PARAM_EXTRA_IDS = "ids";
    private static final String PARAM_EXTRA_NEW_USER_ID = "new_user_id";

    /**
     * @param knowledgeItemsId The ids of knowledge entities (assets)
     * @param newUserId        new user id
     */
    public static void scheduleJob(int[] knowledgeItemsId, int newUserId) {
        Log.d(TAG, "scheduleJob() called with: ids = [" + Arrays.toString(knowledgeItemsId) + "], userId = [" + newUserId + "]");
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putIntArray(PARAM_EXTRA_IDS, knowledgeItemsId);
        extras.putInt(PARAM_EXTRA_NEW_USER_ID, newUserId);
        // The tag encodes the request, e.g. ids [4, 9] and user 7 give
        // "knowledge_item_change_owner#[4, 9]#7".
        FBJob.scheduleOneTimeJobNow(getJobTag(knowledgeItemsId, newUserId), extras, JobRequest.NetworkType.CONNECTED);
    }


    @Override
    protected boolean onHandleJob(Job.Params params) {
        Log.d(TAG, "onHandleJob: ");
        // The base job's check runs first; if it fails, the extras are never read and nothing is
        // sent.
        boolean jobSuccess = super.onHandleJob(params);

        if (!jobSuccess) {
            return false;
        }
        PersistableBundleCompat extras = params.getExtras();
        int[] iDs = extras.getIntArray(PARAM_EXTRA_IDS);
        // -1 is the fallback when the extra is missing.
        int newUserId = extras.getInt(PARAM_EXTRA_NEW_USER_ID, -1);

        // A null or empty id array skips all work, and the base job's success is returned as it
        // is.
        if (iDs != null && iDs.length > 0) {
            jobSuccess = updateServerItemsOwner(iDs, newUserId);
            if (jobSuccess) {
                // The local rows get the signed-in user's id and name from FBStateManager, not
                // newUserId.
                DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                        .updateKnowledgeBaseEntitiesOwnerStateSync(iDs,
                                FBStateManager.getInstance().getUserData().getUserId(),
                                FBStateManager.getInstance().getUserData().getUserName());

                // Toasts come after the database update, so each one reads the item's stored name
                // and type.
                for (int knowledgeItemId : iDs) {
                    showToast(knowledgeItemId);
                }
            }
        }
        return jobSuccess;
    }

    private void showToast(int knowledgeItemId) {
        KnowledgeBaseEntityDB knowledgeBaseEntityDB = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getBaseEntityByIdSync(knowledgeItemId);
        // ASSET and SPATIAL_SCENE items get their own messages; every other type uses the default
        // message.
        String toastMessage = knowledgeBaseEntityDB.getType().equals("ASSET") ?
                ResourcesManager.getString(R.string.site_take_ownership_success, knowledgeBaseEntityDB.getName()) :
                knowledgeBaseEntityDB.getType().equals("SPATIAL_SCENE") ?
                        ResourcesManager.getString(R.string.scene_take_ownership_success, knowledgeBaseEntityDB.getName()) :
                        ResourcesManager.getString(R.string.default_item_take_ownership_success, knowledgeBaseEntityDB.getName());
        Toaster.show(toastMessage);
    }

    /**
     * Set new owner to specific site
     *
     * @param knowledgeItemsId The ids of knowledge items
     * @param newUserId new user id who have the ownership
     * @return true if success to change owner else false
     */
    private boolean updateServerItemsOwner(int[] knowledgeItemsId, int newUserId) {
        // An IOException counts as a failed change, so the local database is left untouched.
        try {
            return RequestManager.getInstance().getKnowledgeRequestManager()
                    .changeKnowledgeItemsOwner(knowledgeItemsId, newUserId);
        } catch (IOException e) {
            return false;
        }
    }


    public static String getJobTag(int[] knowledgeItemsId, int newUserId) {
        return TextUtils.join("#", new String[]{JOB_TAG, Arrays.toString(knowledgeItemsId), String.valueOf(newUserId)});
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Job.Params params) {
        return JOB_TAG;
    }
}
