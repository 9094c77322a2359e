/*
 * Adds three nullable avatar columns to participants for version 10 with ALTER TABLE, so no
 * rebuild is needed. Existing rows keep their data, and the new columns read NULL until written.
 */
package com.renvevex.lime.data.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_9_10_Impl extends Migration {
  public AppDatabase_AutoMigration_9_10_Impl() {
    super(9, 10);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `participants` ADD COLUMN `avatar_url` TEXT DEFAULT NULL");
    database.execSQL("ALTER TABLE `participants` ADD COLUMN `avatar_time` INTEGER DEFAULT NULL");
    database.execSQL("ALTER TABLE `participants` ADD COLUMN `avatar_is_default` INTEGER DEFAULT NULL");
  }
}
