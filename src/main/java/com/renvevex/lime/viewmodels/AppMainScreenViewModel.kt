package com.renvevex.lime.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.talsatra.baseclient.managers.TalsatraModuleManager
import com.renvevex.lime.adapters.MainScreenFragmentAdapter
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.HLUserClient
import com.renvevex.lime.hlsdk.client.events.AccountInfoChangedEvent
import com.renvevex.lime.hlsdk.client.events.ContactRequestAddedEvent
import com.renvevex.lime.hlsdk.client.events.ContactRequestEvent
import com.renvevex.lime.hlsdk.client.events.ContactRequestRemovedEvent
import com.renvevex.lime.hlsdk.client.events.OnEnterpriseUpdatedEvent
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.hlsdk.models.galdr.AuthenticationStatus
import com.renvevex.lime.hlsdk.models.galdr.events.AuthenticationEvent
import com.renvevex.lime.hlsdk.models.galdr.events.UserPermissionsUpdatedEvent
import com.renvevex.lime.misc.field_bit.TalsatraInitializedEvent
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.worker.workers.UpdateWorkspaceWorkboxesInfoWorker
import javax.inject.Inject
import kotlinx.coroutines.flow.map
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * The main screen's state: which tabs and drawer items the signed-in user gets, the contact
 * request and unread message counts, and the unreachable-contact message to show.
 */
class AppMainScreenViewModel @Inject constructor(
    private val context: Context,
    private val workboxRepository: WorkboxRepository,
    private val workManager: WorkManager,
    private val hlUserClient: HLUserClient,
) : ViewModel() {

    private val _uiState = MutableLiveData(AppMainScreenUiState())
    val uiState: LiveData<AppMainScreenUiState> = _uiState

    /** Unread workbox messages of all workboxes. */
    val unreadMessageCount: LiveData<Int> = workboxRepository.getUnreadMessageCount().asLiveData()

    /** Unread messages of the open workboxes, per workspace (for the drawer). */
    val workspacesWorkboxesInfo: LiveData<Map<Int, Int>?> =
        workboxRepository.getWorkspacesWorkboxesInfo()
            .map { infos -> infos?.mapValues { it.value.unreadCountOpen } }
            .asLiveData()

    private var incomingContactRequestCount = 0

    init {
        EventBus.getDefault().register(this)
        invalidateState()
    }

    fun onPageSelected(page: MainScreenFragmentAdapter.Page) {
        Timber.d("page selected: %s", page)
        // The workspace counts are refreshed when the workboxes come into view.
        if (page == MainScreenFragmentAdapter.Page.WORK_BOXES) syncWorkspacesWorkboxesInfo()
    }

    fun onUserUnreachable(callableName: String?, callableId: Int) {
        _uiState.value = currentState().copy(
            userUnreachableMessage = UserUnreachableMessage(callableName ?: "", callableId)
        )
    }

    fun userUnreachableMessageShown() {
        _uiState.value = currentState().copy(userUnreachableMessage = null)
    }

    fun onUserRefreshed(event: RefreshUserEvent) {
        if (event.isSuccess) {
            invalidateState()
            syncWorkspacesWorkboxesInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserPermissionsUpdatedEvent(event: UserPermissionsUpdatedEvent) = invalidateState()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnterpriseUpdated(event: OnEnterpriseUpdatedEvent) = invalidateState()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTalsatraInitialized(event: TalsatraInitializedEvent) {
        invalidateState()
        syncWorkspacesWorkboxesInfo()
    }

    /** Both handlers get every ContactRequestEvent; each acts on its own kind. */
    @Subscribe
    fun onContactRequestAdded(event: ContactRequestEvent) {
        if (event is ContactRequestAddedEvent) {
            incomingContactRequestCount++
            _uiState.postValue(currentState().copy(incomingContactRequestCount = incomingContactRequestCount))
        }
    }

    @Subscribe
    fun onContactRequestRemoved(event: ContactRequestEvent) {
        if (event is ContactRequestRemovedEvent) {
            incomingContactRequestCount = maxOf(0, incomingContactRequestCount - 1)
            _uiState.postValue(currentState().copy(incomingContactRequestCount = incomingContactRequestCount))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthenticationEvent(event: AuthenticationEvent) {
        invalidateState()
        if (event.authenticationStatus == AuthenticationStatus.AUTHENTICATED) {
            HLClient.getIncomingContactRequests().done { requests ->
                incomingContactRequestCount = requests.size
                _uiState.postValue(currentState().copy(incomingContactRequestCount = incomingContactRequestCount))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountInfoChanged(event: AccountInfoChangedEvent) = invalidateState()

    private fun currentState(): AppMainScreenUiState = _uiState.value ?: AppMainScreenUiState()

    private fun invalidateState() {
        val signedIn = HLClient.authenticated()
        val user = HLClient.currentUser
        val inEnterprise = signedIn && user.inEnterprise()
        _uiState.value = currentState().copy(
            isSignedIn = signedIn,
            isUiEnabled = signedIn && HLClient.isDisclaimerAccepted(),
            canManageContacts = signedIn && HLPermissions.check(HLPermissions.MANAGE_CONTACTS),
            isShowingMessages = inEnterprise && HLPermissions.check(HLPermissions.ENABLE_MESSAGING),
            isInEnterprise = inEnterprise,
            isShowingOnCallToggle = inEnterprise && user.isExpert,
            doNotDisturbMenu = DoNotDisturbMenuUi(
                signedIn && HLPermissions.check(HLPermissions.NOT_AVAILABLE_STATUS),
                !signedIn || user.isAvailable
            ),
            isTalsatraEnabled = signedIn && HLClient.hlGaldrClient.isEnterpriseTalsatraEnabled &&
                TalsatraModuleManager.isTalsatraReady(),
            isSmartPinsEnabled = signedIn && (HLPermissions.check(HLPermissions.VIEW_SMART_PIN_AREAS) ||
                HLPermissions.check(HLPermissions.VIEW_SMART_PIN_ASSETS)),
        )
    }

    /** Asks the server for each workspace's workbox counts. */
    private fun syncWorkspacesWorkboxesInfo() {
        if (!currentState().isTalsatraEnabled) return
        val workspaceId = hlUserClient.workspaceId
        workManager.enqueueUniqueWork(
            UpdateWorkspaceWorkboxesInfoWorker.getUniqueName(workspaceId),
            ExistingWorkPolicy.KEEP,
            UpdateWorkspaceWorkboxesInfoWorker.createRequest(workspaceId)
        )
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }
}
