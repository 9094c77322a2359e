/*
 * Fetches a knowledge item's folder size from the server in a background job, saves it in the
 * local database and posts a KnowledgeSizeUpdatedEvent. scheduleJob queues one immediate job per
 * item id that needs connectivity, and skips the item when a job with its tag is already pending
 * or running. The item id travels in the extras bundle. Every path in onHandleJob returns
 * JOB_RESULT, which is true, so a failed base check, a missing id or a server error all end as
 * success.
 */
package com.talsatra.common.job.knowledge

import android.text.TextUtils
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.talsatra.common.bus.FBEventBus
import com.talsatra.common.bus.events.knowledge.KnowledgeSizeUpdatedEvent
import com.talsatra.common.communication.baseResponses.ServerResponse
import com.talsatra.common.communication.knowledgeServerInterface.entity.FolderSizeResult
import com.talsatra.common.communication.managers.RequestManager
import com.talsatra.common.job.core.FBJob
import com.talsatra.common.job.core.FBJobManager
import com.talsatra.common.job.core.FBNetworkJob
import com.talsatra.common.persistence.DataBaseManager
import com.talsatra.common.utils.Log
import retrofit2.Call

class GetKnowledgeItemSizeJob : FBNetworkJob() {

    override fun onHandleJob(params: Job.Params): Boolean {
        val isApplicable = super.onHandleJob(params)
        if (!isApplicable) {
            return JOB_RESULT
        }

        // The default of -1 and the check for values of 0 or less stop jobs whose extras have no
        // positive id.
        val itemId = params.getExtras().getInt(PARAM_EXTRA_KEY_ITEM_ID, -1)

        if (itemId <= 0) {
            return JOB_RESULT
        }

        fetchSizeFromServer(itemId)
        return JOB_RESULT
    }

    private fun fetchSizeFromServer(itemId: Int) {
        try {
            var rm = RequestManager.getInstance().knowledgeRequestManager
            // execute runs the call synchronously on the job's thread; the cast expects
            // getFolderSize to return this call type.
            var response = (rm.getFolderSize(itemId) as Call<ServerResponse<FolderSizeResult>>).execute()
            if (response.isSuccessful) {
                val serverResponse = response.body()
                // Nothing is stored or posted when the body, result or folderSize is null; the
                // database is updated before the event is posted.
                serverResponse?.result?.apply {
                    this.folderSize?.let {
                        DataBaseManager.getInstance().knowledgeEntitiesDbManager.updateKnowledgeItemSize(itemId, it)
                        FBEventBus.getBus().post(KnowledgeSizeUpdatedEvent(itemId, it))
                        Log.d(LOG_TAG,"for knowledge item: $itemId size was updated to $it")
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including network failure or a failed cast, is logged and swallowed,
            // so the job still returns JOB_RESULT.
            Log.e(LOG_TAG, e.message ?: "")
        }
    }

    override fun getJobIdentifierTag(params: Job.Params): String {
        return JOB_TAG
    }

    companion object {
        const val JOB_TAG = "get_knowledge_item_size_job"
        private const val LOG_TAG = "GetKnowledgeItemSizeJob"
        
        private const val JOB_RESULT = true

        private const val PARAM_EXTRA_KEY_ITEM_ID = "item_id"

        /**
         * e.g. item 7 gives "get_knowledge_item_size_job#7", so each item id has its own tag for
         * the pending check.
         */
        fun getJobTag(itemId: Int): String {
            return TextUtils.join("#", arrayOf(JOB_TAG, itemId.toString()))
        }

        fun isRunning(itemId: Int): Boolean {
            return FBJobManager.isJobPendingOrRunningForTag(getJobTag(itemId))
        }

        private fun scheduleOneIfNeeded(itemId: Int) {
            if (!isRunning(itemId)) {
                FBJob.scheduleOneTimeJobNow(
                        getJobTag(itemId),
                        getExtras(itemId),
                        JobRequest.NetworkType.CONNECTED
                )
            }
        }

        private fun getExtras(itemId: Int): PersistableBundleCompat {
            val extras = PersistableBundleCompat()
            extras.putInt(PARAM_EXTRA_KEY_ITEM_ID, itemId)
            return extras
        }
        
        fun scheduleJob(itemId: Int) {
            scheduleOneIfNeeded(itemId)
        }
    }
}
