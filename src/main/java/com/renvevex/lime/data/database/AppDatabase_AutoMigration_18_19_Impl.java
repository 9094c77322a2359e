/*
 * Adds two tables for version 19, procedure_state_message_data and message_procedure_info. Each
 * holds at most one row per message through the key (message_workbox_id, message_uuid) and
 * cascades with workbox_messages.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_18_19_Impl extends Migration {
  public AppDatabase_AutoMigration_18_19_Impl() {
    super(18, 19);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // Stores a procedure's name and state together with its id, uuid and knowledge_procedure_id;
    // comment is the only column that may be NULL.
    db.execSQL("CREATE TABLE IF NOT EXISTS `procedure_state_message_data` (`message_workbox_id` INTEGER NOT NULL, `message_uuid` TEXT NOT NULL, `procedure_name` TEXT NOT NULL, `procedure_state` TEXT NOT NULL, `comment` TEXT, `procedure_id` INTEGER NOT NULL, `procedure_uuid` TEXT NOT NULL, `knowledge_procedure_id` INTEGER NOT NULL, PRIMARY KEY(`message_workbox_id`, `message_uuid`), FOREIGN KEY(`message_workbox_id`, `message_uuid`) REFERENCES `workbox_messages`(`workbox_id`, `uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
    // Stores step and action details: step_number, action_number, action_time, step_mandatory and
    // is_forwarded are INTEGER columns, and value_info and comment are the only nullable ones.
    db.execSQL("CREATE TABLE IF NOT EXISTS `message_procedure_info` (`message_workbox_id` INTEGER NOT NULL, `message_uuid` TEXT NOT NULL, `type` TEXT NOT NULL, `subtype` TEXT NOT NULL, `comment` TEXT, `name` TEXT NOT NULL, `step_caption` TEXT NOT NULL, `step_number` INTEGER NOT NULL, `action_number` INTEGER NOT NULL, `task_uuid` TEXT NOT NULL, `task_id` INTEGER NOT NULL, `procedure_name` TEXT NOT NULL, `id` INTEGER NOT NULL, `action_time` INTEGER NOT NULL, `value_info` TEXT, `step_mandatory` INTEGER NOT NULL, `knowledge_procedure_id` INTEGER NOT NULL, `is_forwarded` INTEGER NOT NULL, PRIMARY KEY(`message_workbox_id`, `message_uuid`), FOREIGN KEY(`message_workbox_id`, `message_uuid`) REFERENCES `workbox_messages`(`workbox_id`, `uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
  }
}
