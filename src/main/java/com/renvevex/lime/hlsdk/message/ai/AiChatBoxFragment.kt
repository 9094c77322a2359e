/*
 * Shows an AI chat during a call on top of the shared chat fragment behaviour, with this
 * fragment's own view model supplying the state it reacts to. From that view model's call UI
 * state, a pending document URI goes to the host for sharing and the chat then closes, and a
 * pending message is forwarded to the in-call activity as a chat message. Title updates and exit
 * events also drive the toolbar and closing. Dependencies are injected through openScope from
 * scope data that getScopeData builds out of the participant id given to newInstance. A boolean
 * resource decides whether the chat sits beside the call or covers it, which controls the back
 * icon and system window visibility.
 */
package com.renvevex.lime.hlsdk.message.ai

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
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
import java.io.Serializable
import javax.inject.Inject

class AiChatBoxFragment: AbsChatFragment() {

    companion object {

        const val TAG = "AiChatBoxFragment"
        private const val ARG_PARTICIPANT = "ARG_PARTICIPANT"

        /**
         * The participant id is kept in the arguments bundle so getScopeData can read it back when
         * the fragment is recreated.
         */
        fun newInstance(participantId: String) =
            AiChatBoxFragment().apply {
                arguments = bundleOf(ARG_PARTICIPANT to participantId)
            }
    }

    /**
     * False means the chat covers the call screen rather than sitting beside it.
     */
    private var showChatOnSide = false

    @Inject
    @Gss
    lateinit var resourceRepository: ResourceRepository

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private val aiChatBoxViewModel: AiChatBoxViewModel by viewModels { viewModelFactory }

    override fun getViewModel(): AbsChatViewModel =
        aiChatBoxViewModel

    override fun getAddPictureLabel() = R.string.label_give_help_camera_menu_option

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read here so onViewCreated, onDestroyView and toolbar setup all use the layout's
        // configured value.
        showChatOnSide = resources.getBoolean(R.bool.in_call_chat_by_side)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // System windows are shown only when the chat covers the call, and onDestroyView hides
        // them again under the same condition, keeping the two paired; the cast fails if the host
        // is not an InCallActivity.
        if (!showChatOnSide) {
            (activity as InCallActivity).showSystemWindows()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!showChatOnSide) {
            (activity as InCallActivity).hideSystemWindows()
        }
    }

    override fun observeOwnLiveData() {
        aiChatBoxViewModel.inCallUiState.observe(viewLifecycleOwner) {
            // After a URI or message is acted on, the matching onDocumentShared or
            // onChatMessageShared call reports it as handled to the view model.
            it.documentSharingUri?.let { sharingUri ->
                startDocumentSharing(sharingUri)
                aiChatBoxViewModel.onDocumentShared()
            }
            it.shareMessageToChat?.let { message ->
                (this.activity as InCallActivity).onSendChatMessageRequested(message)
                aiChatBoxViewModel.onChatMessageShared()
            }
        }
        aiChatBoxViewModel.chatTitle.observe(viewLifecycleOwner) {
            // A null or empty title falls back to the default AI label.
            if (!it.isNullOrEmpty()) {
                chatToolbar.title = it
            } else {
                chatToolbar.title = getString(R.string.hl_ai)
            }
        }
        aiChatBoxViewModel.exitEvent.observe(viewLifecycleOwner) { hasExited ->
            if (hasExited) {
                exitFromChat()
            }
        }
    }

    private fun exitFromChat() {
        val activity = context
        // Nothing happens unless the context implements BackPressListener; a full screen item is
        // hidden before the back press is sent.
        if (activity is BackPressListener) {
            if (isFullScreenMode()) {
                hideFullScreenItem()
            }
            activity.onBackPressed()
        }
    }

    private fun startDocumentSharing(uri: Uri) {
        val activity = context
        if (activity is DocumentSharingListener) {
            activity.prepareDocumentForSharing(uri)
        }
        // The chat exits even if the host cannot prepare the document for sharing.
        exitFromChat()
    }

    override fun createChatAdapter(): AbsChatAdapter = AiChatAdapter(requireActivity(), resourceRepository)

    override fun setupChatToolbar() {
        chatToolbar.visibility = View.VISIBLE
        chatToolbar.setNavigationOnClickListener {
            hideKeyboard()
            activity?.onBackPressed()
        }
        // A side-by-side chat gets no back arrow, while a covering chat gets one.
        if(showChatOnSide) {
            chatToolbar.navigationIcon = null
        } else {
            chatToolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        }
        chatToolbar.menu.clear()
        chatToolbar.title = getString(R.string.hl_ai)
    }

    override fun onShareItemMenuClick(mimeType: String, resourceId: String) {
        // Image types go to the photo path; every other MIME type is treated as a document to
        // share.
        if (ExtensionConstants.isImageMimeType(mimeType)) {
            aiChatBoxViewModel.setPhotoUriForGHoP(resourceId, mimeType)
        } else {
            aiChatBoxViewModel.onDocumentSharingRequested(resourceId, mimeType)
        }
    }

    override fun closeScope() {
        DaggerHolder.clearAiMessageComponent()
    }

    override fun openScope(scopeData: Serializable) {
        val component = DaggerHolder.plusAiMessageComponent(scopeData as GssChatScopeData)
        component.inject(this)
    }

    override fun getScopeData(): Serializable {
        // A missing argument yields an empty participant id.
        return GssChatScopeData(localParticipantId = requireArguments().getString(ARG_PARTICIPANT) ?: "")
    }

    /**
     * The limit is strict: 5 × 1024 × 1024 = 5,242,880, so a size of exactly 5,242,880 is rejected
     * and 5,242,879 is allowed.
     */
    override fun isAttachmentSizeAllowed(mediaSize: Int) = mediaSize < 5 * 1024 * 1024
}
