/*
 * Shows the details and moderation controls for one call participant, who is passed in as a
 * serialized StateParticipant under the "participant" argument. onCreateView reads that argument,
 * and onViewCreated sets the toolbar, draws the screen with updateUi, then observes the view
 * model's remote participant list. On each list update, the entry with the same participantId
 * replaces the held participant and the screen is redrawn; if no entry matches, the fragment
 * navigates back through the hosting InCallActivity. Mute, co-host and removal actions are passed
 * to the view model.
 */
package com.renvevex.lime.hlsdk.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import androidx.transition.TransitionInflater

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.InCallActivity
import com.renvevex.lime.hlsdk.controllers.ParticipantsDialogViewModel
import com.renvevex.lime.hlsdk.controllers.base.ConfigurationAwareFragment
import com.renvevex.lime.hlsdk.databinding.ParticipantMenuParticipantDetailBinding
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.models.gss.ParticipantStreamItem

class ParticipantDialogFragment : ConfigurationAwareFragment() {

	/**
	 * The store producer is this fragment's own viewModelStore, so the view model is scoped to
	 * this fragment rather than shared with the activity.
	 */
	private val viewModel: ParticipantsDialogViewModel by lazy { createViewModelLazy(ParticipantsDialogViewModel::class, { viewModelStore }).value }

	private lateinit var binding: ParticipantMenuParticipantDetailBinding
	private lateinit var participant: StateParticipant

	// region Fragment Lifecycle
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val inflater = TransitionInflater.from(requireContext())

		enterTransition = inflater.inflateTransition(R.transition.slide_in)
		exitTransition = inflater.inflateTransition(R.transition.slide_out)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val contextInflater = LayoutInflater.from(context)

		binding = ParticipantMenuParticipantDetailBinding
			.inflate(contextInflater, null, false)

		// If the arguments bundle or the entry is missing, the null fails the cast to the non-null
		// StateParticipant and throws, so the fragment must always be created with this argument.
		participant = arguments?.getSerializable("participant") as StateParticipant

		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding.topAppBar.title = participant.name
		binding.topAppBar.setNavigationOnClickListener {
			val activity = requireActivity() as InCallActivity
			activity.onBackPressed()
		}

		updateUi()

		binding.participantToolbar.setOnClickListener { showRemoveDialog() }

		viewModel.remoteParticipantList.observe(viewLifecycleOwner) { participantList ->
			if (participantList != null) {
				val updatedParticipant =
					participantList.firstOrNull { it.participantId == participant.participantId }

				// No matching id means the participant has left the call, so the detail page
				// closes itself.
				if (updatedParticipant == null) {
					val activity = requireActivity() as InCallActivity
					activity.onBackPressed()
				}
				else {
					participant = updatedParticipant
					updateUi()
				}
			}
		}
	}
	// endregion

	// region Participant Management
	private fun canRemoveParticipant(): Boolean {
		// Both the removal check and the co-host switch depend on this: with exactly one remote
		// participant, or an anonymous one, it returns false and the switch is disabled.
		return viewModel.getRemoteParticipantsList().size > 1 && !participant.isAnonymous
	}

	private fun showRemoveDialog() {
		// The pair supplies the message text first and the label of the confirming button second.
		val dialogStrings = viewModel.getRemoveParticipantDialogStrings(requireContext(), participant)
		MaterialAlertDialogBuilder(requireActivity())
			.setMessage(dialogStrings.first)
			.setPositiveButton(dialogStrings.second) { _, _ ->
				viewModel.removeParticipant(participant.participantId)
			}
			.setNegativeButton(android.R.string.cancel, null)
			.show()
	}
	// endregion

	// region UX
	private fun updateUi() {
		PictureManager.getInstance().loadAvatarIntoInCallView(
			context,
			binding.participantAvatar,
			ParticipantStreamItem(participant)
		)

		// Clearing the listener before setting isChecked stops the programmatic change from
		// calling coHostToggle; the listener is attached again at the end of this method.
		binding.participantCohostStatus.setOnCheckedChangeListener(null)
		binding.participantCohostStatus.isChecked = participant.isCoHost

		val micIcon = ContextCompat.getDrawable(requireContext(), R.drawable.hltheme_ic_mic_on)
		val micOffIcon = ContextCompat.getDrawable(requireContext(), R.drawable.hltheme_ic_mic_off)

		// For the AI bot participant, the co-host and mute controls are hidden completely.
		if (participant.participantId.equals(viewModel.getAiBotParticipantId())) {
			binding.cohostStatusContainer.visibility = View.GONE
			binding.muteContainer.visibility = View.GONE
		}
		else {
			binding.cohostStatusContainer.visibility = View.VISIBLE
			binding.muteContainer.visibility = View.VISIBLE
		}

		(binding.muteButton as MaterialButton).icon = if (participant.isMicOn) micIcon else micOffIcon
		binding.muteButton.text = getString(if (participant.isMicOn) R.string.mute else R.string.unmute)
		// Only muting is done here; when the mic is already off, a snackbar is shown and no unmute
		// call is made.
		binding.muteButton.setOnClickListener { view ->
			if (participant.isMicOn) {
				viewModel.muteParticipant(participant.participantId)
			}
			else {
				Snackbar.make(view, getString(R.string.participant_menu_unmute_request, participant.name), Snackbar.LENGTH_LONG).show()
			}
		}

		// For the host, the co-host switch is disabled and the toolbar that opens the remove
		// dialog is hidden.
		if (viewModel.isSelectedParticipantHost(participant)) {
			binding.participantCohostStatus.isEnabled = false
			binding.participantToolbar.visibility = View.GONE
		}
		else {
			binding.participantCohostStatus.isEnabled = canRemoveParticipant()
			binding.participantToolbar.visibility = View.VISIBLE
		}

		binding.participantCohostStatus.setOnCheckedChangeListener { _, _ -> viewModel.coHostToggle(participant) }
	}
	// endregion
}
