/*
 * Adds is_synced to workbox for version 25, the same as the column on workbox_messages. Every
 * stored workbox gets the default true.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_24_25_Impl extends Migration {
  public AppDatabase_AutoMigration_24_25_Impl() {
    super(24, 25);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `workbox` ADD COLUMN `is_synced` INTEGER NOT NULL DEFAULT true");
  }
}
