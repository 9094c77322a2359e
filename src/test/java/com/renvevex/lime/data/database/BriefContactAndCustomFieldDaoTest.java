/*
 * Exercises the Room DAOs for brief contacts and custom field values against an in-memory
 * AppDatabase that openDatabase builds before each test and closeDatabase drops after it, so no
 * rows carry over from one test to the next. Each test writes through a DAO, then reads the tables
 * back with raw SQL through count or a cursor, so the checks see the stored columns themselves.
 */
package com.renvevex.lime.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.room.Room;

import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity;
import com.renvevex.lime.data.database.entities.customField.CustomFieldValueDbEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * Saving workboxes stores their creators once per contact and replaces their custom field values
 * (WorkboxLocalDataSourceImpl): a later save updates rows in place, and clearing a workbox's values
 * leaves the other workboxes' values alone.
 */
@RunWith(RobolectricTestRunner.class)
public class BriefContactAndCustomFieldDaoTest {

    private AppDatabase database;

    @Before
    public void openDatabase() {
        // allowMainThreadQueries lets the DAO calls run on the test's own thread, where Room
        // otherwise refuses database access.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void closeDatabase() {
        database.close();
    }

    /**
     * Reads the first column of the first row, which suits a one-row aggregate such as COUNT(*);
     * try-with-resources closes the cursor.
     */
    private int count(String sql) {
        try (Cursor cursor = database.query(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void savingACreatorAgainUpdatesTheOneRow() {
        database.briefContactDao().insertAll(Collections.singletonList(
                new BriefContactDbEntity(5, "Ann", "ann", false, null, null, null)));
        // Same id 5 again with every other field changed, so a single row holding the new values
        // shows the second save updated the first row instead of adding one.
        database.briefContactDao().insertAll(Collections.singletonList(
                new BriefContactDbEntity(5, "Ann Lee", "ann", true, false, "https://avatars.example/5", new Date(1000))));

        assertEquals(1, count("SELECT COUNT(*) FROM brief_contact"));
        try (Cursor cursor = database.query("SELECT name, favorite, avatar_url, avatar_time FROM brief_contact WHERE id = 5", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Ann Lee", cursor.getString(0));
            // The boolean favorite reads back as the integer 1, and avatar_time holds the Date's
            // milliseconds, 1000 here.
            assertEquals(1, cursor.getInt(1));
            assertEquals("https://avatars.example/5", cursor.getString(2));
            assertEquals(1000, cursor.getLong(3));
        }
    }

    @Test
    public void clearingOneWorkboxsValuesKeepsTheOthers() {
        // Two values belong to parent 10 and one to parent 11, so deleting by parent 10 should
        // leave exactly one row.
        database.customFieldValuesDao().insertAll(Arrays.asList(
                new CustomFieldValueDbEntity(1, 10, "text", "workbox", "a"),
                new CustomFieldValueDbEntity(2, 10, "text", "workbox", "b"),
                new CustomFieldValueDbEntity(1, 11, "text", "workbox", "c")));

        database.customFieldValuesDao().deleteParentsCustomFieldValues(Collections.singletonList(10));

        assertEquals(0, count("SELECT COUNT(*) FROM custom_field_values WHERE parent_id = 10"));
        assertEquals(1, count("SELECT COUNT(*) FROM custom_field_values WHERE parent_id = 11"));
    }

    @Test
    public void savingAFieldValueAgainReplacesIt() {
        database.customFieldValuesDao().insertAll(Collections.singletonList(
                new CustomFieldValueDbEntity(1, 10, "text", "workbox", "old")));
        // Same id and parent id as the first insert, with only the value changed.
        database.customFieldValuesDao().insertAll(Collections.singletonList(
                new CustomFieldValueDbEntity(1, 10, "text", "workbox", "new")));

        try (Cursor cursor = database.query("SELECT value FROM custom_field_values WHERE id = 1 AND parent_id = 10", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("new", cursor.getString(0));
            // No second row for that id and parent id, so the old value was not kept beside the
            // new one.
            assertTrue(!cursor.moveToNext());
        }
    }
}
