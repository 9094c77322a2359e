/*
 * Adds the same nullable last_read_message column to guests for version 29, so guests match
 * participants. Existing guest rows hold NULL.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_28_29_Impl extends Migration {
  public AppDatabase_AutoMigration_28_29_Impl() {
    super(28, 29);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `guests` ADD COLUMN `last_read_message` INTEGER DEFAULT NULL");
  }
}
