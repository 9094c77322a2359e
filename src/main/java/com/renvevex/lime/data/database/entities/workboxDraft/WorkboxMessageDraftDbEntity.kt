/*
 * Defines a Room table that holds one text draft per workbox. The workbox id is the primary key,
 * so the table can never hold two rows for the same workbox.
 */
package com.renvevex.lime.data.database.entities.workboxDraft

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = WorkboxMessageDraftDbEntity.TABLE_NAME)
data class WorkboxMessageDraftDbEntity(
    @PrimaryKey @ColumnInfo(name = COLUMN_WORKBOX_ID) val workboxId: Int,

    @ColumnInfo(name = COLUMN_TEXT_DRAFT) val textDraft: String
) {

    companion object {
        const val TABLE_NAME = "workbox_message_draft"

        const val COLUMN_WORKBOX_ID = "workbox_id"
        const val COLUMN_TEXT_DRAFT = "text_draft"
    }
}
