/*
 * Wraps the chosen options of a list field, compared with list equality so option order matters.
 */
package com.renvevex.lime.customfields.data.value

import com.renvevex.lime.customfields.data.BaseCustomField
import com.renvevex.lime.customfields.data.ListCustomField

class ListCustomFieldValue(value: List<ListCustomField.Option>, id: Int) : BaseCustomFieldValue<List<ListCustomField.Option>>(value, id, BaseCustomField.Type.LIST) {

    override fun isValueSame(other: BaseCustomFieldValue<out Any>?): Boolean {
        // A null other is read as an empty list, so an empty selection matches null.
        return value == (other?.value ?: listOf<ListCustomField.Option>())
    }

    override fun isValueEdited(other: BaseCustomFieldValue<out Any>): Boolean {
        // Needs a non-null other and compares the raw values directly.
        return this.value != other.value
    }

    override fun isEmpty(): Boolean {
        return value.isEmpty()
    }
}
