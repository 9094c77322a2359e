/*
 * Adds two NOT NULL columns to media_chat_message_data for version 21. DEFAULT false sets both
 * is_url_copied and is_placeholder_url_copied to false on every existing media row.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_20_21_Impl extends Migration {
  public AppDatabase_AutoMigration_20_21_Impl() {
    super(20, 21);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `media_chat_message_data` ADD COLUMN `is_url_copied` INTEGER NOT NULL DEFAULT false");
    db.execSQL("ALTER TABLE `media_chat_message_data` ADD COLUMN `is_placeholder_url_copied` INTEGER NOT NULL DEFAULT false");
  }
}
