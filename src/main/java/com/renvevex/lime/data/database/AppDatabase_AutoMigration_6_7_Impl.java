/*
 * Rebuilds participants for version 7 with only id, workbox_id, name, creator and removed, and
 * keeps the composite key (id, workbox_id). It then calls the spec's post-migrate hook.
 */
package com.renvevex.lime.data.database;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.renvevex.lime.data.database.migrations.RemoveParticipantAssignFlagSpec;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_6_7_Impl extends Migration {
  private final AutoMigrationSpec callback = new RemoveParticipantAssignFlagSpec();

  public AppDatabase_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase database) {
    database.execSQL("CREATE TABLE IF NOT EXISTS `_new_participants` (`id` INTEGER NOT NULL, `workbox_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `creator` INTEGER NOT NULL, `removed` INTEGER NOT NULL, PRIMARY KEY(`id`, `workbox_id`))");
    // Only these five columns are carried over, so values in any other column of the old table are
    // discarded.
    database.execSQL("INSERT INTO `_new_participants` (`id`,`workbox_id`,`name`,`creator`,`removed`) SELECT `id`,`workbox_id`,`name`,`creator`,`removed` FROM `participants`");
    database.execSQL("DROP TABLE `participants`");
    database.execSQL("ALTER TABLE `_new_participants` RENAME TO `participants`");
    // Runs after the rename, so the hook sees the final participants table.
    callback.onPostMigrate(database);
  }
}
