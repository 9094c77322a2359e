package com.renvevex.lime.controllers

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import androidx.savedstate.SavedStateRegistryOwner

// Lazily obtains a ViewModel scoped to this back stack entry, built by viewModelProducer from its SavedStateHandle.
inline fun <reified VM : ViewModel> NavBackStackEntry.assistedViewModel(
    arguments: Bundle?,
    noinline viewModelProducer: (SavedStateHandle) -> VM,
): Lazy<VM> =
    lazy {
        // ViewModelProvider returns the instance already stored for this entry, so
        // viewModelProducer runs only when none exists yet.
        ViewModelProvider(this, createSavedStateViewModelFactory(arguments, viewModelProducer))[VM::class.java]
    }

/**
 * PublishedApi lets the public inline assistedViewModel call this internal function.
 */
@PublishedApi
internal inline fun <VM : ViewModel> SavedStateRegistryOwner.createSavedStateViewModelFactory(
    defaultArgs: Bundle?,
    noinline creator: (SavedStateHandle) -> VM,
): ViewModelProvider.Factory =
    object : AbstractSavedStateViewModelFactory(this, defaultArgs) {
        // The cast is unchecked: creator must return the requested class, or a ClassCastException
        // appears where the result is used.
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(
            key: String,
            modelClass: Class<VM>,
            handle: SavedStateHandle,
        ): VM =
            (creator(handle) as VM)
    }
