/*
 * Adds is_synced to workbox_messages for version 14. SQLite requires a non-null default for a NOT
 * NULL column added this way, and every existing message gets true.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_13_14_Impl extends Migration {
  public AppDatabase_AutoMigration_13_14_Impl() {
    super(13, 14);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `workbox_messages` ADD COLUMN `is_synced` INTEGER NOT NULL DEFAULT true");
  }
}
