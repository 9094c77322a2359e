/*
 * Adds guests for version 26, keyed by (uuid, workbox_id) so one guest uuid can appear in several
 * workboxes. It declares no foreign key to workbox, so guest rows are not removed along with a
 * workbox.
 */
package com.renvevex.lime.data.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class AppDatabase_AutoMigration_25_26_Impl extends Migration {
  public AppDatabase_AutoMigration_25_26_Impl() {
    super(25, 26);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `guests` (`id` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `workbox_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `joined` INTEGER NOT NULL, `unread_count` INTEGER NOT NULL, `avatar_url` TEXT, `avatar_time` INTEGER, `avatar_is_default` INTEGER, PRIMARY KEY(`uuid`, `workbox_id`))");
  }
}
