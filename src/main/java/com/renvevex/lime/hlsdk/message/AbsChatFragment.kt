/*
 * Runs the shared chat screen: a message input, an attachment picker and its preview strip, the
 * message list, and a full-screen viewer for images, PDFs and video or audio. The view model, list
 * adapter, toolbar setup and attachment size limit come from subclasses. onViewCreated builds
 * every view through initUI, and onActivityCreated then subscribes to the view model's LiveData,
 * so all lateinit views exist before any observer runs. User actions call into the view model, and
 * the observers render chatUiState and outgoingAttachments. Picker and camera results come back
 * through onActivityResult into addAttachmentItem, and permission answers come back through
 * onRequestPermissionsResult.
 */
package com.renvevex.lime.hlsdk.message

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.ortiz.touchview.TouchImageView
import com.squareup.picasso.Picasso
import com.renvevex.libballyhooj.gss.models.state.ShareMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.BackPressListener
import com.renvevex.lime.hlsdk.controllers.DocumentSharingListener
import com.renvevex.lime.hlsdk.controllers.IOnBackPressedListener
import com.renvevex.lime.hlsdk.controllers.PhotoSharingListener
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.events.QuickKnowledgeSelectedEvent
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewHandler
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewItemsView
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.misc.ResourceManager
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import com.renvevex.lime.hlsdk.views.chatbox.AttachmentAdapter
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem
import com.renvevex.lime.hlsdk.views.chatbox.models.OnRemoveClickListener
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.io.File

/**
 * The fragment is the attachment strip's remove listener, the host's back-press handler (so back
 * closes the viewer or preview before leaving) and the media preview's share handler.
 */
abstract class AbsChatFragment :
    BaseScopeFragment(R.layout.fragment_chat_box_layout),
    OnRemoveClickListener,
    IOnBackPressedListener,
    MediaPreviewHandler {

    /**
     * Shared by two modes. Subclasses style it for chat in setupChatToolbar, and
     * setupFullScreenToolbar restyles the same instance while the viewer is open.
     */
    lateinit var chatToolbar: MaterialToolbar
    lateinit var chatList: RecyclerView
    /**
     * Assigned in initChatList from createChatAdapter. handleScrolling and the chatUiState
     * observer read currentList from it.
     */
    lateinit var chatAdapter: AbsChatAdapter

    private lateinit var attachList: RecyclerView
    private lateinit var attachAdapter: AttachmentAdapter

    private lateinit var txtMessage: EditText
    private lateinit var btnSendMessage: AppCompatImageView
    private lateinit var btnUploadFile: AppCompatImageView
    private lateinit var btnAddPicture: LinearLayout
    private lateinit var btnTakePicture: LinearLayout
    private lateinit var btnAddDocument: LinearLayout

    /**
     * Content URI of the temporary file handed to the camera. It is set in chooseTakeImage and
     * read back by addAttachmentItem for request code 300, because that result's intent data is
     * not used.
     */
    private var mPhotoUri: Uri? = null

    private lateinit var fullScreenContainer: View
    private lateinit var fullScreenImageView: TouchImageView
    private lateinit var fullScreenPDFView: PDFView
    private lateinit var fullScreenVideoView: StyledPlayerView
    /**
     * Null whenever no video or audio is on screen. A new player is built for each item in
     * putVideoItemIntoFullScreenView and released by stopFullScreenVideoPlayer.
     */
    private var fullScreenPlayer: ExoPlayer? = null
    private lateinit var fullScreenProgress: ProgressBar

    private lateinit var mediaItemsPreviewView: MediaPreviewItemsView

    /**
     * The item the viewer is showing. setupFullScreenView compares its resourceId and uri with
     * each incoming item so a repeated state does not reload the content. hideFullScreenItem sets
     * it back to null so the same item can be reopened.
     */
    private var currentFullScreenItem: FullScreenItem? = null

    /**
     * Returns a string resource id, which initButtons passes to TextView.setText on the
     * add-picture label.
     */
    abstract fun getAddPictureLabel(): Int

    abstract fun observeOwnLiveData()

    /**
     * Reached from both the long-click popup and the full-screen toolbar's share item.
     */
    abstract fun onShareItemMenuClick(mimeType: String, resourceId: String)

    abstract fun getViewModel(): AbsChatViewModel

    abstract fun createChatAdapter(): AbsChatAdapter

    abstract fun setupChatToolbar()

    /**
     * Receives the size from ResourceManager.getSizeFromUri, or 0 when there is no URI.
     * addAttachmentItem skips this check for image MIME types.
     */
    abstract fun isAttachmentSizeAllowed(size: Int): Boolean

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    /**
     * The player is released before super so fullScreenVideoView is still present when its player
     * is cleared.
     */
    override fun onDestroyView() {
        stopFullScreenVideoPlayer()
        super.onDestroyView()
    }

    /**
     * Open for subclasses. An override still has to assign chatList and chatAdapter, because both
     * are lateinit and used by handleScrolling and the observers.
     */
    open fun initChatList(view: View) {
        chatList = view.findViewById(R.id.chat_list)
        val linearLayoutManager = LinearLayoutManager(context)
        // Fills the list from the bottom, so a short conversation sits next to the input field.
        linearLayoutManager.stackFromEnd = true
        chatList.layoutManager = linearLayoutManager
        chatAdapter = createChatAdapter()
        chatList.adapter = chatAdapter
        chatAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                // Auto-scrolls only when exactly one row is appended at the end. Example: a list
                // of 10 gets one insert at position 10, currentList.size is 11, so 11 - 1 = 10
                // matches and the list scrolls to 10. A batch insert or an insert higher up leaves
                // the scroll position alone.
                val lastAdapterItemPosition = chatAdapter.currentList.size - 1
                if (itemCount == 1 && positionStart == lastAdapterItemPosition) {
                    chatList.scrollToPosition(chatAdapter.itemCount - 1)
                }
            }
        })
        chatList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Fires for user scrolls and for the programmatic scroll above, so each one
                // reports the last visible message.
                handleScrolling(recyclerView, dy)
            }
        })
    }

    fun handleScrolling(recyclerView: RecyclerView, dy: Int) {
        // Assumes the list uses the LinearLayoutManager set in initChatList.
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val lastVisibleIndex = manager.findLastVisibleItemPosition()
        // findLastVisibleItemPosition gives -1 when no row is visible. Indexing with it throws, so
        // the error is logged and no read position is reported.
        val item = try {
            chatAdapter.currentList[lastVisibleIndex]
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
            null
        }
        Timber.d("last visible message: $item")
        if (item != null) {
            getViewModel().setLastReadMessage(item)
        }
    }

    private fun initAttachList(view: View) {
        attachList = view.findViewById(R.id.preview_attach_recycler_view)
        attachList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Starts empty. The outgoingAttachments observer refills it through refresh, and passing
        // this routes remove taps to onClickToRemove.
        attachAdapter = AttachmentAdapter(ArrayList(), this)
        attachList.adapter = attachAdapter
    }

    private fun initTextMessage(view: View) {
        txtMessage = view.findViewById(R.id.txt_message)
        // The keyboard's Send action does the same as the send button. Returning true consumes it,
        // and any other action falls through to the default handling.
        txtMessage.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage()
                true
            } else false
        }
    }

    private fun initButtons(view: View) {
        // Icons are looked up through ThemeManager, which maps each base drawable to the id used
        // by the current theme.
        view.findViewById<AppCompatImageView>(R.id.img_add_photo).setImageResource(
            ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_add_photo)
        )
        view.findViewById<AppCompatImageView>(R.id.img_take_picture).setImageResource(
            ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_take_picture)
        )
        view.findViewById<AppCompatImageView>(R.id.img_add_document).setImageResource(
            ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_add_document)
        )
        btnSendMessage = view.findViewById(R.id.btn_send_message)
        btnSendMessage.setImageResource(
            ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_chat_send)
        )
        btnUploadFile = view.findViewById(R.id.btn_upload_file)
        btnUploadFile.setImageResource(
            ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_chat_attachment)
        )
        btnAddPicture = view.findViewById(R.id.btn_add_picture)
        btnAddDocument = view.findViewById(R.id.btn_add_document)
        btnTakePicture = view.findViewById(R.id.btn_take_picture)

        btnSendMessage.setOnClickListener { sendMessage() }
        // Toggles the attach menu; slideUp and slideDown only switch visibility.
        btnUploadFile.setOnClickListener {
            val attachMenu = view.findViewById<LinearLayout>(R.id.attach_layout_menu)
            if (attachMenu.visibility == View.GONE) {
                slideUp(attachMenu)
            } else {
                slideDown(attachMenu)
            }
        }
        // Each picker button closes the attach menu after starting its flow. The menu closes even
        // when the activity is null or only a permission request was made.
        btnAddPicture.setOnClickListener {
            activity?.let { chooseExistingImage(it) }
            slideDown(view.findViewById(R.id.attach_layout_menu))
        }
        btnAddDocument.setOnClickListener {
            activity?.let { chooseExistingDocument(it) }
            slideDown(view.findViewById(R.id.attach_layout_menu))
        }
        btnTakePicture.setOnClickListener {
            activity?.let { chooseTakeImage(it) }
            slideDown(view.findViewById(R.id.attach_layout_menu))
        }
        // The label text is supplied by the subclass.
        view.findViewById<TextView>(R.id.add_picture_label).setText(getAddPictureLabel())
    }

    private fun initChatToolbar(view: View) {
        chatToolbar = view.findViewById(R.id.topAppBar)
        // Runs only after chatToolbar is assigned. hideFullScreenItem calls setupChatToolbar again
        // to undo the full-screen styling.
        setupChatToolbar()
    }

    private fun initFullScreenView(view: View) {
        fullScreenContainer = view.findViewById(R.id.full_screen_container)
        fullScreenImageView = view.findViewById(R.id.full_screen_image)
        fullScreenPDFView = view.findViewById(R.id.full_screen_pdf)
        fullScreenVideoView = view.findViewById(R.id.full_screen_video)
        fullScreenProgress = view.findViewById(R.id.full_screen_progress)
        // Starts hidden. isFullScreenMode and onBackPressed rely on this container's visibility.
        fullScreenContainer.visibility = View.GONE

        mediaItemsPreviewView = view.findViewById(R.id.file_search_media_preview)
    }

    /**
     * Assigns every lateinit view. Observers registered later in observeCommonLiveData use
     * attachAdapter, attachList, chatAdapter and mediaItemsPreviewView, so this has to complete
     * first.
     */
    private fun initUI(view: View) {
        initTextMessage(view)
        initButtons(view)
        initChatToolbar(view)
        initAttachList(view)
        initChatList(view)
        initFullScreenView(view)
    }

    private fun addAttachmentItem(requestCode: Int, data: Intent?) {
        // 300: photo taken with the camera, stored at mPhotoUri
        val uri = if (requestCode == 300) mPhotoUri else data?.data

        // Size falls back to 0 and MIME type to application/octet-stream when the URI is null.
        val size = uri?.let {
            ResourceManager.getSizeFromUri(requireContext(), it)
        } ?: 0
        val mimeType = uri?.let {
            // A null from getMimeType also becomes application/octet-stream, which never starts
            // with "image", so such files always go through the size check.
            getViewModel().getMimeType(it, requireContext()) ?: "application/octet-stream"
        } ?: "application/octet-stream"

        // Images skip the limit: a large image/jpeg is added regardless of size. A PDF is added
        // only if isAttachmentSizeAllowed(size) is true, otherwise the dialog is shown. With a
        // null URI and a false result for 0, the dialog also appears.
        if (mimeType.startsWith("image") || isAttachmentSizeAllowed(size)) {
            if (uri != null) {
                // The file name is empty when the fragment is detached from its activity.
                val fileName = activity?.let {
                    ResourceManager.getNameFromUri(it, uri)
                } ?: ""
                val attachItem = AttachItem("", mimeType, uri, size, fileName)
                Timber.d("ANDRSDK-111 on Activity result image")
                // The current list is read, or a new one created, then appended to and assigned
                // back to value so the observers redraw the strip.
                val attachedFiles = getViewModel().outgoingAttachments.value
                    ?: ArrayList()
                attachedFiles.add(attachItem)
                getViewModel().outgoingAttachments.value = attachedFiles
            }
        } else {
            showAttachIsTooBigDialog()
        }
    }

    /**
     * Runs after onViewCreated, so viewLifecycleOwner and all views exist. Observers bound to
     * viewLifecycleOwner are removed when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeCommonLiveData()
        observeOwnLiveData()
    }

    private fun observeCommonLiveData() {

        // Only a non-null result from getContentIfNotHandled produces a snackbar.
        getViewModel().showSnackEventsLiveData.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.also {
                showSnackBar(it)
            }
        }

        // A true content asks for storage permission with ACCESS_FILE_PERMISSION, which
        // onRequestPermissionsResult routes to the download retry. A false content does nothing.
        getViewModel().onNeedsExternalStoragePermissionEvent.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.also {
                if (it) {
                    this.requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        ACCESS_FILE_PERMISSION
                    )
                }
            }
        }

        // The strip is shown only for a non-empty list; null or empty hides it.
        getViewModel().outgoingAttachments.observe(viewLifecycleOwner) {
            attachAdapter.refresh(it)
            if (it != null && it.size > 0) {
                attachList.visibility = View.VISIBLE
            } else {
                attachList.visibility = View.GONE
            }
        }

        // Each emission resubmits the whole list and then handles the optional fields. After
        // handling one, the fragment calls back with onMessageUpdated, onLongClickDone or
        // onMediaPreviewHide. fullScreenItem gets no callback and relies on currentFullScreenItem
        // instead.
        getViewModel().chatUiState.observe(viewLifecycleOwner) { state ->

            chatAdapter.submitList(state.chatList)

            if (state.updatedMessage != null) {
                // Finds the updated message by id in the adapter's current list and redraws only
                // that row.
                val position = chatAdapter.currentList.indexOfFirst { msg ->
                    msg.id == state.updatedMessage.id
                }
                chatAdapter.notifyItemChanged(position)
                getViewModel().onMessageUpdated()
            }

            // Plain-text messages get the copy menu; any other MIME type gets the download, share
            // and analyze popup.
            if (state.longClickItem != null) {
                // depending on the message type show the operations that require the user click
                // to be invoked
                if (state.longClickItem.mimeType == "text/plain") {
                    onTextMessageLongClick(state.longClickItem)
                } else {
                    onAttachmentLongClicked(
                        state.longClickItem.view,
                        state.longClickItem.mimeType,
                        state.longClickItem.resourceId,
                        state.longClickItem.message.messageAttachment?.contentName ?: "",
                        state.longClickItem.showShareMenuItem,
                        state.longClickItem.showAnalyzeImageMenuItem
                    )
                }
                getViewModel().onLongClickDone()
            }

            // Called on every emission while fullScreenItem is non-null. The progress bar follows
            // each emission, but the content reloads only when the item changes.
            if (state.fullScreenItem != null) {
                setupFullScreenView(state.fullScreenItem)
            }

            // onMediaPreviewHide is called right after showItems. The preview view stays visible
            // until dismissed, which onBackPressed checks through its visibility.
            if (state.mediaPreview != null) {
                mediaItemsPreviewView.showItems(
                    this,
                    state.mediaPreview.items,
                    state.mediaPreview.initialPosition
                )
                getViewModel().onMediaPreviewHide()
            }
        }
    }

    /**
     * The popup is anchored to the long-clicked view. Download is always offered, while share and
     * analyze follow the flags from the long-click state.
     */
    private fun onAttachmentLongClicked(
        view: View,
        mimeType: String,
        resourceId: String,
        fileName: String,
        showShareMenu: Boolean,
        showAnalyzeMenuItem: Boolean
    ) {
        val popup = PopupMenu(view.context, view)
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.download_item -> {
                    getViewModel().downloadAttachment(
                        resourceId,
                        fileName,
                        mimeType,
                        view.context
                    )
                    true
                }
                R.id.share_item -> {
                    onShareItemMenuClick(mimeType, resourceId)
                    true
                }
                R.id.analyze_item -> {
                    getViewModel().onAnalyzeImageClick(resourceId, view.context)
                    true
                }
                else -> false
            }
        }
        popup.menuInflater.inflate(R.menu.image_actions, popup.menu)
        // Visibility is applied after inflating, because the items only exist once the menu
        // resource is loaded.
        popup.menu.findItem(R.id.share_item).isVisible = showShareMenu
        popup.menu.findItem(R.id.analyze_item).isVisible = showAnalyzeMenuItem
        popup.show()
    }

    /**
     * Text messages offer only copying, through the view model, using the fragment's context.
     */
    private fun onTextMessageLongClick(item: LongClickItem) {
        val popup = PopupMenu(item.view.context, item.view)
        popup.menuInflater.inflate(R.menu.menu_chat_text_item, popup.menu)
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.copy_item -> {
                    getViewModel().copyTextMessageToClipboard(item.message, context)
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    /**
     * Example: the same resourceId and uri arrive with showMainProgressBar going from true to
     * false. Only the progress bar hides, and nothing reloads. A new uri for the same resourceId
     * counts as a change, so the content, toolbar and menu are rebuilt.
     */
    private fun setupFullScreenView(item: FullScreenItem) {
        Timber.d("setupFullScreenView: $item")

        showFullScreenProgressView(item.showMainProgressBar)

        if (item.resourceId != currentFullScreenItem?.resourceId ||
            item.uri != currentFullScreenItem?.uri
        ) {
            currentFullScreenItem = item
            showFullScreenItem(item)
            // The keyboard is closed so it does not cover the viewer.
            hideKeyboard()

            setupFullScreenToolbar(item)
            setupFullScreenToolbarMenu(item)
        }
    }

    /**
     * Restyles the shared chat toolbar for the viewer: black background, white title, a close icon
     * whose tap runs hideFullScreenItem, and the host's support action bar hidden.
     */
    private fun setupFullScreenToolbar(item: FullScreenItem) {
        chatToolbar.visibility = View.VISIBLE
        chatToolbar.setNavigationOnClickListener {
            hideFullScreenItem()
        }
        chatToolbar.title = item.title
        chatToolbar.setTitleTextColor(Color.WHITE)
        chatToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp)
        chatToolbar.setBackgroundColor(Color.BLACK)

        (activity as AppCompatActivity).supportActionBar?.hide()
    }

    private fun setupFullScreenToolbarMenu(item: FullScreenItem) {
        // Clearing first keeps repeated calls from stacking duplicate menu items.
        chatToolbar.menu?.clear()
        chatToolbar.inflateMenu(R.menu.image_actions)
        chatToolbar.menu.findItem(R.id.download_item).setOnMenuItemClickListener {
            getViewModel().downloadAttachment(
                item.resourceId,
                item.fileName,
                item.mimeType,
                requireContext()
            )
            true
        }
        // Share and analyze visibility follows the item's flags, just as in the long-click popup.
        chatToolbar.menu.findItem(R.id.share_item).isVisible = item.showShareMenuItem
        chatToolbar.menu.findItem(R.id.share_item).setOnMenuItemClickListener {
            onShareItemMenuClick(
                item.mimeType,
                item.resourceId
            )
            true
        }
        chatToolbar.menu.findItem(R.id.analyze_item).isVisible = item.showAnalyzeMenuItem
        chatToolbar.menu.findItem(R.id.analyze_item).setOnMenuItemClickListener {
            getViewModel().onAnalyzeImageClick(item.resourceId, requireContext())
            true
        }
    }

    private fun showFullScreenItem(item: FullScreenItem) {
        // Video and audio need a uri to reach the player, and PDFs need a uri to reach the PDF
        // view. Everything else goes to the image view, including a PDF item without a uri.
        when {
            item.uri != null && (ExtensionConstants.isVideoMimeType(item.mimeType) ||
                    ExtensionConstants.isAudioMimeType(item.mimeType)) -> {
                showFullScreenVideoView()
                putVideoItemIntoFullScreenView(item)
            }
            item.uri != null && ExtensionConstants.isPDFMimeType(item.mimeType) -> {
                showFullScreenPDFView()
                fullScreenPDFView.fromUri(item.uri)
                    .scrollHandle(null)
                    .spacing(4) // in dp
                    .load()
            }
            else -> {
                showFullScreenImageView()
                putImageItemIntoFullScreenView(item)
            }
        }
        // The container is revealed only after one of the three views has been chosen and loaded.
        fullScreenContainer.visibility = View.VISIBLE
    }

    private fun showFullScreenProgressView(show: Boolean) {
        fullScreenProgress.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * These three helpers each leave exactly one of the image, PDF and video views visible.
     */
    private fun showFullScreenImageView() {
        fullScreenImageView.visibility = View.VISIBLE
        fullScreenPDFView.visibility = View.GONE
        fullScreenVideoView.visibility = View.GONE
    }

    private fun showFullScreenVideoView() {
        fullScreenImageView.visibility = View.GONE
        fullScreenPDFView.visibility = View.GONE
        fullScreenVideoView.visibility = View.VISIBLE
    }

    private fun showFullScreenPDFView() {
        fullScreenImageView.visibility = View.GONE
        fullScreenPDFView.visibility = View.VISIBLE
        fullScreenVideoView.visibility = View.GONE
    }

    /**
     * Any previous player is stopped and released first, so at most one player exists. The new one
     * gets an EventLogger for playback logging and starts playing as soon as it is prepared.
     */
    private fun putVideoItemIntoFullScreenView(item: FullScreenItem) {
        if (item.uri != null) {
            stopFullScreenVideoPlayer()
            fullScreenPlayer = ExoPlayer.Builder(requireContext()).build().also { exoPlayer ->
                exoPlayer.addAnalyticsListener(EventLogger(DefaultTrackSelector(requireContext())))
                fullScreenVideoView.player = exoPlayer
                val mediaItem: MediaItem = MediaItem.Builder().setUri(item.uri)
                    .setMimeType(item.mimeType)
                    .build()
                exoPlayer.setMediaItem(mediaItem)
                exoPlayer.prepare()
                exoPlayer.play()
            }
        }
    }

    /**
     * resize with centerInside scales the image to fit a 1024 by 1024 box while keeping its ratio;
     * for example, 4000 by 3000 becomes 1024 by 768.
     */
    private fun showImageWithoutPlaceHolder(item: FullScreenItem) {
        Picasso.get().load(item.uri).resize(
            1024,
            1024
        )
            .centerInside()
            .transform(PictureManager.DocumentExifTransform(requireContext(), item.uri))
            .into(fullScreenImageView)
    }

    /**
     * The placeholder is chosen by MIME type and tinted white against the black viewer. If the
     * drawable cannot be loaded, the image loads without a placeholder.
     */
    private fun putImageItemIntoFullScreenView(item: FullScreenItem) {
        if (item.usePlaceHolder) {
            val placeHolderDrawableId =
                ResourceManager.getPlaceholderBasedOnMimeType(item.mimeType)
            val placeholder = ContextCompat.getDrawable(requireContext(), placeHolderDrawableId)
            placeholder?.setTint(Color.WHITE)
            if (placeholder == null) {
                showImageWithoutPlaceHolder(item)
            } else {
                Picasso.get().load(item.uri)
                    .resize(
                        1024,
                        1024
                    )
                    .centerInside()
                    .transform(
                        PictureManager.DocumentExifTransform(
                            requireContext(),
                            item.uri
                        )
                    )
                    .placeholder(placeholder)
                    .into(fullScreenImageView)
            }
        } else {
            showImageWithoutPlaceHolder(item)
        }
    }

    /**
     * Full-screen mode is defined only by the container's visibility.
     */
    fun isFullScreenMode(): Boolean {
        return fullScreenContainer.visibility == View.VISIBLE
    }

    /**
     * The view model is told first. Then the zoom is reset so the next image opens unzoomed, the
     * chat toolbar is restored, and the player is released. Clearing currentFullScreenItem lets
     * the same item open again.
     */
    fun hideFullScreenItem() {
        getViewModel().onFullScreenHide()
        fullScreenContainer.visibility = View.GONE
        fullScreenImageView.resetZoom()
        setupChatToolbar()
        stopFullScreenVideoPlayer()
        currentFullScreenItem = null
    }

    /**
     * With no player the null-checked calls are skipped, and only the view's player reference is
     * cleared. Called from onDestroyView, hideFullScreenItem and before each new video.
     */
    private fun stopFullScreenVideoPlayer() {
        fullScreenPlayer?.stop()
        fullScreenPlayer?.release()
        fullScreenPlayer = null
        fullScreenVideoView.player = null
    }

    private fun showAttachIsTooBigDialog() {
        // The OK button has no listener and only closes the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.CHAT_FILE_TOO_LARGE, "5"))
            .setTitle(requireContext().getString(R.string.CANNOT_ATTACH_FILE_TITLE))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * With storage permission the picker opens with code 100. Without it only the permission
     * request is made, through the activity, and no picker opens in this call.
     */
    private fun chooseExistingImage(activity: Activity) {
        if (getViewModel().hasExternalStoragePermissions(activity)) {
            startActivityForResult(getChoosePhotoIntent(), 100)
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                0
            )
        }
    }

    /**
     * Same as chooseExistingImage, but it opens the any-type picker with code 101.
     */
    private fun chooseExistingDocument(activity: Activity) {
        if (getViewModel().hasExternalStoragePermissions(activity)) {
            startActivityForResult(getChooseDocumentIntent(), 101)
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
        }
    }

    /**
     * The camera writes into a temporary file owned by this app through a FileProvider URI. Each
     * activity that resolves the capture intent gets read and write access to that URI before
     * launch. Without camera permission, request code 3 is used, and onRequestPermissionsResult
     * restarts this flow once the permission is granted.
     */
    private fun chooseTakeImage(activity: Activity) {
        if (PermissionsUtil.checkCameraPermission(activity)) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Create a file to save the image
            val photoFile: File = PictureManager.getInstance().createTmpImageFile(activity)
            mPhotoUri = setPhotoUri(photoFile, activity)
            if (mPhotoUri != Uri.EMPTY) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
                val resInfoList = activity.packageManager.queryIntentActivities(
                    cameraIntent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
                resInfoList.forEach { resolveInfo ->
                    val packageName = resolveInfo.activityInfo.packageName
                    activity.grantUriPermission(
                        packageName,
                        mPhotoUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                try {
                    // If no app handles the capture intent, the error is only logged.
                    startActivityForResult(cameraIntent, 300)
                } catch (e: ActivityNotFoundException) {
                    Timber.e(e, "No camera app installed")
                }
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 3)
        }
    }

    /**
     * The text goes to the view model as typed, and the field is cleared right after.
     */
    private fun sendMessage() {
        getViewModel().sendMessage(txtMessage.text.toString())
        txtMessage.text.clear()
    }

    /**
     * The authority is the package name plus ".hl.fileprovider", and a matching FileProvider has
     * to be declared for getUriForFile to succeed. mPhotoUri is also set here, in addition to the
     * caller's assignment.
     */
    private fun setPhotoUri(photoFile: File, context: Context): Uri {
        val uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".hl.fileprovider",
            photoFile
        )
        mPhotoUri = uri
        return uri
    }

    private fun getChooseDocumentIntent(): Intent {
        val gallery = Intent(Intent.ACTION_GET_CONTENT)
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*")
        return gallery
    }

    private fun getChoosePhotoIntent(): Intent {
        val gallery = Intent(Intent.ACTION_GET_CONTENT)
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*")
        gallery.putExtra(
            Intent.EXTRA_MIME_TYPES,
            arrayOf("image/*", "video/*")
        )
        return gallery
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for codes 100, 101 and 300 adds an attachment. Cancelled or other results
        // change nothing.
        when (resultCode) {
            // 100: chosen photo, 101: chosen document, 300: photo taken with the camera
            Activity.RESULT_OK -> when (requestCode) {
                100, 101, 300 -> {
                    addAttachmentItem(requestCode, data)
                }
            }
        }
    }

    /**
     * Back closes the viewer first, then the media preview. Returning false lets the host handle
     * back as usual.
     */
    override fun onBackPressed(): Boolean {
        return when {
            isFullScreenMode() -> {
                hideFullScreenItem()
                true
            }
            mediaItemsPreviewView.visibility == View.VISIBLE -> {
                mediaItemsPreviewView.dismiss()
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * The item is removed from the list object held in outgoingAttachments and from the adapter
     * directly. The LiveData value is not reassigned, so its observers are not notified.
     */
    override fun onClickToRemove(item: AttachItem) {
        val attachedFiles = getViewModel().outgoingAttachments.value
        attachedFiles?.also {
            it.remove(item)
            attachAdapter.removeFromList(item)
        }
    }

    private fun showSnackBar(messageRes: Int) {
        // No snackbar is shown once the fragment's view is gone.
        view?.also {
            Snackbar.make(it, messageRes, Snackbar.LENGTH_LONG).show()
        }
    }

    private fun slideUp(view: View) {
        view.visibility = View.VISIBLE
    }

    private fun slideDown(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Uses the window token of the activity's content view, and does nothing while the fragment is
     * detached.
     */
    fun hideKeyboard() {
        activity?.let { activity ->
            activity.findViewById<View>(android.R.id.content)?.let { view ->
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For code 3, granted permissions restart the camera flow and a denial shows an
        // explanation dialog. ACCESS_FILE_PERMISSION calls the download retry whatever the result,
        // leaving the decision to the view model.
        when (requestCode) {
            // camera permission requested by chooseTakeImage
            3 -> {
                if (PermissionsUtil.verifyPermissions(grantResults)) {
                    chooseTakeImage(requireActivity())
                } else {
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.missing_permissions)
                        .setMessage(R.string.no_camera_detected)
                        .show()
                }
            }
            ACCESS_FILE_PERMISSION -> {
                getViewModel().downloadAttachmentAfterPermissionRequested(requireContext())
            }
        }
    }

    /**
     * Posts the uri on the default EventBus, closes the preview, then triggers the host's back
     * handling. The host context is cast to BackPressListener, so it has to implement it.
     */
    override fun onShareOverlay(uri: Uri) {
        EventBus.getDefault().post(QuickKnowledgeSelectedEvent(uri))
        mediaItemsPreviewView.dismiss()
        (context as BackPressListener).onBackPressed()
    }

    override fun onSharePhoto(uri: Uri, mode: ShareMode) {
        (context as? PhotoSharingListener)?.preparePhotoForSharing(uri, mode)
        mediaItemsPreviewView.dismiss()
        (context as BackPressListener).onBackPressed()
    }

    override fun onShareDocument(uri: Uri) {
        (context as? DocumentSharingListener)?.prepareDocumentForSharing(uri)
        mediaItemsPreviewView.dismiss()
        (context as BackPressListener).onBackPressed()
    }

    companion object {
        /**
         * Request code that links the storage request from the observer to the download retry in
         * onRequestPermissionsResult.
         */
        const val ACCESS_FILE_PERMISSION = 1345
    }
}
