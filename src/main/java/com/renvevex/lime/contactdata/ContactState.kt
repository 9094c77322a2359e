package com.renvevex.lime.contactdata

import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.renvevex.libballyhooj.model.Callable

/**
 * What a contact list shows: OfflineState (no network and nothing loaded) or OnlineState.
 */
interface ContactState

/**
 * The loaded contacts; hasResults keeps the search field visible while a search finds nothing.
 * title is the action mode title (the selected names).
 */
data class OnlineState(
    val contacts: PagedList<UiCallable>?,
    val hasResults: Boolean,
    val inActionMode: Boolean = false,
    val title: String? = null,
    val showProgress: Boolean = false,
) : ContactState {
    val list: PagedList<UiCallable>?
        get() = contacts

    val searchViewVisible: Boolean
        get() = hasResults

    val actionModeTitle: String?
        get() = title
}

/**
 * A contact or group the user asked to call.
 */
data class CallData(
    val callable: Callable<*>,
    val autoEnableAudioPlusMode: Boolean,
)

/** The list state follows every new page of contacts. */
internal fun contactsStateObserver(viewModel: ContactDataViewModel) =
    Observer<PagedList<UiCallable>> { viewModel.invalidateMainState() }

/** The list state follows the network: offline is shown only while nothing is loaded. */
internal fun networkStateObserver(viewModel: ContactDataViewModel) =
    Observer<Boolean> { viewModel.invalidateMainState() }
