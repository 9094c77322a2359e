/*
 * Turns the external guest form into either a server invite or a returned result, chosen by the
 * workbox id in saved state. With a positive id, it checks network availability, calls the
 * repository to invite the guest inside viewModelScope, and toggles a progress flag around the
 * call. It then records a one-shot invited event or posts a failure toast. Without a positive id,
 * it only stores the guest info as a return event for the screen to pass on. Events in UiState and
 * the toast stay set until the screen calls the matching consumed method.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add.external

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class InviteWorkboxExternalParticipantViewModel @AssistedInject constructor(
        private val workboxRepository: WorkboxRepository,
        @Assisted savedStateHandle: SavedStateHandle)
    : ViewModel() {

    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<InviteWorkboxExternalParticipantViewModel>

    /**
     * Falls back to -1 when the argument is missing, which selects the return-info path.
     */
    val workboxId = savedStateHandle.get<Int>("arg_workbox_id") ?: -1
    private val inviteToWorkboxMode = workboxId > 0

    private val _showToastLiveData = MutableLiveData<ToastMessage?>()
    val showToastLiveData: LiveData<ToastMessage?> = _showToastLiveData

    /**
     * Every update copies the current state, so fields not being changed keep their values.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    // Only shown when inviting directly to a workbox
    val showActionSpinner = inviteToWorkboxMode

    /**
     * All five strings go into WorkboxGuestInviteInfo unchanged; no validation happens here.
     */
    fun inviteGuest(name: String,
                    email: String,
                    phoneNumber: String,
                    message: String,
                    action: String) {
        Timber.d("inviteGuest: $name, $email, $phoneNumber, $message")

        val inviteInfo = WorkboxGuestInviteInfo(name, email, phoneNumber, message, action)
        if (inviteToWorkboxMode) {
            inviteGuestToWorkbox(inviteInfo)
        } else {
            returnGuestInfo(inviteInfo)
        }
    }

    private fun inviteGuestToWorkbox(guestInfo: WorkboxGuestInviteInfo) {

        // When offline, only a toast is posted; no progress is shown and no request is made.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(
                    ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }

        viewModelScope.launch {
            showProgress(true)
            // The progress flag is cleared after both success and a caught failure, because
            // showProgress(false) runs after the try/catch.
            try {
                workboxRepository.inviteWorkboxGuest(workboxId, guestInfo)
                _uiState.value = _uiState.value.copy(
                        onGuestInvitedEvent = guestInfo)
            } catch (e: Exception) {
                Timber.e(e, "Failed to invite workbox guest")
                // The value is set directly rather than posted, because the coroutine runs on
                // viewModelScope's main dispatcher.
                _showToastLiveData.value = ToastMessage.MessageParamResource(
                        R.string.failed_to_invite_guest, guestInfo.name)
            }
            showProgress(false)
        }
    }

    private fun returnGuestInfo(guestInfo: WorkboxGuestInviteInfo) {
        _uiState.value = _uiState.value.copy(
                returnGuestInfoEvent = guestInfo)
    }

    private fun showProgress(inProgress: Boolean) {
        _uiState.value = _uiState.value.copy(
                showProgress = inProgress)
    }

    fun onToastMessageConsumed() {
        // Clearing the toast to null stops a re-attached observer from showing it a second time.
        _showToastLiveData.postValue(null)
    }

    fun onReturnGuestInfoEvenConsumed() {
        _uiState.value = _uiState.value.copy(returnGuestInfoEvent = null)
    }

    fun onGuestInvitedEvenConsumed() {
        _uiState.value = _uiState.value.copy(onGuestInvitedEvent = null)
    }

    /**
     * Immutable snapshot in which each field is replaced through copy; the two event fields are
     * null when no event is pending.
     */
    data class UiState(
            val showProgress: Boolean = false,
            val returnGuestInfoEvent: WorkboxGuestInviteInfo? = null,
            val onGuestInvitedEvent: WorkboxGuestInviteInfo? = null
    )
}
