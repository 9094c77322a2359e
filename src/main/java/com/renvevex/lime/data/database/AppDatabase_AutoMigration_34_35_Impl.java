package com.renvevex.lime.data.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_34_35_Impl extends Migration {
  public AppDatabase_AutoMigration_34_35_Impl() {
    super(34, 35);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase database) {
    // This is an external-content FTS4 table that reads its text from `smart_pins_asset`. Rows
    // already present are indexed by the rebuild below; onPostMigrate creates the sync triggers.
    database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `smart_pins_asset_fts` USING FTS4(`uuid` TEXT NOT NULL, `description` TEXT NOT NULL, `error_message` TEXT, tokenize=porter, content=`smart_pins_asset`)");
    database.execSQL("INSERT INTO `smart_pins_asset_fts`(`smart_pins_asset_fts`) VALUES ('rebuild')");
  }
}
