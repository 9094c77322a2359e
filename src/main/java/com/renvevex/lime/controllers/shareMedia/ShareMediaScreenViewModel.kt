/*
 * Runs a screen for sharing media from other apps: it reads the shared uris from saved state and
 * publishes a ShareMediaState through a StateFlow. The state starts at Loading and becomes
 * StartLoginScreen when there are no saved credentials, ReadyToShare once the client is
 * authenticated, or ShareToWorkbox when the user sends. Setup registers with EventBus and the
 * connectivity manager, then tries connect(). Later refresh, Talsatra and connection events run
 * connect() again, and connectingHandled keeps it to one ReadyToShare per connection cycle.
 * networkUnavailable follows the connectivity callbacks, and onCleared unregisters both listeners.
 */
package com.renvevex.lime.controllers.shareMedia

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.libballyhooj.client.models.Workspace
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.HLFullClientConnection
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.hlsdk.misc.ResourceManager
import com.renvevex.lime.misc.field_bit.TalsatraInitializedEvent
import com.renvevex.lime.models.HLAuthenticationHelper
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class ShareMediaScreenViewModel @AssistedInject constructor(
    @Assisted savedStateHandle: SavedStateHandle,
    private val context: Context
) : ViewModel(), NetworkAndInternetStateManager.OnConnectivityListener {

    companion object {
        const val ARG_SHARE_MEDIA_URI_LIST = "share_media_uri_list"
    }

    /**
     * Each variant is a full screen state. ReadyToShare carries everything the picker needs, so
     * each publish replaces the whole previous value.
     */
    interface ShareMediaState {
        data class Loading(val messageResId: Int) : ShareMediaState
        data class StartLoginScreen(val mediaUri: List<Uri>) : ShareMediaState
        data class ShareToWorkbox(val mediaUri: List<Uri>) : ShareMediaState
        data class ReadyToShare(
            val workspaces: List<Workspace>,
            val currentWorkspaceId: Int,
            val workboxesEnabled: Boolean,
            val mediaUri: List<Uri>,
            val selectedWorkboxTitle: String?
        ) : ShareMediaState
    }

    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<ShareMediaScreenViewModel>

    /**
     * A missing argument gives an empty list. Then copying is skipped and getNewWorkboxTitle
     * cannot index it.
     */
    private val mediaUri: List<Uri> = savedStateHandle.get<List<Uri>>(ARG_SHARE_MEDIA_URI_LIST) ?: listOf()
    private val _state = MutableStateFlow<ShareMediaState>(ShareMediaState.Loading(R.string.authenticating))
    val state: StateFlow<ShareMediaState> = _state.asStateFlow()

    /**
     * Seeded from the manager's current reading, so the first observer sees the real state before
     * any callback arrives.
     */
    private val _networkUnavailable = MutableLiveData(!NetworkAndInternetStateManager.networkAvailable)
    val networkUnavailable: LiveData<Boolean> = _networkUnavailable

    private var selectedWorkboxTitle: String? = null
    /**
     * -1 means no workbox is selected. onWorkboxSelected sets it and switchWorkspace clears it.
     */
    var selectedWorkboxId = -1

    /**
     * The login branch does not return early, so listener registration and connect() still run.
     * connect() publishes nothing unless HLClient reports it is authenticated.
     */
    init {
        if (!HLAuthenticationHelper.hasSavedCredentials()) {
            Timber.d("User is not authenticated -> copy media and start auth flow")
            viewModelScope.launch {
                // Copy media to the app cache before starting the login flow
                val updatedMediaUriList = copyMediaToCacheIfNeeded(context)
                _state.value = ShareMediaState.StartLoginScreen(updatedMediaUriList)
            }
        }

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        NetworkAndInternetStateManager.registerForConnectivityListener(this)

        connect()
    }

    fun onSendMedia(context: Context) {
        viewModelScope.launch {
            _state.value = ShareMediaState.Loading(R.string.loading)

            // Copy media shared from another app to the cache dir if needed
            val updatedMediaUriList = copyMediaToCacheIfNeeded(context)
            _state.value = ShareMediaState.ShareToWorkbox(updatedMediaUriList)
        }
    }

    /**
     * Only the first uri's scheme decides, so the whole list is either copied or passed through as
     * it is.
     */
    private suspend fun copyMediaToCacheIfNeeded(context: Context): List<Uri> {
        return if (mediaNeedsCopying()) {
            mediaUri.map {
                // With no display name from its provider the uri's last segment names the copy (an empty
                // name is the cache folder itself, which every such item became), with the extension of
                // the type its provider gives (the chat finds a copy's type by its name's extension)
                val name = ResourceManager.getNameFromUri(context, it).ifEmpty {
                    val segment = it.lastPathSegment.orEmpty()
                    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(it))
                    // A uri ending in segment "1234" with type image/jpeg gets extension "jpg" and
                    // is named "1234.jpg". A segment "photo.jpg" already ends with ".jpg" and is
                    // kept as it is.
                    if (extension == null || segment.endsWith(".$extension")) segment else "$segment.$extension"
                }
                // When saving returns null, the original uri is kept in place of the copy.
                ResourceManager.saveResourceToCacheIfNotExist(context, name, it) ?: it
            }
        } else {
            mediaUri
        }
    }

    private fun mediaNeedsCopying(): Boolean {
        val uri = mediaUri.firstOrNull()
        // A "content" scheme uri is not in the app's cache and thus needs to be copied there.
        return uri?.scheme == "content"
    }

    /**
     * Set to true once connect() has published ReadyToShare. Connection status changes and
     * authentication failure set it back to false, so a later event can publish again.
     */
    private var connectingHandled = false

    private fun connect() {
        Timber.d("connect()")
        if (connectingHandled) {
            Timber.d("Connecting is already in progress")
            return
        }
        if (shouldConnect()) {
            connectingHandled = true
            onReadyToShare()
        }
    }

    private fun onReadyToShare() {
        val workspaces = HLClient.hlGaldrClient.authenticationManager.workspaces
        val currentWorkspaceId = HLClient.hlGaldrClient.authenticationManager.currentWorkspaceId
        val talsatraEnabled = HLClient.hlGaldrClient.isEnterpriseTalsatraEnabled

        // Passes the original mediaUri rather than cached copies. Copying happens only when the
        // login screen starts or the media is sent.
        _state.value = ShareMediaState.ReadyToShare(workspaces, currentWorkspaceId, talsatraEnabled, mediaUri, selectedWorkboxTitle)
    }

    fun switchWorkspace(workspace: Workspace) {
        Timber.d("switchWorkspace: $workspace")
        _state.value = ShareMediaState.Loading(R.string.authenticating)
        // Cleared before the switch, so the ReadyToShare published afterwards has no workbox title
        // and selectedWorkboxId is back to -1.
        selectedWorkboxId = -1
        selectedWorkboxTitle = null
        val workspaceSwitchPromise = HLClient.hlGaldrClient.authenticationManager.switchToWorkspace((workspace.id as Number).toInt())
        // On failure the error is logged and ReadyToShare is published again for the current workspace.
        workspaceSwitchPromise.addErrback { e: Throwable ->
            Timber.e(e, "error switching to workspace $workspace")
            onReadyToShare()
            false
        }
        // On success the rebuilt state reads the workspace list and current id fresh from the
        // authentication manager.
        workspaceSwitchPromise.addCallback<Any?> {
            onReadyToShare()
        }
    }

    fun getNewWorkboxTitle(context: Context): String {
        // Expects at least one shared uri. With an empty list, mediaUri[0] throws.
        return ResourceManager.getNameFromUri(context, mediaUri[0])
    }

    fun onWorkboxSelected(selectedWorkboxId: Int, workboxTitle: String) {
        this.selectedWorkboxId = selectedWorkboxId
        selectedWorkboxTitle = workboxTitle
        onReadyToShare()
    }

    /**
     * A sticky subscription also receives the last RefreshUserEvent posted before registration. A
     * refresh that finished before this view model existed therefore still triggers connect().
     */
    @Subscribe(sticky = true)
    fun onRefreshed(event: RefreshUserEvent) {
        if (event.isSuccess) {
            connect()
        }
    }

    @Subscribe
    fun onTalsatraInitialized(event: TalsatraInitializedEvent) {
        Timber.d("onTalsatraInitialized: $event")
        connect()
    }

    private fun shouldConnect(): Boolean {
        return HLClient.authenticated()
    }

    @Subscribe
    fun onHLConnectionChanged(connection: HLFullClientConnection) {
        Timber.d("Connection Status: %s", connection.status)

        onHLConnectionChanged(connection.status)
    }

    private fun onHLConnectionChanged(status: HLConnectionStatus) {
        Timber.d("onHLConnectionChanged: $status")
        when (status) {
            // CONNECTED also falls back to Loading, so the screen waits for the next refresh or
            // Talsatra event to call connect() and publish ReadyToShare again.
            HLConnectionStatus.CONNECTED, HLConnectionStatus.CONNECTING -> {
                _state.value = ShareMediaState.Loading(R.string.authenticating)
                // Re-arming the guard lets the next connect() call publish ReadyToShare again.
                connectingHandled = false
            }
            HLConnectionStatus.ERROR -> {
                onFailedToAuthenticate()
            }
            else -> {}
        }
    }

    private fun onFailedToAuthenticate() {
        Timber.e("onFailedToAuthenticate")
        // Only the guard is reset. The current state stays as it was until another event calls
        // connect().
        connectingHandled = false
    }

    override fun onConnectivityRestored() {
        // postValue can be called from any thread, and the value reaches observers on the main
        // thread.
        _networkUnavailable.postValue(false)
    }

    override fun onConnectivityLost() {
        _networkUnavailable.postValue(true)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        NetworkAndInternetStateManager.unRegisterForConnectivityListener(this)
    }
}
