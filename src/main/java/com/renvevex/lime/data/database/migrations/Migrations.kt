/*
 * Hand-written Room migrations, both registered in the database builder. The 14→15 step rebuilds
 * workbox_messages with a composite primary key of workbox_id and uuid: it creates a new table,
 * copies the rows, drops the old table and renames the new one. The 21→22 step adds
 * system_chat_message_data, keyed by message, and empties workbox_messages.
 */
package com.renvevex.lime.data.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * These are manual migrations.
 */
object Migrations {
    /**
     * Runs when a stored database at version 14 is opened by code that expects version 15. SQLite
     * cannot change a primary key in place, so the table is rebuilt by copying.
     */
    val MIGRATION_ADD_WORKBOX_MESSAGE_COLUMN_SYNCED__CHANGED_WORKBOX_MESSAGES_PRIMARY_KEY =
        object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Columns, key and cascading foreign key to workbox must match the version 15
                // entity, or Room's schema check fails after this migration.
                db.execSQL(
                    """
                    CREATE TABLE `new_workbox_messages` (
                        `id` INTEGER NOT NULL, 
                         `content` TEXT NOT NULL, 
                         `workbox_id` INTEGER NOT NULL, 
                         `sender_id` INTEGER NOT NULL, 
                         `sender_name` TEXT NOT NULL, 
                         `type` TEXT NOT NULL, 
                         `status` TEXT NOT NULL, 
                         `sent_time` INTEGER NOT NULL, 
                         `edited_time` INTEGER NOT NULL, 
                         `is_deleted` INTEGER NOT NULL, 
                         `is_edited` INTEGER NOT NULL, 
                         `version` INTEGER NOT NULL, 
                         `uuid` TEXT NOT NULL, 
                         `is_synced` INTEGER NOT NULL DEFAULT true, 
                          PRIMARY KEY(`workbox_id`, `uuid`), 
                          FOREIGN KEY(`workbox_id`) REFERENCES `workbox`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )
                """
                )
                // Copies every row column by column. Two old rows with the same workbox_id and
                // uuid would break the new primary key and make this insert, and so the migration,
                // fail.
                db.execSQL(
                    """
                    INSERT INTO new_workbox_messages (id, content, workbox_id, sender_id, sender_name, type, status, sent_time, edited_time, is_deleted, is_edited, version, uuid, is_synced)
                    SELECT id, content, workbox_id, sender_id, sender_name, type, status, sent_time, edited_time, is_deleted, is_edited, version, uuid, is_synced FROM workbox_messages
                """
                )
                // The old table is dropped only after the copy succeeds.
                db.execSQL("DROP TABLE workbox_messages")
                // The new table takes the old name so the entity's table name resolves again.
                db.execSQL("ALTER TABLE new_workbox_messages RENAME TO workbox_messages")
                // Dropping the old table also dropped its index, so the workbox_id index is
                // recreated under Room's index_<table>_<column> name, which the schema check
                // compares.
                db.execSQL(
                    """
                    CREATE INDEX index_workbox_messages_workbox_id ON workbox_messages(workbox_id)
                """
                )
            }
        }

    /**
     * Upgrades from version 21 to 22.
     */
    val ADD_IS_COPIED_COLUMNS__ADD_SYSTEM_CHAT_MESSAGE_DATA =
        object : Migration(21, 22) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The primary key is the same pair that references a message, so each message has
                // at most one system data row, which cascades with the message on update and
                // delete.
                db.execSQL(
                    """
                    CREATE TABLE `system_chat_message_data` (
                    `message_workbox_id` INTEGER NOT NULL, 
                    `message_uuid` TEXT NOT NULL, 
                    `subject_participant_id` INTEGER NOT NULL, 
                    `subject_participant_name` TEXT, 
                    `action_time` INTEGER NOT NULL, 
                    `duration` INTEGER NOT NULL, 
                    `by_participant_id` INTEGER, 
                    `by_participant_name` TEXT, 
                    PRIMARY KEY(`message_workbox_id`, `message_uuid`), 
                    FOREIGN KEY(`message_workbox_id`, `message_uuid`) REFERENCES `workbox_messages`(`workbox_id`, `uuid`) ON UPDATE CASCADE ON DELETE CASCADE )
                """
                )
                // Deletes every stored message in this step, so after the upgrade workbox_messages
                // starts empty.
                db.execSQL("DELETE FROM workbox_messages")
            }
        }
}
