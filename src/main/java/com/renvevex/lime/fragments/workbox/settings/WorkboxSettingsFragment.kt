/*
 * Shows a screen where the user picks the notification setting for one workbox, and passes each
 * choice to a view model that is built with a SavedStateHandle. The injected factory must be set
 * in onCreate before the lazy viewModel is first read. Radio changes go to the view model; its
 * settings flow sets the checked radio button, its leave-screen LiveData closes the fragment, and
 * its title LiveData sets the title.
 */
package com.renvevex.lime.fragments.workbox.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.container.ContainerChildFragment
import com.renvevex.lime.workbox.WorkboxNotificationSetting
import javax.inject.Inject
import kotlinx.coroutines.launch

class WorkboxSettingsFragment : ContainerChildFragment() {
    @Inject lateinit var viewModelFactory: WorkboxSettingsViewModel.Factory

    private lateinit var notificationGroup: RadioGroup

    /**
     * Passing arguments as the default state puts ARG_WORKBOX_ID into the SavedStateHandle that
     * the injected factory receives.
     */
    private val viewModel: WorkboxSettingsViewModel by lazy {
        val factory =
            object : AbstractSavedStateViewModelFactory(this, arguments) {
                @Suppress("UNCHECKED_CAST")
                override fun <VM : ViewModel> create(
                    key: String,
                    modelClass: Class<VM>,
                    handle: SavedStateHandle
                ) = viewModelFactory.create(handle) as VM
            }

        ViewModelProvider(this, factory)[WorkboxSettingsViewModel::class.java]
    }

    companion object {
        const val ARG_WORKBOX_ID = "workbox_id"

        fun newInstance(workboxId: Int): WorkboxSettingsFragment {
            // For example, newInstance(7) stores 7 under "workbox_id" in the arguments bundle.
            return WorkboxSettingsFragment().apply { arguments = bundleOf(ARG_WORKBOX_ID to workboxId) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that viewModelFactory is set before any later
        // lifecycle step reads viewModel.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.workbox_settings_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        notificationGroup = view.findViewById(R.id.notification_settings_group)
        // Every checked id other than notify_nothing maps to ALL. That includes -1, which
        // RadioGroup reports when the selection is cleared.
        notificationGroup.setOnCheckedChangeListener { _, checkedId ->
            viewModel.onNotificationSettingChanged(
                if (checkedId == R.id.notify_nothing) {
                    WorkboxNotificationSetting.MUTE
                } else {
                    WorkboxNotificationSetting.ALL
                }
            )
        }

        viewModel.leaveScreenLiveData.observe(viewLifecycleOwner) {
            if (it) {
                exitFragment()
            }
        }

        observeUiState()
    }

    private fun observeUiState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts from the flow when
            // it is started again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.settings.collect { settings ->
                    when (settings.notificationSetting) {
                        WorkboxNotificationSetting.ALL -> {
                            // Calling check here also fires the listener set in onViewCreated, so
                            // the view model gets the shown setting back.
                            notificationGroup.check(R.id.notify_all)
                        }
                        WorkboxNotificationSetting.MUTE -> {
                            notificationGroup.check(R.id.notify_nothing)
                        }
                        else -> {
                            // Do nothing
                        }
                    }
                }
            }
        }

        // A null title is shown as an empty string.
        viewModel.title.observe(viewLifecycleOwner) { setupTitle(it ?: "") }
    }
}
