/*
 * Backs the workbox history screen by exposing the repository's history workboxes and starting a
 * unique WorkManager sync when it is created. Reopening takes two steps: onReopenWorkboxRequested
 * puts the workbox into the UI state as a dialog event, and after confirmation reopenWorkbox calls
 * the repository while showProgress is true and then posts a toast. The dialog event and the toast
 * stay set until the UI calls the matching consume method.
 */
package com.renvevex.lime.fragments.workbox.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workbox.worker.GetAllWorkboxesWorker
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class HistoryWorkboxListViewModel @Inject constructor(
    private val workboxRepository: WorkboxRepository,
    private val workManager: WorkManager
) : ViewModel() {


    /**
     * Emits a list of history workboxes list
     * */
    val workboxes: LiveData<List<Workbox>> =
        workboxRepository.getHistoryWorkboxes().asLiveData()

    /**
     * Used to send toast messages
     * */
    private val _showToastLiveData: MutableLiveData<ToastMessage?> = MutableLiveData<ToastMessage?>()
    val showToastLiveData: LiveData<ToastMessage?> = _showToastLiveData

    /**
     * The unique work name here must match the one in syncWorkboxes, or this would watch a
     * different work chain.
     */
    val workboxesSyncState: LiveData<List<WorkInfo>> =
        workManager.getWorkInfosForUniqueWorkLiveData("get_all_workboxes")

    private val _workboxesUiState = MutableStateFlow(WorkboxesUiState())
    val workboxesUiState: StateFlow<WorkboxesUiState> = _workboxesUiState.asStateFlow()


    init {
        syncWorkboxes()
    }

    fun syncWorkboxes() {
        Timber.d("getWorkboxes")
        // KEEP drops this request if a sync with the same name is already pending or running, so
        // repeated calls do not stack syncs.
        workManager.enqueueUniqueWork(
            "get_all_workboxes",
            ExistingWorkPolicy.KEEP,
            GetAllWorkboxesWorker.createRequest()
        )
    }

    /**
     * Requests the reopen confirmation dialog for a workbox
     *
     * @param workbox the workbox to confirm reopening for
     * */
    fun onReopenWorkboxRequested(workbox: Workbox) {
        _workboxesUiState.value =
            _workboxesUiState.value.copy(showWorkboxReopenConfirmationDialogEvent = workbox)
    }

    /**
     * Reopens workbox
     * */
    fun reopenWorkbox(workbox: Workbox) {
        // The check runs before any state change, so an offline call only posts a toast and never
        // turns progress on.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }

        Timber.d("Reopen workbox: $workbox")

        // copy keeps any pending dialog event and changes only the progress flag.
        _workboxesUiState.value = _workboxesUiState.value.copy(showProgress = true)

        // The request runs in viewModelScope, so it is cancelled if the ViewModel is cleared
        // before the repository returns.
        viewModelScope.launch {
            val reopenedWorkbox = workboxRepository.reopenWorkbox(workbox.id)

            Timber.d("Reopened workbox: $reopenedWorkbox")

            _workboxesUiState.value = _workboxesUiState.value.copy(showProgress = false)

            _showToastLiveData.postValue(
                ToastMessage.MessageParamResource(
                    R.string.workbox_was_reopened_message,
                    reopenedWorkbox.id
                )
            )
        }
    }

    /**
     * Called when a new toast message is shown
     * */
    fun onToastMessageConsumed() {
        // LiveData re-delivers its latest value to new observers, so clearing it stops the same
        // toast from showing again after a re-subscribe.
        _showToastLiveData.postValue(null)
    }

    /**
     * Called after reopen workbox dialog confirmation event closes
     * */
    fun onWorkboxReopenDialogEventConsumed() {
        _workboxesUiState.value =
            _workboxesUiState.value.copy(showWorkboxReopenConfirmationDialogEvent = null)
    }


    /**
     * A non-null showWorkboxReopenConfirmationDialogEvent means a confirmation dialog is pending
     * for that workbox.
     */
    data class WorkboxesUiState(
        val showProgress: Boolean = false,
        val showWorkboxReopenConfirmationDialogEvent: Workbox? = null
    )
}
