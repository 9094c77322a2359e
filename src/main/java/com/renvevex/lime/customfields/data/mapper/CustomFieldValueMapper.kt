/*
 * Converts custom field values between their typed in-memory forms and database rows that store
 * the kind as an enum name and the content as one string. fromDatabaseEntity picks the value class
 * from the stored type name. toDatabaseEntity picks the string encoding from the value's runtime
 * class and fills in the owner id and owner kind given by the caller.
 */
package com.renvevex.lime.customfields.data.mapper

import com.google.gson.reflect.TypeToken
import com.renvevex.lime.customfields.data.BaseCustomField
import com.renvevex.lime.customfields.data.ListCustomField
import com.renvevex.lime.customfields.data.serialize.CustomFieldValuesSerializer
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue
import com.renvevex.lime.customfields.data.value.BooleanCustomFieldValue
import com.renvevex.lime.customfields.data.value.ListCustomFieldValue
import com.renvevex.lime.customfields.data.value.TextCustomFieldValue
import com.renvevex.lime.data.database.entities.customField.CustomFieldValueDbEntity

object CustomFieldValueMapper {

    fun fromDatabaseEntity(value: CustomFieldValueDbEntity): BaseCustomFieldValue<*> {
        // valueOf throws IllegalArgumentException when the stored type is not exactly a Type
        // constant name, so rows must hold names as toDatabaseEntity writes them.
        return when (BaseCustomField.Type.valueOf(value.type)) {
            // Only the text "true", in any letter case, reads back as true; "false", "yes" or "1"
            // all give false.
            BaseCustomField.Type.BOOLEAN -> BooleanCustomFieldValue(
                value = value.value.toBoolean(),
                id = value.id
            )
            BaseCustomField.Type.TEXT -> TextCustomFieldValue(
                value = value.value,
                id = value.id
            )
            // The column holds a JSON array of full option objects, as written by the LIST branch
            // of toDatabaseEntity with the same Gson instance.
            BaseCustomField.Type.LIST -> ListCustomFieldValue(
                value = CustomFieldValuesSerializer.gson.fromJson(
                    value.value,
                    object : TypeToken<List<ListCustomField.Option>>() {}.type
                ),
                id = value.id
            )
        }
    }

    fun toDatabaseEntity(
        data: BaseCustomFieldValue<*>,
        entityId: Int,
        parentType: String
    ): CustomFieldValueDbEntity {
        // Any other subclass of BaseCustomFieldValue reaches the else branch and throws, so a new
        // value kind needs a branch both here and in fromDatabaseEntity.
        val valueStr = when (data) {
            is BooleanCustomFieldValue -> data.value.toString()
            is TextCustomFieldValue -> data.value
            is ListCustomFieldValue -> CustomFieldValuesSerializer.gson.toJson(data.value)
            else -> throw IllegalArgumentException("Unknown custom field type")
        }
        // type is stored by enum name, which is the form that fromDatabaseEntity reads back with
        // valueOf.
        return CustomFieldValueDbEntity(
            id = data.id,
            parentId = entityId,
            type = data.type.name,
            parentType = parentType,
            value = valueStr
        )
    }

}
