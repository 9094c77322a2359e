/*
 * Shows one media item as a full-screen PDF with its file name and a share button. Its view model
 * is built from an injected factory and gets a SavedStateHandle seeded from the fragment
 * arguments. While the fragment is resumed, it renders the view model's uiState. Once the state
 * holds a local file URI, it builds a PDFView, loads the file, and reports back when loading
 * finishes. Each pause drops that view, and the next resume builds a new one.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.github.barteksc.pdfviewer.PDFView
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.di.DaggerHolder
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewHandler
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewItem
import javax.inject.Inject
import kotlinx.coroutines.launch

class PdfPreviewFragment : Fragment(R.layout.fragment_pdf_preview) {

    @Inject
    lateinit var viewModelFactory: PdfPreviewViewModel.Factory

    // Built through the assisted factory so the view model receives the fragment's SavedStateHandle.
    private val viewModel: PdfPreviewViewModel by lazy {
        // Passing arguments as defaults puts the ARG_MEDIA_ITEM entry into the handle given to the
        // view model.
        ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, arguments) {
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(handle) as T
            }
        }).get(PdfPreviewViewModel::class.java)
    }

    /**
     * Non-null only while a loaded view sits in pdfContainer; it also guards against adding a
     * second view.
     */
    private var fullScreenPDFView: PDFView? = null
    private lateinit var pdfContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so viewModelFactory is set before the lazy
        // viewModel is first read in onViewCreated.
        DaggerHolder.sdkComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Collection below restarts on each resume with the current state, so a fresh PDFView is
        // built then.
        fullScreenPDFView?.let(pdfContainer::removeView)
        fullScreenPDFView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val progress = view.findViewById<View>(R.id.full_screen_progress)
        pdfContainer = view.findViewById(R.id.pdf_container)
        view.findViewById<TextView>(R.id.file_name).text = viewModel.previewItem.fileName

        val buttonShare = view.findViewById<View>(R.id.button_share)
        buttonShare.setOnClickListener {
            val parent = parentFragment
            // The tap does nothing unless the parent implements MediaPreviewHandler;
            // requireNotNull throws if no URI is set, and the button shows only while pdfRendered
            // is true.
            if (parent is MediaPreviewHandler) {
                parent.onShareDocument(requireNotNull(viewModel.uiState.value.localFileUri))
            }
        }

        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { state ->
                    progress.isVisible = state.loading
                    buttonShare.isVisible = state.pdfRendered
                    state.localFileUri?.let { uri ->
                        if (fullScreenPDFView == null) {
                            val pdfView = PDFView(requireContext(), null).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            }
                            pdfContainer.addView(pdfView)
                            pdfView.fromUri(uri)
                                .scrollHandle(null)
                                .spacing(PDF_SPACING)
                                .onLoad { viewModel.onPdfRendered() }
                                .load()
                            fullScreenPDFView = pdfView
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Gap between pages.
         */
        private const val PDF_SPACING = 4

        const val ARG_MEDIA_ITEM = "media_item"

        fun newInstance(mediaItem: MediaPreviewItem) =
            PdfPreviewFragment().apply {
                // bundleOf throws unless the item is a type a Bundle can hold, such as Parcelable
                // or Serializable.
                arguments = bundleOf(ARG_MEDIA_ITEM to mediaItem)
            }
    }
}
