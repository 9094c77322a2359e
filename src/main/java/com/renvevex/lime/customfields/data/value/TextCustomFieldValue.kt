/*
 * Wraps a text field value, where blank or whitespace-only text counts as empty.
 */
package com.renvevex.lime.customfields.data.value

import com.renvevex.lime.customfields.data.BaseCustomField

class TextCustomFieldValue(value: String, id: Int) : BaseCustomFieldValue<String>(value, id, BaseCustomField.Type.TEXT) {

    override fun isValueSame(other: BaseCustomFieldValue<out Any>?): Boolean {
        // A null other is read as an empty string, so whitespace-only text is empty yet not the
        // same as null.
        return value == (other?.value ?: "")
    }

    override fun isEmpty(): Boolean {
        return value.isBlank()
    }
}
