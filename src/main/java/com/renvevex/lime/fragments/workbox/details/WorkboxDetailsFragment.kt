/*
 * Shows one workbox's details, run by a WorkboxDetailsViewModel. The view model is built through
 * an injected factory, with a SavedStateHandle seeded from the arguments. onCreate injects before
 * anything touches the lazy viewModel. onViewCreated binds the custom fields list, sends the four
 * buttons' clicks to the view model, and sets button visibility from two inputs: the mode flow and
 * canEditFields. Each one-shot event (toast, discard dialog, finished update) is reported back as
 * consumed right after the screen acts on it.
 */
package com.renvevex.lime.fragments.workbox.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.container.ContainerChildFragment
import com.renvevex.lime.fragments.workbox.details.customFields.CustomFieldsAdapter
import com.renvevex.lime.misc.toast.Toaster
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The title and custom fields of one workbox. Owners can edit and save them; opened with
 * closeWorkbox set, the screen asks for the mandatory fields and closes the workbox.
 */
class WorkboxDetailsFragment : ContainerChildFragment() {

    companion object {
        private const val ARG_WORKBOX_ID = "workbox_id"
        private const val ARG_CLOSE_WORKBOX = "close_workbox"

        /**
         * Both values go into the arguments. These also seed the view model's SavedStateHandle, so
         * they survive recreation.
         */
        fun newInstance(workboxId: Int, closeWorkbox: Boolean) = WorkboxDetailsFragment().apply {
            arguments = bundleOf(ARG_WORKBOX_ID to workboxId, ARG_CLOSE_WORKBOX to closeWorkbox)
        }
    }

    @Inject
    lateinit var viewModelFactory: WorkboxDetailsViewModel.Factory

    /**
     * Lazy, so viewModelFactory is read only after the injection in onCreate. Reading viewModel
     * earlier fails on the uninitialised lateinit field.
     */
    internal val viewModel by lazy {
        // The arguments become the SavedStateHandle defaults: workbox_id and close_workbox.
        ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, arguments) {
            // Ignores key and modelClass and always builds the details view model, hence the
            // unchecked cast.
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(handle) as T
            }
        }).get(WorkboxDetailsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection precedes super.onCreate, so viewModelFactory is set before any code can read
        // viewModel.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_workbox_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitle(getString(R.string.workbox_details_title))

        val adapter = CustomFieldsAdapter(viewModel)
        view.findViewById<RecyclerView>(R.id.details_custom_fields).adapter = adapter
        val progress = view.findViewById<View>(R.id.details_progress)
        val edit = view.findViewById<Button>(R.id.details_edit)
        val save = view.findViewById<Button>(R.id.details_save)
        val cancel = view.findViewById<Button>(R.id.details_cancel)
        val close = view.findViewById<Button>(R.id.details_close_workbox)
        edit.setOnClickListener { viewModel.onEditFields() }
        save.setOnClickListener { viewModel.onSaveFields() }
        cancel.setOnClickListener { viewModel.onCancelEdit() }
        close.setOnClickListener { viewModel.onCloseWorkbox() }

        // Observed with viewLifecycleOwner, so a rebuilt view gets a fresh observer and the old
        // one stops with its view.
        viewModel.customFieldsLiveData.observe(viewLifecycleOwner) { adapter.submitList(it) }

        // Shared by showButtons and the canEditFields observer. It starts false, so edit stays
        // hidden until the view model reports edit rights.
        var canEdit = false
        fun showButtons(mode: WorkboxDetailsViewModel.Mode) {
            // Edit needs VIEW mode plus edit rights. Save and cancel show only in EDIT, and close
            // only in CLOSE. In VIEW mode without rights, no button shows.
            edit.isVisible = mode == WorkboxDetailsViewModel.Mode.VIEW && canEdit
            save.isVisible = mode == WorkboxDetailsViewModel.Mode.EDIT
            cancel.isVisible = mode == WorkboxDetailsViewModel.Mode.EDIT
            close.isVisible = mode == WorkboxDetailsViewModel.Mode.CLOSE
        }
        viewModel.canEditFields.observe(viewLifecycleOwner) {
            canEdit = it
            // Reads mode.value directly, so a change in rights updates the buttons without waiting
            // for the mode to emit.
            showButtons(viewModel.mode.value)
        }

        viewModel.showToastLiveData.observe(viewLifecycleOwner) { toast ->
            if (toast != null) {
                Toaster.handleToast(view, toast)
                // Clearing the toast stops it from showing again when an observer re-attaches to
                // the held value.
                viewModel.onToastMessageConsumed()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Mode is collected in a child coroutine because the uiState collect below never
                // returns. Both collections stop when the view drops below STARTED and restart
                // when it returns.
                launch { viewModel.mode.collect { showButtons(it) } }
                viewModel.uiState.collect { state ->
                    progress.isVisible = state.showProgress
                    if (state.showDiscardChangesDialog) {
                        MaterialAlertDialogBuilder(requireContext())
                            .setMessage(R.string.discard_changes_warning)
                            .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.onConfirmEditCancel() }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                        // Reported as consumed right after show, so a state collected again after
                        // a restart does not open a second dialog.
                        viewModel.onDiscardChangesDialogEventConsumed()
                    }
                    if (state.finishedUpdatingWorkboxEvent) {
                        // Reported as consumed before the screen exits, so the same state
                        // collected again does not call exitFragment twice.
                        viewModel.onFinishUpdatingWorkboxEventConsumed()
                        exitFragment()
                    }
                }
            }
        }
    }
}
