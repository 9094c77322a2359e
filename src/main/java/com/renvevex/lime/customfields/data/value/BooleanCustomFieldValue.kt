/*
 * Wraps a boolean field value, where false counts as empty.
 */
package com.renvevex.lime.customfields.data.value

import com.renvevex.lime.customfields.data.BaseCustomField

class BooleanCustomFieldValue(value: Boolean, id: Int) : BaseCustomFieldValue<Boolean>(value, id, BaseCustomField.Type.BOOLEAN) {

    override fun isValueSame(other: BaseCustomFieldValue<out Any>?): Boolean {
        // A null other is read as false, so false matches null and true does not.
        return value == (other?.value ?: false)
    }

    override fun isEmpty(): Boolean {
        return !value
    }
}
