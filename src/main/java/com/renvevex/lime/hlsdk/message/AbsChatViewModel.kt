/*
 * Base view model for a chat screen that keeps one ChatUiState LiveData: the message list from
 * loadMessageRepository plus overlays for a full-screen attachment, a long-click menu, a media
 * preview and an updated message. The init block collects repository flows and re-wraps each
 * message item with click callbacks that route back into this class. An attachment tap first
 * publishes a loading full-screen item, then resolves a URI through resourceRepository, caches
 * network PDFs or builds SVG previews, and republishes the item. Public-folder downloads pass a
 * storage permission check first, and a refused request is parked in three fields until the
 * permission result arrives.
 */
package com.renvevex.lime.hlsdk.message

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.URLUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.message.MessageAttachment
import com.renvevex.libballyhooj.utils.HLMarkdownUtils
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.core.android_util.isAudioMimeType
import com.renvevex.lime.hlsdk.core.android_util.isImageCanBeShown
import com.renvevex.lime.hlsdk.core.android_util.isImageSVGMimeType
import com.renvevex.lime.hlsdk.core.android_util.isPDFMimeType
import com.renvevex.lime.hlsdk.core.android_util.isVideoMimeType
import com.renvevex.lime.hlsdk.message.ai.model.FileSearchResult
import com.renvevex.lime.hlsdk.message.ai.model.FileSearchResultResponse
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewItem
import com.renvevex.lime.hlsdk.misc.Event
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.ResourceManager
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Subclasses must decide share and analyze menu visibility and may override the click hooks; the
 * three repositories are supplied by the subclass or its factory.
 */
abstract class AbsChatViewModel(
    private val sendMessageRepository: SendMessageRepository,
    private val resourceRepository: ResourceRepository,
    private val loadMessageRepository: LoadMessageRepository
) : ViewModel() {
    /**
     * Carries string resource ids wrapped in Event so each snack is handled once; postValue lets
     * it be posted from any thread.
     */
    val showSnackEvents = MutableLiveData<Event<Int?>?>(null)
    /**
     * Posted with true whenever a download needs runtime storage permission; the UI is expected to
     * ask for it and then call downloadAttachmentAfterPermissionRequested.
     */
    private val storagePermissionEvent = MutableLiveData<Event<Boolean?>?>(null)

    /**
     * These three fields hold the last download refused for lack of permission; each refused
     * downloadAttachment call overwrites them, so only the most recent request is retried.
     */
    var resourceIdWaitingForAccess = ""
    var mimeTypeWaitingForAccess = ""
    var fileNameWaitingForAccess = ""

    /**
     * Both jobs are used as guards: while one is active, a new sendMessage or onItemClick call
     * returns at once instead of starting a second coroutine.
     */
    private var sendMessageJob: Job? = null
    private var openFullScreenFileJob: Job? = null

    /**
     * all files in this list are going to be sent
     */
    val outgoingAttachments = MutableLiveData<ArrayList<AttachItem>>(ArrayList())


    /**
     * Lazy, so loadMessageRepository.load() is launched once, on the first read or write of the
     * chat state, e.g. when the UI observes chatUiState or an init collector emits.
     */
    private val chatUiStateLiveData: MutableLiveData<ChatUiState> by lazy {
        val liveData = MutableLiveData(
            ChatUiState(
                chatList = ArrayList()
            )
        )
        viewModelScope.launch {
            loadMessageRepository.load()
        }
        liveData
    }

    /**
     * Event to show Snack
     */
    val showSnackEventsLiveData: LiveData<Event<Int?>?> = showSnackEvents

    /**
     * Event to request external storage permission
     */
    val onNeedsExternalStoragePermissionEvent: LiveData<Event<Boolean?>?> = storagePermissionEvent

    /**
     * State of the chat (messages and full screen data)
     */
    val chatUiState: LiveData<ChatUiState>
        get() = chatUiStateLiveData

    /**
     * Role type of the user
     */
    val localRoleType: RoleType
        get() = HLGssVideoManager.localRoleType.value ?: RoleType.FACE_TO_FACE

    /**
     * Three coroutines in viewModelScope: repository init plus two collectors that live until the
     * view model is cleared.
     */
    init {
        viewModelScope.launch {
            loadMessageRepository.init()
        }
        viewModelScope.launch {
            loadMessageRepository.messages.collect {
                // Every item is copied with lambdas that call this view model's methods, which may
                // be overridden, so repository items need no reference back to the view model.
                val updatedUi = it.map { item ->
                    when (item) {
                        is ChatMessageUi -> {
                            item.copy(
                                onItemLongClick = { view, messageUi ->
                                    onItemLongClick(view, messageUi)
                                },
                                onItemClick = { messageUi, context ->
                                    onItemClick(messageUi, context)
                                },
                                onAnalyzeImageClick = { messageUi, context ->
                                    onAnalyzeImageClick(
                                        messageUi.messageAttachment?.resourceId,
                                        context
                                    )
                                }
                            )
                        }

                        is FileSearchResultMessageUi -> {
                            item.copy(
                                onFileClick = { file, parent ->
                                    onSearchResultFileClick(file, parent)
                                }
                            )
                        }

                        is AiSummaryMessageUi -> {
                            item.copy(
                                onFindQuickKnowledgeClick = { content ->
                                    onFindQuickKnowledgeClick(content)
                                }
                            )
                        }
                    }
                }
                // Only chatList is replaced; fullScreenItem, longClickItem, mediaPreview and
                // updatedMessage are kept from the current state.
                val myUiState = chatUiState.value
                if (myUiState != null) {
                    updateChatUiState(myUiState.copy(chatList = updatedUi))
                }
            }
        }
        viewModelScope.launch {
            loadMessageRepository.updatedMessageEvent.collect {
                // getContentIfNotHandled yields the message only on first delivery, so a
                // re-emitted event does not set updatedMessage again after onMessageUpdated has
                // cleared it.
                val updatedMessage = it.getContentIfNotHandled()
                if (updatedMessage != null) {
                    val myUiState = chatUiState.value
                    if (myUiState != null) {
                        updateChatUiState(myUiState.copy(updatedMessage = updatedMessage))
                    }
                }
            }
        }
    }

    /**
     * Picks the URI for the full-screen view by type: a PDF at an http(s) URL is copied to cache
     * first, an SVG is replaced by a preview URI from ResourceManager, and anything else is shown
     * as is. Example: application/pdf with an https URI is cached, while the same PDF with a
     * content URI goes straight to openFullScreenItem.
     */
    private suspend fun decideIfDownloadAndOpen(
        mimeType: String,
        uri: Uri,
        title: String,
        context: Context,
        resourceId: String?,
        fileName: String?,
        showShareMenuItem: Boolean,
        showAnalyzeMenuItem: Boolean,
    ) {
        if (mimeType.isPDFMimeType() &&
            URLUtil.isNetworkUrl(uri.toString())
        ) {
            downloadToCacheAndOpen(
                context, resourceId,
                title, mimeType, uri, fileName, showShareMenuItem, showAnalyzeMenuItem
            )
        } else if (mimeType.isImageSVGMimeType()) {
            val previewUri =
                ResourceManager.getFilePreviewForResource(
                    resourceId.orEmpty(),
                    uri, context, mimeType
                )
            openFullScreenItem(
                title,
                mimeType,
                previewUri,
                resourceId,
                fileName,
                showShareMenuItem,
                showAnalyzeMenuItem
            )
        } else {
            openFullScreenItem(
                title,
                mimeType,
                uri,
                resourceId,
                fileName,
                showShareMenuItem,
                showAnalyzeMenuItem
            )
        }
    }

    /**
     * Marks the message and any open full-screen item busy for the length of the download; the
     * success snack appears only when the result is exactly true, so false or null end silently.
     */
    private fun downloadFile(
        resourceId: String,
        fileName: String,
        mimeType: String,
        context: Context
    ) {
        viewModelScope.launch {
            showDownloadingForMessageWithResource(resourceId, true)
            val result =
                resourceRepository.downloadToPublicFolder(
                    resourceId,
                    fileName,
                    mimeType
                )
            if (result == true) {
                showSnackEvents.postValue(Event(R.string.ON_ATTACHMENT_DOWNLOADED_MESSAGE))
            }
            showDownloadingForMessageWithResource(resourceId, false)
        }
    }

    /**
     * On a null cache result only the error snack is posted; openFullScreenItem is not called.
     */
    private suspend fun downloadToCacheAndOpen(
        context: Context,
        resourceId: String?,
        title: String,
        mimeType: String,
        uri: Uri,
        fileName: String?,
        showShareMenuItem: Boolean,
        showAnalyzeMenuItem: Boolean
    ) {
        val cachedFile =
            ResourceManager.saveResourceToCacheIfNotExist(context, resourceId.orEmpty(), uri)
        if (cachedFile == null) {
            showSnackEvents.postValue(
                Event(R.string.ERROR_LOADING_RESOURCE)
            )
        } else {
            openFullScreenItem(
                title,
                mimeType,
                cachedFile,
                resourceId,
                fileName,
                showShareMenuItem,
                showAnalyzeMenuItem
            )
        }
    }

    /**
     * True for PDF, video, audio or any image type that isImageCanBeShown accepts; other types get
     * a placeholder instead of a loaded view.
     */
    private fun String.isMimeTypeFullScreenable() =
        isPDFMimeType() || isVideoMimeType() ||
                isAudioMimeType() || isImageCanBeShown()

    /**
     * Attachment messages get a menu with resource id and mime type; every other message is
     * treated as plain text.
     */
    internal fun onItemLongClick(view: View, ui: ChatMessageUi) {
        if (HLMarkdownUtils.isAttachmentMessage(ui.chatMessage)) {
            processAttachmentLongClick(ui, view)
        } else {
            processTextItemLongClick(view, ui)
        }
    }

    abstract fun isShareMenuItemVisible(messageUi: ChatMessageUi): Boolean
    abstract fun isAnalyzeImageMenuItemVisible(
        messageUi: ChatMessageUi,
        context: Context
    ): Boolean

    /**
     * Non-attachment messages are ignored, and a tap while an earlier open is still running is
     * dropped.
     */
    open fun onItemClick(message: ChatMessageUi, context: Context) {
        if (openFullScreenFileJob?.isActive == true) {
            Timber.d("skip as previous job not finished")
            return
        }

        val messageValue = message.chatMessage
        if (HLMarkdownUtils.isAttachmentMessage(messageValue)) {
            openAttachmentFullScreen(message, context)
        }
    }

    /**
     * Returns silently when the message has no attachment or no resourceId.
     */
    private fun openAttachmentFullScreen(ui: ChatMessageUi, context: Context) {
        val attachment = ui.messageAttachment ?: return
        val resourceId = attachment.resourceId ?: return
        val mimeType =
            HLMarkdownUtils.getAttachmentMimeType(ui.chatMessage)
        val title: String = ui.participant?.name ?: ""
        val fileName: String = attachment.contentName ?: ""
        val showShareMenuItem = isShareMenuItemVisible(ui)

        // The job is stored so onItemClick can drop taps until this coroutine finishes.
        openFullScreenFileJob = viewModelScope.launch {
            val showAnalyzeMenuItem = isAnalyzeImageMenuItemVisible(ui, context)
            // Types that cannot be shown open straight away as a placeholder with no URI and no
            // loading state.
            if (!mimeType.isMimeTypeFullScreenable()) {
                openFullScreenItem(
                    title, mimeType, null,
                    resourceId, fileName, showShareMenuItem, showAnalyzeMenuItem,
                    isLoading = false, usePlaceHolder = true, forceOpenFullScreen = true
                )
            } else {
                // A loading item is shown first so the screen opens at once; forceOpenFullScreen
                // is needed because openFullScreenItem otherwise only updates an item that is
                // already open.
                openFullScreenItem(
                    title, mimeType, null, resourceId, fileName,
                    showShareMenuItem, showAnalyzeMenuItem,
                    isLoading = true, usePlaceHolder = false, forceOpenFullScreen = true
                )
                requestAdditionalParamsForFullScreen(
                    resourceId, mimeType, title, context, attachment,
                    showShareMenuItem, isAnalyzeImageMenuItemVisible(ui, context)
                )
            }
        }
    }

    /**
     * Runs on Main because updateChatUiState sets LiveData.value, which must happen on the main
     * thread. Without the force flag it only replaces an open item, so a slow result is dropped
     * once the user has closed the screen. Example: tap a PDF, loading item shown, user closes it
     * (fullScreenItem = null), the download ends, the call comes with force false and changes
     * nothing.
     */
    private suspend fun openFullScreenItem(
        title: String,
        mimeType: String,
        uri: Uri?,
        resourceId: String?,
        fileName: String?,
        showShareMenuItem: Boolean,
        showAnalyzeMenuItem: Boolean,
        isLoading: Boolean = false,
        usePlaceHolder: Boolean = false,
        forceOpenFullScreen: Boolean = false
    ) = withContext(Dispatchers.Main) {
        val myUiState = chatUiState.value ?: return@withContext
        if (myUiState.fullScreenItem != null || forceOpenFullScreen) {
            updateChatUiState(
                myUiState.copy(
                    fullScreenItem = FullScreenItem(
                        title,
                        mimeType,
                        uri,
                        resourceId.orEmpty(),
                        fileName.orEmpty(),
                        showShareMenuItem,
                        showAnalyzeMenuItem,
                        isLoading,
                        usePlaceHolder
                    )
                )
            )
        }
    }

    /**
     * Returns without changing state when the attachment, its resourceId or the current state is
     * missing.
     */
    private fun processAttachmentLongClick(ui: ChatMessageUi, view: View) {
        val attachment = ui.messageAttachment ?: return
        val resourceId = attachment.resourceId ?: return
        val myUiState = chatUiState.value ?: return
        val mimeType =
            HLMarkdownUtils.getAttachmentMimeType(ui.chatMessage)

        val showShareMenuItem = isShareMenuItemVisible(ui)
        val showAnalyzeMenuItem = isAnalyzeImageMenuItemVisible(ui, view.context)
        updateChatUiState(
            myUiState.copy(
                longClickItem = LongClickItem(
                    view,
                    mimeType,
                    resourceId,
                    ui,
                    showShareMenuItem,
                    showAnalyzeMenuItem
                )
            )
        )
    }

    /**
     * Text messages get mime type text/plain, an empty resource id and both share and analyze
     * flags false.
     */
    private fun processTextItemLongClick(view: View, ui: ChatMessageUi) {
        val myUiState = chatUiState.value
        if (myUiState != null) {
            updateChatUiState(
                myUiState.copy(
                    longClickItem = LongClickItem(
                        view,
                        "text/plain", "",
                        ui,
                        false, false
                    )
                )
            )
        }
    }

    /**
     * Resolves the resource to a URI; on failure the loading full-screen item is removed and an
     * error snack is posted, otherwise type-specific handling continues.
     */
    private suspend fun requestAdditionalParamsForFullScreen(
        resourceId: String,
        mimeType: String,
        title: String,
        context: Context,
        attachment: MessageAttachment,
        showShareMenuItem: Boolean,
        showAnalyzeMenuItem: Boolean
    ) {
        val uri = resourceRepository.getUriFromResId(resourceId, mimeType, true)
        if (uri == null) {
            //hide the progress bar
            onFullScreenHide()
            //show the snack
            showSnackEvents.postValue(
                Event(R.string.ERROR_LOADING_RESOURCE)
            )
        } else {
            val fileName = attachment.contentName ?: ""
            decideIfDownloadAndOpen(
                mimeType,
                uri,
                title,
                context,
                resourceId,
                fileName,
                showShareMenuItem,
                showAnalyzeMenuItem
            )
        }
    }

    /**
     * A null context makes this a no-op; the clip is labelled "text" and holds the raw chatMessage
     * string.
     */
    fun copyTextMessageToClipboard(message: ChatMessageUi, context: Context?) {
        if (context != null) {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", message.chatMessage)
            clipboard.setPrimaryClip(clip)
        }
    }

    private fun requestStoragePermission() {
        storagePermissionEvent.postValue(Event(true))
    }

    /**
     * With permission the download starts now; without it the request is stored in the
     * WaitingForAccess fields and the permission event is posted.
     */
    fun downloadAttachment(
        resourceId: String,
        fileName: String,
        mimeType: String,
        context: Context
    ) {
        if (hasExternalStoragePermissions(context)) {
            downloadFile(resourceId, fileName, mimeType, context)
        } else {
            resourceIdWaitingForAccess = resourceId
            mimeTypeWaitingForAccess = mimeType
            fileNameWaitingForAccess = fileName
            requestStoragePermission()
        }
    }

    /**
     * Retries the stored request if permission is now present, otherwise shows the
     * missing-permission snack; the stored fields are not cleared afterwards.
     */
    fun downloadAttachmentAfterPermissionRequested(context: Context) {
        if (hasExternalStoragePermissions(context)) {
            downloadFile(
                resourceIdWaitingForAccess,
                fileNameWaitingForAccess,
                mimeTypeWaitingForAccess,
                context
            )
        } else {
            showSnackEvents.postValue(Event(R.string.NOT_EXTERNAL_STORAGE_PERMISSION))
        }
    }

    fun getMimeType(uri: Uri, context: Context): String {
        return ResourceManager.getMimeType(context, uri)
    }

    /**
     * On API 29 (Q) and above this returns true without checking; below that PermissionsUtil
     * decides.
     */
    fun hasExternalStoragePermissions(context: Context?): Boolean {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                PermissionsUtil.checkStoragePermissions(context)
    }

    /**
     * Clears the full-screen overlay; also called when the URI cannot be resolved, to hide the
     * loading item.
     */
    fun onFullScreenHide() {
        val myUiState = chatUiState.value
        if (myUiState != null) {
            updateChatUiState(myUiState.copy(fullScreenItem = null))
        }
    }

    /**
     * The UI calls this after showing the long-click menu so the same LongClickItem is not shown
     * again.
     */
    fun onLongClickDone() {
        val myUiState = chatUiState.value
        if (myUiState != null) {
            updateChatUiState(myUiState.copy(longClickItem = null))
        }
    }

    /**
     * A call made while a send is still running is dropped, not queued.
     */
    fun sendMessage(message: String?) {
        if (sendMessageJob?.isActive == true) {
            Timber.d("skip as previous job not finished")
            return
        }

        sendMessageJob = viewModelScope.launch {
            send(message)
        }
    }

    /**
     * Attachments are read and the list reset before any suspension, so files added during sending
     * belong to the next message. Pending messages are added to the chat before the actual send so
     * they show at once.
     */
    private suspend fun send(message: String?) {
        //get outgoing files
        val attachments = outgoingAttachments.value
        //reset the outgoing attachments list
        outgoingAttachments.value = ArrayList()
        //add pending items to the chat
        loadMessageRepository.addPendingMessagesAndUpdateChatList(attachments, message)
        //send message
        sendMessageRepository.send(attachments, message)
    }

    /**
     * Only the message timestamp is passed to the repository.
     */
    fun setLastReadMessage(message: ChatMessageItem) {
        loadMessageRepository.setLastReadMessage(message.timestamp)
    }

    /**
     * Default only logs; subclasses override to act.
     */
    open fun onShareToChatClick(message: String) {
        Timber.d("onShareToChatClick: $message")
    }

    /**
     * Empty default; subclasses that show the analyze menu item override it.
     */
    open fun onAnalyzeImageClick(resourceId: String?, context: Context) {

    }

    /**
     * Builds a preview list from every found file in the parent response and starts at the tapped
     * one. Example: foundFiles [a, b, c] with b tapped gives startIndex 1; indexOf uses equals and
     * gives -1 if the file is not in the list. Each id is the fileUrl hash widened to Long, so
     * equal URLs share an id.
     */
    open fun onSearchResultFileClick(file: FileSearchResult, parent: FileSearchResultResponse) {
        Timber.d("onSearchResultFileClick: $file")
        val myUiState = chatUiState.value ?: return
        val mediaPreviewItems = parent.foundFiles.map { item ->
            MediaPreviewItem(
                id = item.fileUrl.hashCode().toLong(),
                mimeType = item.mimeType,
                uri = item.fileUrl,
                fileName = item.fileName
            )
        }
        val startIndex = parent.foundFiles.indexOf(file)

        updateChatUiState(myUiState.copy(mediaPreview = MediaPreview(mediaPreviewItems, startIndex)))
    }

    /**
     * Clears the media preview overlay after the UI closes it.
     */
    fun onMediaPreviewHide() {
        val myUiState = chatUiState.value
        if (myUiState != null) {
            updateChatUiState(myUiState.copy(mediaPreview = null))
        }
    }

    /**
     * Updates both the repository's per-message busy flag and the full-screen progress bar; when
     * nothing is open, fullScreenItem stays null.
     */
    private fun showDownloadingForMessageWithResource(resourceId: String, isBusy: Boolean) {
        loadMessageRepository.showDownloadingForMessageWithResource(resourceId, isBusy)
        val myUiState = chatUiState.value
        if (myUiState != null) {
            updateChatUiState(
                myUiState.copy(
                    fullScreenItem = myUiState.fullScreenItem?.copy(
                        showMainProgressBar = isBusy
                    )
                )
            )
        }
    }

    /**
     * The single write point for chat state; it uses setValue, so callers must be on the main
     * thread, as viewModelScope coroutines are by default.
     */
    internal fun updateChatUiState(data: ChatUiState) {
        chatUiStateLiveData.value = data
    }

    /**
     * Empty default, called from AiSummaryMessageUi callbacks; subclasses override to react.
     */
    open fun onFindQuickKnowledgeClick(userMessage: String?) {

    }

    /**
     * The UI calls this after applying updatedMessage so the same update is not applied twice.
     */
    fun onMessageUpdated() {
        val myUiState = chatUiState.value
        if (myUiState != null) {
            updateChatUiState(myUiState.copy(updatedMessage = null))
        }
    }
}
