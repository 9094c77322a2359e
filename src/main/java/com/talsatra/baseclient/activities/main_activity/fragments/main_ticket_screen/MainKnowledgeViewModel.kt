/*
 * Keeps the knowledge screen's one-shot UI signals in a single StateFlow of UiState. Each click
 * handler copies the current state with one flag or Event set. The fragment acts on that field and
 * then calls the matching Consumed method to reset it. Bus registration in init and unregistration
 * in onCleared bound the window in which user-switch events ask for a data refresh.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen

import com.talsatra.common.bus.FBEventBus
import com.talsatra.common.bus.events.user.UserSwitchEvent

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class MainKnowledgeViewModel : MainTalsatraViewModel() {

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init {
        // EventBus also collects @Subscribe methods from superclasses, so this registration
        // delivers the base class's configuration and network events as well.
        FBEventBus.getBus().register(this@MainKnowledgeViewModel)
    }

    @Subscribe
    fun onUserSwitchedEvent(@Suppress("UNUSED_PARAMETER") event: UserSwitchEvent?) {
        Timber.d("onUserSwitchedEvent -> refresh data")
        // A fresh Event replaces any refresh signal that has not yet been consumed.
        _uiState.value = _uiState.value.copy(dataRefreshEvent = Event(true))
    }

    override fun onSearchCollapsed() {

    }

    fun isSearchOpened(): Boolean {
        return searchOpened
    }

    fun onCloseSearchClicked() {
        // The guard means closing an already closed search emits no visibility event.
        if(searchOpened) {
            searchOpened = false
            _uiState.value = _uiState.value.copy(searchVisibilityEvent = Event(false))
        }
    }

    fun onSearchMenuClicked() {
        searchOpened = true
        _uiState.value = _uiState.value.copy(searchVisibilityEvent = Event(true))
    }

    override fun onFabButtonClicked() {
        _uiState.value = _uiState.value.copy(openUploadKnowledgeDialogEvent = true)
    }

    fun onFavoriteMenuClicked() {
        _uiState.value = _uiState.value.copy(openFavoriteEvent = true)
    }

    fun onSortByMenuClicked() {
        _uiState.value = _uiState.value.copy(openSortDialogEvent = true)
    }

    fun onFilterMenuClicked() {
        _uiState.value = _uiState.value.copy(openFilterDialogEvent = true)
    }

    override fun onCleared() {
        FBEventBus.getBus().unregister(this@MainKnowledgeViewModel)
    }

    /**
     * Resetting each field to null or false clears the signal so it is not acted on again when the
     * state is collected later.
     */
    fun onSearchVisibilityEventConsumed() { _uiState.value = _uiState.value.copy(searchVisibilityEvent = null) }
    fun onOpenFilterDialogEventConsumed() { _uiState.value = _uiState.value.copy(openFilterDialogEvent = false) }
    fun onOpenSortDialogEventConsumed() { _uiState.value = _uiState.value.copy(openSortDialogEvent = false) }
    fun onOpenFavoriteEventConsumed() { _uiState.value = _uiState.value.copy(openFavoriteEvent = false) }
    fun onOpenUploadKnowledgeDialogEventConsumed() { _uiState.value = _uiState.value.copy(openUploadKnowledgeDialogEvent = false) }
    fun onDataRefreshEventConsumed() { _uiState.value = _uiState.value.copy(dataRefreshEvent = null) }

}
