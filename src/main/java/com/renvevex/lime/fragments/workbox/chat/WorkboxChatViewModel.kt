/*
 * Backs a single workbox chat screen, whose id is read once from the navigation arguments and
 * shared with the message mapper. The message list is a flow chain: the id of the message being
 * edited selects a stream keyed by the stored last-read id, which selects a repository query whose
 * rows the mapper turns into UI items with click and long-click callbacks bound to this view
 * model. User actions such as send, edit, delete, retry, attach, share knowledge or resend a guest
 * invite go through the repositories inside viewModelScope coroutines, and their outcomes come
 * back as one-shot LiveData events that the screen must reset with the matching Consumed method.
 * History loads and syncs all share one job slot, so only one runs at a time. Read progress is
 * queued with a delay as messages become visible, and onCleared queues the highest id again as
 * immediate.
 */
package com.renvevex.lime.fragments.workbox.chat

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.talsatra.baseclient.knowledge.util.KnowledgeUtil
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.talsatra.baseclient.utils.ForwardUtil
import com.talsatra.common.help_lightning.TicketTaskHandlerProvider
import com.talsatra.common.persistence.DataBaseManager
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.model.SelectProcedureAssigneeEvent
import com.renvevex.lime.fragments.workbox.chat.model.WorkboxMessageMapper
import com.renvevex.lime.fragments.workbox.media.MediaCache
import com.renvevex.lime.hlsdk.client.events.HLFullClientConnection
import com.renvevex.lime.hlsdk.client.events.WorkboxReceiptStatusEvent
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.hlsdk.misc.PictureWorker
import com.renvevex.lime.misc.ext.getLastReadMessageForCurrentUser
import com.renvevex.lime.misc.ext.isActive
import com.renvevex.lime.misc.ext.isCurrentUserGuest
import com.renvevex.lime.misc.ext.isMemo
import com.renvevex.lime.misc.ext.isProcedureMessage
import com.renvevex.lime.misc.field_bit.WorkboxProceduresHandler
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.workbox.Guest
import com.renvevex.lime.workbox.Participant
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.io.File
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Built through the assisted Factory at the bottom of the file, which supplies the
 * SavedStateHandle while the other dependencies come from injection.
 */
class WorkboxChatViewModel @AssistedInject constructor(
    private val workboxMessagesRepository: WorkboxMessagesRepository,
    private val workboxRepository: WorkboxRepository,
    private val workboxMessageMapper: WorkboxMessageMapper,
    private val hlWorkboxClient: HLWorkboxClient,
    private val pictureWorker: PictureWorker,
    private val mediaCache: MediaCache,
    private val workManager: WorkManager,
    // used to access nav arguments to view model. use sparingly!
    @Assisted savedStateHandle: SavedStateHandle,
) : ViewModel() {

    val workboxId: Int

    /**
     * Must stay above every property initializer that uses workboxId, since Kotlin runs
     * initializers and init blocks in declaration order. A missing "workbox_id" argument gives -1,
     * and both the mapper and this view model then work with that id.
     */
    init {
        val id = savedStateHandle.get<Int>("workbox_id") ?: -1
        workboxMessageMapper.workboxId = id
        workboxId = id
    }

    /**
     * A missing local workbox counts as inactive. Because asLiveData only collects while the
     * LiveData is observed, reads of value before the first emission return null, which
     * onMessageLongClick also treats as inactive.
     */
    val workboxIsActiveLiveData: LiveData<Boolean> =
            workboxRepository.queryLocalWorkboxById(workboxId).map {
                it?.isActive ?: false
            }.asLiveData()

    /**
     * Eagerly started so the count is ready when a message is long-clicked. All participants plus
     * all guests, e.g. 2 participants and 1 guest give 3. Until the first emission it is 0, which
     * hides the info option.
     */
    private val participantsCountFlow: StateFlow<Int> =
            workboxRepository.getWorkboxParticipants(workboxId)
                    .combine(workboxRepository.getWorkboxGuests(workboxId)) { participants, guests ->
                        participantsCount(participants, guests)
                    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Counts list entries only, so a person who appears in both lists is counted twice.
     */
    private fun participantsCount(participants: List<Participant>, guests: List<Guest>): Int {
        return participants.count() + guests.count()
    }

    /**
     * Null means no message is being edited. A non-null id makes sendMessage edit instead of
     * enqueue, stops draft saving, and restarts the message stream through flatMapLatest so the
     * mapper can mark that message.
     */
    private val _messageIdOnEdit = MutableStateFlow<Int?>(null)
    val messageIdOnEdit: LiveData<Int?> = _messageIdOnEdit.asLiveData()

    /**
     * Cold flow read with firstOrNull, so each read takes one current snapshot instead of
     * subscribing. A null workbox emits null here, not the 0 that setLastReadMessage uses.
     */
    private val lastReadMessageId: Flow<Int?> =
            workboxRepository
                    .queryLocalWorkboxById(workboxId)
                    .map {
                        it?.getLastReadMessageForCurrentUser()
                    }

    /**
     * Built lazily, so the first read of messages, normally when the screen starts observing, also
     * starts a message sync. Later reads return the same LiveData and do not sync again.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val messages: LiveData<List<WorkboxChatMessageUi>> by lazy {
        syncMessages()
        // For each edited message id, switches to the messages flow driven by the last read message id.
        _messageIdOnEdit.flatMapLatest { messageIdOnEdit ->
            // Each new lastReadMessageId value cancels the previous inner collection and restarts
            // it with this messageIdOnEdit.
            lastReadMessageId.transformLatest { lastRead ->
                // Remember the first valid last read message id
                val initialLastRead = initialLastReadMessage
                // A null or negative snapshot is replaced by the current value, and any valid one
                // is kept. For example, with a snapshot of -1 and a stored value of 12 the
                // snapshot becomes 12, and a later stored value of 20 leaves it at 12, so the
                // mapper keeps receiving 12 for this view model's lifetime.
                if (initialLastRead == null || initialLastRead < 0) {
                    initialLastReadMessage = lastRead
                }
                // Each last-read change starts a fresh query; emitAll suspends until
                // transformLatest cancels it. Handlers are rebuilt per emitted list, and
                // initialLastReadMessage is read at emit time, so changes show on the next list.
                emitAll(workboxMessagesRepository.queryWorkboxMessages(workboxId)
                    .map { chatMessages ->
                        workboxMessageMapper.map(
                                chatMessages,
                                initialLastReadMessage,
                                messageIdOnEdit,
                                ::onMessageClicked,
                                ::onMessageLongClick,
                                hlWorkboxClient.currentUserId
                        )
                    })
            }
        }.asLiveData()
    }

    /**
     * Set to true after a retry or after attachments are queued, and the screen resets it to false
     * through onScrollToLastMessageConsumed.
     */
    private val _scrollToLastMessage = MutableLiveData(false)
    val scrollToLastMessage: LiveData<Boolean> = _scrollToLastMessage

    /**
     * One-shot event: it holds a value only until the screen calls
     * onShowMessageBottomDialogConsumed. The other nullable event LiveData below work the same way
     * with their own Consumed methods.
     */
    private val _showMessageBottomDialog = MutableLiveData<MessageBottomDialog?>(null)
    val showMessageBottomDialog: LiveData<MessageBottomDialog?> = _showMessageBottomDialog

    private val _contentToPutInBuffer = MutableLiveData<String?>()
    val contentToPutInBuffer: LiveData<String?> = _contentToPutInBuffer

    private val _showErrorMessage = MutableLiveData<Int?>(null)
    val showErrorMessage: LiveData<Int?> = _showErrorMessage

    /**
     * The empty state is ChatState(null) rather than null, and onProcedureAssigneeMessageConsumed
     * restores that same value.
     */
    private val _showProcedureAssigneeMessage = MutableLiveData(ChatState(null))
    val showProcedureAssigneeMessage: LiveData<ChatState> = _showProcedureAssigneeMessage

    private val _navigateToProcedureEvent = MutableLiveData<String?>(null)
    val navigateToProcedureEvent: LiveData<String?> = _navigateToProcedureEvent

    private val _editMessageCopyToInputEvent = MutableLiveData<String?>()
    val editMessageCopyToInputEvent: LiveData<String?> = _editMessageCopyToInputEvent

    /**
     * Starts disabled and is recomputed from the input text on every change in
     * onMessageTextChanged.
     */
    private val _sendButtonEnabled = MutableLiveData<Boolean>(false)
    val sendButtonEnabled: LiveData<Boolean> = _sendButtonEnabled

    private val _openMessageAttachment = MutableLiveData<AttachmentItem?>()
    val openMessageAttachment: LiveData<AttachmentItem?> = _openMessageAttachment

    var takePhotoUri: Uri? = null
    var recordVideoUri: Uri? = null
    var recordVideoFile: File? = null
    /**
     * Snapshot of the first valid stored last read id, taken by the messages flow or on the first
     * setLastReadMessage call.
     */
    private var initialLastReadMessage: Int? = null
    /**
     * Highest message id seen in this session; onCleared sends it to the server without the delay.
     */
    private var currentLastReadMessageId: Int? = null

    private val _selectProcedureAssigneeEvent = MutableLiveData<SelectProcedureAssigneeEvent?>(null)
    val selectProcedureAssigneeEvent: LiveData<SelectProcedureAssigneeEvent?> = _selectProcedureAssigneeEvent

    private val _knowledgeShareRequestEvent = MutableLiveData<List<KnowledgeBaseEntityDB>?>(null)
    val knowledgeShareRequestEvent: LiveData<List<KnowledgeBaseEntityDB>?> = _knowledgeShareRequestEvent

    private val _mediaShareRequestEvent = MutableLiveData<List<Uri>?>(null)
    val mediaShareRequestEvent: LiveData<List<Uri>?> = _mediaShareRequestEvent

    private val _showAttachmentOptionsDialog = MutableLiveData<AttachmentOptionsDialog?>(null)
    val showAttachmentOptionsDialog: LiveData<AttachmentOptionsDialog?> = _showAttachmentOptionsDialog

    private val _showWorkboxDraftMessage = MutableLiveData<String?>(null)
    val showWorkboxDraftMessage: LiveData<String?> = _showWorkboxDraftMessage

    private val _showToastMessage = MutableLiveData<ToastMessage?>()
    val showToastMessage: LiveData<ToastMessage?> = _showToastMessage

    private val _showProgress = MutableLiveData(false)
    val showProgress: LiveData<Boolean> = _showProgress

    /**
     * Shared by syncMessages, loadOlderMessages and loadNewerMessages. While it is active, any new
     * call from these three returns at once, so requests are dropped, not queued.
     */
    private var syncMessagesJob: Job? = null

    /**
     * The registration check means a second register call on this instance is skipped. onCleared
     * unregisters it.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Items passed in the navigation arguments for sharing are emitted once as events, and an
        // empty or missing list emits nothing.
        val preloadKnowledge: List<KnowledgeBaseEntityDB> =
                savedStateHandle.get<ArrayList<KnowledgeBaseEntityDB>>("knowledge_to_share") ?: emptyList()
        if (preloadKnowledge.isNotEmpty()) {
            _knowledgeShareRequestEvent.value = preloadKnowledge
        }

        val preloadMedia: List<Uri> =
                savedStateHandle.get<ArrayList<Uri>>("media_to_share") ?: emptyList()
        if (preloadMedia.isNotEmpty()) {
            _mediaShareRequestEvent.value = preloadMedia
        }

        if ("434".toInt() >= 434) {
            syncWorkboxReceiptStatus()
        }
    }

    /**
     * Fetches the four receipt markers for this workbox and writes them into the local message
     * store. Any exception is only logged, so the chat still loads if this call fails.
     */
    private fun syncWorkboxReceiptStatus() {
        viewModelScope.launch {
            try {
                val status = workboxRepository.getWorkboxReceiptStatus(workboxId)
                workboxMessagesRepository.updateWorkboxReceiptStatus(
                    workboxId,
                    status.mostRecentPartialReceived,
                    status.mostRecentAllReceived,
                    status.mostRecentPartialRead,
                    status.mostRecentAllRead
                )
            } catch (e: Exception) {
                Timber.e(e, "Failed to sync workbox receipt status")
            }
        }
    }

    /**
     * With no edit in progress the text is enqueued as a new message. Otherwise the stored message
     * is loaded, the edit goes out only when the text differs, and edit mode is cleared in every
     * case, even when the message is not found or the text is unchanged.
     */
    fun sendMessage(message: String) {
        viewModelScope.launch {
            val messageIdOnEdit = messageIdOnEdit.value

            if (messageIdOnEdit == null) {
                workboxMessagesRepository.enqueueTextChatMessage(message, workboxId)
            } else {
                val messageOnEdit = workboxMessagesRepository.getWorkboxMessageById(messageIdOnEdit)

                if (messageOnEdit != null && messageOnEdit.content != message) {
                    workboxMessagesRepository.editMessage(messageIdOnEdit, message)
                }

                _messageIdOnEdit.value = null
            }
        }
    }

    /**
     * Sends the scanned text as a QR message. The two null arguments go to the repository as they
     * are.
     */
    fun onQRCodeScanned(qrCodeText: String) {
        viewModelScope.launch {
            workboxMessagesRepository.enqueueQRChatMessage(qrCodeText, null, workboxId, null)
        }
    }

    /**
     * Page size 100. A second call while a sync or page load is running is ignored, which also
     * covers the reconnect events handled in onHLConnectionChanged.
     */
    private fun syncMessages() {
        Timber.d("syncMessages")
        if (syncMessagesJob?.isActive == true) {
            return
        }
        syncMessagesJob = viewModelScope.launch {
            try {
                workboxMessagesRepository.syncWorkboxMessages(workboxId, 100)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Only moves read progress forward. The reference point is the highest id sent this session,
     * or else the stored snapshot. For example, with a snapshot of 40, message 45 is queued with
     * immediate = false and becomes current, and message 43 after it is ignored because 43 < 45.
     */
    fun setLastReadMessage(messageUi: WorkboxChatMessageUi) {
        viewModelScope.launch {
            val messageId = messageUi.message.id
            // Negative (unsent) ids are never marked as read.
            if (messageId < 0) return@launch
            // If the messages flow has not yet taken a snapshot, this reads one value from the
            // local workbox. For a missing workbox that value is null, and then any non-negative
            // id passes the check below.
            if (initialLastReadMessage == null) {
                initialLastReadMessage = lastReadMessageId.firstOrNull()
            }
            val lastRead = currentLastReadMessageId ?: initialLastReadMessage
            if (lastRead == null || messageId > lastRead) {
                workboxRepository.enqueueLastReadMessage(workboxId, messageId, immediate = false)
                currentLastReadMessageId = messageId
                updateLocalLastReadMessage(messageUi)
                updateLocalUnreadMessagesCount(messageUi)
            }
        }
    }

    /**
     * Acts only when the message just read is the last item of the currently mapped list, compared
     * by uuid. A null list value, before any emission, skips this.
     */
    private fun updateLocalUnreadMessagesCount(messageUi: WorkboxChatMessageUi) {
        viewModelScope.launch {
            messages.value?.let { messagesUi ->
                if (messagesUi.lastOrNull()?.message?.uuid == messageUi.message.uuid) {
                    // Waits for the unique update work of this workbox to finish before writing
                    // the zero count. An empty work list also passes the all check, so with no
                    // queued work the count is written on the first emission.
                    workManager
                            .getWorkInfosForUniqueWorkLiveData(UpdateSingleWorkboxWorker.getUniqueName(workboxId))
                            .asFlow()
                            .collect { workInfos ->
                                // wait until the workbox update work is done, then stop collecting
                                if (workInfos.all { it.state.isFinished }) {
                                    workboxRepository.updateLocalUnreadMessagesCount(workboxId, 0)
                                    // Cancels the coroutine started by this launch, which ends the
                                    // collect, so the count is written once.
                                    cancel()
                                }
                            }
                }
            }
        }
    }

    /**
     * Like updateLocalUnreadMessagesCount, waits for the workbox update work to finish before
     * storing the id as the current user's last read. The wait runs for every accepted message,
     * not only the last one.
     */
    private fun updateLocalLastReadMessage(messageUi: WorkboxChatMessageUi) {
        viewModelScope.launch {
            workManager
                    .getWorkInfosForUniqueWorkLiveData(UpdateSingleWorkboxWorker.getUniqueName(workboxId))
                    .asFlow()
                    .collect { workInfos ->
                        // wait until the workbox update work is done, then stop collecting
                        if (workInfos.all { it.state.isFinished }) {
                            workboxRepository.updateLastReadMessageId(workboxId, hlWorkboxClient.currentUserId, messageUi.message.id)
                            cancel()
                        }
                    }
        }
    }

    /**
     * A failed status takes priority over the message type, so a failed media message is retried,
     * not opened. Media opens with a signed URL from mediaCache.
     */
    private fun onMessageClicked(message: BaseWorkboxChatMessage) {
        if (message.status == BaseWorkboxChatMessage.Status.Failed) {
            retrySendMessage(message)
        } else if (message is MediaWorkboxChatMessage) {
            _openMessageAttachment.value = AttachmentItem(
                message,
                mediaCache.getSignedUrl(message.url)
            )
        } else if (message is ProcedureStateWorkboxChatMessage)  {
            // Procedure messages react only while in the NEW state. The assignee is taken to the
            // procedure by its uuid, and anyone else is shown the assignee notice.
            if (message.procedureState == ProcedureState.NEW) {
                if (message.assigneeId == hlWorkboxClient.currentUserId) {
                    _navigateToProcedureEvent.postValue(message.procedureUuid)
                } else {
                    _showProcedureAssigneeMessage.postValue(ChatState(message))
                }
            }
        }
    }

    /**
     * Called from the message dialog with an id. A message that no longer exists is skipped.
     */
    fun onRetrySendMessageClicked(messageId: Int) {
        viewModelScope.launch {
            workboxMessagesRepository.getWorkboxMessageById(messageId)
                    ?.let(::retrySendMessage)
        }
    }

    /**
     * Non-failed messages are ignored. The status is set to Unsent before the message is enqueued
     * again, so the list shows it as pending, and then the screen is asked to scroll to the end.
     */
    private fun retrySendMessage(message: BaseWorkboxChatMessage) {
        if (message.status == BaseWorkboxChatMessage.Status.Failed) {
            viewModelScope.launch {
                workboxMessagesRepository.updateMessageStatus(message.id, BaseWorkboxChatMessage.Status.Unsent)
                workboxMessagesRepository.enqueuePreviouslyFailedMessage(message)
                _scrollToLastMessage.value = true
            }
        }
    }

    /**
     * Computes what the bottom dialog may offer. System messages get no dialog.
     */
    private fun onMessageLongClick(message: BaseWorkboxChatMessage) {
        if (message.type == BaseWorkboxChatMessage.Type.System) return

        val isProcedureMessage = message.isProcedureMessage()

        val workboxActive = workboxIsActiveLiveData.value ?: false
        val isSender = message.sender?.id == hlWorkboxClient.currentUserId
        // Own-message actions need both an active workbox and the current user as sender. A
        // message with a null sender never counts as the current user's.
        val isOwnMessage = workboxActive && isSender

        val isRetryable =
            workboxActive &&
            message.status == BaseWorkboxChatMessage.Status.Failed

        val isCopyable =
            message.type == BaseWorkboxChatMessage.Type.Text &&
            !isProcedureMessage

        val isEditable =
            workboxActive && isOwnMessage &&
            message.type == BaseWorkboxChatMessage.Type.Text &&
            !isProcedureMessage

        // Reads the eagerly started count, which is 0 until the first emission, so the info option
        // stays hidden until then.
        val participantsCount = participantsCountFlow.value

        val isInfoAvailable = isSender &&
                "434".toInt() >= 434 &&
                participantsCount > 1


        // The dialog opens only when at least one flag is true. For example, a text message from
        // another user in an inactive workbox gives only isCopyable, so the dialog offers copy
        // alone, and a procedure message from another user in an inactive workbox opens no dialog.
        if (isOwnMessage || isRetryable || isCopyable || isEditable || isInfoAvailable) {
            _showMessageBottomDialog.value =
                    MessageBottomDialog(
                            message.id,
                            message.uuid,
                            isOwnMessage,
                            isRetryable,
                            isCopyable,
                            isEditable,
                            isInfoAvailable
                    )
        }
    }

    /**
     * Consumed methods reset their event after the screen handles it, so the event is not handled
     * again when the screen observes it anew.
     */
    fun onShowMessageBottomDialogConsumed() {
        _showMessageBottomDialog.value = null
    }

    fun onShowAttachmentOptionsDialogConsumed() {
        _showAttachmentOptionsDialog.value = null
    }

    fun onContentToPutInBufferConsumed() {
        _contentToPutInBuffer.value = null
    }
    fun onShowMessageDraftConsumed() {
        _showWorkboxDraftMessage.value = null
    }

    /**
     * Queues the delete by uuid. A failure to queue shows the generic retry error.
     */
    fun deleteMessage(messageUuid: String) {
        viewModelScope.launch {
            try {
                workboxMessagesRepository.enqueueDeleteMessage(workboxId, messageUuid)
            } catch (e: Exception) {
                Timber.e(e)
                _showErrorMessage.value = R.string.generic_error_retry
            }
        }
    }

    /**
     * Edit mode starts only if the message exists. Setting the id restarts the message stream, and
     * the current content is sent to the input field.
     */
    fun prepareEditMessage(messageId: Int) {
        viewModelScope.launch {
            workboxMessagesRepository.getWorkboxMessageById(messageId)?.let {
                _messageIdOnEdit.value = messageId
                _editMessageCopyToInputEvent.value = it.content
            }
        }
    }

    /**
     * Copies the stored content to the clipboard event. A missing message emits nothing.
     */
    fun copyMessageText(messageId: Int) {
        viewModelScope.launch {
            workboxMessagesRepository.getWorkboxMessageById(messageId)?.let {
                _contentToPutInBuffer.value = it.content
            }
        }
    }

    /**
     * Media options are allowed only when the local workbox exists and the current user is not a
     * guest in it.
     */
    fun onAttachmentOptionSelect() {
        viewModelScope.launch {
            val workbox = workboxRepository.getLocalWorkboxById(workboxId)
            val allowMedia = workbox != null && !workbox.isCurrentUserGuest
            _showAttachmentOptionsDialog.postValue(
                    AttachmentOptionsDialog(allowMedia)
            )
        }
    }

    fun onScrollToLastMessageConsumed() {
        _scrollToLastMessage.value = false
    }

    /**
     * Resets the shared error event, which deleteMessage and resendGuestInvite both set.
     */
    fun onShowErrorMessagedConsumed() {
        _showErrorMessage.value = null
    }

    fun onOpenMessageAttachmentConsumed() {
        _openMessageAttachment.value = null
    }

    fun onEditMessageCopyToInputEventConsumed() {
        _editMessageCopyToInputEvent.value = null
    }

    fun onProcedureAssigneeMessageConsumed() {
        _showProcedureAssigneeMessage.value = ChatState(null)
    }

    fun onNavigateToProcedureEventConsumed() {
        _navigateToProcedureEvent.value = null
    }

    fun onSelectProcedureAssigneeEventConsumed() {
        _selectProcedureAssigneeEvent.value = null
    }

    fun onKnowledgeShareRequestConsumed() {
        _knowledgeShareRequestEvent.value = null
    }

    fun onMediaShareRequestConsumed() {
        _mediaShareRequestEvent.value = null
    }

    /**
     * Any non-empty text, whitespace included, enables send. The draft is saved only outside edit
     * mode, so editing a message does not overwrite the draft. Clearing the input saves an empty
     * draft.
     */
    fun onMessageTextChanged(updatedText: String) {
        _sendButtonEnabled.value = updatedText.isNotEmpty()

        if (messageIdOnEdit.value == null) {
            saveTextMessageDraft(updatedText)
        }
    }

    /**
     * Shares the single job slot with syncMessages and loadNewerMessages, page size 100. Errors
     * are only logged.
     */
    fun loadOlderMessages() {
        if (syncMessagesJob?.isActive == true) {
            return
        }
        Timber.d("loadOlderMessages")
        syncMessagesJob = viewModelScope.launch {
            try {
                workboxMessagesRepository.syncMessagesHistoryPage(workboxId, 100)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Same single-job rule and page size as loadOlderMessages, but asks the repository for the
     * newer-updates page.
     */
    fun loadNewerMessages() {
        if (syncMessagesJob?.isActive == true) {
            return
        }
        Timber.d("loadNewerMessages")
        syncMessagesJob = viewModelScope.launch {
            try {
                workboxMessagesRepository.syncMessagesUpdatesPage(workboxId, 100)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Clears edit mode without sending. The message stream restarts with no message marked as
     * edited.
     */
    fun cancelEditMessage() {
        _messageIdOnEdit.value = null
    }

    /**
     * Handles the attachments one after another in one coroutine, and entries with a null uri are
     * skipped. A missing workspace id is sent as -1. The scroll request comes after the whole list
     * is queued.
     */
    fun onAttachmentItemSelected(attachmentList: List<ChatAttachmentInfo>) {
        viewModelScope.launch {
            for (attachmentInfo in attachmentList) {
                if (attachmentInfo.attachmentUri == null) {
                    continue
                }
                Timber.d("onAttachmentItemSelected: $attachmentInfo")
                // Thumbnail choice: a video with a local file uses the file, and a PDF, or a video
                // without a file, uses the uri. Any other type gets no preview.
                val thumbnail = when {
                    ExtensionConstants.isVideoMimeType(attachmentInfo.mimeType) && attachmentInfo.file != null -> {
                        pictureWorker.generateVideoThumbnail(
                            attachmentInfo.file,
                            attachmentInfo.mimeType
                        )
                    }
                    ExtensionConstants.isPDFMimeType(attachmentInfo.mimeType)
                            || ExtensionConstants.isVideoMimeType(attachmentInfo.mimeType) -> {
                        pictureWorker.generateThumbnail(
                            uri = attachmentInfo.attachmentUri,
                            targetType = attachmentInfo.mimeType
                        )
                    }
                    else -> null
                }
                // The preview is saved under a random UUID name with a ".jpg" suffix, so repeated
                // attachments do not share a file name.
                val thumbnailUri = if (thumbnail != null) {
                    pictureWorker.saveBitmap(
                        bitmap = thumbnail,
                        name = UUID.randomUUID().toString() + ".jpg"
                    )
                } else {
                    null
                }
                workboxMessagesRepository.enqueueAttachmentMessage(
                    documentUri = attachmentInfo.attachmentUri,
                    documentOriginalName = attachmentInfo.filename,
                    mimeType = attachmentInfo.mimeType,
                    workboxId = workboxId,
                    workspaceId = hlWorkboxClient.currentWorkspaceId.value ?: -1,
                    previewMedia = thumbnailUri
                )
            }
            _scrollToLastMessage.value = true
        }
    }

    /**
     * Splits the selection into procedure and non-procedure items, and both paths may run for one
     * selection. List subtraction drops every item equal to a procedure entity.
     */
    fun onKnowledgeSelected(
            selectedItems: List<KnowledgeBaseEntityDB>,
            taskHandlerProvider: TicketTaskHandlerProvider?) {
        val selectedProcedures =
                KnowledgeUtil.filterProcedureEntities(selectedItems)
        val selectedNonProcedures = selectedItems - selectedProcedures.toSet()

        if (selectedNonProcedures.isNotEmpty()) {
            viewModelScope.launch {
                uploadSelectedKnowledge(selectedNonProcedures)
            }
        }

        if (selectedProcedures.isNotEmpty()) {
            onProceduresSelectedToForward(selectedProcedures, taskHandlerProvider)
        }
    }

    /**
     * A memo workbox forwards straight to the current user as assignee. Any other workbox first
     * asks the screen to pick an assignee, and the screen then calls forwardProcedures.
     */
    private fun onProceduresSelectedToForward(
            selectedProcedures: List<KnowledgeProcedureEntityDB>,
            taskHandlerProvider: TicketTaskHandlerProvider?
    ) {
        viewModelScope.launch {
            val workbox = workboxRepository.getLocalWorkboxById(workboxId)

            if (workbox != null) {
                val isMemo = workbox.isMemo

                if (isMemo) {
                    forwardProcedures(
                        workbox,
                        selectedProcedures,
                        taskHandlerProvider,
                        hlWorkboxClient.currentUserId,
                        hlWorkboxClient.currentUserName
                    )
                } else {
                    _selectProcedureAssigneeEvent.postValue(
                        SelectProcedureAssigneeEvent(
                            workbox,
                            selectedProcedures
                        )
                    )
                }
            } else {
                Timber.e("Trying to forward procedures with workbox $workboxId being null")
            }
        }
    }

    /**
     * Shared end step for both the memo path and the assignee picker. It needs a handler provider,
     * loads the full procedure entities from the database, and returns silently when ForwardUtil
     * rejects them.
     */
    fun forwardProcedures(
        workbox: Workbox,
        procedures: List<KnowledgeProcedureEntityDB>,
        taskHandlerProvider: TicketTaskHandlerProvider?,
        assigneeId : Int,
        assigneeName: String
    ) {
        viewModelScope.launch {
            if (taskHandlerProvider == null) {
                Timber.e("Trying to forward procedures with proceduresHandlerProvider being null")
                return@launch
            }
            val fullProceduresEntities =
                DataBaseManager.getInstance().knowledgeEntitiesDbManager.getFullProceduresEntities(procedures)
            if (!ForwardUtil.doProceduresValidForForward(fullProceduresEntities)) return@launch
            (taskHandlerProvider.createTicketTaskHandler(workboxId, null, emptyList()) as WorkboxProceduresHandler)
                .forwardProceduresToWorkbox(workbox, fullProceduresEntities, assigneeId, assigneeName)
        }
    }

    /**
     * Suspends in the caller's coroutine. A missing workspace id is sent as -1.
     */
    private suspend fun uploadSelectedKnowledge(selectedKnowledge: List<KnowledgeBaseEntityDB>) {
        val workspaceId = hlWorkboxClient.currentWorkspaceId.value ?: -1
        workboxMessagesRepository.sendKnowledgeToWorkbox(
                selectedKnowledge,
                workboxId,
                workspaceId)
    }

    /**
     * Only a non-null, non-empty stored draft is emitted, so an empty input is not refilled with
     * nothing.
     */
    fun requestTextMessageDraft() {
        viewModelScope.launch {
            val draft = workboxRepository.getWorkboxMessageDraft(workboxId)

            if (!draft.isNullOrEmpty()) {
                _showWorkboxDraftMessage.value = draft
            }
        }
    }

    private fun saveTextMessageDraft(draft: String) {
        viewModelScope.launch {
            workboxRepository.saveWorkboxMessageDraft(
                    workboxId,
                    draft
            )
        }
    }

    /**
     * Runs on the main thread. Each reconnect asks for a message sync, which is dropped if a sync
     * or page load is still running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHLConnectionChanged(connection: HLFullClientConnection) {
        if (connection.status == HLConnectionStatus.CONNECTED) {
            syncMessages()
        }
    }

    /**
     * Events for other workboxes are ignored, and matching ones write the same four markers as
     * syncWorkboxReceiptStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWorkboxReceiptStatusUpdated(event: WorkboxReceiptStatusEvent) {
        if (event.workboxId == workboxId) {
            Timber.d("WorkboxReceiptStatusEvent received for current workbox: $event")
            viewModelScope.launch {
                workboxMessagesRepository.updateWorkboxReceiptStatus(
                    event.workboxId,
                    event.mostRecentPartialReceived,
                    event.mostRecentAllReceived,
                    event.mostRecentPartialRead,
                    event.mostRecentAllRead
                )
            }
        }
    }

    /**
     * Flushes the highest id accepted this session with immediate = true. Nothing is sent if no
     * message passed setLastReadMessage.
     */
    override fun onCleared() {
        super.onCleared()

        EventBus.getDefault().unregister(this)

        currentLastReadMessageId?.let {
            workboxRepository.enqueueLastReadMessage(workboxId, it, true)
        }
    }

    /**
     * The network check runs before any coroutine starts, and without a network only the error
     * shows. The guest is looked up by id in the local workbox, and if it is missing the progress
     * is hidden and nothing else is shown.
     */
    fun resendGuestInvite(guestId: Int, action: String) {
        val networkAvailable = NetworkAndInternetStateManager.networkAvailable
        if (!networkAvailable) {
            _showErrorMessage.value = R.string.network_unavailable_action
            return
        }

        viewModelScope.launch {
            _showProgress.postValue(true)

            val guest = workboxRepository.getLocalWorkboxById(workboxId)?.guests?.firstOrNull { it.id == guestId }
            if (guest == null) {
                _showProgress.postValue(false)
                return@launch
            }

            try {
                workboxRepository.resendWorkboxGuestInvite(workboxId, guest.uuid, action)
                _showToastMessage.postValue(ToastMessage.MessageParamResource(R.string.invite_was_resent, guest.name))
            } catch (e: Exception) {
                Timber.e(e, "Failed to resend invite to guest: $guestId")
                // A cooldown failure gets its own message, and any other exception gets the
                // generic retry text. The progress indicator is hidden in all cases by the finally
                // block.
                val errorResId = if (BallyhooExceptionDB.isCooldownException(e)) {
                    R.string.resend_invite_cooldown
                } else {
                    R.string.generic_error_retry
                }
                _showErrorMessage.postValue(errorResId)
            } finally {
                _showProgress.postValue(false)
            }
        }
    }

    /**
     * Uses postValue, so the reset reaches observers asynchronously, unlike most other Consumed
     * methods, which set the value directly.
     */
    fun onToastMessageConsumed() {
        _showToastMessage.postValue(null)
    }

    /**
     * Assisted factory that lets injection create this view model with a SavedStateHandle supplied
     * at creation time.
     */
    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<WorkboxChatViewModel>
}
