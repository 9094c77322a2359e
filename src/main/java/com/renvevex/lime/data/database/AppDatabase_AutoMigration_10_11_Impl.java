/*
 * Moves the schema from version 10 to 11 by rebuilding workbox through a new table. It creates
 * _new_workbox with the kept columns, copies the rows across, drops the old table and renames the
 * new one. The spec's onPostMigrate then runs on the finished table.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.renvevex.lime.data.database.migrations.RemoveWorkboxUpdatedInsertedFlagSpec;

@SuppressWarnings("deprecation")
final class AppDatabase_AutoMigration_10_11_Impl extends Migration {
  private final AutoMigrationSpec callback = new RemoveWorkboxUpdatedInsertedFlagSpec();

  public AppDatabase_AutoMigration_10_11_Impl() {
    super(10, 11);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_workbox` (`id` INTEGER NOT NULL, `workspace_id` INTEGER NOT NULL, `last_active_at` INTEGER NOT NULL, `reported_at` INTEGER NOT NULL, `creator_id` INTEGER NOT NULL, `unread_message_count` INTEGER NOT NULL, `status` TEXT NOT NULL, `closed_at` INTEGER, PRIMARY KEY(`id`))");
    // Only the listed columns are copied, so any other column of the old workbox table is lost
    // when the next statement drops it.
    db.execSQL("INSERT INTO `_new_workbox` (`id`,`workspace_id`,`last_active_at`,`reported_at`,`creator_id`,`unread_message_count`,`status`,`closed_at`) SELECT `id`,`workspace_id`,`last_active_at`,`reported_at`,`creator_id`,`unread_message_count`,`status`,`closed_at` FROM `workbox`");
    db.execSQL("DROP TABLE `workbox`");
    db.execSQL("ALTER TABLE `_new_workbox` RENAME TO `workbox`");
    // Runs after the rename, so the callback works on the final workbox table.
    callback.onPostMigrate(db);
  }
}
