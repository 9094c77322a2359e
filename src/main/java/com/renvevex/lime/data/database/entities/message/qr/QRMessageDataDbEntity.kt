/*
 * Room entity holding one row of QR message data per message, keyed by the message's workbox id,
 * with its UUID and a nullable title; the companion constants give the table and column names.
 */
package com.renvevex.lime.data.database.entities.message.qr

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table name comes from TABLE_NAME, so changing that constant's value changes the Room schema.
 */
@Entity(tableName = QRMessageDataDbEntity.TABLE_NAME)
data class QRMessageDataDbEntity(
    @PrimaryKey
    @ColumnInfo(name = COLUMN_MESSAGE_WORKBOX_ID)
    val messageWorkboxId: Int,
    @ColumnInfo(name = COLUMN_MESSAGE_UUID)
    val messageUuid: String,
    @ColumnInfo(name = COLUMN_TITLE)
    val title: String?
) {
    companion object {
        const val TABLE_NAME = "qr_message_data"

        const val COLUMN_MESSAGE_WORKBOX_ID = "message_workbox_id"
        const val COLUMN_MESSAGE_UUID = "message_uuid"
        const val COLUMN_TITLE = "title"
    }
}
