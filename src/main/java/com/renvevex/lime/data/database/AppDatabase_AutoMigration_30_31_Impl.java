/*
 * Adds workbox_message_draft for version 31. Since workbox_id is the primary key, each workbox
 * holds at most one non-null text_draft.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_30_31_Impl extends Migration {
  public AppDatabase_AutoMigration_30_31_Impl() {
    super(30, 31);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // The cascading foreign key to workbox(id) deletes a workbox's draft together with the workbox
    // and follows any change to its id.
    db.execSQL("CREATE TABLE IF NOT EXISTS `workbox_message_draft` (`workbox_id` INTEGER NOT NULL, `text_draft` TEXT NOT NULL, PRIMARY KEY(`workbox_id`), FOREIGN KEY(`workbox_id`) REFERENCES `workbox`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_workbox_message_draft_workbox_id` ON `workbox_message_draft` (`workbox_id`)");
  }
}
