/*
 * A custom field definition whose values are chosen from options. It carries the Gson-mapped
 * option list, default selection and selection flags, and always reports the LIST type to the base
 * class.
 */
package com.renvevex.lime.customfields.data

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue
import com.renvevex.lime.customfields.data.value.ListCustomFieldValue

class ListCustomField(
    @SerializedName("defaultValue") val defaultValue: List<Option>,
    @SerializedName("totalOptions") val totalOptions: Int,
    @SerializedName("sorted") val sorted: Boolean,
    @SerializedName("options") val options: List<Option>,
    @SerializedName("dynamic") val dynamic: Boolean,
    @SerializedName("multiSelect") val multiSelect: Boolean,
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
    type = Type.LIST,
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
     * One selectable entry. As a data class it compares by id, name and translationKey together.
     */
    data class Option(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("translationKey") val translationKey: String,
    )

    /**
     * Starts with no options selected, ignoring defaultValue and multiSelect. For example, a field
     * with a default of two options still yields an empty list under this field's id.
     */
    override fun createEmptyValue(): BaseCustomFieldValue<*> = ListCustomFieldValue(
        value = emptyList(),
        id = id,
    )
}
