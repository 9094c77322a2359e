/*
 * Holds one row of the message_procedure_info table as an immutable value, with the table name and
 * column names kept as compile-time constants in the companion object. Each of the eighteen
 * constructor properties has one matching column constant, and only comment and valueInfo may be
 * null.
 */
package com.renvevex.lime.data.database.entities.message.procedure

data class MessageProcedureInfoDbEntity(
    val messageWorkboxId: Int,
    val messageUuid: String,
    val type: String,
    val subtype: String,
    val comment: String?,
    val name: String,
    val stepCaption: String,
    val stepNumber: Int,
    val actionNumber: Int,
    val taskUuid: String,
    val taskId: Int,
    val procedureName: String,
    val id: Int,
    val actionTime: Long,
    val valueInfo: String?,
    val stepMandatory: Boolean,
    val knowledgeProcedureId: Int,
    val forwarded: Boolean
) {
    /**
     * These are const vals, so each use is inlined at compile time.
     */
    companion object {
        const val TABLE_NAME = "message_procedure_info"

        const val COLUMN_MESSAGE_WORKBOX_ID = "message_workbox_id"
        const val COLUMN_MESSAGE_UUID = "message_uuid"
        const val COLUMN_TYPE = "type"
        const val COLUMN_SUBTYPE = "subtype"
        const val COLUMN_COMMENT = "comment"
        const val COLUMN_NAME = "name"
        const val COLUMN_STEP_CAPTION = "step_caption"
        const val COLUMN_STEP_NUMBER = "step_number"
        const val COLUMN_ACTION_NUMBER = "action_number"
        const val COLUMN_TASK_UUID = "task_uuid"
        const val COLUMN_TASK_ID = "task_id"
        const val COLUMN_PROCEDURE_NAME = "procedure_name"
        const val COLUMN_ID = "id"
        const val COLUMN_ACTION_TIME = "action_time"
        const val COLUMN_VALUE_INFO = "value_info"
        const val COLUMN_STEP_MANDATORY = "step_mandatory"
        const val COLUMN_KNOWLEDGE_PROCEDURE_ID = "knowledge_procedure_id"
        /**
         * This is the only column name that is not the snake-case form of its property name: the
         * property is forwarded, but the column is is_forwarded.
         */
        const val COLUMN_FORWARDED = "is_forwarded"
    }
}
