/*
 * Declares the image table's eight columns with indices 0 to 7, and returns them in that order.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Image fields: uri, size, sub type, annotations (JSON), location (JSON) and time taken.
 */
public class KnowledgeImageTable {
    private static final String TABLE_NAME = "KnowledgeImageTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    public static final TableColumnWithIdx COLUMN_URI = new TableColumnWithIdx("uri", "TEXT", 2);
    public static final TableColumnWithIdx COLUMN_SIZE = new TableColumnWithIdx("size", "INTEGER", 3);
    /**
     * sub_type also appears in the base entity and document tables, so qualify it in joins.
     */
    public static final TableColumnWithIdx COLUMN_SUB_TYPE = new TableColumnWithIdx("sub_type", "TEXT", 4);
    /**
     * Annotation and location data are TEXT columns at indices 5 and 6, so a cursor returns them
     * as plain strings.
     */
    public static final TableColumnWithIdx COLUMN_ANNOTATION_DATA = new TableColumnWithIdx("annotation_data", "TEXT", 5);
    public static final TableColumnWithIdx COLUMN_LOCATION = new TableColumnWithIdx("location", "TEXT", 6);
    /**
     * time_taken shares its name and INTEGER type with the audio table's column, but sits at index
     * 7 here and 5 there.
     */
    public static final TableColumnWithIdx COLUMN_TIME_TAKEN = new TableColumnWithIdx("time_taken", "INTEGER", 7);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Returns a new array on every call.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_URI, COLUMN_SIZE, COLUMN_SUB_TYPE, COLUMN_ANNOTATION_DATA, COLUMN_LOCATION, COLUMN_TIME_TAKEN};
    }
}
