/*
 * Asks whether to hang up, with buttons that depend on shouldShowEndCallForAll from an
 * activity-scoped HangupDialogViewModel. When it is true, positive leaves the call, negative ends
 * it for all and neutral cancels. When it is false or null, positive exits, negative cancels and
 * neutral is hidden. The value is read when the dialog is built and again when it is shown, and it
 * is observed so labels follow participant changes while the dialog is open. Every dismissal is
 * reported to the listener.
 */
package com.renvevex.lime.hlsdk.controllers

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.misc.miniview.MiniCallViewHolder

/**
 * Dialog to confirm the hangup
 */
internal class HangupDialogFragment(listener: HangupListener? = null): DialogFragment() {

  companion object {
    const val TAG = "endcall_tag"
  }

  // The fragment manager re-creates the dialog with no arguments when the activity is recreated:
  // the listener is then the activity when it is one, else the mini view's callbacks on it.
  val listener: HangupListener by lazy {
    listener ?: requireActivity() as? HangupListener ?: MiniCallViewHolder.HangupCallbacks(requireActivity())
  }

  /**
   * Set in onCreateDialog; updateDialog and the show listener read it, so running them before that
   * throws.
   */
  private lateinit var dialog: AlertDialog
  /**
   * Taken from the activity's provider, so it outlives the dialog and is shared with anything else
   * in that activity asking for it.
   */
  private lateinit var viewModel: HangupDialogViewModel

  /**
   * Applies the same label and visibility choices as onCreateDialog, for when the value changes
   * while the dialog is open.
   */
  private fun updateDialog(shouldShowEndCallForAll: Boolean) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).text =
      getString(
        when (shouldShowEndCallForAll) {
          true -> R.string.hangup_menu_leave_call
          else -> R.string.hangup_menu_exit
        }
      )

    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text =
      getString(
        when (shouldShowEndCallForAll) {
          true -> R.string.hangup_menu_end_call_for_all
          else -> android.R.string.cancel
        }
      )

    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).visibility =
        when (shouldShowEndCallForAll) {
      true -> View.VISIBLE
      else -> View.GONE
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    run {
      viewModel = ViewModelProvider(requireActivity())[HangupDialogViewModel::class.java]
      dialog =
        MaterialAlertDialogBuilder(requireContext()).apply {
          setMessage(R.string.CONFIRM_HANGUP)
          // The label uses the value at build time, but the click handler reads it again when
          // clicked, so the action follows the latest value; null counts as false.
          setPositiveButton(
            if (viewModel.shouldShowEndCallForAll.value == true) R.string.hangup_menu_leave_call else R.string.hangup_menu_exit
          ) { _, _ ->
            when (viewModel.shouldShowEndCallForAll.value) {
              true -> {
                listener.onLeaveCall()
              }
              else -> {
                listener.onExitCall()
              }
            }
          }
          setNegativeButton(
            if (viewModel.shouldShowEndCallForAll.value == true) R.string.hangup_menu_end_call_for_all else android.R.string.cancel
          ) { _, _ ->
            when (viewModel.shouldShowEndCallForAll.value) {
              true -> {
                listener.onEndCallForAll()
              }
              else -> {
                listener.onCancelEndCall()
              }
            }
          }
          // Always built, so updateDialog can reveal it later; visibility decides whether it is
          // seen.
          setNeutralButton(android.R.string.cancel) { _, _ ->
            listener.onCancelEndCall()
          }
        }
        .create()
        .apply {
          // Buttons are laid out only when the dialog shows, so the neutral button's visibility is
          // set at that point.
          setOnShowListener {
            this@HangupDialogFragment.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).visibility =
              when (viewModel.shouldShowEndCallForAll.value) {
                true -> View.VISIBLE
                else -> View.GONE
              }
        }
      }
      // Tied to the fragment's lifecycle: while the fragment is started, each change relabels the
      // buttons.
      viewModel.shouldShowEndCallForAll.observe(this) {
        updateDialog(it)
      }
    }
    return dialog
  }

  /**
   * Runs after the framework's own handling for any dismissal, including one after a button click.
   */
  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    listener.onDismiss()
  }
}
