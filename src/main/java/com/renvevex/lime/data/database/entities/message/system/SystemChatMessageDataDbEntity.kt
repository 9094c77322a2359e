/*
 * Room entity holding one row of system chat message data per message, keyed by the workbox id.
 * Each row records a subject participant whose id is required and whose name may be null. It also
 * records an action time and duration, both required, and an optional acting participant whose id
 * and name may both be null. The companion constants name the table and columns.
 */
package com.renvevex.lime.data.database.entities.message.system

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = SystemChatMessageDataDbEntity.TABLE_NAME)
data class SystemChatMessageDataDbEntity(
    @PrimaryKey
    @ColumnInfo(name = COLUMN_MESSAGE_WORKBOX_ID)
    val messageWorkboxId: Int,
    @ColumnInfo(name = COLUMN_MESSAGE_UUID)
    val messageUuid: String,
    @ColumnInfo(name = COLUMN_SUBJECT_PARTICIPANT_ID)
    val participantId: Int,
    @ColumnInfo(name = COLUMN_SUBJECT_PARTICIPANT_NAME)
    val participantName: String?,
    @ColumnInfo(name = COLUMN_ACTION_TIME)
    val actionTime: Int,
    @ColumnInfo(name = COLUMN_DURATION)
    val duration: Int,
    @ColumnInfo(name = COLUMN_BY_PARTICIPANT_ID)
    val byParticipantId: Int?,
    @ColumnInfo(name = COLUMN_BY_PARTICIPANT_NAME)
    val byParticipantName: String?
) {
    /**
     * Column names differ from some property names: participantId and participantName are stored
     * in the subject_participant_id and subject_participant_name columns.
     */
    companion object {
        const val TABLE_NAME = "system_chat_message_data"

        const val COLUMN_MESSAGE_WORKBOX_ID = "message_workbox_id"
        const val COLUMN_MESSAGE_UUID = "message_uuid"
        const val COLUMN_SUBJECT_PARTICIPANT_ID = "subject_participant_id"
        const val COLUMN_SUBJECT_PARTICIPANT_NAME = "subject_participant_name"
        const val COLUMN_ACTION_TIME = "action_time"
        const val COLUMN_DURATION = "duration"
        /**
         * The "by" participant columns are nullable, unlike the subject participant id, so rows
         * may have no acting participant.
         */
        const val COLUMN_BY_PARTICIPANT_ID = "by_participant_id"
        const val COLUMN_BY_PARTICIPANT_NAME = "by_participant_name"
    }
}
