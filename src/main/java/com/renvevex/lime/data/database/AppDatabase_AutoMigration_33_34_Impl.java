/*
 * Rebuilds the area table for version 34 without its workspace_id column, keeping every other
 * column and the rows' values. It uses the same create, copy, drop and rename sequence, then
 * restores the unique id index. The spec's onPostMigrate hook runs last, on the finished table.
 */
package com.renvevex.lime.data.database;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.renvevex.lime.data.database.migrations.RemoveAreaWorkspaceIdSpec;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_33_34_Impl extends Migration {
  // The spec is held here only so its hook can run once at the end of migrate.
  private final AutoMigrationSpec callback = new RemoveAreaWorkspaceIdSpec();

  public AppDatabase_AutoMigration_33_34_Impl() {
    super(33, 34);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase database) {
    database.execSQL("CREATE TABLE IF NOT EXISTS `_new_smart_pins_area` (`uuid` TEXT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `enterprise_id` INTEGER NOT NULL, `position_latitude` REAL NOT NULL, `position_longitude` REAL NOT NULL, `deleted` INTEGER NOT NULL, `inserted_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, `is_synced` INTEGER NOT NULL, `pending_server_upload` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
    // workspace_id is left out of both column lists, so its values are discarded.
    database.execSQL("INSERT INTO `_new_smart_pins_area` (`uuid`,`id`,`name`,`enterprise_id`,`position_latitude`,`position_longitude`,`deleted`,`inserted_at`,`updated_at`,`deleted_at`,`is_synced`,`pending_server_upload`) SELECT `uuid`,`id`,`name`,`enterprise_id`,`position_latitude`,`position_longitude`,`deleted`,`inserted_at`,`updated_at`,`deleted_at`,`is_synced`,`pending_server_upload` FROM `smart_pins_area`");
    database.execSQL("DROP TABLE `smart_pins_area`");
    database.execSQL("ALTER TABLE `_new_smart_pins_area` RENAME TO `smart_pins_area`");
    // This index was lost with the dropped table, and the asset table's foreign key to area id
    // needs it again.
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_smart_pins_area_id` ON `smart_pins_area` (`id`)");
    callback.onPostMigrate(database);
  }
}
