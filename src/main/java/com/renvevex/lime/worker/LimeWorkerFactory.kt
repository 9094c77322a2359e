/*
 * Builds WorkManager workers through Dagger-assisted factories, so each worker can get injected
 * dependencies alongside the runtime context and parameters. WorkManager calls createWorker with
 * the worker's fully qualified class name. The method matches that name against the known worker
 * classes and hands the context and parameters to the matching factory. An unmatched name yields
 * null, which lets WorkManager fall back to its default reflective construction.
 */
package com.renvevex.lime.worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.renvevex.lime.smartpins.worker.AreaCUDWorker
import com.renvevex.lime.smartpins.worker.AssetCUDWorker
import com.renvevex.lime.smartpins.worker.SyncSmartPinsWorker
import com.renvevex.lime.workbox.worker.GetAllWorkboxesWorker
import com.renvevex.lime.workbox.worker.SendLastReadMessageWorker
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker
import com.renvevex.lime.workbox.worker.procedures.ForwardProcedureToWorkboxWorker
import com.renvevex.lime.workbox.worker.procedures.UpdateProcedureStateWorker
import com.renvevex.lime.workboxmessages.worker.DeleteWorkboxMessageWorker
import com.renvevex.lime.workboxmessages.worker.SendWorkboxMessageWorker
import com.renvevex.lime.workboxmessages.worker.UploadAWSS3Worker
import com.renvevex.lime.worker.workers.UpdateWorkspaceWorkboxesInfoWorker
import javax.inject.Inject

/**
 * Dagger supplies one Factory per worker here, so supporting a new worker needs both a constructor
 * parameter and a matching branch in createWorker.
 */
class LimeWorkerFactory @Inject constructor(
    private val getAllWorkboxesFactory: GetAllWorkboxesWorker.Factory,
    private val sendWorkboxMessageFactory: SendWorkboxMessageWorker.Factory,
    private val uploadAWSS3WorkerFactory: UploadAWSS3Worker.Factory,
    private val forwardProcedureToWorkboxFactory: ForwardProcedureToWorkboxWorker.Factory,
    private val updateProcedureStateFactory: UpdateProcedureStateWorker.Factory,
    private val deleteWorkboxMessageFactory: DeleteWorkboxMessageWorker.Factory,
    private val updateSingleWorkboxWorkerFactory: UpdateSingleWorkboxWorker.Factory,
    private val updateWorkspaceWorkboxesInfoWorkerFactory: UpdateWorkspaceWorkboxesInfoWorker.Factory,
    private val sendLastReadMessageWorkerFactory: SendLastReadMessageWorker.Factory,
    // Smart Pins Workers
    private val getAllSmartPinsLocationsFactory: SyncSmartPinsWorker.Factory,
    private val updateSmartPinsAssetFactory: AssetCUDWorker.Factory,
    private val updateSmartPinsAreaFactory: AreaCUDWorker.Factory
    ): WorkerFactory()
{
    /**
     * WorkManager calls this every time a queued request is about to run, including requests
     * persisted before a process restart.
     */
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        // Branches compare the class name string, e.g.
        // "com.renvevex.lime.workbox.worker.GetAllWorkboxesWorker" selects getAllWorkboxesFactory;
        // renaming or moving a worker class changes this string, so requests already stored under
        // the old name fall through to null.
        return when(workerClassName){
            GetAllWorkboxesWorker::class.java.name ->
                getAllWorkboxesFactory.create(appContext, workerParameters)
            SendWorkboxMessageWorker::class.java.name ->
                sendWorkboxMessageFactory.create(appContext, workerParameters)
            UploadAWSS3Worker::class.java.name ->
                uploadAWSS3WorkerFactory.create(appContext, workerParameters)
            ForwardProcedureToWorkboxWorker::class.java.name ->
                forwardProcedureToWorkboxFactory.create(appContext, workerParameters)
            UpdateProcedureStateWorker::class.java.name ->
                updateProcedureStateFactory.create(appContext, workerParameters)
            DeleteWorkboxMessageWorker::class.java.name ->
                deleteWorkboxMessageFactory.create(appContext, workerParameters)
            UpdateSingleWorkboxWorker::class.java.name ->
                updateSingleWorkboxWorkerFactory.create(appContext, workerParameters)
            UpdateWorkspaceWorkboxesInfoWorker::class.java.name ->
                updateWorkspaceWorkboxesInfoWorkerFactory.create(appContext, workerParameters)
            SendLastReadMessageWorker::class.java.name ->
                sendLastReadMessageWorkerFactory.create(appContext, workerParameters)
            // Smart Pins Workers
            SyncSmartPinsWorker::class.java.name ->
                getAllSmartPinsLocationsFactory.create(appContext, workerParameters)
            // Smart pin branches follow the same pattern; the parameter names differ from the
            // worker names, so match each factory by its type rather than its name.
            AssetCUDWorker::class.java.name ->
                updateSmartPinsAssetFactory.create(appContext, workerParameters)
            AreaCUDWorker::class.java.name ->
                updateSmartPinsAreaFactory.create(appContext, workerParameters)
            else -> null
        }
    }
}
