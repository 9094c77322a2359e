/*
 * Declares the realtime tags table: a name and thirteen typed columns, each with its index, handed
 * out in index order by getTableColumns.
 */
package com.talsatra.common.persistence.knowledge.tables.spatial;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Realtime tags of spatial nodes, one row per external tag id.
 */
public class RealtimeTagsTable {
    private static final String TABLE_NAME = "RealtimeTagsTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    /**
     * item_id here is a plain column without the two flags; in this table external_id carries them
     * instead.
     */
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", 1);
    /**
     * TEXT, unlike the INTEGER key columns of the other tables.
     */
    public static final TableColumnWithIdx COLUMN_EXTERNAL_ID = new TableColumnWithIdx("external_id", "TEXT", true, true, 2);
    public static final TableColumnWithIdx COLUMN_TOPIC = new TableColumnWithIdx("topic", "TEXT", 3);
    public static final TableColumnWithIdx COLUMN_TYPE = new TableColumnWithIdx("type", "TEXT", 4);
    public static final TableColumnWithIdx COLUMN_NAME = new TableColumnWithIdx("name", "TEXT", 5);
    public static final TableColumnWithIdx COLUMN_DESCRIPTION = new TableColumnWithIdx("description", "TEXT", 6);
    public static final TableColumnWithIdx COLUMN_ATTRIBUTES = new TableColumnWithIdx("attributes", "TEXT", 7);
    public static final TableColumnWithIdx COLUMN_UNITS = new TableColumnWithIdx("units", "TEXT", 8);
    /**
     * update_time is INTEGER while tag_time below is TEXT, so code reading a row needs a number
     * getter for one and a string getter for the other.
     */
    public static final TableColumnWithIdx COLUMN_UPDATE_TIME = new TableColumnWithIdx("update_time", "INTEGER", 9);
    public static final TableColumnWithIdx COLUMN_TAG_TIME = new TableColumnWithIdx("tag_time", "TEXT", 10);
    public static final TableColumnWithIdx COLUMN_VALUE = new TableColumnWithIdx("value", "TEXT", 11);
    public static final TableColumnWithIdx COLUMN_STATE = new TableColumnWithIdx("state", "TEXT", 12);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Thirteen columns, indexes 0 to 12, in the same order as the index arguments above; a new
        // column takes index 13 and goes at the end.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_EXTERNAL_ID, COLUMN_TOPIC, COLUMN_TYPE, COLUMN_NAME, COLUMN_DESCRIPTION, COLUMN_ATTRIBUTES, COLUMN_UNITS, COLUMN_UPDATE_TIME, COLUMN_TAG_TIME, COLUMN_VALUE, COLUMN_STATE};
    }
}
