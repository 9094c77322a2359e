/*
 * Adds assignee_id and assignee_name to procedure_state_message_data for version 23.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_22_23_Impl extends Migration {
  public AppDatabase_AutoMigration_22_23_Impl() {
    super(22, 23);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `procedure_state_message_data` ADD COLUMN `assignee_id` INTEGER NOT NULL DEFAULT 0");
    // Unlike assignee_id, this column allows NULL, but rows that existed before it read the empty
    // string.
    db.execSQL("ALTER TABLE `procedure_state_message_data` ADD COLUMN `assignee_name` TEXT DEFAULT ''");
  }
}
