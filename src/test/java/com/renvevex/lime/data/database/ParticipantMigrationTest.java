/*
 * Checks the Room auto-migration from schema 7 to 8 on a participants table built by hand in its
 * version-7 shape. A plain SupportSQLiteOpenHelper opens an unnamed database at version 7 and
 * creates the table, two rows go in, migrate runs directly on that connection, and one query on
 * the new columns checks what each row carried over.
 */
package com.renvevex.lime.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Schema 7 to 8: a participant's creator flag is kept as its owner flag, and existing rows have
 * not participated yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipantMigrationTest {

    @Test
    public void creatorBecomesOwnerAndRowsAreKept() {
        // A null name opens an in-memory database, so nothing stays on disk between runs.
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .name(null)
                        .callback(new SupportSQLiteOpenHelper.Callback(7) {
                            @Override
                            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                // The version-7 table, whose creator column the migration is
                                // expected to turn into owner.
                                db.execSQL("CREATE TABLE `participants` (`id` INTEGER NOT NULL, `workbox_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `creator` INTEGER NOT NULL, `removed` INTEGER NOT NULL, PRIMARY KEY(`id`, `workbox_id`))");
                            }

                            // Left empty because the helper is only ever opened at version 7; the
                            // upgrade is applied by hand below.
                            @Override
                            public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        })
                        .build());
        SupportSQLiteDatabase db = helper.getWritableDatabase();
        // A creator that is not removed and a non-creator that is removed, so both values of each
        // flag are covered.
        db.execSQL("INSERT INTO participants VALUES (7, 3, 'Ann', 1, 0), (8, 3, 'Bob', 0, 1)");

        // Calling migrate on the open connection applies the single 7-to-8 step without building a
        // Room database around it.
        new AppDatabase_AutoMigration_7_8_Impl().migrate(db);

        // Ordered by id, so id 7 comes first; the column indexes read below follow this select
        // list: 1 name, 2 owner, 3 removed, 4 has_participated.
        try (Cursor cursor = db.query("SELECT id, name, owner, removed, has_participated FROM participants ORDER BY id")) {
            assertTrue(cursor.moveToNext());
            assertEquals("Ann", cursor.getString(1));
            assertEquals(1, cursor.getInt(2));
            assertEquals(0, cursor.getInt(4));
            assertTrue(cursor.moveToNext());
            assertEquals("Bob", cursor.getString(1));
            assertEquals(0, cursor.getInt(2));
            assertEquals(1, cursor.getInt(3));
        }
        helper.close();
    }
}
