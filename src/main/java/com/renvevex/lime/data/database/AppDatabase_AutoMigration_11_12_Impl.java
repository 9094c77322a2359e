/*
 * Adds the workbox_messages table for version 12. Its primary key is the pair (id, uuid), and
 * workbox_id ties each row to a workbox.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_11_12_Impl extends Migration {
  public AppDatabase_AutoMigration_11_12_Impl() {
    super(11, 12);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // ON DELETE CASCADE removes a workbox's messages along with it, and ON UPDATE CASCADE carries
    // any change of workbox id into them.
    db.execSQL("CREATE TABLE IF NOT EXISTS `workbox_messages` (`id` INTEGER NOT NULL, `content` TEXT NOT NULL, `workbox_id` INTEGER NOT NULL, `sender_id` INTEGER NOT NULL, `sender_name` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `sent_time` INTEGER NOT NULL, `edited_time` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `is_edited` INTEGER NOT NULL, `version` INTEGER NOT NULL, `uuid` TEXT NOT NULL, PRIMARY KEY(`id`, `uuid`), FOREIGN KEY(`workbox_id`) REFERENCES `workbox`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
    // The index on workbox_id serves lookups of messages by workbox and the foreign-key checks
    // when workbox rows change.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_workbox_messages_workbox_id` ON `workbox_messages` (`workbox_id`)");
  }
}
