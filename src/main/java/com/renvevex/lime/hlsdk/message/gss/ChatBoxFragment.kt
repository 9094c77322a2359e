/*
 * Shows the in-call chat for one participant on top of the shared chat base class, adding
 * system-window handling, document sharing and exit behaviour. The participant id given to
 * newInstance becomes the scope data that opens a dependency scope and injects viewModelFactory
 * and resourceRepository. chatViewModel is built lazily from that factory, so injection must run
 * before it is first read. The side-by-side flag is read from resources in onCreateView and then
 * decides the toolbar icon and whether system windows are toggled. Share taps go to the view
 * model, and its observed LiveData sends the document to the host and leaves the chat.
 */
package com.renvevex.lime.hlsdk.message.gss

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.BackPressListener
import com.renvevex.lime.hlsdk.controllers.DocumentSharingListener
import com.renvevex.lime.hlsdk.controllers.InCallActivity
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.di.DaggerHolder
import com.renvevex.lime.hlsdk.di.Gss
import com.renvevex.lime.hlsdk.message.AbsChatAdapter
import com.renvevex.lime.hlsdk.message.AbsChatFragment
import com.renvevex.lime.hlsdk.message.AbsChatViewModel
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.di.GssChatScopeData
import com.renvevex.lime.hlsdk.views.chatbox.ChatAdapter
import java.io.Serializable
import javax.inject.Inject

internal class ChatBoxFragment : AbsChatFragment() {

    /**
     * The factory lambda reads viewModelFactory only on first access, which throws if injection
     * has not run yet.
     */
    private val chatViewModel: ChatBoxViewModel by viewModels { viewModelFactory }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Gss
    @Inject
    lateinit var resourceRepository: ResourceRepository

    /**
     * Set in onCreateView from a resource boolean; while false, system windows are shown when the
     * view is created and hidden again when it is destroyed.
     */
    private var showChatOnSide = false

    override fun getAddPictureLabel(): Int =
        R.string.label_give_help_camera_menu_option
    override fun getViewModel(): AbsChatViewModel =
        chatViewModel

    override fun createChatAdapter(): AbsChatAdapter {
        return ChatAdapter(requireActivity(), resourceRepository)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with onDestroyView so the windows shown here are hidden when the view goes away;
        // the cast throws if the host is not an InCallActivity.
        if (!showChatOnSide)
            (activity as InCallActivity).showSystemWindows()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!showChatOnSide)
            (activity as InCallActivity).hideSystemWindows()
    }

    override fun getScopeData(): Serializable {
        // A missing participant argument gives an empty id instead of failing.
        return GssChatScopeData(requireArguments().getString(ARG_PARTICIPANT) ?: "")
    }

    override fun openScope(scopeData: Serializable) {
        // Fills this fragment's @Inject fields; the cast expects the data built by getScopeData.
        DaggerHolder.plusGssMessageComponent(scopeData as GssChatScopeData).inject(this)
    }

    override fun closeScope() {
        DaggerHolder.clearGssMessageComponent()
    }

    override fun setupChatToolbar() {
        chatToolbar.visibility = View.VISIBLE
        chatToolbar.setNavigationOnClickListener {
            hideKeyboard()
            activity?.onBackPressed()
        }
        if (showChatOnSide)
            // The side-by-side layout shows no back arrow, though the click listener set above
            // stays in place.
            chatToolbar.navigationIcon = null
        else
            chatToolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        // Clears any menu items so the toolbar shows none.
        chatToolbar.menu.clear()
    }

    override fun observeOwnLiveData() {
        chatViewModel.inCallUiState.observe(viewLifecycleOwner) {
            // The URI is used once: clearing it right after sharing keeps a state delivered again,
            // for example after the view is recreated, from sharing the same document twice.
            it.documentSharingUri?.let { pdfUri ->
                startDocumentSharing(pdfUri)
                //Reset it.
                chatViewModel.onDocumentShared()
            }
        }
        chatViewModel.exitEvent.observe(viewLifecycleOwner) {
            if (it) {
                exitFromChat()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A pre-filled message is sent at once and removed from the arguments, so a fragment
        // recreated from the same arguments does not send it again.
        arguments?.getString(ARG_MESSAGE)?.let {
            chatViewModel.sendMessage(it)
            arguments?.remove(ARG_MESSAGE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read before the view is built so onViewCreated sees the resolved value.
        showChatOnSide = resources.getBoolean(R.bool.in_call_chat_by_side)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onShareItemMenuClick(mimeType: String, resourceId: String) {
        // Image types take the picture path; any other type is handled as a document to share.
        if (ExtensionConstants.isImageMimeType(mimeType))
            chatViewModel.setPhotoUriForGHoP(resourceId, mimeType)
        else
            chatViewModel.onDocumentSharingRequested(resourceId, mimeType)
    }

    // Attachments must be smaller than 5 MB.
    override fun isAttachmentSizeAllowed(size: Int): Boolean = size < 5 * 1024 * 1024

    private fun startDocumentSharing(pdfUri: Uri) {
        (context as? DocumentSharingListener)?.prepareDocumentForSharing(pdfUri)
        // Leaves the chat even when the host is not a DocumentSharingListener and nothing was
        // handed over.
        exitFromChat()
    }

    /**
     * Does nothing when the host context is not a BackPressListener.
     */
    private fun exitFromChat() {
        (context as? BackPressListener)?.let {
            // Full-screen mode is closed before the back press is delivered.
            if (isFullScreenMode()) {
                hideFullScreenItem()
            }
            it.onBackPressed()
        }
    }

    companion object {
        const val TAG = "ChatBoxFragment"
        private const val ARG_PARTICIPANT = "ARG_PARTICIPANT"
        private const val ARG_MESSAGE = "ARG_MESSAGE"

        /**
         * A null preFilledMessage is stored as null, so getString in onCreate returns null and
         * nothing is sent.
         */
        fun newInstance(participantId: String, preFilledMessage: String? = null): ChatBoxFragment {
            val args = Bundle()
            args.putString(ARG_PARTICIPANT, participantId)
            args.putString(ARG_MESSAGE, preFilledMessage)
            val fragment = ChatBoxFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
