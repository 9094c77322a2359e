/*
 * Turns loosely typed arrays of maps into custom field values, turns values back into plain maps,
 * and holds a Gson instance for polymorphic JSON of those values. deserialize filters the entries
 * and hands each map to deserializeValue. deserializeValue switches on the "type" key and uses
 * CustomFieldsSerializer's option parser for list values. serialize writes only "id" and "value"
 * for each field, and reduces list values to option ids.
 */
package com.renvevex.lime.customfields.data.serialize

import com.talsatra.common.gson.RuntimeTypeAdapterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvevex.lime.customfields.data.BaseCustomField
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue
import com.renvevex.lime.customfields.data.value.BooleanCustomFieldValue
import com.renvevex.lime.customfields.data.value.ListCustomFieldValue
import com.renvevex.lime.customfields.data.value.TextCustomFieldValue
import timber.log.Timber

object CustomFieldValuesSerializer {

    /**
     * When writing a BaseCustomFieldValue this adds a "type" property holding the label, and when
     * reading it uses that property to choose the subclass. The labels match the
     * BaseCustomField.Type names that valueOf uses elsewhere.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(
            RuntimeTypeAdapterFactory
                .of(BaseCustomFieldValue::class.java, "type")
                .registerSubtype(BooleanCustomFieldValue::class.java, "BOOLEAN")
                .registerSubtype(TextCustomFieldValue::class.java, "TEXT")
                .registerSubtype(ListCustomFieldValue::class.java, "LIST")
        ).create()

    fun deserialize(data: Array<Any?>): List<BaseCustomFieldValue<*>> {
        return data.mapNotNull {
            // Only HashMap instances, subclasses included, are parsed. Any other element, null
            // included, is logged and skipped, so the result can be shorter than the input.
            if (it is HashMap<*, *>) {
                deserializeValue(it)
            } else {
                Timber.e("Invalid entity in custom fields values list: %s", it)
                null
            }
        }
    }

    fun serialize(fields: List<BaseCustomFieldValue<*>>): List<Map<String, Any?>> {
        return fields.map {
            val valueMap = hashMapOf<String, Any?>()
            valueMap["id"] = it.id
            // For example, a list value whose options have ids 3 and 7 becomes value [3, 7], and
            // option names and translation keys are dropped.
            if (it is ListCustomFieldValue) {
                valueMap["value"] = it.value.map {
                    it.id // Map options to a list of ids
                }
            } else {
                valueMap["value"] = it.value
            }
            valueMap
        }
    }

    private fun deserializeValue(source: HashMap<*, *>): BaseCustomFieldValue<*> {
        // Both casts throw if the key is missing or holds another type, so one malformed map fails
        // the whole deserialize call instead of being skipped.
        val id = source["id"] as Int
        val type = source["type"] as String

        return when (BaseCustomField.Type.valueOf(type)) {
            // A missing or null boolean becomes false, while the TEXT branch below needs a
            // non-null String.
            BaseCustomField.Type.BOOLEAN -> BooleanCustomFieldValue(
                value = source["value"] as Boolean? ?: false,
                id = id
            )
            BaseCustomField.Type.TEXT -> TextCustomFieldValue(
                value = source["value"] as String,
                id = id
            )
            // The value must be an Array of option maps; a List or another collection makes the
            // cast throw.
            BaseCustomField.Type.LIST -> ListCustomFieldValue(
                value = CustomFieldsSerializer.deserializeListOptions(source["value"] as Array<*>),
                id = id
            )
        }
    }

}
