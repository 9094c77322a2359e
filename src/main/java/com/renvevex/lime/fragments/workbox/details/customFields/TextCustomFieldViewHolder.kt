/*
 * Binds a free-text custom field. Editable rows show an EditText with a Done action and a
 * 255-character cap. Read-only rows show the value, or the title when empty, in a separate
 * TextView. One watcher is attached in init and reused across binds. bind mutes its callback while
 * filling the view, then installs a new callback that sends each edit to the listener and
 * refreshes the error view.
 */
package com.renvevex.lime.fragments.workbox.details.customFields

import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible

import com.talsatra.translationrepository.TranslationManager
import com.renvevex.lime.R
import com.renvevex.lime.customfields.data.TextCustomField
import com.renvevex.lime.customfields.data.value.TextCustomFieldValue
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.hlsdk.misc.extensions.show

@StabilityInferred(parameters = 0)
class TextCustomFieldViewHolder(
    view: View,
    private val listener: OnCustomFieldValueChangedListener
) : BaseCustomFieldViewHolder(view) {
    private val editText: EditText = view.findViewById(R.id.edit_text)
    private val valueWhileReview: TextView = view.findViewById(R.id.big_hint_while_review)
    private val horizontalLine: View = view.findViewById(R.id.horizontal_line)
    private val errorView: TextView = view.findViewById(R.id.error_view)
    private val viewTitle: TextView = view.findViewById(R.id.main_hint)
    /**
     * Only this watcher's callback changes per bind, so recycled rows never stack extra listeners
     * on the EditText.
     */
    private val textWatcher = TextCustomFieldWatcher()

    init {
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // LengthFilter cuts typed or pasted input at 255 characters.
        editText.filters = arrayOf(InputFilter.LengthFilter(255))
        editText.addTextChangedListener(textWatcher)
    }

    override fun bind(field: CustomFieldListItem) {
        if (field.field !is TextCustomField || field.value !is TextCustomFieldValue) {
            throw IllegalArgumentException("Incorrect custom field type for TextCustomFieldViewHolder: $field")
        }
        // This must come before setText below. Otherwise filling the view would fire the previous
        // bind's callback and report this text under the old field's id.
        textWatcher.onTextChanged = null

        val viewTitleText = getFieldTitle(
            TranslationManager.getTranslation(field.field.translationKey, field.field.name),
            field.showMandatoryLabel
        )
        viewTitle.text = viewTitleText

        editText.hint = field.field.hint.orEmpty()
        editText.setText(field.value.value)

        if (field.editable) {
            valueWhileReview.hide()
            horizontalLine.show()
            editText.show()
        } else {
            valueWhileReview.show()
            horizontalLine.hide()
            editText.hide()
            // A read-only row with an empty value shows the title instead of blank space.
            valueWhileReview.text =
                if (field.value.value.isEmpty()) viewTitleText else field.value.value
        }

        // Set after setText, so only later edits are reported. While editing, the error uses
        // isBlank, so whitespace-only text counts as empty; at bind time, value.isEmpty() decides.
        textWatcher.onTextChanged = {
            listener.onValueChanged(
                TextCustomFieldValue(
                    it,
                    field.field.id
                )
            )
            errorView.isVisible = field.showErrorIfEmpty && it.isBlank()
        }
        errorView.isVisible = field.showErrorIfEmpty && field.value.isEmpty()
    }
}
