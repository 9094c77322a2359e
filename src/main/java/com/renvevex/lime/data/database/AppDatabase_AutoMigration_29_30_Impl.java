/*
 * Adds workbox_settings for version 30. Since workbox_id is the primary key, there is at most one
 * row per workbox, each holding a NOT NULL notification_setting text.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_29_30_Impl extends Migration {
  public AppDatabase_AutoMigration_29_30_Impl() {
    super(29, 30);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // Settings rows follow workbox(id) through ON UPDATE CASCADE and ON DELETE CASCADE, so they
    // change or disappear with their workbox.
    db.execSQL("CREATE TABLE IF NOT EXISTS `workbox_settings` (`workbox_id` INTEGER NOT NULL, `notification_setting` TEXT NOT NULL, PRIMARY KEY(`workbox_id`), FOREIGN KEY(`workbox_id`) REFERENCES `workbox`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_workbox_settings_workbox_id` ON `workbox_settings` (`workbox_id`)");
  }
}
