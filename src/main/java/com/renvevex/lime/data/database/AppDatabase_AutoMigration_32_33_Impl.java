/*
 * Rebuilds the asset table for version 33, because SQLite's ALTER TABLE cannot change a primary
 * key. Here the key narrows from (area_id, uuid) to uuid alone, and a pending_server_transfer
 * column is added. The steps run in order: create a new table, copy the rows, drop the old table,
 * rename the new one, recreate the index, then check foreign keys.
 */
package com.renvevex.lime.data.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_32_33_Impl extends Migration {
  public AppDatabase_AutoMigration_32_33_Impl() {
    super(32, 33);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase database) {
    // The copy below does not list pending_server_transfer, so every existing row gets the DEFAULT
    // false, stored as 0.
    database.execSQL("CREATE TABLE IF NOT EXISTS `_new_smart_pins_asset` (`uuid` TEXT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `area_id` INTEGER NOT NULL, `position_latitude` REAL NOT NULL, `position_longitude` REAL NOT NULL, `description` TEXT, `serial_number` TEXT, `model_number` TEXT, `has_error` INTEGER NOT NULL, `error_message` TEXT, `deleted` INTEGER NOT NULL, `inserted_at` INTEGER NOT NULL, `last_update` INTEGER NOT NULL, `deleted_at` INTEGER, `is_synced` INTEGER NOT NULL, `pending_server_upload` INTEGER NOT NULL, `pending_server_transfer` INTEGER NOT NULL DEFAULT false, PRIMARY KEY(`uuid`), FOREIGN KEY(`area_id`) REFERENCES `smart_pins_area`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
    // If two old rows share a uuid under different areas, this insert fails on the new uuid-only
    // primary key.
    database.execSQL("INSERT INTO `_new_smart_pins_asset` (`uuid`,`id`,`name`,`area_id`,`position_latitude`,`position_longitude`,`description`,`serial_number`,`model_number`,`has_error`,`error_message`,`deleted`,`inserted_at`,`last_update`,`deleted_at`,`is_synced`,`pending_server_upload`) SELECT `uuid`,`id`,`name`,`area_id`,`position_latitude`,`position_longitude`,`description`,`serial_number`,`model_number`,`has_error`,`error_message`,`deleted`,`inserted_at`,`last_update`,`deleted_at`,`is_synced`,`pending_server_upload` FROM `smart_pins_asset`");
    // Dropping the old table also drops its area_id index, which is why the index is created again
    // after the rename.
    database.execSQL("DROP TABLE `smart_pins_asset`");
    database.execSQL("ALTER TABLE `_new_smart_pins_asset` RENAME TO `smart_pins_asset`");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_smart_pins_asset_area_id` ON `smart_pins_asset` (`area_id`)");
    // Runs SQLite's foreign key check on the rebuilt table and fails the migration if any asset's
    // area_id has no matching area id.
    DBUtil.foreignKeyCheck(database, "smart_pins_asset");
  }
}
