/*
 * Syncs a user's translation archive in a background network job and reloads that user's
 * translations when the sync reports a change. Callers use scheduleJob, which queues a one-time
 * immediate job that needs a connected network, unless a job with the same per-user tag is already
 * pending or running. The user id and archive URL travel in the job's extras bundle and are read
 * back in onHandleJob.
 */
package com.talsatra.common.job.general

import android.text.TextUtils
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.talsatra.common.BaseTalsaTraApplication
import com.talsatra.common.job.core.FBJob
import com.talsatra.common.job.core.FBJobManager
import com.talsatra.common.job.core.FBNetworkJob
import com.talsatra.translationrepository.TranslationManager
import com.talsatra.translationrepository.usecase.SyncTranslationArchiveUseCase

import timber.log.Timber

class TranslationSyncJob : FBNetworkJob() {

    override fun onHandleJob(params: Job.Params): Boolean {
        // When the base check fails, the job returns false at once and nothing is synced.
        val isApplicable = super.onHandleJob(params)
        if (!isApplicable) {
            Timber.d("No internet -> reschedule")
            return false
        }

        // Missing extras fall back to an empty string; a null URL given at scheduling time is also
        // stored as an empty string by getExtras.
        val archiveUrl = params.getExtras().getString(PARAM_EXTRA_KEY_FILE_URL, "")
        val userId = params.getExtras().getString(PARAM_EXTRA_KEY_USER_ID, "")

        val context = BaseTalsaTraApplication.getContext()

        val syncUseCase = SyncTranslationArchiveUseCase(context)
        val result = syncUseCase.invoke(userId!!, archiveUrl)

        // Translations are reloaded only when the sync succeeded and its value is true; a
        // successful false result skips the reload but still returns success.
        if (result.isSuccess == true) {
            if(result.getOrNull() == true) {
                TranslationManager.reloadTranslationsForUser(BaseTalsaTraApplication.getContext(), userId)
            }
        }
        return result.isSuccess
    }

    override fun getJobIdentifierTag(params: Job.Params): String {
        return JOB_TAG
    }

    companion object {

        const val JOB_TAG = "translation_file_sync_job"

        private const val PARAM_EXTRA_KEY_USER_ID = "user_id"
        private const val PARAM_EXTRA_KEY_FILE_URL = "translation_file_url"

        /**
         * Joins JOB_TAG and the user id with "#", e.g. user "42" gives
         * "translation_file_sync_job#42", so the pending check works per user.
         */
        fun getJobTag(userId: String): String {
            return TextUtils.join("#", arrayOf(JOB_TAG, userId))
        }

        private fun isRunning(userId: String): Boolean {
            return FBJobManager.isJobPendingOrRunningForTag(getJobTag(userId))
        }

        private fun scheduleOneIfNeeded(translationFileUrl: String?, userId: String) {
            if (!isRunning(userId)) {
                FBJob.scheduleOneTimeJobNow(
                    getJobTag(userId),
                    getExtras(translationFileUrl, userId),
                    JobRequest.NetworkType.CONNECTED
                )
            }
        }

        private fun getExtras(translationFileUrl: String?, userId: String): PersistableBundleCompat {
            val extras = PersistableBundleCompat()
            extras.putString(PARAM_EXTRA_KEY_USER_ID, userId)
            extras.putString(PARAM_EXTRA_KEY_FILE_URL,
                translationFileUrl ?: "")
            return extras
        }

        fun scheduleJob(translationFileUrl: String?, userId: String) {
            Timber.d("scheduleJob with $translationFileUrl and userId: $userId")
            TranslationSyncJob.scheduleOneIfNeeded(translationFileUrl, userId)
        }
    }
}
