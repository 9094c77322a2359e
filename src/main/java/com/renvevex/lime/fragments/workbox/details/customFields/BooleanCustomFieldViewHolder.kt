/*
 * Binds a boolean custom field to a checkbox row. It shows the translated title, current value and
 * hint, allows editing only when the item is editable, and reports each check change to the
 * listener as a new BooleanCustomFieldValue.
 */
package com.renvevex.lime.fragments.workbox.details.customFields

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsatra.translationrepository.TranslationManager
import com.renvevex.lime.R
import com.renvevex.lime.customfields.data.BooleanCustomField
import com.renvevex.lime.customfields.data.value.BooleanCustomFieldValue

class BooleanCustomFieldViewHolder(view: View, private val listener: OnCustomFieldValueChangedListener)
    : BaseCustomFieldViewHolder(view) {

    private val detailsCheckbox: CheckBox = view.findViewById(R.id.details_checkbox)
    private val textView: TextView = view.findViewById(R.id.details_check_text)
    private val placeHolderTV: TextView = view.findViewById(R.id.placeholder_text)
    private val bottomDivider: View = view.findViewById(R.id.details_boolean_bottom_divider)

    override fun bind(field: CustomFieldListItem) {
        // Besides validating, require smart-casts field.field and field.value so their boolean
        // members can be read below.
        require(field.field is BooleanCustomField && field.value is BooleanCustomFieldValue) {
            "Incorrect custom field type for BooleanCustomFieldViewHolder: $field"
        }

        // Detach the old listener first, so setting isChecked on a recycled row does not report
        // the value under the previously bound field's id.
        detailsCheckbox.setOnCheckedChangeListener(null)
        textView.text = getFieldTitle(
            TranslationManager.getTranslation(field.field.translationKey, field.field.name),
            field.showMandatoryLabel
        )
        detailsCheckbox.isChecked = field.value.value
        detailsCheckbox.isEnabled = field.editable
        itemView.isEnabled = field.editable

        placeHolderTV.text = field.field.hint
        placeHolderTV.isVisible = field.editable && !field.field.hint.isNullOrEmpty()
        bottomDivider.isVisible = field.editable

        // Tapping anywhere on the row toggles the checkbox, which fires the checked listener set
        // below.
        itemView.setOnClickListener { detailsCheckbox.toggle() }
        detailsCheckbox.setOnCheckedChangeListener { _, isChecked ->
            listener.onValueChanged(BooleanCustomFieldValue(isChecked, field.field.id))
        }
    }

}
