/*
 * Sends one locally edited knowledge asset to the server, first uploading its image to S3 when the
 * asset's image URL still points at a local file. Callers schedule a one-time job per asset id
 * that needs a connected network, and the id is part of the job tag so isRunning can check that
 * asset. onHandleJob loads the asset from the database and then either sends the entity directly
 * or runs the inherited S3 upload. The overridden hooks resize the image file and record its S3
 * URL before the entity is sent. The server's reply is written back into the local knowledge
 * tables, and a toast reports the result unless notify was false.
 */
package com.talsatra.common.job.knowledge

import android.text.TextUtils
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB
import com.talsatra.common.communication.managers.RequestManager
import com.talsatra.common.job.core.FBJob
import com.talsatra.common.job.core.FBJobManager
import com.talsatra.common.persistence.DataBaseManager
import com.talsatra.common.utils.ImageManager
import com.talsatra.common.utils.Log
import com.talsatra.common.utils.Toaster
import com.talsatra.common.utils.s3uploader.AbsS3Task
import com.talsatra.common.utils.s3uploader.BitmapUtil
import com.talsatra.common.utils.s3uploader.S3SingleUploadTask
import com.talsatra.common.utils.s3uploader.S3UploadJobIntentService
import com.talsatra.fieldbitcommon.R
import java.io.File

class UploadAssetEntityJob : S3UploadJobIntentService() {

    companion object {
        private const val LOG_TAG = "UploadAssetEntityJob"
        private const val PARAM_EXTRA_KEY_ASSET_ID: String = "asset_id"
        private const val PARAM_EXTRA_KEY_NOTIFY: String = "notify"
        private const val TAG_ASSET_IMAGE = "asset_image"
        /**
         * Byte limit passed to BitmapUtil.resizeImageIfNeededSync: 4 * 1024 * 1024 = 4194304.
         */
        private const val MAX_IMAGE_SIZE: Int = 4 * 1024 * 1024 // 4MB
        const val JOB_TAG = "upload_asset_entity_job"

        /**
         * Defaults notify to true, so the result toast is shown.
         */
        fun scheduleJob(assetId: Int) {
            scheduleJob(assetId, true)
        }

        fun scheduleJob(assetId: Int, notify: Boolean) {
            FBJob.scheduleOneTimeJobNow(getJobTag(assetId), createExtras(assetId, notify),
                    JobRequest.NetworkType.CONNECTED)
        }

        private fun createExtras(assetId: Int, notify: Boolean): PersistableBundleCompat {
            // The task carries only TAG_ASSET_IMAGE here, and updateS3TaskIfNeeded fills in its
            // file path once the asset is loaded.
            val extras = S3UploadJobIntentService.getExtras(S3SingleUploadTask(TAG_ASSET_IMAGE, null, null, true))
            extras.putInt(PARAM_EXTRA_KEY_ASSET_ID, assetId)
            extras.putBoolean(PARAM_EXTRA_KEY_NOTIFY, notify)
            return extras
        }

        private fun getJobTag(assetId: Int): String {
            // For asset 42 this gives "upload_asset_entity_job#42".
            return TextUtils.join("#", arrayOf(JOB_TAG, assetId.toString()))
        }

        /**
         * Matches the per-asset tag built by getJobTag.
         */
        fun isRunning(assetId: Int): Boolean {
            return FBJobManager.isJobPendingOrRunningForTag(getJobTag(assetId))
        }
    }

    /**
     * Assigned in onHandleJob, and updateS3TaskIfNeeded, updateOnSingleUploadSuccess and
     * uploadEntityToServer all read it, so they may only run after that assignment.
     */
    private lateinit var asset: KnowledgeAssetEntityDB
    private var assetId: Int = 0

    override fun onHandleJob(params: Job.Params): Boolean {
        // A missing extra falls back to id 0.
        assetId = params.extras.getInt(PARAM_EXTRA_KEY_ASSET_ID, 0)
        val asset = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getAssetItemByIdSync(assetId)

        // A missing asset returns true, so the job reports success without uploading anything or
        // showing a toast.
        if(asset == null) {
            // asset does not exist.
            return true
        } else {
            this.asset = asset
        }

        val wasSuccessFul: Boolean

        // Only a local URL needs an S3 upload; an empty URL or one that is already remote goes
        // straight to the entity update.
        if (TextUtils.isEmpty(asset.imageUrl)
                || !ImageManager.isLocalUrlFormat(asset.imageUrl)) {
            // no file to upload to s3
            wasSuccessFul = uploadEntityToServer()
        } else {
            // The entity is sent only after the S3 step succeeds, so the server receives the S3
            // URL set in updateOnSingleUploadSuccess and not the local path.
            wasSuccessFul = if(super.onHandleJob(params)) {
                uploadEntityToServer()
            } else {
                false
            }
        }

        // Defaults to true when the extra is absent.
        if (params.extras.getBoolean(PARAM_EXTRA_KEY_NOTIFY, true)) {
            Toaster.showShort(if (wasSuccessFul) R.string.knowledge_updated_successfully else R.string.knowledge_updated_failed)
        }
        return wasSuccessFul
    }

    private fun uploadEntityToServer(): Boolean {

        val req = RequestManager.getInstance().knowledgeRequestManager
        // A null result counts as failure and leaves the local database unchanged.
        val result = req.updateAssetSync(asset)

        result?.let {
            // update received changes to db
            DataBaseManager.getInstance().knowledgeEntitiesDbManager.updateKnowledgeBaseEntitiesSync(listOf(it))
            DataBaseManager.getInstance().knowledgeEntitiesDbManager.updateKnowledgeEntitiesSync(listOf(it))
        }

        return result != null
    }

    override fun updateS3TaskIfNeeded(task: AbsS3Task) {
        // Strips the local file URI prefix to get a plain file system path.
        val imagePath = ImageManager.dropLocalFileUriPrefix(asset.imageUrl)

        val imageFile = BitmapUtil.resizeImageIfNeededSync(File(imagePath), MAX_IMAGE_SIZE)
        (task as S3SingleUploadTask).setFilePath(imageFile?.absolutePath
                ?: ImageManager.dropLocalFileUriPrefix(asset.imageUrl))
    }

    override fun updateOnSingleUploadSuccess(tag: String?, filePath: String, fileUrlOnS3: String) {
        if (TAG_ASSET_IMAGE == tag) {
            Log.d(LOG_TAG, "Uploaded asset image file: $fileUrlOnS3")
            // The in-memory asset gets the new URL so uploadEntityToServer sends it, and the
            // database copy is updated as well.
            asset.imageUrl = fileUrlOnS3
            DataBaseManager.getInstance().knowledgeEntitiesDbManager.updateAssetImageUrl(assetId,
                    asset.imageUrl)
        }
    }

    /**
     * A failed S3 task makes the job report false.
     */
    override fun returnJobResultOnFail(task: AbsS3Task?) = false

    /**
     * Returns the shared tag, not the per-asset tag from getJobTag.
     */
    override fun getJobIdentifierTag(params: Job.Params): String {
        return JOB_TAG
    }
}
