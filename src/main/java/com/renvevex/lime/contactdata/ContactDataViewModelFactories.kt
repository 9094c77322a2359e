/*
 * Each factory holds the constructor arguments for one contact view model and ignores the
 * requested modelClass. It always returns its own view model type, cast to T. The cast is
 * unchecked, so asking one of these factories for an unrelated class does not fail inside create;
 * the ClassCastException appears where the caller uses the result.
 */
package com.renvevex.lime.contactdata

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The factories the contact list fragments build their view models with.
 */
@Suppress("UNCHECKED_CAST")
class FavoriteDataViewModelFactory(private val callRequestAction: Int) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        FavoriteDataViewModel(callRequestAction) as T
}

/**
 * The only factory with two arguments; both go to TeamContactDataViewModel unchanged and in this
 * order.
 */
@Suppress("UNCHECKED_CAST")
class TeamContactDataViewModelFactory(
    private val selectKey: Int,
    private val showGroups: Boolean,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TeamContactDataViewModel(selectKey, showGroups) as T
}

@Suppress("UNCHECKED_CAST")
class EnterpriseDirectoryDataViewModelFactory(private val callRequestAction: Int) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        EnterpriseDirectoryDataViewModel(callRequestAction) as T
}

@Suppress("UNCHECKED_CAST")
class PersonalContactDataViewModelFactory(private val callRequestAction: Int) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PersonalContactDataViewModel(callRequestAction) as T
}
