/*
 * Keeps the remote participant list and a leave-screen flag as LiveData for a participants UI,
 * seeding both from HLGssVideoManager when the view model is built. The instance subscribes to the
 * default EventBus in init and unsubscribes in onCleared. Each added, deleted or updated
 * participant event replaces the list with a fresh read from HLGssVideoManager, and an update also
 * rechecks whether the local participant is still a co-host. User actions such as mute, remove,
 * co-host toggle and invite pass straight through to HLGssVideoManager.
 */
package com.renvevex.lime.hlsdk.controllers

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantAddedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantDeletedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ParticipantsDialogViewModel : ViewModel() {

    private val _remoteParticipantList = MutableLiveData(HLGssVideoManager.getRemoteParticipants())
    val remoteParticipantList: LiveData<List<StateParticipant>> = _remoteParticipantList

    /**
     * Starts true when the local participant is not a co-host, so an observer acts on it as soon
     * as it subscribes.
     */
    private val _shouldLeaveScreenEvent = MutableLiveData(
        !hasParticipantScreenPermission()
    )
    val shouldLeaveScreenEvent: LiveData<Boolean> = _shouldLeaveScreenEvent

    init {
        // The guard skips registering when this instance is already subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun hasParticipantScreenPermission(): Boolean =
        HLGssVideoManager.getLocalParticipant().isCoHost

    fun coHostToggle(participant: StateParticipant) {
        // Sends the inverse of the flag held by the passed object, so a stale participant object
        // toggles the wrong way.
        HLGssVideoManager.setParticipantCoHost(participant.participantId, !participant.isCoHost)
    }

    fun getAiBotParticipantId(): String?{
        return HLGssVideoManager.getAiBotParticipantId()
    }

    fun getRemoteParticipantsList(): List<StateParticipant> {
        return HLGssVideoManager.getRemoteParticipants()
    }

    fun getRemoveParticipantDialogStrings(context: Context, participant: StateParticipant)
    : Pair<String, String> {
        val title = context.getString(R.string.remove_participant_warning, participant.name)
        val yes = context.getString(android.R.string.ok)
        // First is the warning title with the participant's name filled in, second is the confirm
        // button label.
        return Pair(title, yes)
    }

    fun inviteAnotherParticipant(){
        HLGssVideoManager.getHlCallDelegate()?.onInviteThirdParticipant()
    }

    fun isSelectedParticipantHost(participant: StateParticipant): Boolean {
        return HLGssVideoManager.getHostId() == participant.participantId
    }

    fun muteParticipant(participantId: String){
        HLGssVideoManager.muteParticipant(participantId)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    fun onLeaveEventConsumed() {
        // LiveData hands its latest value to new observers, so leaving it true would trigger
        // another exit when a view observes again.
        _shouldLeaveScreenEvent.value = false
    }

    @Subscribe
    fun onParticipantAdded(event: ParticipantAddedEvent) {
        _remoteParticipantList.value = HLGssVideoManager.getRemoteParticipants()
    }

    @Subscribe
    fun onParticipantDeleted(event: ParticipantDeletedEvent) {
        _remoteParticipantList.value =
            HLGssVideoManager.getRemoteParticipants()
    }

    @Subscribe
    fun onParticipantUpdated(event: ParticipantUpdatedEvent?) {
        _remoteParticipantList.value =
            HLGssVideoManager.getRemoteParticipants()
        // True once the local participant is no longer a co-host, which tells the screen to close.
        val coHostResponse = !hasParticipantScreenPermission()
        _shouldLeaveScreenEvent.value = coHostResponse
    }

    fun removeParticipant(participantId: String){
        HLGssVideoManager.removeParticipant(participantId)
    }

    fun shouldShowAddPeopleAction(): Boolean{
        // The local participant counts as one, and a null list counts as zero: with a maximum of
        // 4, two remote participants give 3 < 4 and the action is shown, while three give 4 < 4
        // and it is hidden. Anonymous local participants never get it.
        return !HLGssVideoManager.getLocalParticipant().isAnonymous &&
                (_remoteParticipantList.value?.size?:0) + 1 < HLGssVideoManager.getMaxParticipantsAllowed()
    }
}
