/*
 * Bottom sheet that shows who a message was sent to and their delivery state. newInstance stores
 * the message and workbox ids in the arguments, which reach the injected view model factory as the
 * SavedStateHandle defaults. onCreate injects, then collects recipientsState while STARTED: each
 * state replaces the adapter list, toggles the progress view, shows and then reports consumed any
 * pending toast, and expands the sheet once recipients exist. That collector uses the lateinit
 * views set in onViewInflated, so those must be assigned before the fragment reaches STARTED.
 */
package com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients

import android.os.Bundle
import android.view.View

import androidx.core.view.isVisible
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.talsatra.baseclient.knowledge.view.fragement.dialog.BaseBottomSheetDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.misc.toast.Toaster

import javax.inject.Inject

import kotlinx.coroutines.launch

class WorkboxMessageRecipientsDialog : BaseBottomSheetDialogFragment() {
    companion object {
        const val TAG = "WorkboxMessageRecipientsDialog"

        const val ARG_WORKBOX_ID = "workbox_id"
        const val ARG_MESSAGE_ID = "message_id"

        fun newInstance(messageId: Int, workboxId: Int) = WorkboxMessageRecipientsDialog().apply {
            arguments = Bundle().apply {
                putInt(ARG_MESSAGE_ID, messageId)
                putInt(ARG_WORKBOX_ID, workboxId)
            }
        }
    }
    @Inject
    lateinit var viewModelFactory: WorkboxMessageDialogViewModel.Factory
    /**
     * Lazy, so the injected factory is first read when the collector starts, after the inject call
     * in onCreate.
     */
    internal val viewModel by lazy {
        // arguments become the handle's default values, so the view model can read ARG_MESSAGE_ID
        // and ARG_WORKBOX_ID from the handle it gets.
        ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, arguments) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(handle) as T
            }
        }).get(WorkboxMessageDialogViewModel::class.java)
    }

    lateinit var participantsProgress: View
    lateinit var participantsAdapter: WorkboxMessageRecipientsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // Collection stops when the fragment drops below STARTED and restarts on return, so
            // the current state is applied again each time.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.recipientsState.collect {
                    participantsAdapter.submitList(it.recipients)
                    participantsProgress.isVisible = it.isLoading

                    val toast = it.toast
                    if (toast != null) {
                        // The toast is anchored to the progress view's parent, and the view model
                        // is told it was consumed right after it is shown.
                        Toaster.handleToast(participantsProgress.parent as View, toast)
                        viewModel.onToastMessageConsumed()
                    }

                    // With an empty list the sheet keeps whatever state it already had.
                    if (it.recipients.isNotEmpty()) {
                        mSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_workbox_message_recipients

    override fun onViewInflated(contentView: View) {
        participantsProgress = contentView.findViewById(R.id.participants_progress)

        participantsAdapter = WorkboxMessageRecipientsAdapter()
        contentView.findViewById<RecyclerView>(R.id.participants_list).apply {
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = participantsAdapter
        }
    }
}
