/*
 * Extends TableColumn with a public, mutable position, COLUMN_INDEX, for mappers that read a row
 * by index instead of by name. Constructors that take no index leave it at 0, and setColumnIndex
 * sets it later and returns the same column, so the call can be chained onto construction.
 */
package com.talsatra.common.persistence;

/**
 * A column that also knows its position in the rows read from its table, so mappers can read it
 * by index.
 */
public class TableColumnWithIdx extends TableColumn {
    /**
     * Must match the column's place in the cursor's projection; a wrong value reads another
     * column's data.
     */
    public int COLUMN_INDEX;

    public TableColumnWithIdx(String columnName, String columnType) {
        super(columnName, columnType);
    }

    public TableColumnWithIdx(String columnName, String columnType, boolean notNullable, boolean unique) {
        super(columnName, columnType, notNullable, unique);
    }

    public TableColumnWithIdx(String columnName, String columnType, int columnIndex) {
        super(columnName, columnType);
        COLUMN_INDEX = columnIndex;
    }

    public TableColumnWithIdx(String columnName, String columnType, boolean notNullable, boolean unique, int columnIndex) {
        super(columnName, columnType, notNullable, unique);
        COLUMN_INDEX = columnIndex;
    }

    /**
     * This form gives a nullable, non-unique column with the given default value.
     */
    public TableColumnWithIdx(String columnName, String columnType, String defaultValue, int columnIndex) {
        super(columnName, columnType, false, false, defaultValue);
        COLUMN_INDEX = columnIndex;
    }

    public TableColumnWithIdx setColumnIndex(int columnIndex) {
        COLUMN_INDEX = columnIndex;
        return this;
    }
}
