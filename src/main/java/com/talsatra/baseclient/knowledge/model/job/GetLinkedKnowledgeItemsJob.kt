/*
 * Background job that pages through a server endpoint for the items linked to one knowledge item,
 * then records that link set and the new delta time for the item. The item id travels in the job
 * extras; getEndpointCall reads it into a field before any page request, and the later callbacks
 * onAllPagesRetrieved and handleAlreadyAddedBaseEntities rely on that field already being set.
 * Each request asks only for changes newer than the larger of the item's own linked-items delta
 * time and the overall knowledge delta time.
 */
package com.talsatra.baseclient.knowledge.model.job

import android.text.TextUtils
import android.util.ArrayMap
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.talsatra.common.communication.baseResponses.ServerResponse
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeLinkedItemsWrapper
import com.talsatra.common.communication.managers.RequestManager
import com.talsatra.common.job.core.FBJob
import com.talsatra.common.job.knowledge.GetEntitiesDeltasJob
import com.talsatra.common.managers.PersistenceManager
import com.talsatra.common.persistence.DataBaseManager
import com.talsatra.common.utils.Log
import retrofit2.Call
import kotlin.math.max

class GetLinkedKnowledgeItemsJob : GetEntitiesDeltasJob() {
    companion object {
        private const val LOG_TAG = "GetLinkedKnowledgeItemsJob"
        const val JOB_TAG = "get_linked_knowledge_items"
        private const val ARG_ITEM_ID = "item_id"

        /**
         * Builds a per-item tag by joining the base tag and the id with '#', so item 42 gives
         * get_linked_knowledge_items#42.
         */
        private fun getJobTag(itemId: Int): String? {
            return TextUtils.join(
                "#", arrayOf(
                    JOB_TAG,
                    itemId.toString()
                )
            )
        }

        /**
         * Queues a one-time run that starts now but only once a network is connected; the value
         * passed here is stored in the extras as the item id.
         */
        fun scheduleJob(folderId: Int) {
            Log.i(LOG_TAG, "scheduleJob() called with: folderId = [$folderId]")
            FBJob.scheduleOneTimeJobNow(
                getJobTag(folderId), getExtras(folderId),
                JobRequest.NetworkType.CONNECTED
            )
        }

        private fun getExtras(itemId: Int): PersistableBundleCompat? {
            val bundle = PersistableBundleCompat()
            bundle.putInt(ARG_ITEM_ID, itemId)
            return bundle
        }
    }
    init {
        TAG = LOG_TAG
    }

    /**
     * Filled from the job extras in getEndpointCall; it stays 0 until then, or when the extra is
     * absent.
     */
    private var itemId: Int = 0


    /**
     * The new delta time is stored before the links are written, and the cast only succeeds when
     * the endpoint returned a KnowledgeLinkedItemsWrapper.
     */
    override fun onAllPagesRetrieved(knowledgeEntityItemsWrapper: KnowledgeEntityItemsWrapper) {
        super.onAllPagesRetrieved(knowledgeEntityItemsWrapper)
        val serverDeltaTime = getResponseDeltaTime()

        DataBaseManager.getInstance().knowledgeEntitiesDbManager.updateDeltaTimeForLinkedItemsIfRequired(itemId, serverDeltaTime)
        DataBaseManager.getInstance().knowledgeEntitiesDbManager.linkKnowledgeItems(itemId, (knowledgeEntityItemsWrapper as KnowledgeLinkedItemsWrapper).linkedItemsIds)
    }

    override fun getEndpointCall(pageNo: Int, extras: PersistableBundleCompat): Call<ServerResponse<KnowledgeEntityItemsWrapper>> {
        itemId = extras.getInt(ARG_ITEM_ID, 0)
        val overallLinkedItemsDeltaTime = DataBaseManager.getInstance()
            .knowledgeEntitiesDbManager.getLinkedItemsDeltaTimeSync(itemId)
        val releaseDeltaTime = PersistenceManager.getInstance().knowledgeOverallDeltaTime
        // Takes the newer of the two times, e.g. a linked-items time of 500 and an overall time of
        // 800 sends 800.
        val finalDeltaTime = max(overallLinkedItemsDeltaTime, releaseDeltaTime)

        val queryParams: MutableMap<String?, String?> = ArrayMap()
        queryParams[firstPageKey] = pageNo.toString()
        queryParams[pageSizeKey] = pageSize.toString()
        return RequestManager.getInstance()
            .knowledgeRequestManager.getLinkedItemsRequestCall(itemId, queryParams, finalDeltaTime, responseDeltaTime) as Call<ServerResponse<KnowledgeEntityItemsWrapper>>
    }

    /**
     * Compares entities already stored against the response delta time and this item's stored
     * linked-items delta time to pick the ones that need updating.
     */
    override fun handleAlreadyAddedBaseEntities(alreadyAddedSortedBaseEntities: List<KnowledgeBaseEntity>): List<KnowledgeBaseEntity> {
        val responseDeltaTime = getResponseDeltaTime()
        val releaseDeltaTime = DataBaseManager.getInstance()
            .knowledgeEntitiesDbManager.getLinkedItemsDeltaTimeSync(itemId)

        return getKnowledgeBaseEntitiesToBeUpdated(alreadyAddedSortedBaseEntities, responseDeltaTime, releaseDeltaTime)!!
    }

    override fun getJobIdentifierTag(params: Job.Params): String {
        return JOB_TAG
    }
}
