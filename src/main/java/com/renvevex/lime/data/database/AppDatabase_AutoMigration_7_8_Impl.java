/*
 * Rebuilds participants for version 8, moving creator values into a new owner column and adding
 * has_participated. It then calls the spec's hook.
 */
package com.renvevex.lime.data.database;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.renvevex.lime.data.database.migrations.RenameParticipantCreatorFlagSpec;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_7_8_Impl extends Migration {
  private final AutoMigrationSpec callback = new RenameParticipantCreatorFlagSpec();

  public AppDatabase_AutoMigration_7_8_Impl() {
    super(7, 8);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase database) {
    database.execSQL("CREATE TABLE IF NOT EXISTS `_new_participants` (`id` INTEGER NOT NULL, `workbox_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `owner` INTEGER NOT NULL, `removed` INTEGER NOT NULL, `has_participated` INTEGER NOT NULL DEFAULT false, PRIMARY KEY(`id`, `workbox_id`))");
    // The lists are matched by position, so old creator lands in owner. has_participated is not
    // listed, so copied rows take its default of false, stored as 0.
    database.execSQL("INSERT INTO `_new_participants` (`id`,`workbox_id`,`name`,`owner`,`removed`) SELECT `id`,`workbox_id`,`name`,`creator`,`removed` FROM `participants`");
    database.execSQL("DROP TABLE `participants`");
    database.execSQL("ALTER TABLE `_new_participants` RENAME TO `participants`");
    // The hook runs only after the renamed table is in place.
    callback.onPostMigrate(database);
  }
}
