/*
 * Adds custom_field_values for version 13. Its composite key (id, parent_id) lets the same field
 * id hold one text value per parent.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_12_13_Impl extends Migration {
  public AppDatabase_AutoMigration_12_13_Impl() {
    super(12, 13);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `custom_field_values` (`id` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `parent_type` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`, `parent_id`))");
  }
}
