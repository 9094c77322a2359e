/*
 * Decides whether the hangup dialog should offer to end the call for everyone, recomputing the
 * answer from HLGssVideoManager on every participant added, deleted or updated event. It registers
 * on the default EventBus when built and unregisters when cleared. Observers see the answer only
 * through the read-only LiveData.
 */
package com.renvevex.lime.hlsdk.controllers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantAddedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantDeletedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

internal class HangupDialogViewModel: ViewModel() {
    /**
     * Computed at construction, so observers have a value before any event arrives.
     */
    private val _shouldShowEndCallForAll = MutableLiveData(shouldShowEndCallForAll())

    val shouldShowEndCallForAll: LiveData<Boolean>
        get() = _shouldShowEndCallForAll

    init {
        EventBus.getDefault().run {
            // The default EventBus throws when an object that is already registered registers
            // again, so registration is guarded.
            if (!isRegistered(this@HangupDialogViewModel)) {
                register(this@HangupDialogViewModel)
            }
        }
    }

    /**
     * Example: three participants with a local co-host gives true; one participant gives false;
     * isCoHost null gives false, since only true passes the check.
     */
    private fun shouldShowEndCallForAll() =
        // there is more than one person in the call and this participant is a co-host
        HLGssVideoManager.run {
            participants.size > 1 && localParticipant.isCoHost == true
        }

    override fun onCleared() {
        super.onCleared()
        // Removes this ViewModel from the bus, so no more events reach it once its owner is done.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Each handler ignores the event's payload and recomputes from the manager; setting the value
     * notifies observers even when it has not changed.
     */
    @Subscribe
    fun onParticipantAdded(event: ParticipantAddedEvent) {
        _shouldShowEndCallForAll.value = shouldShowEndCallForAll()
    }

    @Subscribe
    fun onParticipantDeleted(event: ParticipantDeletedEvent) {
        _shouldShowEndCallForAll.value = shouldShowEndCallForAll()
    }

    @Subscribe
    fun onParticipantUpdatedEvent(event: ParticipantUpdatedEvent) {
        _shouldShowEndCallForAll.value = shouldShowEndCallForAll()
    }
}
