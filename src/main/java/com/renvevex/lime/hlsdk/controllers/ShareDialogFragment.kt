/*
 * Shows a share menu as a Material alert dialog whose content follows a ShareDialogViewModel
 * scoped to the hosting activity. onCreateDialog inflates the layout and wires LiveData observers
 * that redraw the state label, option highlights, option visibility and participant list. It
 * builds the ParticipantListAdapter before setListener hands it the activity's listener. Option
 * taps call one ShareOptionClickListener callback and close the dialog, and every dismissal,
 * including the cancel button, reaches the listener through onDismiss.
 */
package com.renvevex.lime.hlsdk.controllers

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.databinding.ShareDialogBinding
import com.renvevex.lime.hlsdk.fragments.ParticipantListAdapter

class ShareDialogFragment() : DialogFragment(), View.OnClickListener {

    /**
     * Set by setListener from the hosting activity; onClick and onDismiss read it, so both rely on
     * onCreateDialog having run first.
     */
    private lateinit var listener: ShareOptionClickListener

    private lateinit var adapter: ParticipantListAdapter

    /**
     * Obtained through the activity's ViewModelProvider, so the activity shares this instance and
     * it outlives a recreated dialog.
     */
    lateinit var viewModel: ShareDialogViewModel

    /**
     * Must run after adapter is assigned, since it passes the listener on to the adapter; a host
     * activity that does not implement the interface makes it throw IllegalArgumentException.
     */
    private fun setListener() {
        if (activity is ShareOptionClickListener) {
            listener = activity as ShareOptionClickListener
            adapter.setClickListener(listener)
            return
        }

        throw IllegalArgumentException("Parent Activity must implement ShareOptionClickListener")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Scoping to requireActivity() rather than this fragment lets the activity and the dialog
        // read and write the same share state.
        viewModel = ViewModelProvider(requireActivity()).get(ShareDialogViewModel::class.java)

        val dialogBuilder = MaterialAlertDialogBuilder(requireContext())
        val inflater = LayoutInflater.from(context)
        val binding = ShareDialogBinding.inflate(inflater, null, false)

        dialogBuilder.setView(binding.root)

        dialogBuilder.setTitle(getString(R.string.share_menu_title))
        dialogBuilder.setNegativeButton(R.string.share_button_cancel) { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = dialogBuilder.create()

        // Called before any observer is registered, so whatever the view model resets for a new
        // dialog is in place when the first values arrive.
        viewModel.onNewDialog()

        // Works as a one-shot flag: after the list is refreshed, participantsUpdated is called so
        // the same true value does not redraw it again. These observers only deliver once the
        // fragment is started, which is after adapter has been assigned below.
        viewModel.participantsNeedsUpdate.observe(this, {
            if (it) {
                updateShareDialog()
                viewModel.participantsUpdated()
            }
        })

        viewModel.shareState.observe(this) { state ->
            // update the state label
            binding.shareMenuCurrentStateLabel.visibility =
                if (state.taskFieldType != TaskFieldType.NONE) View.VISIBLE else View.GONE

            // Each branch picks a local-user string or a remote one formatted with remoteUserName;
            // GHOD_NAVIGATION and GHOD_MARKUP share text, and a type reaching else keeps the label
            // visible with its previous text.
            when (state.taskFieldType) {
                TaskFieldType.LIVE -> {
                    binding.shareMenuCurrentStateLabel.text =
                        when {
                            state.isLocalUser -> getString(R.string.share_state_live_local)
                            else -> getString(
                                R.string.share_state_live_remote,
                                state.remoteUserName
                            )
                        }
                }

                TaskFieldType.FROZEN -> {
                    binding.shareMenuCurrentStateLabel.text =
                        when {
                            state.isLocalUser -> getString(R.string.share_state_frozen_local)
                            else -> getString(
                                R.string.share_state_frozen_remote,
                                state.remoteUserName
                            )
                        }
                }

                TaskFieldType.GHOP -> {
                    binding.shareMenuCurrentStateLabel.text = when {
                        state.isLocalUser -> {
                            getString(R.string.share_state_ghop_local)
                        }
                        else -> {
                            getString(R.string.share_state_ghop_remote, state.remoteUserName)
                        }
                    }
                }

                TaskFieldType.GHOD_NAVIGATION, TaskFieldType.GHOD_MARKUP -> {
                    binding.shareMenuCurrentStateLabel.text = when {
                        state.isLocalUser -> {
                            getString(R.string.share_state_ghod_local)
                        }
                        else -> {
                            getString(R.string.share_state_ghod_remote, state.remoteUserName)
                        }
                    }
                }

                TaskFieldType.SCREEN_SHARING -> {
                    binding.shareMenuCurrentStateLabel.text =
                        when {
                            state.isLocalUser -> getString(R.string.share_state_screen_local)
                            else -> getString(
                                R.string.share_state_screen_remote,
                                state.remoteUserName
                            )
                        }
                }

                // For NONE the label appears only when shouldShowNoLiveFeedNotification is true,
                // and its text is cleared otherwise.
                TaskFieldType.NONE -> {
                    binding.shareMenuCurrentStateLabel.visibility =
                        if (viewModel.shouldShowNoLiveFeedNotification()) View.VISIBLE else View.GONE
                    binding.shareMenuCurrentStateLabel.text =
                        if (viewModel.shouldShowNoLiveFeedNotification()) getString(R.string.share_menu_audio_plus_mode_share_content) else ""
                }

                else -> {}
            }

            // Selects at most one option: Document marks pdfDocumentOption selected and the other
            // six unselected, while LiveVideo and unmatched options clear all seven.
            when (state.currentShareOption) {
                ShareDialogViewModel.ShareOption.LiveVideo -> {
                    highlightSelectedOption(binding, null)
                }
                ShareDialogViewModel.ShareOption.CapturedPhoto -> {
                    highlightSelectedOption(binding, binding.takeAPhotoOption)
                }
                ShareDialogViewModel.ShareOption.LibraryPhoto -> {
                    highlightSelectedOption(binding, binding.photoFromLibraryOption)
                }
                ShareDialogViewModel.ShareOption.Document -> {
                    highlightSelectedOption(binding, binding.pdfDocumentOption)
                }
                ShareDialogViewModel.ShareOption.Whiteboard -> {
                    highlightSelectedOption(binding, binding.whiteboardOption)
                }
                ShareDialogViewModel.ShareOption.QuickKnowledge -> {
                    highlightSelectedOption(binding, binding.knowledgeOption)
                }
                ShareDialogViewModel.ShareOption.ScreenShare -> {
                    highlightSelectedOption(binding, binding.screenOption)
                }
                ShareDialogViewModel.ShareOption.FaceToFace -> {
                    highlightSelectedOption(binding, binding.faceToFaceOption)
                }
                else -> {
                    highlightSelectedOption(binding, null)
                }
            }
            // Uses the inverse of the notification check, so the live video message and feed list
            // are hidden exactly when the no-live-feed notification is due.
            showLiveStreamFeeds(!viewModel.shouldShowNoLiveFeedNotification(), binding)
        }

        // The face-to-face and screen options follow their LiveData. Take-photo and knowledge
        // visibility below are read only once, when the dialog is created.
        viewModel.showFaceToFaceButton.observe(this) {
            binding.faceToFaceOption.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.screenShareEnabled.observe(this) {
            binding.screenOption.visibility = if (it) View.VISIBLE else View.GONE
        }

        binding.takeAPhotoOption.visibility =
            if (viewModel.isTakePhotoAvailable) View.VISIBLE else View.GONE

        // Built from the local participant's id and the host id; its rows are filled later by
        // updateShareDialog.
        adapter = ParticipantListAdapter(
            viewModel.localParticipant.participantId,
            viewModel.hostId
        )
        setListener()
        binding.videoFeedList.adapter = adapter

        binding.takeAPhotoOption.setOnClickListener(this)
        binding.photoFromLibraryOption.setOnClickListener(this)
        binding.pdfDocumentOption.setOnClickListener(this)
        binding.whiteboardOption.setOnClickListener(this)
        binding.knowledgeOption.setOnClickListener(this)
        binding.knowledgeOption.visibility = if (viewModel.isShareKnowledgeEnabled) View.VISIBLE else View.GONE
        binding.screenOption.setOnClickListener(this)
        binding.faceToFaceOption.setOnClickListener(this)

        return dialog
    }

    private fun updateShareDialog() {
        // Passes the participants eligible for live video plus the current and previous owner ids,
        // then notifyDataSetChanged redraws every row rather than a diff.
        adapter.updateParticipants(
            viewModel.getParticipantsForShareLiveVideo(),
            viewModel.currentLiveVideoOwnerId,
            viewModel.previousLiveVideoOwnerId
        )
        adapter.notifyDataSetChanged()
    }

    /**
     * A null view is ignored. Any other click calls at most one listener callback and then
     * dismisses the dialog, even when its id matches no branch.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.take_a_photo_option -> {
                    listener.onTakePhoto()
                }
                R.id.photo_from_library_option -> {
                    listener.onGHoPChosen()
                }
                R.id.pdf_document_option -> {
                    listener.onGHoDChosen()
                }
                R.id.whiteboard_option -> {
                    listener.onWhiteboard()
                }
                R.id.knowledge_option -> {
                    listener.onShareKnowledge()
                }
                R.id.screen_option -> {
                    listener.onShareScreen()
                }
                R.id.face_to_face_option -> {
                    listener.onFaceToFaceChosen()
                }
            }

            // Dismissing here runs onDismiss, so the listener receives the chosen callback first
            // and onDismiss second.
            dialog?.dismiss()
        }
    }

    /**
     * Reached by option taps, the cancel button and any other dismissal; listener must already be
     * set or the lateinit access throws.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener.onDismiss()
    }

    companion object {
        const val TAG = "share"
    }

    internal fun showLiveStreamFeeds(visible: Boolean, binding: ShareDialogBinding) {
        binding.liveVideoMessage.visibility = (if (visible) View.VISIBLE else View.GONE)
        binding.videoFeedList.visibility = (if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Compares views by equality, so passing null or a view outside these seven leaves every
     * option unselected.
     */
    internal fun highlightSelectedOption(binding: ShareDialogBinding, view: View?) {
        listOf(
            binding.takeAPhotoOption,
            binding.photoFromLibraryOption,
            binding.pdfDocumentOption,
            binding.whiteboardOption,
            binding.knowledgeOption,
            binding.screenOption,
            binding.faceToFaceOption
        ).forEach { option ->
            option.isSelected = when (option) {
                view -> true
                else -> false
            }
        }
    }
}
