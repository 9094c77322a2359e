/*
 * Moves the schema from version 31 to 32 by adding an area table and an asset table whose rows
 * belong to an area, with their indexes. Nothing is copied because both tables are new, and IF NOT
 * EXISTS lets the statements run on a database that already has them.
 */
package com.renvevex.lime.data.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_31_32_Impl extends Migration {
  public AppDatabase_AutoMigration_31_32_Impl() {
    super(31, 32);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase database) {
    database.execSQL("CREATE TABLE IF NOT EXISTS `smart_pins_area` (`uuid` TEXT NOT NULL, `id` INTEGER NOT NULL, `workspace_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `enterprise_id` INTEGER NOT NULL, `position_latitude` REAL NOT NULL, `position_longitude` REAL NOT NULL, `deleted` INTEGER NOT NULL, `inserted_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, `is_synced` INTEGER NOT NULL, `pending_server_upload` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
    // The asset table's foreign key points at area id rather than the uuid primary key, and SQLite
    // requires the referenced parent column to carry a unique index like this one.
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_smart_pins_area_id` ON `smart_pins_area` (`id`)");
    // Assets are keyed by (area_id, uuid), and the cascades mean deleting an area removes its
    // assets while changing an area id rewrites their area_id.
    database.execSQL("CREATE TABLE IF NOT EXISTS `smart_pins_asset` (`uuid` TEXT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `area_id` INTEGER NOT NULL, `position_latitude` REAL NOT NULL, `position_longitude` REAL NOT NULL, `description` TEXT, `serial_number` TEXT, `model_number` TEXT, `has_error` INTEGER NOT NULL, `error_message` TEXT, `deleted` INTEGER NOT NULL, `inserted_at` INTEGER NOT NULL, `last_update` INTEGER NOT NULL, `deleted_at` INTEGER, `is_synced` INTEGER NOT NULL, `pending_server_upload` INTEGER NOT NULL, PRIMARY KEY(`area_id`, `uuid`), FOREIGN KEY(`area_id`) REFERENCES `smart_pins_area`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_smart_pins_asset_area_id` ON `smart_pins_asset` (`area_id`)");
  }
}
