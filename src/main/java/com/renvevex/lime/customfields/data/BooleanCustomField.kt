/*
 * A true/false custom field definition that adds a Gson-mapped default and always reports the
 * BOOLEAN type to the base class.
 */
package com.renvevex.lime.customfields.data

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue
import com.renvevex.lime.customfields.data.value.BooleanCustomFieldValue

class BooleanCustomField(
    @SerializedName("defaultValue") val defaultValue: Boolean,
    id: Int,
    name: String,
    hint: String?,
    displayInUI: Boolean,
    hidden: Boolean,
    translationKey: String,
    orderIndex: Int,
    mandatory: String?,
    orgId: Int,
    parentType: String,
) : BaseCustomField(
    id = id,
    name = name,
    type = Type.BOOLEAN,
    hint = hint,
    displayInUI = displayInUI,
    hidden = hidden,
    translationKey = translationKey,
    orderIndex = orderIndex,
    mandatory = mandatory,
    orgId = orgId,
    parentType = parentType,
) {
    /**
     * Always starts at false rather than defaultValue. For example, a field whose defaultValue is
     * true still yields an unchecked empty value with the same id.
     */
    override fun createEmptyValue(): BaseCustomFieldValue<*> = BooleanCustomFieldValue(
        value = false,
        id = id,
    )
}
