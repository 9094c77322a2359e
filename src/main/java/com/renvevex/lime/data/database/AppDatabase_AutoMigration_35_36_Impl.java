/*
 * Adds two status columns to workbox_messages for version 36. A plain ADD COLUMN is enough because
 * no key or constraint changes.
 */
package com.renvevex.lime.data.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_35_36_Impl extends Migration {
  public AppDatabase_AutoMigration_35_36_Impl() {
    super(35, 36);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase database) {
    // SQLite only allows a NOT NULL added column with a non-null default, so every existing row
    // reads 'INVALID'.
    database.execSQL("ALTER TABLE `workbox_messages` ADD COLUMN `received_status` TEXT NOT NULL DEFAULT 'INVALID'");
    database.execSQL("ALTER TABLE `workbox_messages` ADD COLUMN `read_status` TEXT NOT NULL DEFAULT 'INVALID'");
  }
}
