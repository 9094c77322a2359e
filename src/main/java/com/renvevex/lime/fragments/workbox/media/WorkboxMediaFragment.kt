/*
 * Full-screen viewer for one workbox chat media message, chosen by the uuid that newInstance
 * stores in the arguments. onCreate injects viewModelFactory, which the lazy viewModel needs on
 * its first read. The view model feeds the screen through three streams: mediaState drives the
 * toolbar and the progress, error and content views, downloadUrl hands a file to the system
 * DownloadManager, and showToastLiveData shows messages. Each download request or toast is
 * reported back as consumed once it has been handled.
 */
package com.renvevex.lime.fragments.workbox.media

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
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
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.misc.toast.Toaster
import com.squareup.picasso.Picasso
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Shows one media message of a workbox chat full screen: an image, a video, or a downloaded
 * document, with its sender and file name in the toolbar and a download button.
 */
class WorkboxMediaFragment : Fragment() {

    companion object {
        private const val ARG_MESSAGE_UUID = "arg_message_uuid"

        fun newInstance(messageUuid: String) = WorkboxMediaFragment().apply {
            arguments = bundleOf(ARG_MESSAGE_UUID to messageUuid)
        }
    }

    @Inject
    lateinit var viewModelFactory: WorkboxMediaViewModel.Factory

    /**
     * Built on first read, which must come after onCreate has set viewModelFactory.
     * ViewModelProvider keeps the instance across configuration changes, so create runs only when
     * none is stored yet.
     */
    internal val viewModel by lazy {
        // The arguments become the SavedStateHandle defaults, so the uuid reaches the view model.
        ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, arguments) {
            // The handle already holds the arguments as defaults. The unchecked cast holds because
            // only WorkboxMediaViewModel is ever requested from this provider.
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(handle) as T
            }
        }).get(WorkboxMediaViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so viewModelFactory is already set when any later
        // step of creation reads viewModel.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_workbox_media, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image: ImageView = view.findViewById(R.id.media_image)
        val video: VideoView = view.findViewById(R.id.media_video)
        val document: TextView = view.findViewById(R.id.media_document)
        val progress: ProgressBar = view.findViewById(R.id.media_progress)
        val error: TextView = view.findViewById(R.id.media_error)
        view.findViewById<View>(R.id.media_download).setOnClickListener { viewModel.onDownloadFileRequested() }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view falls below STARTED and restarts on the next start,
            // so views are not updated while the screen is hidden.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Progress and error visibility follow every state. The image, video and document
                // views are only ever set visible here and are never hidden.
                viewModel.mediaState.collect { state ->
                    progress.isVisible = state is MediaState.Loading
                    error.isVisible = state is MediaState.Error
                    when (state) {
                        is MediaState.Loading -> setTitle(state.title, state.subtitle)
                        is MediaState.Error -> Unit
                        is MediaState.Success -> {
                            val media = state.media
                            setTitle(media.senderName, media.filename)
                            // The mime prefix picks the view: "image/png" loads into the
                            // ImageView, "video/mp4" plays in the VideoView, and any other type,
                            // such as "application/pdf", only shows its file name.
                            when {
                                media.type.startsWith("image/") -> {
                                    image.isVisible = true
                                    Picasso.get().load(media.url).into(image)
                                }
                                media.type.startsWith("video/") -> {
                                    video.isVisible = true
                                    video.setVideoURI(Uri.parse(media.url))
                                    video.start()
                                }
                                else -> {
                                    document.isVisible = true
                                    document.text = media.filename
                                }
                            }
                        }
                    }
                }
            }
        }

        // Null means no download is pending. Otherwise the file is queued with the system
        // DownloadManager and saved under its own name in the public Downloads directory.
        viewModel.downloadUrl.observe(viewLifecycleOwner) { info ->
            if (info != null) {
                val request = DownloadManager.Request(info.downloadUri)
                    .setTitle(info.fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, info.fileName)
                (requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
                // LiveData hands its latest value to every new observer, for example after the
                // view is recreated. The view model is therefore told at once that this request
                // was used.
                viewModel.onDownloadFileUrlConsumed()
            }
        }

        viewModel.showToastLiveData.observe(viewLifecycleOwner) { toast ->
            if (toast != null) {
                Toaster.handleToast(view, toast)
                viewModel.onToastMessageConsumed()
            }
        }
    }

    /**
     * Does nothing unless the host is an AppCompatActivity with a support action bar. A null title
     * shows as empty text, and a null subtitle clears the subtitle.
     */
    private fun setTitle(title: String?, subtitle: String?) {
        (activity as? AppCompatActivity)?.supportActionBar?.let {
            it.title = title.orEmpty()
            it.subtitle = subtitle
        }
    }
}
