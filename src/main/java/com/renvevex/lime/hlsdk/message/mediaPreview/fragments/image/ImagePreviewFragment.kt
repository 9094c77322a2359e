/*
 * Shows one media item as a zoomable full-screen image and passes share requests to the parent
 * fragment. The item travels in the fragment arguments, which the saved-state factory hands to the
 * view model through a SavedStateHandle, and the view model exposes it as previewItem.
 * onViewCreated wires both share buttons to the view model, starts a Coil load into the image view
 * and begins collecting uiState. Each state toggles the progress and overlay button, and any
 * pending share URI goes to a MediaPreviewHandler parent and is then marked consumed. Dagger
 * injection in onCreate must happen before viewModel is first read.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import coil.Coil
import coil.decode.SvgDecoder
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.renvevex.libballyhooj.gss.models.state.ShareMode
import com.ortiz.touchview.TouchImageView
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.di.DaggerHolder
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewHandler
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewItem
import com.renvevex.lime.hlsdk.misc.extensions.show
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

class ImagePreviewFragment : Fragment(R.layout.fragment_image_preview) {

    companion object {
        const val ARG_MEDIA_ITEM = "media_item"

        /**
         * Stores the item under ARG_MEDIA_ITEM, which the saved-state factory below passes on as
         * the handle's default arguments.
         */
        fun newInstance(mediaItem: MediaPreviewItem) = ImagePreviewFragment().apply {
            arguments = bundleOf(
                ARG_MEDIA_ITEM to mediaItem
            )
        }
    }

    /**
     * Assigned in onViewCreated and read by the state collector, which starts only after that
     * assignment.
     */
    private lateinit var shareOverlayButton: View

    @Inject
    lateinit var viewModelFactory: ImagePreviewViewModel.Factory
    /**
     * Lazy, so that viewModelFactory has been injected before the first access in onViewCreated.
     */
    private val viewModel: ImagePreviewViewModel by lazy {
        // Passing arguments as defaults is what lets the SavedStateHandle see ARG_MEDIA_ITEM.
        val factory = object : AbstractSavedStateViewModelFactory(
            this,
            arguments
        ) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                // Unchecked cast that holds only because the provider below requests
                // ImagePreviewViewModel.
                return viewModelFactory.create(handle) as T
            }
        }
        ViewModelProvider(this, factory)[ImagePreviewViewModel::class.java]
    }
    private val imageMediaPreviewItem: MediaPreviewItem
        get() = viewModel.previewItem

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects before super.onCreate so that viewModelFactory is set before anything can touch
        // viewModel.
        DaggerHolder.sdkComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fullScreenImage = view.findViewById<TouchImageView>(R.id.full_screen_image)
        shareOverlayButton = view.findViewById(R.id.button_share_overlay)
        val shareToCallButton = view.findViewById<View>(R.id.button_share_to_call)
        shareToCallButton.setOnClickListener {
            viewModel.onShareToCallRequested()
        }
        shareOverlayButton.setOnClickListener {
            viewModel.onShareAsOverlayRequested()
        }
        //Set Image
        with(Uri.parse(imageMediaPreviewItem.uri)) {
            val imageLoader = Coil.imageLoader(fullScreenImage.context)
            val request = ImageRequest.Builder(fullScreenImage.context)
                .data(data = this)
                .target(fullScreenImage)
                .apply {
                    crossfade(true)
                    // Caps the decoded bitmap at 1024 by 1024 to bound memory use.
                    size(1024, 1024)
                    // Adds SVG decoding so that vector image URIs also load.
                    decoderFactory(
                        SvgDecoder.Factory()
                    )
                    placeholder(R.drawable.ic_photo_dark)
                    listener(object : ImageRequest.Listener {
                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            Timber.e(
                                result.throwable,
                                "Failed to load full screen image: $imageMediaPreviewItem"
                            )
                        }

                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                            // The call-share button is only made visible here, after a successful
                            // load.
                            viewModel.imageLoaded = true
                            shareToCallButton.show()
                        }
                    })
                }.build()
            imageLoader.enqueue(request)
        }
        //Set name
        view.findViewById<TextView>(R.id.file_name).text = imageMediaPreviewItem.fileName

        observeViewModel()
    }

    private fun observeViewModel() {
        val progress = requireView().findViewById<View>(R.id.full_screen_progress)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while resumed and restarts on each resume, so a share URI still in the
            // state is handled again then.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { state ->
                    progress.visibility = if (state.loading) View.VISIBLE else View.GONE
                    shareOverlayButton.visibility =
                        if (state.shareAsOverlayShown) View.VISIBLE else View.GONE

                    state.uriToShareInCall?.let { uri ->
                        val parent = parentFragment
                        // The request is consumed only when the parent can handle it, so with any
                        // other parent the URI stays pending in the state.
                        if (parent is MediaPreviewHandler) {
                            parent.onSharePhoto(
                                uri,
                                ShareMode.QuickKnowledge
                            )
                            // Clears the one-shot request so that later emissions do not share the
                            // same photo again.
                            viewModel.onShareToCallConsumed()
                        }
                    }

                    // Overlay sharing follows the same handoff-then-consume order as the call
                    // share above.
                    state.uriToShareAsOverlay?.let { uri ->
                        val parent = parentFragment
                        if (parent is MediaPreviewHandler) {
                            parent.onShareOverlay(
                                uri
                            )
                            viewModel.onShareAsOverlayConsumed()
                        }
                    }
                }
            }
        }
    }
}
