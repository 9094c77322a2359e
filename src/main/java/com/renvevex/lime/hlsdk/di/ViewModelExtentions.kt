/*
 * Lazily creates Activity- or Fragment-scoped ViewModels through a factory that passes the owner's
 * SavedStateHandle to a caller-supplied lambda. Each public extension calls the internal factory
 * builder, seeding state with the activity's intent extras or the fragment's arguments. It then
 * asks ViewModelProvider for VM's class.
 */
package com.renvevex.lime.hlsdk.di

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Builds a factory that hands the [SavedStateHandle] of the owner to [creator].
 */
@PublishedApi
internal inline fun <VM: ViewModel> SavedStateRegistryOwner.createSavedStateViewModelFactory(
    defaultArgs: Bundle?, noinline creator: (SavedStateHandle) -> VM
): ViewModelProvider.Factory {
    return object : AbstractSavedStateViewModelFactory(this, defaultArgs) {
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            // Unchecked cast: whatever creator returns is handed back for any requested
            // modelClass.
            return creator(handle) as T
        }
    }
}

inline fun <reified VM: ViewModel> ComponentActivity.assistedViewModel(
    noinline viewModelProducer: (SavedStateHandle) -> VM
): Lazy<VM> = lazy {
    // Runs on first access only; later gets return the provider's stored instance.
    ViewModelProvider(this, createSavedStateViewModelFactory(intent.extras, viewModelProducer)).get(VM::class.java)
}

inline fun <reified VM: ViewModel> Fragment.assistedViewModel(
    noinline viewModelProducer: (SavedStateHandle) -> VM
): Lazy<VM> = lazy {
    ViewModelProvider(this, createSavedStateViewModelFactory(arguments, viewModelProducer)).get(VM::class.java)
}
