/*
 * Runs as a WorkManager job that pushes a procedure's new state for a workbox to the server.
 * createRequest stamps the current time as the action time and stores the state by its enum name.
 * doWork parses these back and resolves a zero task id from the local database. It refuses to send
 * while an id is not positive, or while a final state would overtake pending uploads. Every
 * refusal and error is thrown inside the try and becomes Result.retry, so WorkManager keeps
 * rescheduling the job until the checks pass.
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
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.talsatra.common.job.core.FBJobManager
import com.talsatra.common.persistence.DataBaseManager
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import timber.log.Timber

class UpdateProcedureStateWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val workboxRepository: WorkboxRepository
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            val taskUuid = inputData.getString(ARG_TASK_UUID).orEmpty()
            val actionTime = inputData.getLong(ARG_ACTION_TIME, 0L)
            // A missing or unknown state name makes valueOf throw, so such a request is retried on
            // every run rather than failing.
            val state = ProcedureState.valueOf(inputData.getString(ARG_STATE) ?: "")
            val workboxId = inputData.getInt(ARG_WORKBOX_ID, 0)
            var taskId = inputData.getInt(ARG_TASK_ID, 0)
            Timber.d("Update procedure $taskUuid state to $state")
            // Only 0, which is the default when the key is missing, triggers the lookup. A
            // negative id skips it and is rejected just below.
            if (taskId == 0) {
                Timber.d("Procedure id is 0, try getting updated id from local DB")
                taskId = DataBaseManager.getInstance().getTicketTaskIdByUuidSync(taskUuid)
            }
            // For example, a lookup that still yields 0 throws here. The retry gives the server
            // time to attach the procedure to a ticket and the local record time to receive the
            // new id.
            if (taskId <= 0) {
                throw IllegalStateException("Task id is 0, procedure wasn't attached to a ticket on server yet -> rescheduling")
            }
            // There is no fallback for the workbox id, so a request built with 0 or less is
            // retried on every run.
            if (workboxId <= 0) {
                throw IllegalStateException("Can't forward procedure to offline workbox($workboxId) -> reschedule")
            }
            if (state == ProcedureState.CANCELED || state == ProcedureState.ENDED || state == ProcedureState.DELETED) {
                // Final states are postponed while upload jobs for the procedure are still pending.
                val uploadJobsExist = FBJobManager.isProcedureUploadJobsPresent(taskUuid)
                if (uploadJobsExist) {
                    throw IllegalStateException("Postponing setting the procedure state to $state for procedure $taskUuid due to upload jobs pending")
                }
            }
            // The action time sent is the one captured when the request was built, not when this
            // call runs, so a delayed retry still reports the original moment.
            workboxRepository.updateProcedureState(workboxId, taskUuid, taskId, state.name, actionTime)
            Timber.d("$taskUuid procedure state changed to: $state")
            Result.success()
        } catch (e: Exception) {
            Timber.e(e, "Unable to update procedure state -> reschedule")
            return Result.retry()
        }
    }

    @AssistedFactory
    interface Factory {
        fun create(appContext: Context, workerParams: WorkerParameters): UpdateProcedureStateWorker
    }

    companion object {
        private const val ARG_TASK_ID = "task_id"
        private const val ARG_STATE = "state"
        private const val ARG_TASK_UUID = "task_uuid"
        private const val ARG_WORKBOX_ID = "workbox_id"
        private const val ARG_ACTION_TIME = "action_time"

        /**
         * The action time is taken here, at request-creation time, and travels in the input data.
         */
        fun createRequest(taskUuid: String, taskId: Int, workboxId: Int, state: ProcedureState): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val builder = OneTimeWorkRequestBuilder<UpdateProcedureStateWorker>()
                .setInputData(
                    workDataOf(
                        ARG_TASK_UUID to taskUuid,
                        ARG_TASK_ID to taskId,
                        ARG_WORKBOX_ID to workboxId,
                        ARG_ACTION_TIME to System.currentTimeMillis(),
                        ARG_STATE to state.name
                    )
                )
                .setConstraints(constraints)
            // Expedited execution is requested only on Android 12 (API 31) and above. The job
            // falls back to ordinary work when the expedited quota is exhausted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            return builder.build()
        }
    }
}
