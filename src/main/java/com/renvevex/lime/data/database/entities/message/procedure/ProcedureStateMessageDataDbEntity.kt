/*
 * Holds one row of the procedure_state_message_data table as an immutable value, with the table
 * name and column names as companion constants. Each of the ten column names is the snake-case
 * form of its property name.
 */
package com.renvevex.lime.data.database.entities.message.procedure

data class ProcedureStateMessageDataDbEntity(
    val messageWorkboxId: Int,
    val messageUuid: String,
    val procedureName: String,
    val procedureState: String,
    val comment: String?,
    val procedureId: Int,
    val procedureUuid: String,
    val knowledgeProcedureId: Int,
    val assigneeId: Int,
    val assigneeName: String?
) {
    companion object {
        const val TABLE_NAME = "procedure_state_message_data"

        /**
         * The workbox id, message uuid and knowledge procedure id columns use the same names as in
         * message_procedure_info.
         */
        const val COLUMN_MESSAGE_WORKBOX_ID = "message_workbox_id"
        const val COLUMN_MESSAGE_UUID = "message_uuid"
        const val COLUMN_PROCEDURE_NAME = "procedure_name"
        const val COLUMN_PROCEDURE_STATE = "procedure_state"
        const val COLUMN_COMMENT = "comment"
        const val COLUMN_PROCEDURE_ID = "procedure_id"
        const val COLUMN_PROCEDURE_UUID = "procedure_uuid"
        const val COLUMN_KNOWLEDGE_PROCEDURE_ID = "knowledge_procedure_id"
        const val COLUMN_ASSIGNEE_ID = "assignee_id"
        /**
         * Only this column and comment hold nullable values, so assigneeId is always set even when
         * the name is absent.
         */
        const val COLUMN_ASSIGNEE_NAME = "assignee_name"
    }
}
