/*
 * Builds custom field definitions from loosely typed arrays of maps and holds a Gson instance for
 * polymorphic JSON of those definitions. deserialize filters the input down to map entries and
 * passes each to deserializeField. deserializeField reads the properties shared by all kinds, then
 * switches on the type to read the kind-specific ones. List fields get their options and defaults
 * from deserializeListOptions, which CustomFieldValuesSerializer also calls for list values. Bad
 * elements are logged and dropped at both the outer level and the option level, but a bad property
 * inside an accepted map makes a cast throw.
 */
package com.renvevex.lime.customfields.data.serialize

import com.talsatra.common.gson.RuntimeTypeAdapterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvevex.lime.customfields.data.BaseCustomField
import com.renvevex.lime.customfields.data.BooleanCustomField
import com.renvevex.lime.customfields.data.ListCustomField
import com.renvevex.lime.customfields.data.TextCustomField
import timber.log.Timber

object CustomFieldsSerializer {

    /**
     * Reads and writes a "type" property naming the subclass, using the same labels as the
     * BaseCustomField.Type constants that deserializeField matches with valueOf.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(
            RuntimeTypeAdapterFactory
                .of(BaseCustomField::class.java, "type")
                .registerSubtype(BooleanCustomField::class.java, "BOOLEAN")
                .registerSubtype(TextCustomField::class.java, "TEXT")
                .registerSubtype(ListCustomField::class.java, "LIST")
        ).create()

    fun deserialize(data: Array<Any?>): List<BaseCustomField> {
        return data.mapNotNull {
            // Only HashMap instances, subclasses included, pass; nulls and other elements are
            // logged and left out.
            if (it is HashMap<*, *>) {
                deserializeField(it)
            } else {
                Timber.e("Invalid entity in custom fields list: %s", it)
                null
            }
        }
    }

    private fun deserializeField(source: HashMap<*, *>): BaseCustomField {
        val id = source["id"] as Int
        val name = source["name"] as String
        // Throws IllegalArgumentException for a type string that is not exactly BOOLEAN, TEXT or
        // LIST, and the casts above throw when id or name is missing or mistyped.
        val type = BaseCustomField.Type.valueOf(source["type"] as String)

        // hint and mandatory may be absent or null, but as with every key here, a value of the
        // wrong type still makes the cast throw. The remaining common keys are required.
        val hint = source["hint"] as String?
        val displayInUI = source["displayInUI"] as Boolean
        val hidden = source["hidden"] as Boolean
        val translationKey = source["translationKey"] as String
        val orderIndex = source["orderIndex"] as Int
        val mandatory = source["mandatory"] as String?
        val orgId = source["orgId"] as Int
        val parentType = source["parentType"] as String

        return when (type) {
            // A missing or null default becomes false.
            BaseCustomField.Type.BOOLEAN -> BooleanCustomField(
                defaultValue = source["defaultValue"] as Boolean? ?: false,
                id = id,
                name = name,
                hint = hint,
                displayInUI = displayInUI,
                hidden = hidden,
                translationKey = translationKey,
                orderIndex = orderIndex,
                mandatory = mandatory,
                orgId = orgId,
                parentType = parentType
            )
            // A TEXT default must be a non-null String, unlike the boolean default above.
            BaseCustomField.Type.TEXT -> TextCustomField(
                defaultValue = source["defaultValue"] as String,
                id = id,
                name = name,
                hint = hint,
                displayInUI = displayInUI,
                hidden = hidden,
                translationKey = translationKey,
                orderIndex = orderIndex,
                mandatory = mandatory,
                orgId = orgId,
                parentType = parentType
            )
            // defaultValue and options are parsed the same way, each as an array of option maps.
            // Both arrays, plus totalOptions, sorted, dynamic and multiSelect, must be present
            // with exactly these types.
            BaseCustomField.Type.LIST -> ListCustomField(
                defaultValue = deserializeListOptions(source["defaultValue"] as Array<*>),
                totalOptions = source["totalOptions"] as Int,
                sorted = source["sorted"] as Boolean,
                options = deserializeListOptions(source["options"] as Array<*>),
                dynamic = source["dynamic"] as Boolean,
                multiSelect = source["multiSelect"] as Boolean,
                id = id,
                name = name,
                hint = hint,
                displayInUI = displayInUI,
                hidden = hidden,
                translationKey = translationKey,
                orderIndex = orderIndex,
                mandatory = mandatory,
                orgId = orgId,
                parentType = parentType
            )
        }
    }

    internal fun deserializeListOptions(source: Array<*>): MutableList<ListCustomField.Option> {
        // mapNotNullTo into an ArrayList returns a list the caller can change. Each kept map must
        // hold an Int id, a String name and a String translationKey, or the cast throws.
        return source.mapNotNullTo(ArrayList()) {
            if (it is HashMap<*, *>) {
                ListCustomField.Option(
                    id = it["id"] as Int,
                    name = it["name"] as String,
                    translationKey = it["translationKey"] as String
                )
            } else {
                // Non-map elements are skipped here, so an array with one bad entry still returns
                // the other options.
                Timber.e("Invalid entity in list custom field options: %s", it)
                null
            }
        }
    }

}
