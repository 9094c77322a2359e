/*
 * Base for main-screen view models. It turns configuration-loaded and network-unavailable bus
 * events into one-shot LiveData signals and offers empty FAB and search-collapse hooks for
 * subclasses to override. It never registers itself on the bus, so its handlers run only when a
 * subclass registers.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.talsatra.common.bus.events.common.NetworkUnavailableEvent
import com.talsatra.common.bus.events.user.ConfigurationLoadedEvent

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

open class MainTalsatraViewModel : ViewModel() {

    protected var searchOpened: Boolean = false
    private val _onConfigurationLoaded = MutableLiveData<Event<Unit>>()
    val onConfigurationLoaded: LiveData<Event<Unit>> = _onConfigurationLoaded

    private val _onNetworkUnavailable = MutableLiveData<Event<Unit>>()
    val onNetworkUnavailable: LiveData<Event<Unit>> = _onNetworkUnavailable

    @Subscribe
    fun onConfigurationLoadedEvent(@Suppress("UNUSED_PARAMETER") event: ConfigurationLoadedEvent?) {
        Timber.d("onConfigurationLoadedEvent -> refresh branding config")
        // postValue lets the handler run on any thread; if several posts happen before the main
        // thread dispatches, only the last value is delivered.
        _onConfigurationLoaded.postValue(Event(Unit))
    }

    @Subscribe
    fun onNetworkUnavailableEvent(@Suppress("UNUSED_PARAMETER") event: NetworkUnavailableEvent) {
        Timber.d("onNetworkUnavailableEvent")
        _onNetworkUnavailable.postValue(Event(Unit))
    }

    open fun onFabButtonClicked() { }

    open fun onSearchCollapsed() { }

    fun onConfigurationLoadedEventConsumed() {
        // Direct assignment must happen on the main thread, unlike the postValue in the handlers.
        _onConfigurationLoaded.value = null
    }

    fun onNetworkUnavailableEventConsumed() {
        _onNetworkUnavailable.value = null
    }
}
