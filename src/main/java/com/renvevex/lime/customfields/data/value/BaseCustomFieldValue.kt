/*
 * Base type for a typed custom field value holding its payload, id and field type, with subclasses
 * defining sameness and emptiness.
 */
package com.renvevex.lime.customfields.data.value

import com.renvevex.lime.customfields.data.BaseCustomField

abstract class BaseCustomFieldValue<T: Any>(val value: T, val id: Int, val type: BaseCustomField.Type) {

    abstract fun isValueSame(other: BaseCustomFieldValue<out Any>?): Boolean
    abstract fun isEmpty(): Boolean

    /**
     * Returns false unless a subclass overrides it, as the list value does.
     */
    open fun isValueEdited(other: BaseCustomFieldValue<out Any>): Boolean {
        return false
    }

}
