/*
 * Adds the nullable column local_placeholderuri to media_chat_message_data for version 17, leaving
 * it NULL in every row that already exists.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_16_17_Impl extends Migration {
  public AppDatabase_AutoMigration_16_17_Impl() {
    super(16, 17);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `media_chat_message_data` ADD COLUMN `local_placeholderuri` TEXT DEFAULT NULL");
  }
}
