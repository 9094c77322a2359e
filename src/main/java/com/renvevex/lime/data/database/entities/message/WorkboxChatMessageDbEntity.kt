/*
 * Describes one chat message in a workbox: its content, sender, sent and edited times, deletion
 * and edit flags, version, uuid, sync state and delivery statuses. The companion gives constant
 * names for the workbox_messages table and its columns. Every property is non-null, so each
 * instance needs a value for every field, including editedTime.
 */
package com.renvevex.lime.data.database.entities.message

import java.util.Date

data class WorkboxChatMessageDbEntity(
    val messageId: Int,

    val content: String,

    val workboxId: Int,

    val senderId: Int,

    val senderName: String,

    val type: String,

    val status: String,

    val sentTime: Date,

    val editedTime: Date,

    val deleted: Boolean,

    val edited: Boolean,

    val version: Int,

    val uuid: String,

    val synced: Boolean,

    val receivedStatus: String,

    val readStatus: String
) {
    companion object {
        const val TABLE_NAME = "workbox_messages"

        /**
         * The column is named id while the property is messageId, so the names differ here too.
         */
        const val COLUMN_ID = "id"
        const val COLUMN_CONTENT = "content"
        const val COLUMN_WORKBOX_ID = "workbox_id"
        const val COLUMN_SENDER_ID = "sender_id"
        const val COLUMN_SENDER_NAME = "sender_name"
        const val COLUMN_TYPE = "type"
        const val COLUMN_STATUS = "status"
        const val COLUMN_SENT_TIME = "sent_time"
        const val COLUMN_EDITED_TIME = "edited_time"
        /**
         * The boolean columns carry an is_ prefix that the deleted, edited and synced properties
         * lack, so a row mapping must pair them explicitly.
         */
        const val COLUMN_IS_DELETED = "is_deleted"
        const val COLUMN_IS_EDITED = "is_edited"
        const val COLUMN_VERSION = "version"
        const val COLUMN_UUID = "uuid"
        const val COLUMN_IS_SYNCED = "is_synced"
        const val COLUMN_RECEIVED_STATUS = "received_status"
        const val COLUMN_READ_STATUS = "read_status"
    }
}
