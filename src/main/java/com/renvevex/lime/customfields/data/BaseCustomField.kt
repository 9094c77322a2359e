/*
 * Defines the common Gson-mapped fields of a custom field definition. Each subclass fixes the type
 * value and implements createEmptyValue, which returns a blank value carrying the field's id.
 */
package com.renvevex.lime.customfields.data

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue

abstract class BaseCustomField(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: Type,
    @SerializedName("hint") val hint: String?,
    @SerializedName("displayInUI") val displayInUI: Boolean,
    @SerializedName("hidden") val hidden: Boolean,
    @SerializedName("translationKey") val translationKey: String,
    @SerializedName("orderIndex") val orderIndex: Int,
    @SerializedName("mandatory") val mandatory: String?,
    @SerializedName("orgId") val orgId: Int,
    @SerializedName("parentType") val parentType: String,
) {

    /**
     * Subclasses return a value of their own type whose content is blank rather than the field's
     * default.
     */
    abstract fun createEmptyValue(): BaseCustomFieldValue<*>

    /**
     * True only for the two exact mandatory strings. A null value, or any other text including a
     * different letter case, counts as not mandatory.
     */
    val isMandatory
        get() = mandatory == MANDATORY_ON_CREATION || mandatory == MANDATORY_ON_CLOSE

    enum class Type {
        BOOLEAN,
        TEXT,
        LIST,
    }

    companion object {
        private const val MANDATORY_ON_CREATION = "MANDATORY_ON_CREATION"
        private const val MANDATORY_ON_CLOSE = "MANDATORY_ON_CLOSE"
    }
}
