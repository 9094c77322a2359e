/*
 * Runs the chat screen of one workbox: a message list, a text input that switches between sending
 * and editing, and several ways to attach media, documents, knowledge items or QR results. The
 * view model drives the screen through LiveData: each observer handles an event and then calls the
 * matching "Consumed" method, so the event is not handled again when the view is recreated.
 * Picker, camera and resize results come back through launchers registered as fields and end in
 * startResizeImageScreen and addAttachmentItems, which turn them into ChatAttachmentInfo for the
 * view model. Camera output URIs are kept on the view model between launching the camera and
 * getting its result. Injection must run before the view model is first read.
 */
package com.renvevex.lime.fragments.workbox.chat

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.view.View
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talsatra.baseclient.activities.annotations_activity.AnnotationsViewContentRouterActivity
import com.talsatra.baseclient.activities.qr.QRActivity
import com.talsatra.baseclient.utils.ClientAndroidUtils
import com.talsatra.baseclient.utils.extension.extractParcelableArrayList
import com.talsatra.baseclient.utils.extension.hide
import com.talsatra.baseclient.utils.extension.queryIntentActivitiesCompat
import com.talsatra.baseclient.utils.extension.show
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.help_lightning.TicketTaskHandlerProvider
import com.talsatra.common.liveVideo.signals.UserStateSignal
import com.talsatra.common.utils.AndroidUtils
import com.talsatra.common.utils.IntentUtil
import com.talsatra.common.utils.SoftKeyboardUtil
import com.talsatra.common.utils.s3uploader.FileUtils
import com.talsatra.common.utils.text.DefaultTextWatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.LimeSingleActivity
import com.renvevex.lime.fragments.workbox.chat.messageDialog.WorkboxMessageBottomDialog
import com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageRecipientsDialog
import com.renvevex.lime.fragments.workbox.media.WorkboxMediaActivity
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.di.assistedViewModel
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.misc.ResourceManager
import com.renvevex.lime.misc.dialog.DialogFactory
import com.renvevex.lime.misc.toast.Toaster
import com.renvevex.lime.views.ImageHandlingEditText
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage

import java.io.File

import javax.inject.Inject

import timber.log.Timber

/**
 * Acts as the listener for both child dialogs: the message action sheet and the attachment options
 * sheet call back into the override methods further down.
 */
class WorkboxChatFragment : Fragment(R.layout.workbox_chat_fragment),
    WorkboxMessageBottomDialog.WorkboxMessageBottomDialogListener,
    WorkboxAddChatAttachmentDialog.OnOptionSelectedListener {

    /**
     * ARG_* keys name the fragment arguments written by newInstance; nothing in this class reads
     * them back directly.
     */
    companion object {
        const val ARG_WORKBOX_ID = "workbox_id"
        const val ARG_KNOWLEDGE_TO_SHARE = "knowledge_to_share"
        const val ARG_MEDIA_TO_SHARE = "media_to_share"

        /**
         * Number of items from either end of the list at which handleScrolling asks for another
         * page. Example: with 100 items and item 80 the last visible one, scrolling down gives 100
         * <= 80 + 20, so newer messages are requested.
         */
        private const val VISIBLE_THRESHOLD = 20
        /**
         * Milliseconds to wait after focusing the input before the soft keyboard is shown for an
         * edited message.
         */
        private const val OPEN_KEYBOARD_DELAY = 200L

        /**
         * Both lists are optional and go into the bundle unchanged, so a null list is stored as
         * null rather than as an empty list.
         */
        fun newInstance(
            workboxId: Int,
            knowledgeToShare: ArrayList<KnowledgeBaseEntityDB>?,
            mediaToShare: ArrayList<Uri>?
        ) = WorkboxChatFragment().apply {
            arguments = bundleOf(
                ARG_WORKBOX_ID to workboxId,
                ARG_KNOWLEDGE_TO_SHARE to knowledgeToShare,
                ARG_MEDIA_TO_SHARE to mediaToShare
            )
        }
    }

    /**
     * Set by the injection in onCreate. It must be assigned before viewModel is first read,
     * because the lazy delegate below calls create on it.
     */
    @Inject
    lateinit var viewModelFactory: WorkboxChatViewModel.Factory

    /**
     * Created lazily on first access by assistedViewModel, which supplies the argument passed to
     * the factory.
     */
    internal val viewModel by assistedViewModel {
        viewModelFactory.create(it)
    }

    /**
     * Every lateinit view and helper below is assigned in initUi or setupRecycleView. Touching one
     * before onViewCreated has run throws UninitializedPropertyAccessException.
     */
    private lateinit var messagesRecyclerView: RecyclerView
    private lateinit var sendButton: AppCompatImageView
    private lateinit var attachButton: View
    private lateinit var takePhotoButton: View
    /**
     * Assigned in setupRecycleView. The messages observer and the scroll code both rely on it,
     * which is why observeViewModel runs after setupRecycleView.
     */
    private lateinit var messageAdapter: ChatMessageAdapter
    private lateinit var messageLayoutManager: LinearLayoutManager
    private lateinit var messageInput: ImageHandlingEditText
    private lateinit var inputFieldContainer: View
    private lateinit var editMessageContainer: View
    private lateinit var editMessageSendButton: View
    private lateinit var editMessageCancelButton: View
    private lateinit var sendMessageContainer: View
    private lateinit var progressBar: View

    /**
     * Injection happens before super.onCreate, which can recreate child dialogs whose callbacks
     * reach viewModel and therefore viewModelFactory.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: initUi binds the views and requests the draft, setupRecycleView
        // creates the adapter, and only then can the observers, which use both, be registered.
        initUi(view)
        setupRecycleView()

        observeViewModel()

    }

    private fun observeViewModel() {
        // submitList diffs the new list against the old one in the background. Inserts at the end
        // are turned into auto-scrolls by the adapter data observer in setupRecycleView.
        viewModel.messages.observe(viewLifecycleOwner) {
            messageAdapter.submitList(it)
        }

        // Jumps to the last adapter position and then clears the flag, so a later rebind does not
        // scroll again.
        viewModel.scrollToLastMessage.observe(viewLifecycleOwner) {
            if (it) {
                messagesRecyclerView.scrollToPosition(messageAdapter.itemCount - 1)
                viewModel.onScrollToLastMessageConsumed()
            }
        }

        // Opens the action sheet with one flag per menu item (retry, copy, delete, edit, read by).
        // The item the user picks comes back through onMessageRetry, onMessageCopyText,
        // onMessageDelete, onMessageEdit or onMessageReadBy.
        viewModel.showMessageBottomDialog.observe(viewLifecycleOwner) {
            it?.let { data ->
                WorkboxMessageBottomDialog.newInstance(
                    data.messageId,
                    data.messageUuid,
                    data.showRetryItem,
                    data.showCopyTextItem,
                    data.showDeleteItem,
                    data.showEditItem,
                    data.showReadByItem
                ).show(childFragmentManager, "WorkboxMessageBottomDialog")
                viewModel.onShowMessageBottomDialogConsumed()
            }
        }

        // Any attachment sheet already shown under this tag is dismissed first, so only one stays
        // on screen even if the event fires again.
        viewModel.showAttachmentOptionsDialog.observe(viewLifecycleOwner) {
            it?.let { data ->
                (childFragmentManager.findFragmentByTag("WorkboxAddChatAttachmentDialog") as? DialogFragment)?.dismiss()
                WorkboxAddChatAttachmentDialog.newInstance(data.knowledgeEnabled)
                    .show(childFragmentManager, "WorkboxAddChatAttachmentDialog")
                viewModel.onShowAttachmentOptionsDialogConsumed()
            }
        }

        // The clipboard is written only while the fragment has a context. Consumption sits inside
        // that block, so a detached fragment leaves the event pending.
        viewModel.contentToPutInBuffer.observe(viewLifecycleOwner) {
            it?.let { text ->
                context?.let { ctx ->
                    (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                        ClipData.newPlainText("HL", text)
                    )
                    viewModel.onContentToPutInBufferConsumed()
                }
            }
        }

        // Plain error text is shown as a short Toast. The separate showToastMessage event below
        // goes through Toaster, anchored to the fragment's view.
        viewModel.showErrorMessage.observe(viewLifecycleOwner) {
            it?.let { message ->
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                viewModel.onShowErrorMessagedConsumed()
            }
        }

        viewModel.showToastMessage.observe(viewLifecycleOwner) {
            it?.let {
                Toaster.handleToast(requireView(), it, null)
                viewModel.onToastMessageConsumed()
            }
        }

        viewModel.showProgress.observe(viewLifecycleOwner) {
            progressBar.isVisible = it
        }

        // In an inactive workbox the whole input footer is hidden, so no new messages can be
        // typed.
        viewModel.workboxIsActiveLiveData.observe(viewLifecycleOwner) {
            inputFieldContainer.isVisible = it
        }

        // Puts the edited message's text into the input with the caret at its end. The keyboard is
        // opened after OPEN_KEYBOARD_DELAY so that the focus request has taken effect first.
        viewModel.editMessageCopyToInputEvent.observe(viewLifecycleOwner) {
            if (it != null) {
                messageInput.setText(it)
                messageInput.setSelection(messageInput.text?.length ?: 0)
                messageInput.requestFocus()
                messageInput.postDelayed({
                    SoftKeyboardUtil.showKeyboard(requireContext(), messageInput)
                }, OPEN_KEYBOARD_DELAY)
                viewModel.onEditMessageCopyToInputEventConsumed()
            }
        }

        // When the message carries no procedure state, the observer returns before consuming, so
        // no dialog is shown and the event is not marked consumed.
        viewModel.showProcedureAssigneeMessage.observe(viewLifecycleOwner) {
            val procMessage = it.procedureStateWorkboxChatMessage ?: return@observe
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(
                    getString(
                        R.string.procedure_assigned_to_message,
                        procMessage.procedureName,
                        procMessage.assigneeName
                    )
                )
                .setPositiveButton(android.R.string.ok, null)
                .show()
            viewModel.onProcedureAssigneeMessageConsumed()
        }

        // Navigation is handed to the parent fragment, which must implement ProceduresContainer.
        // Otherwise the request is only logged. The event is consumed in both cases.
        viewModel.navigateToProcedureEvent.observe(viewLifecycleOwner) {
            it?.let { questionUuid ->
                val fragment = parentFragment
                if (fragment is ProceduresContainer) {
                    fragment.onNavigateToProcedureRequested(questionUuid)
                } else {
                    Timber.e("Parent $fragment must implement ProcedureContainer interface")
                }
                viewModel.onNavigateToProcedureEventConsumed()
            }
        }

        // A non-null id means a message is being edited, so the edit bar replaces the send bar.
        // The back handler in initUi reads this visibility to decide whether Back cancels the
        // edit.
        viewModel.messageIdOnEdit.observe(viewLifecycleOwner) { id ->
            if (id == null) {
                editMessageContainer.isVisible = false
                sendMessageContainer.isVisible = true
            } else {
                editMessageContainer.isVisible = true
                sendMessageContainer.isVisible = false
            }
        }

        // The normal send button and the edit-send button always share one enabled state.
        viewModel.sendButtonEnabled.observe(viewLifecycleOwner) { isSendEnabled ->
            sendButton.isEnabled = isSendEnabled
            editMessageSendButton.isEnabled = isSendEnabled
        }

        // Chooses a viewer by message type: images and videos open in WorkboxMediaActivity by
        // UUID, documents open there only when they are PDFs, and audio is started from the signed
        // URL. Every other type is ignored, and the event is consumed on all paths.
        viewModel.openMessageAttachment.observe(viewLifecycleOwner) { event ->
            event ?: return@observe
            val message = event.message
            val signedUrl = event.signedUrl
            when (message.type) {
                BaseWorkboxChatMessage.Type.Image, BaseWorkboxChatMessage.Type.Video -> {
                    startActivity(
                        WorkboxMediaActivity.createIntent(
                            requireActivity(),
                            message.uuid
                        )
                    )
                }
                BaseWorkboxChatMessage.Type.Document -> {
                    // The cast assumes that every Document message is a MediaWorkboxChatMessage.
                    // Any other subclass would throw ClassCastException here.
                    if (ExtensionConstants.isPDFMimeType((message as MediaWorkboxChatMessage).mimeType)) {
                        startActivity(
                            WorkboxMediaActivity.createIntent(
                                requireActivity(),
                                message.uuid
                            )
                        )
                    }
                }
                BaseWorkboxChatMessage.Type.Audio -> {
                    // With no signed URL the intent stays null and is passed to
                    // startActivityWithCheck as it is.
                    val intent = signedUrl?.let { IntentUtil.getAudioIntent(it, false) }
                    AndroidUtils.startActivityWithCheck(
                        requireActivity(),
                        intent,
                        UserStateSignal.CurrentState.VIEW_DOCUMENT
                    )
                }
                else -> Unit
            }
            viewModel.onOpenMessageAttachmentConsumed()
        }

        // Shows the owner picker for the event's workbox. Only when the user picks someone are the
        // event's procedures forwarded, with the chosen organization id and user name. The parent
        // is passed as TicketTaskHandlerProvider, or as null if it does not implement it.
        viewModel.selectProcedureAssigneeEvent.observe(viewLifecycleOwner) {
            it?.let { event ->
                DialogFactory.createSelectProcedureOwnerDialog(
                    requireContext(),
                    event.workbox
                ) { organizationId, userName ->
                    viewModel.forwardProcedures(
                        event.workbox,
                        event.procedures,
                        parentFragment as? TicketTaskHandlerProvider,
                        organizationId,
                        userName
                    )
                }.show()
                viewModel.onSelectProcedureAssigneeEventConsumed()
            }
        }

        // Hands a pending knowledge share to the view model along the same path a knowledge picker
        // result takes in handleKnowledgeAttach.
        viewModel.knowledgeShareRequestEvent.observe(viewLifecycleOwner) {
            if (it != null) {
                viewModel.onKnowledgeSelected(
                    it,
                    parentFragment as? TicketTaskHandlerProvider
                )
                viewModel.onKnowledgeShareRequestConsumed()
            }
        }

        // Shared URIs come with no file and no name, so addAttachmentItems works out each name and
        // MIME type from the URI itself.
        viewModel.mediaShareRequestEvent.observe(viewLifecycleOwner) {
            if (it != null) {
                addAttachmentItems(it.map {
                    SelectedChatMedia(
                        uri = it,
                        file = null,
                        filename = null
                    )
                })
                viewModel.onMediaShareRequestConsumed()
            }
        }

        // Setting the draft text fires the text watcher, so the view model gets the text and the
        // send and camera buttons switch just as if it had been typed.
        viewModel.showWorkboxDraftMessage.observe(viewLifecycleOwner) {
            if (it != null) {
                messageInput.setText(it)
                viewModel.onShowMessageDraftConsumed()
            }
        }

    }

    private fun initUi(view: View) {
        sendButton = view.findViewById(R.id.btn_send_message)
        attachButton = view.findViewById(R.id.btn_upload_file)
        messageInput = view.findViewById(R.id.txt_message)
        inputFieldContainer = view.findViewById(R.id.chat_footer)
        editMessageContainer = view.findViewById(R.id.edit_message_container)
        editMessageSendButton = view.findViewById(R.id.edit_message_send)
        editMessageCancelButton = view.findViewById(R.id.edit_message_stop)
        sendMessageContainer = view.findViewById(R.id.send_message_container)
        takePhotoButton = view.findViewById(R.id.take_photo_button)
        // The camera button and the send button swap places: the camera shows only while the
        // trimmed input is empty.
        takePhotoButton.setOnClickListener {
            chooseTakeImage()
        }
        sendButton.setOnClickListener { sendMessage() }
        attachButton.setOnClickListener {
            viewModel.onAttachmentOptionSelect()
        }
        // The draft arrives later through showWorkboxDraftMessage. That observer is registered
        // after this call, and LiveData hands the latest value to it when it starts observing.
        viewModel.requestTextMessageDraft()
        messageInput.addTextChangedListener(
            object : DefaultTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    // Trimming means whitespace-only input counts as empty. For example, "   "
                    // reports "" to the view model and keeps the camera button visible.
                    val text = s?.toString()?.trim() ?: ""
                    viewModel.onMessageTextChanged(text)
                    when (text.length) {
                        0 -> {
                            takePhotoButton.show()
                            sendButton.hide()
                        }
                        else -> {
                            takePhotoButton.hide()
                            sendButton.show()
                        }
                    }
                }
            }
        )
        // An image inserted from the keyboard goes through the same type and size check as a
        // picked or captured image.
        messageInput.imageAddedListener = object : ImageHandlingEditText.OnImageAddedListener {
            override fun onImageAdded(imageUri: Uri) {
                startResizeImageScreen(requireContext(), imageUri)
            }
        }
        editMessageSendButton.setOnClickListener { sendMessage() }
        // Cancelling clears the input first, so the edited text does not stay behind as a new
        // message.
        editMessageCancelButton.setOnClickListener {
            messageInput.setText("")
            viewModel.cancelEditMessage()
        }

        messagesRecyclerView = view.findViewById(R.id.messages)
        progressBar = view.findViewById(R.id.progress_bar)

        // Back while editing only cancels the edit. Otherwise the callback disables itself and
        // dispatches Back again so the next handler runs. Once disabled it stays off for the rest
        // of this view's life.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (editMessageContainer.isVisible) {
                    messageInput.setText("")
                    viewModel.cancelEditMessage()
                } else {
                    // disable this callback, so the "super" implementation handles the back click
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        }
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and a
        // new one is added for each new view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    /**
     * Shared by the send and edit-send buttons; the view model decides whether the text is a new
     * message or an edit. Empty text after trimming is ignored, and the input is cleared only when
     * something was sent.
     */
    private fun sendMessage() {
        val text = messageInput.text.toString().trim()
        if (text.isNotEmpty()) {
            viewModel.sendMessage(text)
            messageInput.setText("")
        }
    }

    private fun setupRecycleView() {
        messageLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // stackFromEnd keeps a short conversation pinned to the bottom, next to the input.
        messageLayoutManager.stackFromEnd = true
        messagesRecyclerView.layoutManager = messageLayoutManager
        // The adapter reports a call room id, which opens the resend-invite chooser.
        messageAdapter = ChatMessageAdapter { showResendInviteDialog(it) }

        messagesRecyclerView.adapter = messageAdapter
        // Auto-scrolls only when the insert lands at the end of the new list. Example: the list
        // grows to 10, so an insert of one at position 9, or of two at position 8, scrolls; an
        // older page inserted at position 0 does not.
        messageAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                val currentList = messageAdapter.currentList
                if (itemCount == 1 && positionStart == currentList.size - 1 ||
                    itemCount == 2 && positionStart == currentList.size - 2
                ) {
                    messagesRecyclerView.scrollToPosition(messageAdapter.itemCount - 1)
                }
            }
        })
        messagesRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                handleScrolling(recyclerView, dy)
            }
        })
    }

    /**
     * Called on every scroll callback. It marks the last visible message as read and asks for a
     * page when the list is within VISIBLE_THRESHOLD items of the end it is moving towards. The
     * load calls can repeat on each callback while inside that range.
     */
    private fun handleScrolling(recyclerView: RecyclerView, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        // findLastVisibleItemPosition returns -1 when nothing is laid out. The list lookup then
        // throws, and the catch turns that into null so no read mark is sent.
        val lastVisibleMessage = try {
            messageAdapter.currentList[lastVisibleItem] as WorkboxChatMessageUi
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
            null
        }
        lastVisibleMessage?.let {
            viewModel.setLastReadMessage(lastVisibleMessage)
        }
        // A dy of 0, as on a layout pass, only updates the read mark. Example: with first visible
        // item 15 while scrolling up, 15 <= 20 requests older messages.
        if (dy > 0) { //check for scroll down
            if (totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
                viewModel.loadNewerMessages()
            }
        } else if (dy < 0) {
            if (firstVisibleItem <= VISIBLE_THRESHOLD) {
                viewModel.loadOlderMessages()
            }
        }
    }

    /**
     * The gallery and document pickers both launch straight away from Android 10 on, and go
     * through the storage permission flow on older versions.
     */
    private fun chooseExistingImage() {
        if (hasExternalStoragePermissions(activity)) {
            selectMediaAttachmentRequest.launch(getChoosePhotoIntent())
        } else {
            requestImageReadPermissions()
        }
    }

    private fun chooseExistingDocument() {
        if (hasExternalStoragePermissions(activity)) {
            selectMediaAttachmentRequest.launch(getChooseDocumentIntent())
        } else {
            requestDocumentReadPermissions()
        }
    }

    /**
     * From Android 10 (API 29) on no storage permission is required.
     */
    private fun hasExternalStoragePermissions(context: Context?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            true
        } else {
            PermissionsUtil.checkStoragePermissions(context)
        }
    }

    /**
     * The data URI is set to the MediaStore images collection, the type to any, and
     * EXTRA_MIME_TYPES narrows the choice to images and videos.
     */
    private fun getChoosePhotoIntent() =
        Intent(Intent.ACTION_GET_CONTENT).apply {
            setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*")
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        }

    /**
     * Same request as the gallery picker but with no MIME filter, so any file can be chosen.
     */
    private fun getChooseDocumentIntent(): Intent =
        Intent(Intent.ACTION_GET_CONTENT).apply {
            setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*")
        }

    /**
     * Types that are not natively supported images, such as video or documents, are attached
     * directly. Other images are decoded, and if either side is over 2048 pixels they go to the
     * resize screen first. Example: 4000x3000 is resized, while 2048x1536 is attached as is
     * because the check is strict.
     */
    private fun startResizeImageScreen(context: Context, uri: Uri) {
        if (!ExtensionConstants.isNativelySupportedImageType(ResourceManager.getMimeType(context, uri))) {
            addAttachmentItems(listOf(SelectedChatMedia(uri, null, null)))
            return
        }
        val bitmap = PictureManager.getInstance().getBitmapFromUri(this.context, uri)
        if (bitmap.width > 2048 || bitmap.height > 2048) {
            val intent = LimeSingleActivity.createResizeImageIntent(context, uri)
            resizeImageRequest.launch(intent)
        } else {
            addAttachmentItems(listOf(SelectedChatMedia(uri, null, null)))
        }
    }

    /**
     * Does nothing if the fragment is detached. The output URI is kept on the view model so that
     * capturePhotoRequest can read it once the camera returns. If the URI comes back as Uri.EMPTY,
     * nothing is launched.
     */
    internal fun chooseTakeImage() {
        val parent = activity ?: return
        if (PermissionsUtil.checkCameraPermission(parent)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            viewModel.takePhotoUri = PictureManager.getInstance().getUriForImage(
                context,
                PictureManager.getInstance().createTmpImageFile(parent)
            )
            if (viewModel.takePhotoUri != Uri.EMPTY) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, viewModel.takePhotoUri)
                val resInfoList = parent.packageManager.queryIntentActivitiesCompat(intent, PackageManager.MATCH_DEFAULT_ONLY)
                // Every activity that can handle the capture intent gets read and write access to
                // the output URI, because the camera app writes the photo straight to it.
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    parent.grantUriPermission(packageName, viewModel.takePhotoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                try {
                    capturePhotoRequest.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    Timber.e(e, "No camera app installed")
                }
            }
        } else {
            // Without camera permission, the request flow gets this method back as its retry
            // action, together with the photo-specific launcher.
            requestCameraPermissions(::chooseTakeImage, capturePhotoPermissionLauncher)
        }
    }

    /**
     * Works like chooseTakeImage, but also keeps the temp File on the view model so that
     * recordVideoRequest can attach the file along with its URI.
     */
    internal fun chooseRecordVideo() {
        val parent = activity ?: return
        if (PermissionsUtil.checkCameraPermission(parent)) {
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            viewModel.recordVideoFile = PictureManager.getInstance().createTmpVideoFile(parent)
            viewModel.recordVideoUri = PictureManager.getInstance().getUriForImage(context, viewModel.recordVideoFile)
            if (viewModel.recordVideoUri != Uri.EMPTY) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, viewModel.recordVideoUri)
                val resInfoList = parent.packageManager.queryIntentActivitiesCompat(intent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    parent.grantUriPermission(packageName, viewModel.recordVideoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                try {
                    recordVideoRequest.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    Timber.e(e, "No camera app installed")
                }
            }
        } else {
            requestCameraPermissions(::chooseRecordVideo, recordVideoPermissionLauncher)
        }
    }

    /**
     * The scan result comes back through qrActionRequest.
     */
    private fun checkPermissionAndStartQR() {
        if (PermissionsUtil.checkCameraPermission(activity)) {
            qrActionRequest.launch(QRActivity.createIntent(context, null, 1, null, true, false, null))
        } else {
            requestQRCameraPermissions()
        }
    }

    /**
     * The confirmation cannot be dismissed by tapping outside it. Only the positive button deletes
     * the message.
     */
    override fun onMessageDelete(messageUuid: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.delete_message_confirm_message)
            .setTitle(R.string.delete_message_confirm_title)
            .setCancelable(false)
            .setPositiveButton(R.string.delete_for_everyone) { _, _ ->
                viewModel.deleteMessage(messageUuid)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    override fun onMessageRetry(messageId: Int) {
        viewModel.onRetrySendMessageClicked(messageId)
    }

    override fun onMessageCopyText(messageId: Int) {
        viewModel.copyMessageText(messageId)
    }

    override fun onMessageEdit(messageId: Int) {
        viewModel.prepareEditMessage(messageId)
    }

    /**
     * The recipients dialog needs both the message id and the workbox id from the view model.
     */
    override fun onMessageReadBy(messageId: Int) {
        WorkboxMessageRecipientsDialog.newInstance(messageId, viewModel.workboxId)
            .show(childFragmentManager, "WorkboxMessageRecipientsDialog")
    }

    override fun onCaptureImage() {
        Timber.d("onCaptureImage clicked.")
        chooseTakeImage()
    }

    override fun onRecordVideo() {
        Timber.d("onCaptureImage clicked.")
        chooseRecordVideo()
    }

    override fun onScanQr() {
        Timber.d("OnScanQr clicked.")
        checkPermissionAndStartQR()
    }

    override fun onUploadWithGallery() {
        Timber.d("UploadWithGallery clicked.")
        chooseExistingImage()
    }

    override fun onUploadWithDocument() {
        Timber.d("UploadWithDocument clicked.")
        chooseExistingDocument()
    }

    /**
     * The selection comes back through selectKnowledgeRequest and handleKnowledgeAttach.
     */
    override fun onUploadWithKnowledge() {
        selectKnowledgeRequest.launch(
            AnnotationsViewContentRouterActivity.createIntentForKnowledgeSelect(requireContext())
        )
    }

    /**
     * If the system says a rationale should be shown, a snackbar points the user to app settings.
     * Otherwise the system prompt is launched, and the given launcher retries the matching action
     * when permission is granted.
     */
    private fun requestCameraPermissions(action: () -> Unit, requestPermissionLauncher: ActivityResultLauncher<String>) {
        Timber.d("requestCameraPermissions")
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            chooseTakeImage()
            action()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
            showPermissionRationaleSnackBar()
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Same three-way flow as requestCameraPermissions, but the retry after a grant is
     * checkPermissionAndStartQR.
     */
    private fun requestQRCameraPermissions() {
        Timber.d("requestCameraPermissions")
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            checkPermissionAndStartQR()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
            showPermissionRationaleSnackBar()
        } else {
            qrCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Reached only below Android 10, because hasExternalStoragePermissions returns true from there
     * on. On grant, imagePermissionLauncher calls chooseExistingImage again.
     */
    private fun requestImageReadPermissions() {
        Timber.d("requestImageWritePermissions")
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            chooseExistingImage()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            showPermissionRationaleSnackBar()
        } else {
            imagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Same flow as requestImageReadPermissions, retrying the document picker instead.
     */
    private fun requestDocumentReadPermissions() {
        Timber.d("requestImageWritePermissions")
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            chooseExistingDocument()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            showPermissionRationaleSnackBar()
        } else {
            documentPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Indefinite until dismissed or acted on. The action opens this app's details page in system
     * settings, where the permission can be granted by hand.
     */
    private fun showPermissionRationaleSnackBar() {
        Snackbar.make(attachButton, R.string.no_camera_detected, Snackbar.LENGTH_INDEFINITE)
            .setAnchorView(attachButton)
            .setAction(R.string.settings) {
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + requireContext().packageName)
                )
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            .show()
    }

    /**
     * Nothing is preselected (-1). Picking the first item sends an empty text, and picking the
     * second sends "join_session".
     */
    private fun showResendInviteDialog(callRoomId: Int) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.resend_guest_invite)
            .setSingleChoiceItems(
                arrayOf<CharSequence>(
                    getString(R.string.chat_invite),
                    getString(R.string.video_call_invite)
                ),
                -1
            ) { dialog, `when` ->
                dialog.dismiss()
                var defaultText = "join_session"
                if (`when` == 0) defaultText = ""
                viewModel.resendGuestInvite(callRoomId, defaultText)
            }.show()
    }

    /**
     * The file is set only for recorded video, and the filename only by the resize screen. A null
     * or empty name is worked out from the URI in addAttachmentItems.
     */
    private data class SelectedChatMedia(val uri: Uri, val file: File? = null, val filename: String? = null)

    /**
     * Every launcher is registered as a field initializer, which runs while the fragment is
     * constructed, as the Activity Result API requires registration before the fragment is
     * started.
     */
    private val qrActionRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        /**
         * The scanned text is read from the "scan_result" extra. A missing extra is ignored.
         */
        val qrCode = result.data?.getStringExtra("scan_result")
        if (qrCode != null) viewModel.onQRCodeScanned(qrCode)
    }
    /**
     * A picked item goes through the same type and size check as a camera photo.
     */
    private val selectMediaAttachmentRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val uri = result.data?.data ?: return@registerForActivityResult
        context?.let { startResizeImageScreen(it, uri) }
    }
    /**
     * The camera writes to the URI it was given, so the result intent carries no data. The URI
     * stored before launch is used instead.
     */
    private val capturePhotoRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        context?.let { viewModel.takePhotoUri?.let { uri -> startResizeImageScreen(it, uri) } }
    }
    /**
     * The resized image carries its name in the "resize_image_name" extra, which takes precedence
     * over the name derived from the URI.
     */
    private val resizeImageRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val uri = result.data?.data ?: return@registerForActivityResult
        val media = SelectedChatMedia(uri, null, result.data?.getStringExtra("resize_image_name"))
        addAttachmentItems(listOf(media))
    }
    /**
     * Video skips the resize check and is attached with the temp file recorded before launch.
     */
    private val recordVideoRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        viewModel.recordVideoUri?.let { uri -> addAttachmentItems(listOf(SelectedChatMedia(uri, viewModel.recordVideoFile, null))) }
    }

    private val selectKnowledgeRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val intent = result.data ?: return@registerForActivityResult

        handleKnowledgeAttach(intent)
    }

    /**
     * Each permission launcher reruns its action when permission is granted and shows a short
     * Toast when it is denied.
     */
    private val capturePhotoPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                chooseTakeImage()
            } else {
                Toast.makeText(requireContext(), R.string.no_camera_detected, Toast.LENGTH_SHORT).show()
            }
        }
    private val recordVideoPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                chooseRecordVideo()
            } else {
                Toast.makeText(requireContext(), R.string.no_camera_detected, Toast.LENGTH_SHORT).show()
            }
        }

    private val imagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                chooseExistingImage()
            } else {
                Toast.makeText(requireContext(), R.string.storage_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
    private val documentPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                chooseExistingDocument()
            } else {
                Toast.makeText(requireContext(), R.string.storage_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
    private val qrCameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                checkPermissionAndStartQR()
            } else {
                Toast.makeText(requireContext(), R.string.no_camera_detected, Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Returns if the "selected_items" list is missing. An empty list is ignored without calling
     * the view model.
     */
    private fun handleKnowledgeAttach(intent: Intent?) {
        val resultData: List<KnowledgeBaseEntityDB> = intent?.extras?.extractParcelableArrayList("selected_items", KnowledgeBaseEntityDB::class.java) ?: return
        if (resultData.isNotEmpty()) {
            viewModel.onKnowledgeSelected(
                resultData,
                parentFragment as? TicketTaskHandlerProvider
            )
        }
    }

    /**
     * All items go to the view model in one call. The MIME type comes from the ContentResolver,
     * with FileUtils as a fallback. requireContext throws if the fragment is detached while
     * results are still arriving.
     */
    private fun addAttachmentItems(items: List<SelectedChatMedia>) {
        viewModel.onAttachmentItemSelected(
            items.map {
                val type = requireContext().contentResolver.getType(it.uri)
                    ?: FileUtils.getMimeType(requireContext(), it.uri)
                // A null or empty supplied name falls back to the name resolved from the URI.
                val filename = if (it.filename.isNullOrEmpty()) {
                    ClientAndroidUtils.getNameFromUri(requireContext(), it.uri)
                } else {
                    it.filename
                }
                ChatAttachmentInfo(
                    it.uri,
                    filename,
                    type,
                    it.file
                )
            }
        )
    }
}
