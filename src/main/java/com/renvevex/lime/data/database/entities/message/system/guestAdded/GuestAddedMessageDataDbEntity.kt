/*
 * Room entity holding one row of guest-added message data per message, keyed by the workbox id.
 * Each row stores the message UUID plus action and invite type as non-null strings, and the
 * companion constants name the table and columns.
 */
package com.renvevex.lime.data.database.entities.message.system.guestAdded

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = GuestAddedMessageDataDbEntity.TABLE_NAME)
data class GuestAddedMessageDataDbEntity(
    @PrimaryKey
    @ColumnInfo(name = COLUMN_MESSAGE_WORKBOX_ID)
    val messageWorkboxId: Int,
    @ColumnInfo(name = COLUMN_MESSAGE_UUID)
    val messageUuid: String,
    @ColumnInfo(name = COLUMN_ACTION)
    val action: String,
    @ColumnInfo(name = COLUMN_INVITE_TYPE)
    val inviteType: String
) {
    companion object {
        const val TABLE_NAME = "guest_added_message_data"

        const val COLUMN_MESSAGE_WORKBOX_ID = "message_workbox_id"
        const val COLUMN_MESSAGE_UUID = "message_uuid"
        /**
         * Action and invite type are stored as plain text, so Room applies no check to their
         * values.
         */
        const val COLUMN_ACTION = "action"
        const val COLUMN_INVITE_TYPE = "invite_type"
    }
}
