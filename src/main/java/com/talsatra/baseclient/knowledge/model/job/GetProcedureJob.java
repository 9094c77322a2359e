/*
 * Fetches one procedure as a one-time job, only when connected, on top of
 * GetAllEntitiesOfContainersJob. It supplies procedure-specific delta time reads and writes
 * through updatedDeltaTime and getOldestItemDeltaTime. When every page has arrived, it notifies
 * the database manager and, for a non-empty result, posts a sticky event with the procedure id.
 * Every method here uses only index 0 of the inherited mProcedureIds. Error code 716 goes out as a
 * local broadcast instead of the superclass error handling.
 */
package com.talsatra.baseclient.knowledge.model.job;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.bus.events.knowledge.KnowledgeProcedureUpdatedEvent;
import com.talsatra.common.communication.errors.RequestError;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;

public class GetProcedureJob extends GetAllEntitiesOfContainersJob {

    private static final String LOG_TAG = "GetProcedureJob";

    public static final String PARAM_EXTRA_KEY_PROCEDURE_ID = "procedure_id";

    public static final String JOB_TAG = "get_procedure";

    public static void scheduleJob(int procedureId) {
        Log.i(LOG_TAG, "scheduleJob() called with: procedureId = [" + procedureId + "]");

        PersistableBundleCompat extras = new PersistableBundleCompat();
        // A one-element array is stored under "procedure_ids", so only index 0 has a value.
        extras.putIntArray("procedure_ids", new int[] { procedureId });

        FBJob.scheduleOneTimeJobNow(getJobTag(procedureId), extras, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    public void onAllPagesRetrieved(KnowledgeEntityItemsWrapper wrapper) {
        super.onAllPagesRetrieved(wrapper);
        // Runs after the superclass handling, so the database notification follows whatever that
        // handling stored.
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().onProcedureUpdated();

        // a sticky update event is posted only when items have been retrieved
        if (!wrapper.isEmpty()) {
            FBEventBus.getBus().postSticky(new KnowledgeProcedureUpdatedEvent(mProcedureIds[0]));
        }

    }

    @Override
    protected void updatedDeltaTime() {
        // add the delta time of this procedure if it is bigger
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateDeltaTimeForProcedureIfRequired(mProcedureIds[0], getResponseDeltaTime());
    }

    /**
     * Reads the procedure's stored delta time synchronously from the database, keyed by the first
     * procedure id.
     */
    @Override
    protected long getOldestItemDeltaTime() {
        return DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getProcedureDeltaTimeSync(mProcedureIds[0]);
    }

    private static String getJobTag(int procedureId) {
        String[] items = new String[] {
            JOB_TAG,
            String.valueOf(procedureId)
        };

        return TextUtils.join("#", items);
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        // The identifier leaves out the procedure id that the scheduling tag carries, such as
        // "get_procedure#5".
        return JOB_TAG;
    }

    @Override
    public void onError(RequestError error) {

        // error 716 is reported through a broadcast carrying the procedure id
        if (error.getErrorCode() == 716) {

            sendProcedureJobErrorBroadcast();

        } else {

            // Every other error code goes to the superclass handling unchanged.
            super.onError(error);

        }

    }

    private void sendProcedureJobErrorBroadcast() {
        // The intent comes from the superclass with the action "action.fbjob.error", and the
        // procedure id is added under PARAM_EXTRA_KEY_PROCEDURE_ID.
        Intent intent = super.buildIntent("action.fbjob.error");
        intent.putExtra(PARAM_EXTRA_KEY_PROCEDURE_ID, mProcedureIds[0]);
        // LocalBroadcastManager delivers only to receivers registered inside this app process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

}
