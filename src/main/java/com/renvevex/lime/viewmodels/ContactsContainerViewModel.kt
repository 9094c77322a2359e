/*
 * Tracks which contact tabs (team, directory, personal) to show and whether Talsatra is available,
 * and publishes them as one LiveData state. The tab flags come from shared preferences.
 * fetchRelevantData rewrites those preferences after a permissions refresh and then copies them
 * into the state. EventBus events for authentication, user refresh, enterprise update and Talsatra
 * start re-run these checks. init must be called to register for events and load data, and
 * onCleared unregisters.
 */
package com.renvevex.lime.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talsatra.baseclient.managers.TalsatraModuleManager
import com.renvevex.lime.fragments.ContactTab
import com.renvevex.lime.fragments.ContactTabsUtil
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.OnEnterpriseUpdatedEvent
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.hlsdk.models.galdr.AuthenticationStatus
import com.renvevex.lime.hlsdk.models.galdr.events.AuthenticationEvent
import com.renvevex.lime.misc.field_bit.TalsatraInitializedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class ContactsContainerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts from stored preferences, so tabs can show before any permissions fetch completes.
     */
    private val _uiState = MutableLiveData(ContactsContainerUiState(hasTeamTab(), hasDirectoryTab(), hasPersonalTab()))
    val uiState: LiveData<ContactsContainerUiState> = _uiState

    /**
     * Built once at construction from the initial state, because _uiState is declared above it;
     * later state changes do not rebuild it.
     */
    val contactTabsUtil: ContactTabsUtil = ContactTabsUtil(containsTeamTab(), containsDirectoryTab(), containsPersonalTab())

    fun init() {
        // The check lets init run more than once without registering a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // When not yet authenticated, the AUTHENTICATED event triggers the fetch instead.
        if (HLClient.authenticated()) {
            fetchRelevantData()
        }
        checkTalsatraEnabled()
    }

    private fun fetchRelevantData() {
        val promise = HLClient.updateUserPermissions()
        promise.done { _ ->
            SharedPrefsUtil.saveSharedSetting(getApplication(), "shared_prefs_show_directory", HLPermissions.check("directory"))
            SharedPrefsUtil.saveSharedSetting(getApplication(), "shared_prefs_show_personal", false)
            _uiState.value?.let {
                _uiState.value = it.copy(
                    hasTeamTab = hasTeamTab(),
                    hasDirectoryTab = hasDirectoryTab(),
                    hasPersonalTab = hasPersonalTab()
                )
            }
        }
    }

    @Subscribe
    fun onAuthenticationEvent(event: AuthenticationEvent) {
        // Declares no thread mode, so EventBus runs it on the posting thread.
        if (event.authenticationStatus == AuthenticationStatus.AUTHENTICATED) {
            fetchRelevantData()
        }
    }

    @Subscribe
    fun onUserRefreshed(event: RefreshUserEvent) {
        Timber.d("onUserRefreshed: $event")

        _uiState.value?.let {
            // The team flag updates at once, and the fetch below refreshes all three flags after
            // permissions return.
            _uiState.value = it.copy(
                hasTeamTab = hasTeamTab()
            )
        }
        fetchRelevantData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnterpriseUpdated(event: OnEnterpriseUpdatedEvent) {
        Timber.d("onEnterpriseUpdated: $event")
        checkTalsatraEnabled()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTalsatraInitialized(event: TalsatraInitializedEvent) {
        Timber.d("onTalsatraInitialized: $event")
        checkTalsatraEnabled()
    }

    private fun checkTalsatraEnabled() {
        _uiState.value?.let {
            // Talsatra counts as enabled only when the enterprise allows it and the module reports
            // ready; either event above can change one side.
            _uiState.value = it.copy(
                isTalsatraEnabled = HLClient.hlGaldrClient.isEnterpriseTalsatraEnabled && TalsatraModuleManager.isTalsatraReady()
            )
        }
    }

    fun getTabFromPosition(position: Int): ContactTab {
        return contactTabsUtil.getTabFromPosition(position)
    }

    /**
     * The contains methods read the current state and fall back to false with no value, whereas
     * the private has methods read preferences.
     */
    fun containsTeamTab(): Boolean {
        return _uiState.value?.hasTeamTab ?: false
    }

    fun containsDirectoryTab(): Boolean {
        return _uiState.value?.hasDirectoryTab ?: false
    }

    private fun hasPersonalTab(): Boolean {
        return false
    }

    private fun hasTeamTab(): Boolean {
        // With no stored value, falls back to whether the current user is in an enterprise.
        return SharedPrefsUtil.readSharedSetting(getApplication(), "pref_in_enterprise", HLClient.currentUser.inEnterprise())
    }

    private fun hasDirectoryTab(): Boolean {
        return SharedPrefsUtil.readSharedSetting(getApplication(), "shared_prefs_show_directory", false)
    }

    fun containsPersonalTab(): Boolean {
        return _uiState.value?.hasPersonalTab ?: false
    }

    fun onContactsPageChanged() {
        _uiState.value?.let {
            // This class only ever sets the flag to true and never resets it.
            _uiState.value = it.copy(
                contactsPageChanged = true
            )
        }
    }

    override fun onCleared() {
        super.onCleared()

        EventBus.getDefault().unregister(this)
    }
}
