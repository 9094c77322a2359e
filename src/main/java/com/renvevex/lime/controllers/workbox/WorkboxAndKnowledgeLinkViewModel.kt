/*
 * Turns a deep link or a workbox id, read from a SavedStateHandle, into a workbox or a knowledge
 * item, and reports progress as a LinkState StateFlow. connect() runs from init and again on each
 * TalsatraInitializedEvent. It starts one of three fetches only when shouldConnect() finds the
 * client authenticated in the matching workspace and TalsatraModuleManager ready; otherwise
 * checkAuthWorkspace() may switch the workspace first. Workbox fetches go through
 * WorkboxRepository in viewModelScope, and knowledge fetches go through the local database and
 * then the request manager on Dispatchers.IO. Failures map to LinkState.Failed with a string
 * resource, and connectivity callbacks feed a separate networkUnavailable LiveData.
 */
package com.renvevex.lime.controllers.workbox

import android.net.Uri
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsatra.baseclient.managers.TalsatraModuleManager
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.talsatra.common.communication.managers.RequestManager
import com.talsatra.common.persistence.DataBaseManager
import com.renvevex.libballyhooj.exceptions.BallyhooException
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.R
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity.WorkboxGetType
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.misc.FBTraceManager
import com.renvevex.lime.misc.ModulesAuthFlowManager
import com.renvevex.lime.misc.TraceName
import com.renvevex.lime.misc.field_bit.TalsatraInitializedEvent
import com.renvevex.lime.models.HLAuthenticationHelper
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Dagger builds this with assisted injection: the repository comes from the graph and the
 * SavedStateHandle comes from the Factory at the bottom.
 */
class WorkboxAndKnowledgeLinkViewModel @AssistedInject constructor(
    private val workboxRepository: WorkboxRepository,
    @Assisted savedStateHandle: SavedStateHandle
) : ViewModel(), NetworkAndInternetStateManager.OnConnectivityListener {

    /**
     * The result handed to the UI once a workbox is known. Every construction here sets at most
     * one of startCall, startProcedureUuid or startNewStack, and which one depends on how the
     * workbox was reached.
     */
    data class WorkboxLinkInfo(
        val workbox: Workbox,
        val startCall: Boolean = false,
        val startProcedureUuid: String?=null, //task uuid of the procedure to start
        val startNewStack: Boolean = false
    )

    /**
     * States move from Authenticating to Connecting, then to Connected, KnowledgeObtained or
     * Failed. onHLConnectionChanged can move the state back to Authenticating.
     */
    sealed interface LinkState {
        data object Authenticating : LinkState
        data object Connecting : LinkState
        data class Connected(val workboxLinkInfo: WorkboxLinkInfo) : LinkState
        /**
         * openMainScreen is passed as true only on workbox-by-id paths: a null id, a failed sync,
         * or an authentication failure while operationType is WORKBOX_BY_ID.
         */
        data class Failed(@StringRes val stringResource: Int, val openMainScreen: Boolean = false) : LinkState
        /**
         * folder is left null when the entity is itself a procedure or a folder. Otherwise it
         * holds the entity's parent.
         */
        data class KnowledgeObtained(val entity: KnowledgeBaseEntityDB,
                                     val folder: KnowledgeFolderEntityDB? = null
        ) : LinkState
    }
    /**
     * This must be declared before operationType, because the operationTypeByLink getter reads it
     * while operationType is being initialized.
     */
    private val link = savedStateHandle.get<String>("workbox_link")
    /**
     * An explicit "operation_type" name wins. Without one, the type comes from the link path, so a
     * link cannot lead to WORKBOX_BY_ID.
     */
    val operationType = WorkboxGetType.valueOf(savedStateHandle["operation_type"] ?: operationTypeByLink.name)
    private val workboxId = savedStateHandle.get<Int?>("workbox_id")
    /**
     * Without "user_id" this defaults to 0, which is the value compared against
     * HLClient.getCurrentUserId() for WORKBOX_BY_ID.
     */
    private val workboxUserId = savedStateHandle.get<Int>("user_id") ?: 0

    private val _state = MutableStateFlow<LinkState>(LinkState.Authenticating)
    val state = _state.asStateFlow()
    /**
     * The initial value is the inverse of the connectivity state when the ViewModel is created.
     * After that, only the listener callbacks change it.
     */
    private val _networkUnavailable = MutableLiveData(!NetworkAndInternetStateManager.networkAvailable)
    val networkUnavailable: LiveData<Boolean> = _networkUnavailable

    /**
     * Any path segment equal to "knowledge" selects KNOWLEDGE_BY_LINK. For example, segments
     * [knowledge, 12, 34] give KNOWLEDGE_BY_LINK, and every other path gives WORKBOX_BY_LINK.
     */
    private val operationTypeByLink get() =
        if (Uri.parse(link).pathSegments
                .contains("knowledge")) WorkboxGetType.KNOWLEDGE_BY_LINK else WorkboxGetType.WORKBOX_BY_LINK

    /**
     * connect() runs from init and again on each TalsatraInitializedEvent. Once a fetch has
     * started, this flag keeps later calls from starting a second one.
     */
    private var connectingHandled = false
    /**
     * The flag is set before the fetch starts and is never reset. After one fetch begins, even one
     * that ends in Failed, later events do not start another.
     */
    fun connect() {
        Timber.d("connect()")
        if(connectingHandled){
            Timber.d("Connecting is already in progress")
            return
        }
        if (shouldConnect()) {
            connectingHandled = true
            _state.value = LinkState.Connecting
            when (operationType) {
                WorkboxGetType.WORKBOX_BY_LINK -> connectWorkboxByLink()
                WorkboxGetType.WORKBOX_BY_ID -> connectWorkboxById()
                WorkboxGetType.KNOWLEDGE_BY_LINK -> getKnowledgeByLink()
            }

        }
        else{
            // Not ready yet, so only the workspace is corrected here. The fetch itself waits for a
            // later connect() call, such as the one from onTalsatraInitialized.
            checkAuthWorkspace()
        }
    }
    private var switchingWorkspace : Boolean = false
    /**
     * Only an authenticated client is checked. WORKBOX_BY_LINK never switches workspace here; it
     * simply waits for shouldConnect() to pass.
     */
    private fun checkAuthWorkspace(){
        // switchingWorkspace is set when a switch is attempted and is not cleared afterwards, so
        // each ViewModel attempts at most one switch.
        if(switchingWorkspace){
            Timber.d("Switching workspace already in progress")
            return
        }
        if(HLClient.authenticated()) {
            if (operationType == WorkboxGetType.KNOWLEDGE_BY_LINK) {
                // knowledgeWorkspaceId throws on a short path or a non-numeric segment, so a bad
                // link becomes a Failed state instead of a crash.
                val workspaceId = runCatching { knowledgeWorkspaceId }.getOrElse {
                    Timber.e(it, "Knowledge link has no valid workspace id")
                    _state.value = LinkState.Failed(R.string.failed_to_download_knowledge)
                    return
                }
                val knowledgeAuthId = HLClient.hlGaldrClient.enterpriseId
                // A null enterpriseId counts as a mismatch as well, so the client is switched even
                // when it reports no enterprise.
                if (knowledgeAuthId == null || workspaceId != knowledgeAuthId) {
                    switchKnowledgeWorkspace(workspaceId)
                }
            }
            if (operationType == WorkboxGetType.WORKBOX_BY_ID) {
                if (workboxUserId != HLClient.getCurrentUserId())
                    switchWorkboxWorkspace(workboxUserId)
            }
        }
    }

    /**
     * Looks the workspace up by enterpriseId, because the knowledge link carries an enterprise id
     * rather than a workspace id. If the user has no such workspace, the state becomes Failed.
     */
    private fun switchKnowledgeWorkspace(workspaceId: Int) {
        switchingWorkspace=true
        Timber.d("Get knowledge - authenticated with workspaceId=${HLClient.hlGaldrClient.enterpriseId} but knowledge is in " +
                "$workspaceId")
        val correctWorkspace=HLClient.hlGaldrClient.authenticationManager.workspaces.firstOrNull {
            it.enterpriseId == workspaceId
        }
        if (correctWorkspace == null) {
            Timber.e("User has no access to knowledge workspace $workspaceId")
            _state.value= LinkState.Failed(R.string.no_access_to_knowledge_item)
        } else {
            Timber.d("Switching user into knowledge workspace $correctWorkspace")
            HLClient.hlGaldrClient.authenticationManager.switchToWorkspace(correctWorkspace.id)
                .addCallback<Any?> {
                    ModulesAuthFlowManager.onUserSwitched()
                    true
                }
        }
    }

    /**
     * Unlike the knowledge case, this matches on the workspace's id, which is the same value that
     * shouldConnect() compares with getCurrentUserId().
     */
    private fun switchWorkboxWorkspace(workspaceId: Int) {
        switchingWorkspace=true
        Timber.d("Get workbox by ID - authenticated with workspaceId=${HLClient.getCurrentUserId()} but workbox is in " +
                "${workboxUserId}")
        val correctWorkspace=HLClient.hlGaldrClient.authenticationManager.workspaces.firstOrNull { it.id == workspaceId }
        if (correctWorkspace == null) {
            Timber.e("User has no access to workbox workspace $workspaceId")
            Timber.log(10, "User has no access to workbox workspace $workspaceId for workboxId=$workboxId")
            _state.value = LinkState.Failed(R.string.workbox_link_failed_authenticating_to_workbox)
        } else {
            Timber.d("Switching user into workbox workspace $correctWorkspace")
            HLClient.hlGaldrClient.authenticationManager.switchToWorkspace(correctWorkspace.id)
                .addCallback<Any?> {
                    ModulesAuthFlowManager.onUserSwitched()
                    true
                }
        }
    }

    /**
     * A null id means the intent arguments were not passed, and that case fails with
     * openMainScreen set to true.
     */
    private fun connectWorkboxById() {
        if (workboxId == null) {
            Timber.e("Workbox id is null")
            Timber.log(10, "Workbox id is null. Passing parameters into view model is broken")
            _state.value = LinkState.Failed(R.string.workbox_link_failed_to_connect_to_workbox, true)
        } else {
            viewModelScope.launch {
                val dbWorkbox = workboxRepository.getLocalWorkboxById(workboxId)
                Timber.d("local db workbox: $dbWorkbox")
                // onWorkboxByIdReady returns Unit, which is not null, so the elvis branch runs
                // only when the local lookup finds nothing. The server sync is then the fallback.
                dbWorkbox?.let {
                    onWorkboxByIdReady(dbWorkbox)
                } ?: syncWorkboxById(workboxId)
            }
        }
    }


    /**
     * Any exception from the repository ends in a Failed state with openMainScreen set to true.
     * BallyhooException error codes choose the message.
     */
    private suspend fun syncWorkboxById(id: Int) {
        Timber.d("syncWorkboxById: $id")
        try {
            val workbox = workboxRepository.syncWorkboxById(id)
            Timber.d("workbox $workboxId synced")
            onWorkboxByIdReady(workbox)
        } catch (e: Exception) {
            Timber.e(e, "failed to sync workbox $id")
            Timber.log(10, e, "Failed to sync workbox by id. Id=$id")
            handleFailureToConnectToWorkbox(e, true)
        }
    }

    private fun onWorkboxByIdReady(workbox: Workbox) {
        // Ends the trace that init started for WORKBOX_BY_ID.
        FBTraceManager.stopTrace(TraceName.WORKBOX_NOTIFICATION_TO_UI)
        _state.value = LinkState.Connected(WorkboxLinkInfo(workbox, startNewStack = true))
    }


    private fun connectWorkboxByLink() {
        if (link == null) {
            Timber.e("Workbox link is null")
            handleFailureToConnectToWorkbox(null)
        } else {
            // Runs on viewModelScope's default main dispatcher. Any exception, whether from
            // parsing or from the repository, goes to handleFailureToConnectToWorkbox with
            // openMainScreen set to false.
            viewModelScope.launch {
                try {
                    val uri = Uri.parse(link)
                    // the query holds the link signature, so it is left out of the log
                    Timber.d("Connecting to workbox with link: ${uri.buildUpon().clearQuery().build()}")
                    val workbox =
                        workboxRepository.getWorkboxFromInviteLink(link)
                    Timber.d("Obtained invite link workbox:$workbox")
                    val action = uri.getQueryParameter("action")
                    val info = when (action) {
                        "start_procedure" -> {
                            // A procedure_id that is missing or not numeric becomes null. The
                            // predicate then matches nothing, and the workbox still opens without
                            // a procedure.
                            val procedureId = uri.getQueryParameter("procedure_id")?.toIntOrNull()
                            // Sorting by attachedTime makes the earliest attachment win when
                            // several share the id. For example, id 7 attached at times 200 and
                            // 100 gives the one at 100.
                            val procedure = workbox.procedures.sortedBy { it.attachedTime }
                                .firstOrNull { procedureId != null && it.procedureId == procedureId }
                            WorkboxLinkInfo(workbox, startProcedureUuid = procedure?.taskUuid)
                        }

                        "join_session" -> {
                            // The positional true sets startCall.
                            WorkboxLinkInfo(workbox, true)
                        }

                        else -> {
                            WorkboxLinkInfo(workbox)
                        }
                    }
                    _state.value = LinkState.Connected(info)
                } catch (e: Exception) {
                    Timber.e(e,"Failed to obtain workbox using link")
                    handleFailureToConnectToWorkbox(e)
                }
            }
        }
    }

    private fun getKnowledgeByLink() {
        Timber.d("getKnowledgeByLink: $link")
        if(link == null){
            Timber.e("Knowledge link is null")
            _state.value = LinkState.Failed(R.string.failed_to_download_knowledge)
        }else{
            // Runs on Dispatchers.IO because obtainKnowledgeItem makes synchronous database and
            // request calls. StateFlow.value can be set from that thread.
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val uri = Uri.parse(link)
                    val paths = uri.pathSegments
                    // The last two path segments are the workspace and the entity. For example,
                    // segments [knowledge, 12, 34] give workspace 12 and entity 34. A non-numeric
                    // segment throws NumberFormatException, which the catch below turns into
                    // Failed.
                    val knowledgeWorkspaceId = paths[paths.size - 2].toInt()
                    val knowledgeEntityId = paths[paths.size - 1].toInt()
                    Timber.d("Get knowledge in workspaceId=$knowledgeWorkspaceId with knowledgeId=$knowledgeEntityId")
                    val localItem = obtainKnowledgeItem(knowledgeEntityId)
                    Timber.d("getKnowledgeByLink localItem=$localItem")
                    if(localItem != null){
                        // Procedures and folders are shown on their own. Any other entity type is
                        // paired with the entity found under its parentId.
                        if(localItem is KnowledgeProcedureEntityDB || localItem is KnowledgeFolderEntityDB){
                            _state.value = LinkState.KnowledgeObtained(localItem)
                        }
                        else
                        {
                            val parent = obtainKnowledgeItem(localItem.parentId)
                            _state.value = LinkState.KnowledgeObtained(localItem, parent as KnowledgeFolderEntityDB)
                        }
                    }
                    else{
                        _state.value = LinkState.Failed(R.string.failed_to_download_knowledge)
                    }
                } catch (e: Exception) {
                    Timber.e(e,"Failed to obtain knowledge using link")
                    _state.value = LinkState.Failed(R.string.failed_to_download_knowledge)
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun obtainKnowledgeItem(knowledgeId: Int): KnowledgeBaseEntityDB?{
        var localItem =
            DataBaseManager.getInstance().knowledgeEntitiesDbManager.getBaseEntityByIdSync(
                knowledgeId
            )
        return localItem ?: RequestManager.getInstance().knowledgeRequestManager.syncKnowledgeItem(
            knowledgeId
        )
    }

    /**
     * EventBus delivers this on the posting thread, which is the default mode. Only connect()
     * reacts, and its flag makes repeated events harmless once a fetch has begun.
     */
    @Subscribe
    fun onTalsatraInitialized(event: TalsatraInitializedEvent) {
        Timber.d("onTalsatraInitialized: $event")
        connect()
    }

    /**
     * Every operation also requires Talsatra to be ready. Otherwise connect() defers to the
     * workspace check.
     */
    private fun shouldConnect(): Boolean {
        // Each type also needs the right identity. BY_ID needs the current user id to equal
        // user_id. BY_LINK needs isSameInstantUser to accept the login link. KNOWLEDGE_BY_LINK
        // needs enterpriseId to equal the workspace from the path, and runCatching turns a
        // malformed link into false instead of throwing.
        return when (operationType) {
            WorkboxGetType.WORKBOX_BY_ID -> {
                HLClient.authenticated() &&
                        HLClient.getCurrentUserId() == workboxUserId
                        && TalsatraModuleManager.isTalsatraReady()
            }

            WorkboxGetType.WORKBOX_BY_LINK -> {
                HLClient.authenticated() &&
                HLAuthenticationHelper.isSameInstantUser(getLoginLink()) &&
                        TalsatraModuleManager.isTalsatraReady()
            }
            WorkboxGetType.KNOWLEDGE_BY_LINK -> {
                if(HLClient.authenticated()){
                    val workspaceId = HLClient.hlGaldrClient.enterpriseId
                    val knowledgeWorkspaceId = runCatching { this.knowledgeWorkspaceId }.getOrNull()
                    workspaceId != null && workspaceId == knowledgeWorkspaceId
                            && TalsatraModuleManager.isTalsatraReady()
                }else{
                    false
                }
            }
        }
    }

    /**
     * Keeps only the signature parameter from the query, so action and procedure_id are dropped
     * before the identity check. For example, a query of signature=s&action=join_session becomes
     * signature=s.
     */
    fun getLoginLink() : String {
        val uri = Uri.parse(link)
        return requireNotNull(uri?.buildUpon()
            ?.clearQuery()
            ?.appendQueryParameter("signature", uri.getQueryParameter("signature"))
            ?.toString())
    }

    /**
     * The second-to-last path segment. It throws on paths with fewer than two segments or
     * non-numeric values, which is why both callers wrap it in runCatching.
     */
    private val knowledgeWorkspaceId: Int
        get() {
            val paths = Uri.parse(link).pathSegments
            return paths[paths.size - 2].toInt()
        }

    fun onHLConnectionChanged(status: HLConnectionStatus) {
        Timber.d("onHLConnectionChanged: $status")
        when (status) {
            // CONNECTED also resets the state to Authenticating. Moving on to Connecting happens
            // only through connect().
            HLConnectionStatus.CONNECTING, HLConnectionStatus.CONNECTED -> _state.value =
                LinkState.Authenticating
            HLConnectionStatus.ERROR -> onFailedToAuthenticate(null)
            else -> {
                //do nothing
            }
        }
    }

    /**
     * Only WORKBOX_BY_ID failures ask the UI to open the main screen.
     */
    fun onFailedToAuthenticate(e: Throwable?) {
        Timber.log(10, e, "Failed to authenticate for operationType=$operationType")
        handleFailureToConnectToWorkbox(e, operationType == WorkboxGetType.WORKBOX_BY_ID)
    }

    /**
     * Known BallyhooException error codes pick a specific message. For example, WORKBOX_CLOSED
     * gives workbox_link_workbox_closed. Other codes, other exceptions and a null error all fall
     * back to defaultResource, which is the knowledge message for KNOWLEDGE_BY_LINK and the
     * generic workbox message otherwise.
     */
    private fun handleFailureToConnectToWorkbox(error: Throwable?, openMainScreen: Boolean = false) {
        val defaultResource = if(operationType == WorkboxGetType.KNOWLEDGE_BY_LINK) R.string.failed_to_download_knowledge else R.string.workbox_link_failed_to_connect_to_workbox
        if (error != null && error is BallyhooException) {
            val ballyhooExceptionDB = error
            when (ballyhooExceptionDB.errorCode) {
                BallyhooExceptionDB.INVALID_LINK.code -> _state.value = LinkState.Failed(R.string.workbox_link_invalid_link, openMainScreen)
                BallyhooExceptionDB.WORKBOX_CLOSED.code -> _state.value = LinkState.Failed(
                    R.string.workbox_link_workbox_closed,
                    openMainScreen
                )
                BallyhooExceptionDB.AUTHENTICATION_FAILED.code -> _state.value = LinkState.Failed(
                    R.string.workbox_link_failed_authenticating_to_workbox,
                    openMainScreen
                )
                BallyhooExceptionDB.TIMEOUT_EXCEPTION.code -> _state.value =
                    LinkState.Failed(R.string.NETWORK_UNAVAILABLE, openMainScreen)
                else -> _state.value = LinkState.Failed(defaultResource, openMainScreen)
            }
        } else {
            _state.value = LinkState.Failed(defaultResource, openMainScreen)
        }
    }

    /**
     * postValue is used because LiveData allows it from any thread.
     */
    override fun onConnectivityRestored() {
        _networkUnavailable.postValue(false)
    }

    override fun onConnectivityLost() {
        _networkUnavailable.postValue(true)
    }

    /**
     * This block runs after every property initializer above it, so connect() sees the flags, the
     * state and the derived operationType already set.
     */
    init {
        if (operationType == WorkboxGetType.WORKBOX_BY_ID) {
            FBTraceManager.startTrace(TraceName.WORKBOX_NOTIFICATION_TO_UI)
        }

        // EventBus rejects a second registration of the same subscriber, so this checks first.
        // onTalsatraInitialized provides the @Subscribe method that registration needs.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        NetworkAndInternetStateManager.registerForConnectivityListener(this)
        connect()
    }

    /**
     * Undoes everything init set up: the trace is cancelled in case the workbox never loaded, and
     * both listener registrations are removed.
     */
    override fun onCleared() {
        super.onCleared()
        FBTraceManager.cancelTrace(TraceName.WORKBOX_NOTIFICATION_TO_UI)
        EventBus.getDefault().unregister(this)
        NetworkAndInternetStateManager.unRegisterForConnectivityListener(this)
    }
    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<WorkboxAndKnowledgeLinkViewModel>
}
