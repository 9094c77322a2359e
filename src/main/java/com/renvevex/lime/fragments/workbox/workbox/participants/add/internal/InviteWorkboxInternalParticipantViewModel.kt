/*
 * ViewModel for choosing internal contacts to add to a workbox, built by assisted injection with a
 * SavedStateHandle. Its init block keeps filterOutContactIds in step with the workbox's current
 * participants. inviteSelectedParticipants drops those ids from the selection, then either adds
 * the rest through the repository or publishes them on onParticipantsSelected. onNavigationChanged
 * stashes the selection when moving back and restores it when moving forward.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add.internal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.R
import com.renvevex.lime.contactdata.ContactDataSourceFactory
import com.renvevex.lime.contactdata.ContactDataViewModel
import com.renvevex.lime.contactdata.EnterpriseDirectoryDataSourceFactory
import com.renvevex.lime.contactdata.TeamContactDataSourceFactory
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.launch
import timber.log.Timber

class InviteWorkboxInternalParticipantViewModel @AssistedInject constructor (
    private val workboxRepository: WorkboxRepository,
    @Assisted savedStateHandle: SavedStateHandle
) : ContactDataViewModel(1, false) {

    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<InviteWorkboxInternalParticipantViewModel>

    override fun getChangeOnlyParticularUser(): Boolean = true

    /**
     * A missing argument gives -1, so inviteToWorkboxMode is false; an id of 0 also falls into
     * result mode.
     */
    private val workboxId: Int = savedStateHandle["arg_workbox_id"] ?: -1

    /**
     * true if a workbox id was passed in: the selected participants are then added to the
     * workbox directly. False otherwise, in which case they are returned as the result.
     */
    private val inviteToWorkboxMode = workboxId > 0

    private val _showToastLiveData = MutableLiveData<ToastMessage?>()
    val showToastLiveData: LiveData<ToastMessage?> = _showToastLiveData

    private val _onInviteDoneLiveData = MutableLiveData<Boolean>()
    val onInviteDoneLiveData: LiveData<Boolean> = _onInviteDoneLiveData

    private val _onParticipantsSelected = MutableLiveData<List<Int>>()
    val onParticipantsSelected: LiveData<List<Int>> = _onParticipantsSelected

    private val selectedContactsState = arrayListOf<BriefContact>()

    init {
        viewModelScope.launch {
            // Each emission replaces the whole filter list, and collection lasts as long as
            // viewModelScope.
            workboxRepository.getWorkboxParticipants(workboxId).collect { participants ->
                filterOutContactIds = participants.map { it.id }
            }
        }
    }

    fun inviteSelectedParticipants() {
        // Ids must be Int or the cast throws. For example, a selection of [3, 5, 7] against
        // participants [5] yields [3, 7]. If every selected id is already a participant, nothing
        // is posted.
        val selectedParticipants = selectedContacts
            .map { it.id as Int }
            .filterNot { filterOutContactIds.contains(it) }
        if (selectedParticipants.isEmpty()) return
        if (inviteToWorkboxMode)
            inviteParticipantsToWorkbox(selectedParticipants)
        else
            returnParticipantsResult(selectedParticipants)
    }

    private fun inviteParticipantsToWorkbox(participantIds: List<Int>) {
        // The network is checked before showProgress, so an offline attempt shows only the toast
        // and no progress state.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }

        showProgress(true)
        viewModelScope.launch {
            // Adds run one after another in a single coroutine, and progress is hidden and
            // completion signalled only after the last one.
            participantIds.forEach { participantId ->
                workboxRepository.addWorkboxParticipant(workboxId, participantId)
                Timber.d("Participant $participantId added to workbox")
            }
            showProgress(false)
            _onInviteDoneLiveData.postValue(true)
        }
    }

    private fun returnParticipantsResult(participantIds: List<Int>) {
        // The setValue call here must run on the main thread, unlike the postValue calls
        // elsewhere.
        _onParticipantsSelected.value = participantIds
    }

    fun onToastMessageConsumed() {
        // Clearing to null keeps a consumed message from being shown again to a new observer.
        _showToastLiveData.postValue(null)
    }

    fun onNavigationChanged(isForwardDirection: Boolean) {
        if (isForwardDirection) {
            selectedContactsState.forEach { selectContact(it) }
            if (selectedContactsState.isNotEmpty()) {
                startActionMode()
                invalidateActionMode()
            }
            // Clearing after restoring stops a later forward navigation from reselecting the same
            // contacts.
            selectedContactsState.clear()
        } else {
            selectedContactsState.addAll(selectedContacts)
            clearSelectedContacts()
        }
    }

    override fun createContactDataSourceFactory(): ContactDataSourceFactory =
        if (HLPermissions.check("directory"))
            EnterpriseDirectoryDataSourceFactory()
        else TeamContactDataSourceFactory(false)
}
