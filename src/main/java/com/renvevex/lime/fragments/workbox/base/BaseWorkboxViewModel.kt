/*
 * Base view model for screens tied to one workbox id: it reads that workbox from the local
 * repository as a Flow, turns it into a leave-screen LiveData, and starts a background sync as
 * soon as it is created.
 */
package com.renvevex.lime.fragments.workbox.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

abstract class BaseWorkboxViewModel(
    protected val workboxRepository: WorkboxRepository,
    protected val workManager: WorkManager,
    val workboxId: Int
) : ViewModel() {

    val workbox: Flow<Workbox?> =
        workboxRepository.queryLocalWorkboxById(workboxId = workboxId)

    // True once the workbox is no longer stored locally while the client is still authenticated
    val leaveScreenLiveData: LiveData<Boolean> =
        workbox
            .map { it == null && HLClient.authenticated() }
            .asLiveData()

    init {
        syncWorkbox()
    }

    private fun syncWorkbox() {
        // A unique name per id with KEEP leaves any pending or running sync for this workbox in
        // place, so recreating the view model adds no duplicate work.
        workManager.enqueueUniqueWork(
            UpdateSingleWorkboxWorker.getUniqueName(workboxId),
            ExistingWorkPolicy.KEEP,
            UpdateSingleWorkboxWorker.createRequest(
                workboxId = workboxId
            )
        )
    }


}
