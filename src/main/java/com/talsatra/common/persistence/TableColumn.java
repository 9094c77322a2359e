package com.talsatra.common.persistence;

/**
 * One column of a table: its name, SQL type and constraints. toString gives the name, so a list of
 * columns joins into a column list for SQL.
 */
public class TableColumn {
    public final String COLUMN_NAME;
    private final String mColumnType;
    private final boolean mNotNullable;
    private final boolean mUnique;
    private final String mDefaultValue;

    public TableColumn(String columnName, String columnType) {
        this(columnName, columnType, false, false, null);
    }

    public TableColumn(String columnName, String columnType, boolean notNullable, boolean unique) {
        this(columnName, columnType, notNullable, unique, null);
    }

    public TableColumn(String columnName, String columnType, boolean notNullable, boolean unique, String defaultValue) {
        COLUMN_NAME = columnName;
        mColumnType = columnType;
        mNotNullable = notNullable;
        mUnique = unique;
        mDefaultValue = defaultValue;
    }

    public String getColumnName() {
        return COLUMN_NAME;
    }

    public String getColumnType() {
        return mColumnType;
    }

    public boolean isNotNullable() {
        return mNotNullable;
    }

    public boolean isUnique() {
        return mUnique;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    @Override
    public String toString() {
        return COLUMN_NAME;
    }
}
