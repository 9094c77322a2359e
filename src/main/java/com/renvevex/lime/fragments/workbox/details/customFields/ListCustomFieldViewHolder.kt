/*
 * Binds a list-type custom field row and lets the user change its selection. It first checks that
 * the item holds a list field and a list value. It then shows the translated names of the selected
 * options, or the title alone when nothing is selected, and sets the hint, divider, arrow and
 * error by editability and emptiness. Tapping the main text opens a chooser: a multi-select dialog
 * when field.multiSelect is set, otherwise a single-choice popup menu with an extra "none" entry.
 * Each chooser builds a new ListCustomFieldValue from field.options and passes it to the listener;
 * the holder never updates its own views, so showing the change needs a fresh bind.
 */
package com.renvevex.lime.fragments.workbox.details.customFields

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible

import com.talsatra.baseclient.dialogs.HLMultiSelectDialog
import com.talsatra.baseclient.dialogs.models.MultipleSelectModel
import com.talsatra.common.utils.SoftKeyboardUtil
import com.talsatra.translationrepository.TranslationManager
import com.renvevex.lime.R
import com.renvevex.lime.customfields.data.ListCustomField
import com.renvevex.lime.customfields.data.value.ListCustomFieldValue
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.hlsdk.misc.extensions.show

import timber.log.Timber

@StabilityInferred(parameters = 0)
class ListCustomFieldViewHolder(
    view: View,
    private val listener: OnCustomFieldValueChangedListener
) : BaseCustomFieldViewHolder(view) {
    private val hint: TextView = view.findViewById(R.id.hint_view)
    private val main: TextView = view.findViewById(R.id.main_view)
    private val header: TextView = view.findViewById(R.id.header_view)
    private val errorView: TextView = view.findViewById(R.id.error_view)
    private val horizontalLine: View = view.findViewById(R.id.horizontal_line)

    override fun bind(field: CustomFieldListItem) {
        // bind receives the generic list item, so both the field and the value are checked. A
        // mismatched pair fails at once instead of being drawn wrong.
        if (field.field !is ListCustomField ||
            field.value !is ListCustomFieldValue
        ) {
            throw IllegalArgumentException("Incorrect custom field type for ListCustomFieldViewHolder: $field")
        }

        showListValue(field.field as ListCustomField, field.value as ListCustomFieldValue, field.showMandatoryLabel)
        // The arrow goes at the end position only when the field is editable. Passing 0 clears any
        // drawable left on this recycled view by an earlier bind.
        main.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, if (field.editable) R.drawable.ic_dropdown_arrow_light else 0, 0
        )
        hint.text = field.field.hint
        hint.isVisible = field.editable && !field.field.hint.isNullOrEmpty()
        horizontalLine.isVisible = field.editable
        main.isEnabled = field.editable
        // The click lambda captures the field and value from this bind, so the chooser always
        // opens with the selection as it was when bound.
        main.setOnClickListener {
            showDialog(field.field as ListCustomField, field.value as ListCustomFieldValue)
        }
        // The error shows only when the item asks for it and nothing is selected.
        errorView.isVisible = field.showErrorIfEmpty && field.value.isEmpty()
    }

    /**
     * For example, selected options Red and Blue give main "Red, Blue" with the title in the
     * visible header. An empty selection puts the title in main and hides the header.
     */
    private fun showListValue(field: ListCustomField, value: ListCustomFieldValue, showMandatoryLabel: Boolean) {

        val textValue = value.value.joinToString(", ") {
            TranslationManager.getTranslation(it.translationKey, it.name)
        }

        val title = getFieldTitle(
            TranslationManager.getTranslation(field.translationKey, field.name),
            showMandatoryLabel
        )

        if (textValue.isEmpty()) {
            main.text = title
            header.hide()
        } else {
            main.text = textValue
            header.text = title
            header.show()
        }
    }

    private fun showDialog(field: ListCustomField, value: ListCustomFieldValue) {
        if (field.multiSelect) {
            // The dialog title uses the raw field.name, and its entries use option id and name.
            // The ids of the current selection are passed in as the initial choice.
            HLMultiSelectDialog.newInstance(
                field.name,
                ArrayList(field.options.map { MultipleSelectModel(it.id, it.name) }),
                ArrayList(value.value.map { it.id })
            ).apply {
                setListener(object : HLMultiSelectDialog.SubmitCallbackListener {
                    // The result comes from filtering field.options by the returned ids. It
                    // therefore keeps the options' order, not the order of selection, and drops
                    // any id not among the options.
                    override fun onSelected(selectedIDs: ArrayList<Int>, selectedNames: ArrayList<String>, s: String) {
                        listener.onValueChanged(
                            ListCustomFieldValue(
                                field.options.filter { it.id in selectedIDs },
                                field.id
                            )
                        )
                    }

                    // Cancelling sends nothing to the listener, so the stored value stays as it
                    // was.
                    override fun onCancel() {
                        Timber.d("List dialog cancelled")
                    }
                })
            }.show((itemView.context as AppCompatActivity).supportFragmentManager, null)
        } else {
            // The keyboard is hidden before the popup is anchored to the row.
            SoftKeyboardUtil.hideKeyboard(itemView)
            PopupMenu(itemView.context, itemView, Gravity.END).apply {
                // Item with id -1 stands for "no option selected"
                menu.add(1, -1, 0, R.string.none).isChecked = value.value.isEmpty()
                // The order index + 1 places every option after the "none" entry, which has order
                // 0.
                field.options.forEachIndexed { index, option ->
                    val item = menu.add(1, option.id, index + 1, TranslationManager.getTranslation(option.translationKey, option.name))
                        .setCheckable(true)
                    // Only the first selected value is compared, because this branch holds at most
                    // one choice.
                    item.isChecked = value.value.getOrNull(0)?.id == option.id
                }
                // Making group 1 exclusive lets only one item show as checked.
                menu.setGroupCheckable(1, true, true)

                // Picking "none" (id -1) matches no option, so the filter yields an empty list and
                // the value is cleared.
                setOnMenuItemClickListener {
                    listener.onValueChanged(
                        ListCustomFieldValue(
                            field.options.filter { option -> option.id == it.itemId },
                            field.id
                        )
                    )
                    // Returning true marks the click as handled.
                    true
                }
            }.show()
        }
    }
}
