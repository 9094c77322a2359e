/*
 * Shows a dialog with a checkbox list that can be filtered by typed text, and reports the checked
 * items when OK is tapped. newInstance packs the title, items and preselected ids into the
 * fragment arguments. onCreate unpacks them into a MultipleSelectAdapter, which holds the working
 * selection. onCreateDialog builds a Material alert dialog around the list, and updateUi wires the
 * filter field to the adapter. The selection lives in the adapter rather than in the rows, so it
 * survives filtering, and it reaches a caller only through the listener passed to setListener.
 */
package com.talsatra.baseclient.dialogs

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsatra.baseclient.R
import com.talsatra.baseclient.dialogs.adapters.MultipleSelectAdapter
import com.talsatra.baseclient.dialogs.models.MultipleSelectModel
import com.talsatra.baseclient.utils.extension.extractParcelableArrayList
import com.talsatra.common.utils.text.DefaultTextWatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class HLMultiSelectDialog : DialogFragment() {
    /**
     * Stays null unless setListener is called, in which case OK and Cancel still close the dialog
     * but report nothing.
     */
    private var listener: SubmitCallbackListener? = null
    private lateinit var title: String
    /**
     * Assigned only in onCreate, and only when arguments exist, so the fragment must come from
     * newInstance before onCreateDialog reads it.
     */
    lateinit var adapter: MultipleSelectAdapter

    companion object {
        private const val ACTIVITY_CANNOT_BE_NULL = "Activity cannot be null"

        /**
         * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them
         * back.
         */
        const val MULTIPLE_SELECT_TITLE = "title"
        const val MULTIPLE_SELECT_ITEMS = "items"
        const val MULTIPLE_SELECT_SELECTED_ITEMS = "selected_items"

        @JvmStatic
        fun newInstance(
            title: String, items: ArrayList<MultipleSelectModel>,
            selectedValues: ArrayList<Int>
        ): HLMultiSelectDialog {
            val fragment = HLMultiSelectDialog()
            // Data goes through arguments rather than fields because the framework keeps arguments
            // when it recreates the fragment.
            fragment.arguments = Bundle().apply {
                putString(MULTIPLE_SELECT_TITLE, title)
                putParcelableArrayList(MULTIPLE_SELECT_ITEMS, items)
                putIntegerArrayList(MULTIPLE_SELECT_SELECTED_ITEMS, selectedValues)
            }
            return fragment
        }
    }

    interface SubmitCallbackListener {
        fun onSelected(selectedIds: ArrayList<Int>, selectedTexts: ArrayList<String>, selectedString: String)
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing title becomes an empty string.
            title = it.getString(MULTIPLE_SELECT_TITLE, "")
            // A missing list becomes empty, and it is copied into a new ArrayList because the
            // adapter clears and refills this list while filtering.
            val items = it.extractParcelableArrayList(MULTIPLE_SELECT_ITEMS, MultipleSelectModel::class.java) ?: listOf()
            val selectedItems = it.getIntegerArrayList(MULTIPLE_SELECT_SELECTED_ITEMS) ?: arrayListOf()


            // The adapter copies selectedItems into its own selectedIds, so the caller's list is
            // left unchanged.
            adapter = MultipleSelectAdapter(
                items = ArrayList(items),
                selectedItemsIds = selectedItems
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume stretches the dialog window to full width with content height; if there is
        // no dialog or window, this is skipped.
        dialog?.window?.run {
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The builder is null when no activity is attached, which falls through to the exception
        // at the end.
        val builder = activity?.let { MaterialAlertDialogBuilder(it) }
        val alertDialog = builder?.run {
            val layout = layoutInflater.inflate(R.layout.dialog_multiple_selection, null, false)
            val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler_view)
            val imageButtonClear = layout.findViewById<View>(R.id.image_button_clear)
            // Hidden at first because the filter starts empty; afterTextChanged shows it once text
            // is non-blank.
            imageButtonClear.visibility = View.GONE

            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(this@HLMultiSelectDialog.context)

            updateUi(layout)
            // Both buttons get null handlers here and are wired in the show listener below, where
            // getButton can return them.
            setTitle(title)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.cancel_caps, null)
                .setView(layout)

            create()
        }

        val dialog = alertDialog?.apply {
            // Buttons exist only once the dialog is shown, so the handlers are attached here
            // rather than at build time.
            setOnShowListener {
                getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    // The texts come from the adapter's full list, so selected items hidden by the
                    // current filter are still reported.
                    listener?.onSelected(adapter.selectedIds, adapter.selectedTexts, adapter.selectedString)

                    dismiss()
                }
                getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                    cancel()
                    listener?.onCancel()
                }
            }
        }

        // Reached only when no activity was attached, because then no builder or dialog was made.
        return dialog ?: throw IllegalStateException(ACTIVITY_CANNOT_BE_NULL)
    }

    /**
     * Connects the filter field, its clear button, the list and the empty-state text, so that each
     * text change refilters the adapter and swaps the visible view.
     */
    private fun updateUi(layout: View) {
        val editText = layout.findViewById<EditText>(R.id.filter_edit_text)
        val imageButton = layout.findViewById<ImageButton>(R.id.image_button_clear)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler_view)
        val textViewNoItems = layout.findViewById<TextView>(R.id.txt_no_items)

        imageButton.setOnClickListener {
            // Clearing fires afterTextChanged with empty text, which restores the full list and
            // hides this button.
            editText.text.clear()
        }
        editText.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                imageButton.visibility = if (editable.isNullOrBlank()) View.GONE else View.VISIBLE

                // Typing "ap" keeps only items whose names contain "ap", ignoring case, such as
                // "Apple" and "Grape".
                adapter.updateDisplayedItems(editable.toString())
                // adapter.items is the filtered list, so when nothing matches, the list is
                // replaced by the no-items text.
                recyclerView.visibility = if (adapter.items.isNotEmpty()) View.VISIBLE else View.GONE
                textViewNoItems.visibility = if (adapter.items.isNotEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    fun setListener(listener: SubmitCallbackListener) {
        this.listener = listener
    }
}
