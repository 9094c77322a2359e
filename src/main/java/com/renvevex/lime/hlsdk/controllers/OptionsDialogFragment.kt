/*
 * Builds an in-call options menu dialog with three panes: the main menu, a call quality list and
 * an audio output list. The panes, the call quality label and the audio output choices come from
 * an OptionsDialogViewModel shared with the activity. Flashlight state comes from a flow that is
 * collected while the fragment is started. User choices go either to that view model or to an
 * OptionsMenuListener. onCreateDialog must build the dialog and adapters before the observers are
 * attached, because the observers write to both.
 */
package com.renvevex.lime.hlsdk.controllers

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.databinding.OptionsMenuDialogLayoutBinding
import kotlinx.coroutines.launch
import timber.log.Timber

class OptionsDialogFragment(
    listener: OptionsMenuListener? = null,
    showDebug: Boolean = false
) : DialogFragment() {

    companion object {
        const val TAG = "option_menu"
    }

    // The fragment manager re-creates the dialog with no arguments when the activity is recreated:
    // the listener is then the activity, and showDebug comes back from the arguments.
    private val listener: OptionsMenuListener by lazy { listener ?: requireActivity() as OptionsMenuListener }
    /**
     * This is read from the arguments on each access, so requireArguments throws if no bundle was
     * ever set.
     */
    private val showDebug: Boolean get() = requireArguments().getBoolean("show_debug")

    init {
        // The bundle is written only when a listener is passed in, so the recreated instance can
        // recover the flag.
        if (listener != null) arguments = Bundle().apply { putBoolean("show_debug", showDebug) }
    }

    private lateinit var binding: OptionsMenuDialogLayoutBinding
    private lateinit var viewModel: OptionsDialogViewModel
    private lateinit var dialog: AlertDialog

    /**
     * Stays null until setClickListener creates it, so updates that arrive earlier are skipped by
     * the safe call.
     */
    private var audioSettingsAdapter: AudioSettingsListAdapter? = null

    // Shows or hides the audio settings entry of the menu.
    private fun observeAudioControlVisibility(binding: OptionsMenuDialogLayoutBinding) {
        viewModel.audioControlVisibility.observe(this) {
            Timber.d("audio setting visible: $it")
            binding.audioSettings.visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    private fun observeCallQuality(binding: OptionsMenuDialogLayoutBinding) {
        // The `when` must be exhaustive over the enum plus null, so a new status needs its own
        // branch here.
        viewModel.callQuality.observe(this) {
            // context is null once the fragment is no longer attached
            context?.let { context ->
                binding.callQualityText.text = when (it) {
                    HLCallQuality.Status.AUDIO_PLUS, HLCallQuality.Status.UNKNOWN, null -> context.getString(R.string.call_quality_menu_audio_plus)
                    HLCallQuality.Status.R720P -> context.getString(R.string.call_quality_menu_hd_video)
                    HLCallQuality.Status.R480P -> context.getString(R.string.call_quality_menu_sd_video)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // repeatOnLifecycle cancels collection on stop and restarts it on each start, so
                // the latest state is applied again when the dialog returns.
                viewModel.flashlightState.collect { state ->
                    binding.flashlightView.visibility = when {
                        state.flashlightAvailable -> View.VISIBLE
                        else -> View.GONE
                    }
                    // When the value changes, assigning isChecked fires the switch's change
                    // listener from setClickListener, so the state is also sent to
                    // listener.onFlashLightSelected.
                    binding.flashlightSwitch.isChecked = state.flashlightOn
                }
            }
        }
    }

    private fun observePossibleAudioStates(binding: OptionsMenuDialogLayoutBinding) {
        viewModel.possibleAudioStates.observe(this) { outputTypes ->
            val selectedOutputType = outputTypes.firstOrNull { it.selected }
            // For example, a selected output named "Car" shows "Car", while a selected output with
            // an empty name falls back to its string resource.
            if (selectedOutputType != null && !selectedOutputType.name.isNullOrEmpty()) {
                binding.audioSettingsSelection.text = selectedOutputType.name
            } else {
                // If nothing is selected, or the lookup gives no id, the label falls back to
                // speakerphone.
                val resourceId = selectedOutputType?.nameResourceId
                    ?: R.string.audio_settings_menu_speakerphone
                binding.audioSettingsSelection.setText(resourceId)
            }

            audioSettingsAdapter?.updateItems(outputTypes)
        }
    }

    private fun observeState(binding: OptionsMenuDialogLayoutBinding) {
        viewModel.state.observe(this) {
            // Exactly one of the three panes is visible in each state.
            when (it) {
                OptionMenuState.CALL_QUALITY_OPTIONS -> {
                    Timber.d("call_quality")
                    binding.menuContent.visibility = View.GONE
                    binding.callQualityContent.visibility = View.VISIBLE
                    binding.audioSettingsContent.visibility = View.GONE
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility = View.VISIBLE
                }
                OptionMenuState.AUDIO_SETTINGS -> {
                    Timber.d("audio_settings")
                    binding.menuContent.visibility = View.GONE
                    binding.callQualityContent.visibility = View.GONE
                    binding.audioSettingsContent.visibility = View.VISIBLE
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility = View.VISIBLE
                }
                OptionMenuState.HOME_SCREEN -> {
                    Timber.d("home_screen")
                    binding.menuContent.visibility = View.VISIBLE
                    binding.callQualityContent.visibility = View.GONE
                    binding.audioSettingsContent.visibility = View.GONE
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility = View.INVISIBLE
                }
                // A null state is treated as a programming error and crashes the dialog.
                null -> throw IllegalStateException("OptionMenuState must not be null")
            }

            // show the back button everywhere except on the home screen
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility =
                if (it != OptionMenuState.HOME_SCREEN) View.VISIBLE else View.INVISIBLE

            val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            // Setting the button's own click listener replaces AlertDialog's default handling, so
            // "back" returns to the main menu instead of dismissing the dialog.
            button.setOnClickListener {
                viewModel.showHomeScreen()
            }
        }
    }

    private fun setClickListener(binding: OptionsMenuDialogLayoutBinding) {
        binding.debugSwitch.setOnCheckedChangeListener { _, isChecked ->
            listener.onDebugSelected(isChecked)
        }

        binding.flashlightSwitch.setOnCheckedChangeListener { _, isChecked ->
            listener.onFlashLightSelected(isChecked)
        }

        binding.callQualityOption.setOnClickListener {
            viewModel.showCallQualityOptions()
        }

        binding.audioSettings.setOnClickListener {
            viewModel.showAudioSettings()
        }

        // This runs after the debug listener is attached, so a true flag also calls
        // listener.onDebugSelected(true).
        binding.debugSwitch.isChecked = showDebug

        val adapter = CallQualityListAdapter(binding.root.context, HLCallQuality.Status.selectableValues)
        binding.callQualityList.adapter = adapter

        // The menu returns home before the listener is told, so the pane is reset even if the
        // listener dismisses or recreates the dialog.
        binding.callQualityList.setOnItemClickListener { _, _, position, _ ->
            adapter.getItem(position)?.let { status ->
                viewModel.showHomeScreen()
                listener.onCallQualitySelected(status)
            }
        }

        binding.minimizeCallView.setOnClickListener {
            listener.onMinimizeCall()
            // Dismissing also triggers onDismiss, which resets the state and notifies the
            // listener.
            dismiss()
        }

        audioSettingsAdapter = AudioSettingsListAdapter(binding.root.context, arrayListOf())
        binding.audioSettingsList.adapter = audioSettingsAdapter
        binding.audioSettingsList.setOnItemClickListener { _, _, position, _ ->
            viewModel.showHomeScreen()
            // position is the row index in audioSettingsList, which the view model uses to pick
            // the output.
            viewModel.setAudioSetting(position)
        }
    }

    private fun setObserver(binding: OptionsMenuDialogLayoutBinding) {
        observeState(binding)
        observeCallQuality(binding)
        observePossibleAudioStates(binding)
        observeAudioControlVisibility(binding)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view model is scoped to the activity, so its state outlives this dialog, and
        // onDismiss must reset it.
        viewModel = ViewModelProvider(requireActivity()).get(OptionsDialogViewModel::class.java)

        val context = requireContext()
        val builder = MaterialAlertDialogBuilder(context)
        // Zero insets let the dialog background reach the top and bottom edges.
        builder.setBackgroundInsetTop(0)
        builder.setBackgroundInsetBottom(0)
        binding = OptionsMenuDialogLayoutBinding.inflate(LayoutInflater.from(context), null, false)
        builder.setView(binding.root)
        builder.setTitle(getString(R.string.options_menu_title))

        // A null handler means the button only dismisses the dialog.
        builder.setPositiveButton(android.R.string.cancel, null)
        builder.setNeutralButton(R.string.settings) { _, _ -> listener.onSettingsSelected() }

        binding.minimizeCallView.visibility = if (viewModel.minimizeCallEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }

        binding.debugContainer.visibility = if (viewModel.shouldShowDebugOption(context)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // A null handler here is replaced by the click listener set in observeState.
        builder.setNegativeButton(R.string.options_menu_back, null)

        dialog = builder.create()

        // The adapters must exist before the observers run, and the observers need the dialog
        // field set by create(); this fixes the order of these calls.
        setClickListener(binding)
        setObserver(binding)

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Resetting to HOME_SCREEN makes the next opening start on the main menu.
        viewModel.showHomeScreen()
        listener.onDismiss()
    }
}
