/*
 * Resolves knowledge items whose body is still a URL. The job loads those entities, passes them to
 * KnowledgeUtil to download their text, and writes each resolved body back to the database. It
 * returns true only when no loaded item is still marked as a URL body. scheduleJob queues one
 * immediate job that needs connectivity under a single fixed tag, and skips this when such a job
 * is pending or running.
 */
package com.talsatra.common.job.knowledge

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.talsatra.common.job.core.FBJob
import com.talsatra.common.job.core.FBJobManager
import com.talsatra.common.job.core.FBNetworkJob
import com.talsatra.common.persistence.DataBaseManager
import com.talsatra.common.utils.KnowledgeUtil
import com.talsatra.common.utils.Log

class GetLongTextBodyJob : FBNetworkJob() {

    override fun onHandleJob(params: Job.Params?): Boolean {
        val isApplicable = super.onHandleJob(params)
        if (!isApplicable) {
            return false
        }

        val list = DataBaseManager.getInstance().knowledgeEntitiesDbManager.baseEntitiesWithBodyUrl
        //if there are any items with link
        if (list != null && list.isNotEmpty()) {
            KnowledgeUtil.downloadTextFilesForDBEntities(list)
            var allItemsProcessed = true
            //we check if there are any items where the URL has been changed to the plain text items
            for (item in list) {
                // The loop relies on the download having updated entities in this list: an item
                // still flagged isBodyUrl was not resolved and makes the result false, and any
                // other item has its description saved as its body.
                if(item.isBodyUrl) {
                    allItemsProcessed = false
                } else {
                    DataBaseManager.getInstance().knowledgeEntitiesDbManager.updateKnowledgeItemBodyUrl(item.itemId.toInt(), item.description)
                }
            }
            Log.d(LOG_TAG, "all items were processed: $allItemsProcessed")
            return allItemsProcessed
        }
        // A null or empty list means nothing is pending, so the job reports success.
        return true

    }

    override fun getJobIdentifierTag(params: Job.Params): String {
        return JOB_TAG
    }

    companion object {
        private const val LOG_TAG = "GetLongTextBodyJob"
        const val JOB_TAG = "get_long_text_body_job"


        fun getJobTag(): String {
            return JOB_TAG
        }

        private fun isRunning(): Boolean {
            return FBJobManager.isJobPendingOrRunningForTag(getJobTag())
        }

        private fun scheduleOnceIfNeeded() {
            if (!isRunning()) {
                FBJob.scheduleOneTimeJobNow(
                        JOB_TAG,
                        PersistableBundleCompat(),
                        JobRequest.NetworkType.CONNECTED)
            }
        }

        fun scheduleJob() {
            scheduleOnceIfNeeded()
        }
    }
}
