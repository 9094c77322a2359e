/*
 * Supplies the add/edit asset view model, scoped to the given back stack entry, with bundle as the
 * default arguments for its SavedStateHandle.
 */
package com.renvevex.lime.controllers

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import com.renvevex.lime.controllers.smartPins.asset.AddEditAssetViewModel

internal class AddEditAssetViewModelProvider(
    private val navBackStackEntry: NavBackStackEntry,
    private val bundle: Bundle?,
    private val activity: LimeSingleActivity
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // key and modelClass are ignored and the activity factory's result is cast to VM, so this
        // fits only AddEditAssetViewModel.
        val factory = object : AbstractSavedStateViewModelFactory(navBackStackEntry, bundle) {
            @Suppress("UNCHECKED_CAST")
            override fun <VM : ViewModel> create(
                key: String,
                modelClass: Class<VM>,
                handle: SavedStateHandle
            ): VM = activity.addEditAssetViewModelFactory.create(handle) as VM
        }
        // Repeated calls for one entry return the stored instance.
        return ViewModelProvider(navBackStackEntry, factory).get(AddEditAssetViewModel::class.java)
    }
}
