/*
 * Lets ViewModelProvider build the chat view model with a SavedStateHandle by handing off to the
 * factory the fragment holds, whatever class is requested.
 */
package com.renvevex.lime.fragments.workbox.chat

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class WorkboxChatViewModelFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?,
    private val fragment: WorkboxChatFragment
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {

        // The cast is unchecked, so the result is only type-checked where the caller uses it as T.
        return fragment.viewModelFactory.create(handle) as T
    }

}
