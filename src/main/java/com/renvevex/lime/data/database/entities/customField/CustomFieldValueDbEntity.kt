/*
 * Describes one custom field value, tied to its owner through parentId and parentType, with
 * constants naming the table and its columns.
 */
package com.renvevex.lime.data.database.entities.customField

data class CustomFieldValueDbEntity(
    val id: Int,

    val parentId: Int,

    val type : String,

    val parentType: String,

    val value: String
) {
    companion object {
        const val TABLE_NAME = "custom_field_values"

        const val COLUMN_ID = "id"
        const val COLUMN_PARENT_ID = "parent_id"
        /**
         * Holds the same string as COLUMN_PARENT_ID, so both constants name one column.
         */
        const val COLUMN_ENTITY_ID = "parent_id"
        const val COLUMN_TYPE= "type"
        const val COLUMN_PARENT_TYPE = "parent_type"
        const val COLUMN_VALUE = "value"
    }
}
