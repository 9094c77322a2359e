/*
 * Shows a Material alert dialog where the user picks a camera from a dropdown and then confirms or
 * cancels a merge. The host activity must implement MergeDialogOwner. It supplies the camera names
 * and the active index, and it is told about each selection and about dismissal. The confirm and
 * cancel buttons go to the InCallDialogListener captured in onAttach.
 */
package com.renvevex.lime.hlsdk.controllers

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.AdapterView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.databinding.DialogMergeBinding
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import timber.log.Timber

class MergeDialogFragment : InCallDialogFragment(), DialogInterface.OnClickListener {
    /**
     * Set from the attached context in onAttach. It stays null when that context does not
     * implement the interface, and then both buttons only close the dialog without notifying
     * anyone.
     */
    var hlInCallDialListener : InCallDialogListener? = null

    override fun onAttach(context : Context) {
        super.onAttach(context)
        try {
            // A failed cast is logged, not rethrown, so attaching goes on without a listener.
            hlInCallDialListener = context as InCallDialogListener
        } catch (e: ClassCastException) {
            Timber.e(e, "%s must implement HLDialogListener", context.toString())
        }
    }

    override fun onCreateDialog(savedInstanceState : Bundle?) : Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        // Inflated with no parent because the dialog builder, not a container, takes ownership of
        // the view.
        val binding = DialogMergeBinding.inflate(LayoutInflater.from(context), null, false)
        builder.setView(binding.root)

        // Remove the dialog's background insets
        builder.setBackgroundInsetTop(0)
        builder.setBackgroundInsetBottom(0)

        // Set the initially selected camera and options to select
        val mergeDialogOwner = activity as MergeDialogOwner
        (binding.menu.editText as MaterialAutoCompleteTextView).setText(
            mergeDialogOwner.getCameraArray()[mergeDialogOwner.getActiveCamera()])
        (binding.menu.editText as MaterialAutoCompleteTextView).setSimpleItems(
            mergeDialogOwner.getCameraArray())
        (binding.menu.editText as MaterialAutoCompleteTextView)
            .onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                (activity as MergeDialogOwner).chooseCamera(position)
        }

        // Camera choices take effect as soon as an item is tapped, through chooseCamera with the
        // list position, while the buttons only report the outcome. For example, with cameras
        // [Front, Back] and active index 1, the field starts as Back, and tapping the first item
        // calls chooseCamera(0).
        return builder.setTitle(R.string.merge_dialog_title)
            .setPositiveButton(R.string.merge_positive_button) { _, _ ->
                if (hlInCallDialListener != null) {
                    // Passes this fragment so the listener can tell which dialog was confirmed.
                    hlInCallDialListener!!.onDialogPositiveClick(this)
                }
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                if (hlInCallDialListener != null) {
                    hlInCallDialListener!!.onDialogNegativeClick(this)
                }
            }.create()
    }

    /**
     * Runs after button presses and after other dismissals such as back or an outside tap, so the
     * owner is told about every dismissal.
     */
    override fun onDismiss(dialog : DialogInterface) {
        super.onDismiss(dialog)
        (activity as MergeDialogOwner).onDismiss()
    }

    /**
     * Button presses are handled by the lambdas given to the builder, not by this method.
     */
    override fun onClick(di: DialogInterface?, i: Int) {}

    companion object {
        const val TAG = "merge"
    }
}
