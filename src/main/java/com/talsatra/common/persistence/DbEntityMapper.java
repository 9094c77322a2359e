/*
 * Maps models to and from table rows. Subclasses implement getContentValues for writing and may
 * override createEntity for reading, building both from the protected put and get helpers. Every
 * getter finds its column by name in the cursor, and object values go through one shared Gson as
 * JSON text, so putObject pairs with getObjectColumn, as putBoolean does with getBooleanColumn and
 * putEnum with getEnumColumn.
 */
package com.talsatra.common.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Turns a model into the content values of one table row and a row back into a model. The
 * helpers read a column by its name, so they work on single-table and joined cursors alike;
 * object columns are stored as JSON.
 *
 * @param <From> the model written to the table
 * @param <To>   the model read from the table
 */
public abstract class DbEntityMapper<From, To> {

    /**
     * One Gson instance serves every mapper; Gson instances can be shared across threads.
     */
    protected static final Gson sGson = new Gson();

    public abstract ContentValues getContentValues(From entity);

    public To createEntity(Cursor cursor) {
        // Mappers that only write keep this default, which throws if a row is ever read through
        // them.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not read rows on its own");
    }

    private static int index(Cursor cursor, TableColumn column) {
        // Throws IllegalArgumentException when the cursor has no such column, for example when a
        // projection left it out.
        return cursor.getColumnIndexOrThrow(column.COLUMN_NAME);
    }

    protected boolean isNullColumn(Cursor cursor, TableColumn column) {
        return cursor.isNull(index(cursor, column));
    }

    protected String getStringColumn(Cursor cursor, TableColumn column) {
        return cursor.getString(index(cursor, column));
    }

    protected int getIntColumn(Cursor cursor, TableColumn column) {
        return cursor.getInt(index(cursor, column));
    }

    protected long getLongColumn(Cursor cursor, TableColumn column) {
        return cursor.getLong(index(cursor, column));
    }

    protected double getDoubleColumn(Cursor cursor, TableColumn column) {
        return cursor.getDouble(index(cursor, column));
    }

    protected boolean getBooleanColumn(Cursor cursor, TableColumn column) {
        // Any nonzero value reads as true, which matches the 1 and 0 that putBoolean writes.
        return cursor.getInt(index(cursor, column)) != 0;
    }

    protected <E extends Enum<E>> E getEnumColumn(Cursor cursor, TableColumn column, Class<E> enumClass) {
        int idx = index(cursor, column);
        if (cursor.isNull(idx)) {
            return null;
        }
        // The text must be an exact constant name as written by putEnum; any other text makes
        // valueOf throw IllegalArgumentException.
        return Enum.valueOf(enumClass, cursor.getString(idx));
    }

    protected <T> T getObjectColumn(Cursor cursor, TableColumn column, Class<T> type) {
        int idx = index(cursor, column);
        if (cursor.isNull(idx)) {
            return null;
        }
        return sGson.fromJson(cursor.getString(idx), type);
    }

    /**
     * The TypeToken form keeps generic types, so a List of a model is read back with its element
     * type and not as raw maps.
     */
    protected <T> T getObjectColumn(Cursor cursor, TableColumn column, TypeToken<?> typeToken) {
        int idx = index(cursor, column);
        if (cursor.isNull(idx)) {
            return null;
        }
        return sGson.fromJson(cursor.getString(idx), typeToken.getType());
    }

    protected void putObject(ContentValues values, TableColumn column, Object value) {
        if (value == null) {
            // A null value is stored as SQL NULL rather than the JSON text null, so
            // getObjectColumn sees isNull and returns null.
            values.putNull(column.COLUMN_NAME);
        } else {
            values.put(column.COLUMN_NAME, sGson.toJson(value));
        }
    }

    protected void putString(ContentValues values, TableColumn column, String value) {
        values.put(column.COLUMN_NAME, value);
    }

    protected void putInt(ContentValues values, TableColumn column, Integer value) {
        values.put(column.COLUMN_NAME, value);
    }

    protected void putLong(ContentValues values, TableColumn column, Long value) {
        values.put(column.COLUMN_NAME, value);
    }

    protected void putBoolean(ContentValues values, TableColumn column, Boolean value) {
        if (value == null) {
            values.putNull(column.COLUMN_NAME);
        } else {
            // Stored as 1 or 0 because SQLite has no boolean type; null becomes SQL NULL.
            values.put(column.COLUMN_NAME, value ? 1 : 0);
        }
    }

    protected void putEnum(ContentValues values, TableColumn column, Enum<?> value) {
        // Stores the constant's name, so renaming a constant leaves older rows unreadable by
        // getEnumColumn.
        values.put(column.COLUMN_NAME, value == null ? null : value.name());
    }
}
