/*
 * Backs a workbox participants screen by merging the repository's participants and guests into one
 * member list, deriving from the participant list and the workbox status whether the current user
 * may edit it, and running remove and resend requests. The screen first calls a request method,
 * which stores a dialog event in ParticipantsUiState. After the user confirms, it calls the
 * matching action. It must then call the matching Consumed method, because events stay set until
 * cleared. Every action checks the network, raises showProgress around one coroutine and reports
 * its outcome through showToastLiveData.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.base.BaseWorkboxViewModel
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.workbox.Guest
import com.renvevex.lime.workbox.Participant
import com.renvevex.lime.workbox.Status
import com.renvevex.lime.workbox.WorkboxMember
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import timber.log.Timber

class WorkboxParticipantsViewModel @AssistedInject constructor(
    workboxRepository: WorkboxRepository,
    workManager: WorkManager,
    @Assisted savedStateHandle: SavedStateHandle,
) : BaseWorkboxViewModel(workboxRepository,workManager, savedStateHandle.get<Int>("workbox_id") ?: -1 ) {

    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<WorkboxParticipantsViewModel>

    /**
     * The members list and the owner check each collect this flow through their own collector.
     */
    private val participantsFlow = workboxRepository.getWorkboxParticipants(workboxId)

    private val participants = participantsFlow.asLiveData()

    /**
     * combine emits only after both the participant flow and the guest flow have produced a first
     * value, and then again on every later change. Participants come before guests, so 2
     * participants and 1 guest give a three-item list in that order.
     */
    val members: LiveData<List<WorkboxMember>> = combine(
        participantsFlow,
        workboxRepository.getWorkboxGuests(workboxId)
    ) { participantsList, guestsList ->
        participantsList + guestsList
    }.asLiveData()

    /**
     * Editing is allowed only when the current user's participant entry is marked owner and the
     * workbox is not CLOSED. A null workbox counts as not closed. For example, an owner viewing a
     * CLOSED workbox gets false.
     */
    private val canEditParticipantsLiveData = combine(
        participants.map {
            // If the current user id is not an Int, or no participant has that id, the lookup
            // gives null and the ?.owner == true test yields false.
            it.firstOrNull { p ->
                val currentUserId = HLClient.hlGaldrClient.currentUser.id
                currentUserId is Int && p.id == currentUserId
            }?.owner == true
        }.asFlow(), workbox
    ) { isCurrentUserWorkboxOwner, currentWorkbox ->
        isCurrentUserWorkboxOwner &&
                (currentWorkbox?.status != Status.CLOSED)
    }.asLiveData()

    /**
     * Both names point to the same LiveData, so the add button and list editing are always shown
     * or enabled together.
     */
    val addParticipantsButtonShownLiveData = canEditParticipantsLiveData
    val editParticipantListEnabledLiveData = addParticipantsButtonShownLiveData

    /**
     * A toast stays set until onToastMessageConsumed clears it, and postValue lets the coroutines
     * publish it safely.
     */
    private val _showToastLiveData: MutableLiveData<ToastMessage?> = MutableLiveData()
    val showToastLiveData: LiveData<ToastMessage?> = _showToastLiveData

    /**
     * Every field update copies the current state, so changing one event leaves progress and the
     * other events untouched.
     */
    private val _participantsUiState = MutableStateFlow(ParticipantsUiState())
    val participantsUiState = _participantsUiState.asStateFlow()

    data class ParticipantsUiState(
        val showProgress: Boolean = false,
        val showLeaveConfirmationDialogEvent: Participant? = null,
        val showRemoveParticipantDialogEvent: Participant? = null,
        val showWorkboxCloseConfirmationDialogEvent: Boolean = false,
        val showRemoveGuestDialogEvent: Guest? = null,
    )

    fun onRemoveParticipantRequested(participant: Participant) {
        // Reads the cached LiveData value, which is null until the first list arrives; null counts
        // as zero owners. With one owner or fewer, a removal request for an owner leads to the
        // close-workbox dialog. The leave or remove dialogs appear for a non-owner, or for any
        // participant when at least two owners exist.
        val workboxOwnersCount = participants.value?.count { it.owner } ?: 0
        // With owners A and B, removing A opens the leave or remove dialog. With A as the sole
        // owner, removing A opens the close-workbox dialog instead.
        if (workboxOwnersCount > 1 || !participant.owner) {
            val currentUserId = HLClient.hlGaldrClient.currentUser.id
            // Removing yourself counts as leaving and uses a separate confirmation from removing
            // someone else.
            if (currentUserId is Int && participant.id == currentUserId) {
                _participantsUiState.value = _participantsUiState.value.copy(
                    showLeaveConfirmationDialogEvent = participant
                )
            } else {
                _participantsUiState.value = _participantsUiState.value.copy(
                    showRemoveParticipantDialogEvent = participant
                )
            }
        } else {
            _participantsUiState.value = _participantsUiState.value.copy(
                showWorkboxCloseConfirmationDialogEvent = true
            )
        }
    }

    fun removeParticipant(participant: Participant) {
        // The network check runs before showProgress is set, so an offline attempt never shows the
        // spinner.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }

        Timber.d("Remove participant: $participant")
        // Progress is raised on the calling thread before the coroutine starts, and it is lowered
        // after the try/catch on both success and failure.
        _participantsUiState.value = _participantsUiState.value.copy(showProgress = true)
        viewModelScope.launch {
            try {
                val workbox = workboxRepository.removeWorkboxParticipant(workboxId, participant.id)
                Timber.d("Participant $participant removed from workbox $workbox")
                val currentUserId = HLClient.hlGaldrClient.currentUser.id
                // Leaving reports the id of the workbox that the repository returned, while
                // removing someone else reports that person's name.
                if (currentUserId is Int && participant.id == currentUserId) {
                    _showToastLiveData.postValue(ToastMessage.MessageParamResource(R.string.left_workbox_message, "${workbox.id}"))
                } else {
                    _showToastLiveData.postValue(ToastMessage.MessageParamResource(R.string.participant_removed_message, participant.name))
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to remove participant: $participant")
                // Any exception from the repository ends up as a single failure toast that carries
                // the participant's name, and the screen state is left otherwise unchanged.
                _showToastLiveData.postValue(ToastMessage.MessageParamResource(R.string.failed_to_remove_participant, participant.name))
            }
            _participantsUiState.value = _participantsUiState.value.copy(showProgress = false)
        }
    }

    /**
     * Guests get no owner check and no leave path, because any request goes straight to the
     * remove-guest dialog.
     */
    fun onRemoveGuestRequested(guest: Guest) {
        _participantsUiState.value = _participantsUiState.value.copy(showRemoveGuestDialogEvent = guest)
    }

    fun removeGuest(guest: Guest) {
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }

        Timber.d("Remove guest: $guest")
        _participantsUiState.value = _participantsUiState.value.copy(showProgress = true)
        viewModelScope.launch {
            try {
                // Guests are identified by uuid rather than by a numeric id.
                val workbox = workboxRepository.removeWorkboxGuest(workboxId, guest.uuid)
                Timber.d("Guest $guest removed from workbox $workbox")
                // The success message reuses the same resource as participant removal, filled with
                // the guest's name.
                _showToastLiveData.postValue(ToastMessage.MessageParamResource(R.string.participant_removed_message, guest.name))
            } catch (e: Exception) {
                Timber.e(e, "Failed to remove guest: $guest")
                _showToastLiveData.postValue(ToastMessage.MessageParamResource(R.string.failed_to_remove_participant, guest.name))
            }
            _participantsUiState.value = _participantsUiState.value.copy(showProgress = false)
        }
    }

    fun resendGuestInvite(guest: Guest, action: String) {
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }

        Timber.d("Resend guest invite: $guest")
        _participantsUiState.value = _participantsUiState.value.copy(showProgress = true)
        viewModelScope.launch {
            try {
                // The action string is passed to the repository unchanged.
                workboxRepository.resendWorkboxGuestInvite(workboxId, guest.uuid, action)
                Timber.d("$guest invite was resent")
                _showToastLiveData.postValue(ToastMessage.MessageParamResource(R.string.invite_was_resent, guest.name))
            } catch (e: Exception) {
                Timber.e(e, "Failed to resend invite to guest: $guest")
                // Cooldown failures get a dedicated message without the guest's name, and all
                // other failures get the generic message that names the guest.
                if (BallyhooExceptionDB.isCooldownException(e))
                    _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.resend_invite_cooldown))
                else
                    _showToastLiveData.postValue(ToastMessage.MessageParamResource(R.string.failed_to_resend_invite, guest.name))
            }
            _participantsUiState.value = _participantsUiState.value.copy(showProgress = false)
        }
    }

    fun onToastMessageConsumed() {
        // Posting null clears the toast so that a later observer does not show it again, and the
        // null arrives asynchronously on the main thread.
        _showToastLiveData.postValue(null)
    }

    /**
     * Each Consumed method clears only its own event, so it must be called once the matching
     * dialog has been shown or the dialog would reappear on the next collection.
     */
    fun onLeaveWorkboxDialogEventConsumed() {
        _participantsUiState.value = _participantsUiState.value.copy(showLeaveConfirmationDialogEvent = null)
    }

    fun onRemoveParticipantsDialogEventConsumed() {
        _participantsUiState.value = _participantsUiState.value.copy(showRemoveParticipantDialogEvent = null)
    }

    fun onCloseWorkboxDialogEventConsumed() {
        // The close-workbox event is a Boolean, so it is cleared by resetting it to false rather
        // than null.
        _participantsUiState.value = _participantsUiState.value.copy(showWorkboxCloseConfirmationDialogEvent = false)
    }

    fun onRemoveGuestDialogEventConsumed() {
        _participantsUiState.value = _participantsUiState.value.copy(showRemoveGuestDialogEvent = null)
    }
}
