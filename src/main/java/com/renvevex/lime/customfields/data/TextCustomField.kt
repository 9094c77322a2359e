/*
 * A free-text custom field definition that adds a Gson-mapped default string and always reports
 * the TEXT type to the base class.
 */
package com.renvevex.lime.customfields.data

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue
import com.renvevex.lime.customfields.data.value.TextCustomFieldValue

class TextCustomField(
    @SerializedName("defaultValue") val defaultValue: String,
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
    type = Type.TEXT,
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
     * Starts as an empty string rather than defaultValue. A field with default text still yields
     * blank text tied to this field's id.
     */
    override fun createEmptyValue(): BaseCustomFieldValue<*> = TextCustomFieldValue(
        value = "",
        id = id,
    )
}
