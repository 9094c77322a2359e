/*
 * Builds the live captions settings dialog: a captions toggle, a picker for the spoken call
 * language and a picker for the caption translation language. Each control works both ways. User
 * actions call setters on the ViewModel, and coroutines collect the ViewModel's flows while the
 * fragment is STARTED and push that state back into the views. onCreateDialog must assign
 * viewModel and binding before it calls handleCallLanguage and handleCaptionTranslations, because
 * both helpers read them. When the dialog is dismissed, the host activity is told if it implements
 * Dismissible.
 */
package com.renvevex.lime.hlsdk.controllers.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.Dismissible
import com.renvevex.lime.hlsdk.databinding.LiveCaptionsDialogBinding
import com.renvevex.lime.hlsdk.misc.extensions.checkSilently
import com.renvevex.lime.hlsdk.misc.extensions.setDrawables
import kotlinx.coroutines.launch

/**
 * A dialog fragment which shows Live Caption settings
 */
class LiveCaptionsDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "LiveCaptions"
    }

    private lateinit var binding: LiveCaptionsDialogBinding
    private lateinit var viewModel: LiveCaptionsDialogViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        // The ViewModel is scoped to the activity, so its state outlives this dialog and is the
        // same instance for anything else in that activity asking for this class.
        viewModel = ViewModelProvider(activity)[LiveCaptionsDialogViewModel::class.java]

        val builder = MaterialAlertDialogBuilder(requireContext())
        // It is inflated with no parent because the dialog takes ownership of the view through
        // setView.
        binding = LiveCaptionsDialogBinding.inflate(
                LayoutInflater.from(context), null, false
        )
        builder.setView(binding.root)
        // The negative button only closes the dialog, because each control applies its change
        // immediately and there is nothing to commit.
        builder.setNegativeButton(R.string.share_button_cancel, null)

        val dialog = builder.create()

        // The listener is kept in a variable so the same instance can be passed to checkSilently
        // when state arrives from the ViewModel.
        val liveCaptionsToggleListener = { _: CompoundButton, isChecked: Boolean ->
            viewModel.setLiveCaptionsEnabled(isChecked)
        }
        binding.liveCaptionsToggle.setOnCheckedChangeListener(
                liveCaptionsToggleListener
        )
        lifecycleScope.launch {
            // repeatOnLifecycle stops collecting when the fragment drops below STARTED and starts
            // a fresh collection when it returns, so views are not touched while the fragment is
            // stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.liveCaptionsEnabled.collect {
                    binding.liveCaptionsToggle.checkSilently(it, liveCaptionsToggleListener)
                }
            }
        }

        // Both helpers rely on viewModel and binding having been set above.
        handleCallLanguage()
        handleCaptionTranslations()
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? Dismissible)?.onDismiss()
    }

    private fun handleCallLanguage() {
        // The entries are pairs of a language code and a string resource id. Listing them keeps
        // the two derived lists index-aligned, so index i in languageCodes and index i in
        // languageDisplayNames describe the same language.
        val availableLanguages = viewModel.getAvailableLanguages().toList()
        val languageCodes = availableLanguages.map { it.first  }
        val languageDisplayNames = availableLanguages.map { getString(it.second) }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.callLanguageButtonState.collect { state ->
                    val currentLanguageIndex = languageCodes.indexOf(state.languageCode)
                    // If the state's code is not in the list, the button shows the first display
                    // name.
                    val selectedDisplayName = if (currentLanguageIndex != -1) {
                        languageDisplayNames[currentLanguageIndex]
                    } else {
                        languageDisplayNames[0]
                    }

                    // Show only the part of the display name before the first "-"
                    val languageName = selectedDisplayName.split("-")[0].trim()
                    // For example, a display name "English - US" becomes "English", and a name
                    // with no "-" is only trimmed.
                    binding.callLanguage.text = languageName
                    binding.callLanguage.isEnabled = state.enabled

                    // Loading takes precedence over enabled. A disabled button that is not loading
                    // gets the no-argument setDrawables call.
                    if (state.loading) {
                        binding.callLanguage.setDrawables(
                                right = R.drawable.progress_circle_animated
                        )
                    } else if (state.enabled) {
                        binding.callLanguage.setDrawables(
                                right = R.drawable.ic_arrow_drop_down_white_24dp
                        )
                    } else {
                        binding.callLanguage.setDrawables()
                    }
                }
            }
        }

        binding.callLanguage.setOnClickListener {
            // Get current language for initial selection
            val currentLanguageIndex = languageCodes.indexOf(viewModel.callLanguageButtonState.value.languageCode)

            // If the current code is not found, indexOf returns -1, which the single-choice list
            // treats as no item checked.
            MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.select_language)
                    .setSingleChoiceItems(
                            languageDisplayNames.toTypedArray(),
                            currentLanguageIndex
                    ) { dialog, which ->
                        val selectedLanguageCode = languageCodes[which]
                        // Choosing the language that is already set only closes the picker and
                        // sends nothing to the ViewModel.
                        if (selectedLanguageCode != viewModel.callLanguageButtonState.value.languageCode) {
                            viewModel.setCallSpokenLanguage(selectedLanguageCode)
                        }
                        // This closes only the picker, and the settings dialog stays open.
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.share_button_cancel, null)
                    .show()
        }
    }

    private fun handleCaptionTranslations() {
        // The pairs are handled the same way as the call languages, so index i lines up across
        // translationLanguageCodes and translationLanguageDisplayNames.
        val availableTranslationLanguages = viewModel.getAvailableTranslationLanguages().toList()
        val translationLanguageCodes = availableTranslationLanguages.map { it.first }
        val translationLanguageDisplayNames = availableTranslationLanguages.map {
            getString(it.second)
        }

        // Observe translation language code changes
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.translationLanguageCode.collect { languageCode ->
                    val currentLanguageIndex = translationLanguageCodes.indexOf(languageCode)
                    val selectedDisplayName = if (currentLanguageIndex != -1) {
                        translationLanguageDisplayNames[currentLanguageIndex]
                    } else {
                        translationLanguageDisplayNames[0] // Fallback to the first entry
                    }
                    binding.myCaptionLanguage.text = selectedDisplayName
                }
            }
        }

        // Update UI based on translations enabled state
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.translationsEnabled.collect { enabled ->
                    binding.separatorTranslate.visibility = if (enabled) View.VISIBLE else View.GONE
                    binding.myCaptionLanguage.visibility = if (enabled) View.VISIBLE else View.GONE
                    binding.myCaptionLanguageLabel.visibility = if (enabled) View.VISIBLE else View.GONE
                }
            }
        }

        binding.myCaptionLanguage.setOnClickListener {
            // Get current language for initial selection
            val currentLanguageIndex = translationLanguageCodes.indexOf(viewModel.translationLanguageCode.value)

            // This picker follows the call-language pattern, except that index 0 is mapped to
            // null.
            MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.select_language)
                    .setSingleChoiceItems(
                            translationLanguageDisplayNames.toTypedArray(),
                            currentLanguageIndex
                    ) { dialog, which ->
                        // The first entry clears the translation language
                        val selectedLanguageCode = if (which == 0) null else translationLanguageCodes[which]
                        // For example, with which = 0 and a current value of null, nothing is
                        // sent. With which = 2, translationLanguageCodes[2] is sent when it
                        // differs from the current value.
                        if (selectedLanguageCode != viewModel.translationLanguageCode.value) {
                            viewModel.onTranslationLanguageSelected(selectedLanguageCode)
                        }
                        // This closes only the picker, and the settings dialog stays open.
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.share_button_cancel, null)
                    .show()
        }
    }
}
