/*
 * Adds media_chat_message_data for version 16, one row per message keyed by (message_workbox_id,
 * message_uuid). Each row holds a url, filename and mime_type, plus an optional description,
 * placeholder_url and local_uri.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_15_16_Impl extends Migration {
  public AppDatabase_AutoMigration_15_16_Impl() {
    super(15, 16);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // The composite foreign key cascades from workbox_messages, so media rows go with their
    // message.
    db.execSQL("CREATE TABLE IF NOT EXISTS `media_chat_message_data` (`message_workbox_id` INTEGER NOT NULL, `message_uuid` TEXT NOT NULL, `url` TEXT NOT NULL, `description` TEXT, `filename` TEXT NOT NULL, `mime_type` TEXT NOT NULL, `placeholder_url` TEXT, `local_uri` TEXT, PRIMARY KEY(`message_workbox_id`, `message_uuid`), FOREIGN KEY(`message_workbox_id`, `message_uuid`) REFERENCES `workbox_messages`(`workbox_id`, `uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
  }
}
