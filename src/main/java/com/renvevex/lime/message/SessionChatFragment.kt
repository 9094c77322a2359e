/*
 * Shows one chat session's messages on top of the shared chat base fragment. newInstance writes
 * the session into arguments, getScopeData reads them back as SessionData, and openScope uses that
 * to inject the view model factory and resource repository. The view model is built lazily through
 * a saved-state factory over those same arguments. Menu actions show details, ask for confirmation
 * before deleting, or start a call with the other users. List scrolling pages messages and marks
 * the last one read, while observed state scrolls to a focused message or closes the screen after
 * deletion.
 */
package com.renvevex.lime.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.User
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.adapters.SessionMessageAdapter
import com.renvevex.lime.fragments.HLDialogFragment
import com.renvevex.lime.fragments.MessageScrollListener
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.HLChatCall
import com.renvevex.lime.hlsdk.di.Galdr
import com.renvevex.lime.hlsdk.message.AbsChatAdapter
import com.renvevex.lime.hlsdk.message.AbsChatFragment
import com.renvevex.lime.hlsdk.message.AbsChatViewModel
import com.renvevex.lime.hlsdk.message.ChatMessageItem
import com.renvevex.lime.hlsdk.message.ChatMessageUi
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import com.renvevex.lime.message.di.SessionData
import com.renvevex.lime.misc.DialogUtils
import com.renvevex.lime.misc.IntentUtils
import com.renvevex.lime.misc.NotificationUtil
import com.renvevex.lime.services.HLInCallService
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.launch

class SessionChatFragment : AbsChatFragment(), HLDialogFragment.HLDialogListener {

    @Inject lateinit var viewModelFactory: SessionChatViewModel.Factory
    @Inject @Galdr lateinit var resourceRepository: ResourceRepository
    /**
     * The cast assumes scopeData came from getScopeData. inject fills both lateinit fields, so it
     * must run before sessionChatViewModel or createChatAdapter is first used.
     */
    override fun openScope(scopeData: Serializable) {
        LimeApp.plusSessionMessageComponent(scopeData as SessionData).inject(this)
    }
    override fun closeScope() {
        LimeApp.clearSessionMessageComponent()
    }
    /**
     * A missing id or token becomes an empty string. A missing message id throws at the !!
     * instead.
     */
    override fun getScopeData(): Serializable {
        return SessionData(
            requireArguments().getString(ARG_SESSION_ID)?:"",
            requireArguments().getString(ARG_SESSION_TOKEN)?:"",
            requireArguments().getSerializable(ARG_SESSION_USERS) as Array<User>,
            requireArguments().getString(ARG_SESSION_MESSAGE_ID)!!
        )
    }
    override fun getViewModel(): AbsChatViewModel = sessionChatViewModel

    /**
     * Lazy, so the view model is only built on first access, after injection. The provider keeps
     * one instance in this fragment's ViewModelStore and calls the factory only when none is
     * stored yet.
     */
    private val sessionChatViewModel: SessionChatViewModel by lazy {
        ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(
            this, arguments
        ) {
            override fun <T : ViewModel> create(
                key: String, modelClass: Class<T>, handle: SavedStateHandle
            ): T {
                // The unchecked cast holds because the only class asked for is
                // SessionChatViewModel.
                return viewModelFactory.create(handle) as T
            }
        })[SessionChatViewModel::class.java]
    }

    companion object {
        const val ARG_SESSION_ID = "arg_session_id"
        const val ARG_SESSION_TOKEN = "arg_session_token"
        const val ARG_SESSION_USERS = "arg_session_users"
        const val ARG_SESSION_MESSAGE_ID = "arg_session_message_id"
        /**
         * The session id is stored as a string and the users as a serializable array. getScopeData
         * reads them back under the same keys.
         */
        fun newInstance(galdrSession: GaldrSession, sessionMessageId: String): SessionChatFragment {
            val frag = SessionChatFragment()
            frag.arguments = bundleOf(
                ARG_SESSION_ID to galdrSession.id.toString(),
                ARG_SESSION_TOKEN to galdrSession.token,
                ARG_SESSION_USERS to galdrSession.users,
                ARG_SESSION_MESSAGE_ID to sessionMessageId
            )
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_chat, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_chat_details -> {
                showChatDetails()
                true
            }
            R.id.action_chat_delete -> {
                deleteChat()
                true
            }
            R.id.action_start_video_call -> {
                startCall(false)
                true
            }
            R.id.action_start_audio_plus_call -> {
                startCall(true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * audioPlus is false for the video menu item and true for the audio-plus item.
     */
    private fun startCall(audioPlus: Boolean) {
        // Only one call may run at a time, so an active call shows a dialog and nothing is
        // started.
        if (HLClient.isInCall) {
            context?.let { DialogUtils.showLeaveCallDialog(it) }
            return
        }

        // Ids are compared as strings to leave out the signed-in user. For example, users [A, B,
        // me] become [A, B].
        val callUsers = sessionChatViewModel.users.filter { user -> user.id.toString() !=  HLClient.currentUser.id.toString() }.toTypedArray()
        context?.let {
            startActivity(IntentUtils.getOutgoingCallContactsIntent(it, callUsers))
            HLClient.startCall(HLChatCall(callUsers), HLInCallService::class.java, audioPlus)
        }
        // finish runs even when context was null and no call was started.
        activity?.finish()
    }

    override fun onShareItemMenuClick(mimeType: String, resourceId: String) {
        // No-op
    }

    private fun deleteChat() {
        // The dialog tag matters: onViewCreated finds the dialog by this tag to hand it this
        // fragment as listener again after recreation.
        val dialog = HLDialogFragment.newAlertInstanceWithCancel(R.string.title_delete_chat, R.string.message_delete_chat, R.string.action_delete)
        dialog.setHlDialogListener(this)
        dialog.show(parentFragmentManager, "tag_session_chat_delete")
    }

    override fun createChatAdapter(): AbsChatAdapter {
        // requireContext throws if the fragment is not attached when the base class asks for the
        // adapter.
        return SessionMessageAdapter(requireContext(), resourceRepository)
    }

    override fun isAttachmentSizeAllowed(sizeInBytes: Int): Boolean {
        // Every attachment size is accepted for session chats.
        return true
    }

    override fun getAddPictureLabel(): Int {
        return R.string.CHAT_ATTACHMENT_OPTION_PHOTO
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each icon is replaced by the drawable that ThemeManager resolves for the current theme.
        val view = inflater.inflate(R.layout.fragment_chat_box_layout, container, false)
        val icon = view.findViewById<AppCompatImageView>(R.id.btn_upload_file)
        icon.setImageResource(ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_chat_attachment))
        view.findViewById<AppCompatImageView>(R.id.btn_send_message).setImageResource(ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_chat_send))
        view.findViewById<AppCompatImageView>(R.id.img_add_photo).setImageResource(ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_add_photo))
        view.findViewById<AppCompatImageView>(R.id.img_take_picture).setImageResource(ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_take_picture))
        view.findViewById<AppCompatImageView>(R.id.img_add_document).setImageResource(ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_add_document))
        return view
    }

    override fun setupChatToolbar() {
        // The base chat toolbar is hidden and the activity's action bar is used instead. This
        // assumes the host is an AppCompatActivity with a toolbar_actionbar view.
        chatToolbar.visibility = View.GONE
        (activity as AppCompatActivity).supportActionBar?.show()
        (activity as AppCompatActivity).supportActionBar?.title = sessionChatViewModel.getMessageTitle()
        // Tapping the header shows the chat details
        (activity as AppCompatActivity).findViewById<Toolbar>(R.id.toolbar_actionbar).setOnClickListener {
            showChatDetails()
        }
    }

    private fun showChatDetails() {
        HLDialogFragment.newSessionChatDetailsInstance(sessionChatViewModel.users).show(parentFragmentManager, "tag_session_chat_details")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears any pending notification for this session once the chat is on screen.
        NotificationUtil.removeMessageNotification(context, sessionChatViewModel.sessionId)
        val f = parentFragmentManager.findFragmentByTag("tag_session_chat_delete")
        if (f != null) {
            (f as HLDialogFragment).setHlDialogListener(this)
        }
    }

    override fun initChatList(view: View) {
        super.initChatList(view)
        chatList.addOnScrollListener(object : MessageScrollListener(
            chatList.layoutManager as LinearLayoutManager
        ) {
            override fun loadOlderMessages() {
                // The first visible item's serverId is the anchor for loading earlier messages.
                // This assumes the item at that position is a ChatMessageItem.
                sessionChatViewModel.loadOlderMessages((chatAdapter.currentList[layoutManager.findFirstVisibleItemPosition()] as ChatMessageItem).serverId)
            }
            override fun loadNewerMessages() {
                // The last visible item's serverId is the anchor for loading later messages.
                sessionChatViewModel.loadNewerMessages((chatAdapter.currentList[layoutManager.findLastVisibleItemPosition()] as ChatMessageItem).serverId)
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                // The difference is 1 only when the final item is visible. With 20 items, a last
                // visible position of 19 gives 1 and marks it read, while 18 gives 2 and does
                // nothing. NO_POSITION is ruled out first.
                if (lastVisibleItemPosition != RecyclerView.NO_POSITION && layoutManager.itemCount - layoutManager.findLastVisibleItemPosition() == 1) {
                    val message = chatAdapter.currentList[lastVisibleItemPosition]
                    // Only ChatMessageUi entries can be recorded as the last read message.
                    if (message is ChatMessageUi) {
                        sessionChatViewModel.setLastReadMessage(message)
                    }
                }
            }
        })
    }

    override fun onDialogPositiveClick(fragment: HLDialogFragment?) {
        // This does not close the screen itself. The screen finishes only when the state collected
        // in observeOwnLiveData reports currentChatDeleted.
        sessionChatViewModel.deleteChat()
    }

    override fun onDialogNegativeClick(fragment: HLDialogFragment?) {
        // No-op
    }

    override fun onDialogCanceled(fragment: HLDialogFragment?) {
        // No-op
    }

    override fun onDialogDismissed(fragment: HLDialogFragment?) {
        // No-op
    }

    override fun observeOwnLiveData() {
        sessionChatViewModel.focusedMessageLiveData.observe(this) { messageId ->
            if (messageId != null) {
                // indexOfFirst gives -1 when no item has that serverId.
                val focusedMessageIndex = chatAdapter.currentList.indexOfFirst { (it as ChatMessageItem).serverId == messageId }
                chatList.scrollToPosition(focusedMessageIndex)
                // Tells the view model the focus request has been acted on.
                sessionChatViewModel.onScrolledToFocusedMessage()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection pauses while the fragment is below STARTED and resumes when it is started
            // again.
            lifecycleScope.launchWhenStarted {
                sessionChatViewModel.sessionChatUiState.collect { event ->
                    if (event.userName != null) {
                        Toast.makeText(context, getString(R.string.message_chat_deleted_by_another_user, event.userName), Toast.LENGTH_LONG).show()
                    }

                    if (event.currentChatDeleted) {
                        activity?.finish()
                    }
                }
            }
        }
    }
}
