package com.renvevex.lime.contactdata

import com.renvevex.lime.hlsdk.client.events.PersonalContactsUpdatedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The user's personal contacts; a long press selects contacts (for removal).
 */
class PersonalContactDataViewModel(callRequestAction: Int) : ContactDataViewModel(callRequestAction, true) {

    override fun createContactDataSourceFactory(): ContactDataSourceFactory = PersonalContactDataSourceFactory()

    override fun getChangeOnlyParticularUser(): Boolean = true

    /**
     * Sticky: the latest update is delivered when this registers, and each later one reloads the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPersonalContactsUpdated(event: PersonalContactsUpdatedEvent) {
        loadData()
    }
}
