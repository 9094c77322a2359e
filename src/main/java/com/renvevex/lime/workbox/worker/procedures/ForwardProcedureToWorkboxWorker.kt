/*
 * Runs as a WorkManager job that attaches a locally recorded procedure to a workbox on the server
 * once a network connection is available. createRequest packs the arguments into the request's
 * input data under the companion's keys, and doWork reads them back by the same keys, so both
 * sides must change together. doWork resolves the workbox id, sends the procedure through
 * WorkboxRepository, and then writes the returned procedure back into the local database. Any
 * exception ends in Result.retry, so WorkManager reschedules the job rather than marking it
 * failed.
 */
package com.renvevex.lime.workbox.worker.procedures

import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.talsatra.common.persistence.DataBaseManager
import com.talsatra.common.utils.s3uploader.S3Manager
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import timber.log.Timber

class ForwardProcedureToWorkboxWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val workboxRepository: WorkboxRepository
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            // A missing uuid becomes an empty string, so the local lookups below run with ""
            // instead of null.
            val taskUuid = inputData.getString(ARG_TASK_UUID).orEmpty()
            Timber.d("Start forwarding procedure $taskUuid to workbox")
            // A negative id, or a missing key (default -1), falls back to the ticketId of the
            // locally stored task. An id of 0 skips the lookup and is rejected by the next check.
            var workboxId = inputData.getInt(ARG_WORKBOX_ID, -1)
            if (workboxId < 0) {
                workboxId = DataBaseManager.getInstance().getTicketTaskByUuidSync(taskUuid).ticketId
            }
            // For example, workboxId 0 or a looked-up id of 0 throws here. The catch turns that
            // into a retry, so the job runs again later, when the local record may hold a real id.
            if (workboxId <= 0) {
                throw IllegalStateException("Can't forward procedure to offline workbox($workboxId) -> reschedule")
            }
            val procedureVersion = inputData.getInt(ARG_PROCEDURE_VERSION, 0)
            val offline = inputData.getBoolean(ARG_OFFLINE, false)
            val procedureId = inputData.getInt(ARG_PROCEDURE_ID, 0)
            val actionTime = inputData.getLong(ARG_ACTION_TIME, 0L)
            // When no values JSON was passed, the values URL derived from the task uuid is used
            // instead. If both are null, the !! below throws and the job is retried.
            val valuesJson = inputData.getString(ARG_VALUES_JSON) ?: S3Manager.getValuesUrlFromTicketTaskUuid(taskUuid)
            val ownerId = inputData.getInt(ARG_OWNER_ID, 0)
            // The "NEW" literal is sent as the procedure's state on every forward.
            val workbox = workboxRepository.addProcedureToWorkbox(
                workboxId,
                procedureId,
                procedureVersion,
                "NEW",
                taskUuid,
                valuesJson!!,
                actionTime,
                offline,
                ownerId
            )
            // Only the procedure whose taskUuid matches this job's uuid is written back locally.
            // If the returned workbox has no such entry, the job still succeeds without a local
            // update.
            val procedure = workbox.procedures.firstOrNull { it.taskUuid == taskUuid }
            if (procedure != null) {
                DataBaseManager.getInstance().updateTicketTaskIdAndProcedureUrl(procedure)
            }
            Result.success()
        } catch (e: Exception) {
            Timber.e(e, "Unable to forward procedure to workbox -> reschedule")
            Result.retry()
        }
    }

    /**
     * Dagger builds the worker through this factory: WorkManager supplies the context and
     * parameters, and the repository is injected.
     */
    @AssistedFactory
    interface Factory {
        fun create(appContext: Context, workerParams: WorkerParameters): ForwardProcedureToWorkboxWorker
    }

    companion object {
        /**
         * These keys are the contract between createRequest and doWork; renaming one on only one
         * side makes doWork read its default.
         */
        private const val ARG_TASK_UUID = "task_uuid"
        private const val ARG_WORKBOX_ID = "workbox_id"
        private const val ARG_PROCEDURE_VERSION = "procedure_version"
        private const val ARG_OFFLINE = "offline"
        private const val ARG_ACTION_TIME = "action_time"
        private const val ARG_VALUES_JSON = "values_json"
        private const val ARG_PROCEDURE_ID = "procedure_id"
        private const val ARG_OWNER_ID = "owner_id"
        fun createRequest(
            taskUuid: String,
            workboxId: Int,
            procedureVersion: Int,
            offline: Boolean,
            procedureId: Int,
            actionTime: Long,
            valuesJson: String,
            ownerId: Int
        ): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val builder = OneTimeWorkRequestBuilder<ForwardProcedureToWorkboxWorker>()
                .setInputData(
                    workDataOf(
                        ARG_TASK_UUID to taskUuid,
                        ARG_WORKBOX_ID to workboxId,
                        ARG_PROCEDURE_VERSION to procedureVersion,
                        ARG_OFFLINE to offline,
                        ARG_PROCEDURE_ID to procedureId,
                        ARG_ACTION_TIME to actionTime,
                        ARG_VALUES_JSON to valuesJson,
                        ARG_OWNER_ID to ownerId
                    )
                )
                .setConstraints(constraints)
                .addTag(getTag(workboxId))
            // Expedited requests are requested only from Android 12 (API 31) on. If the expedited
            // quota is used up, the request runs as ordinary work instead of being dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            return builder.build()
        }

        fun getTag(workboxId: Int): String {
            return "forward_procedure_to_workbox_$workboxId"
        }
    }
}
