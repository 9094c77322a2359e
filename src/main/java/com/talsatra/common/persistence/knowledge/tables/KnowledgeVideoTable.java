/*
 * Declares the knowledge video table as a name plus six typed columns, each carrying its index.
 * getTableName and getTableColumns are the only ways out, and the array lists the columns in index
 * order.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Video fields: uri, size, location (JSON) and time taken.
 */
public class KnowledgeVideoTable {
    private static final String TABLE_NAME = "KnowledgeVideoTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    /**
     * Only item_id uses the five-argument constructor, with both flags true; every other column
     * here takes the plain three-argument form.
     */
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    public static final TableColumnWithIdx COLUMN_URI = new TableColumnWithIdx("uri", "TEXT", 2);
    public static final TableColumnWithIdx COLUMN_SIZE = new TableColumnWithIdx("size", "INTEGER", 3);
    public static final TableColumnWithIdx COLUMN_LOCATION = new TableColumnWithIdx("location", "TEXT", 4);
    public static final TableColumnWithIdx COLUMN_TIME_TAKEN = new TableColumnWithIdx("time_taken", "INTEGER", 5);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // A fresh array on every call, so a caller that changes it leaves the arrays of other
        // callers alone.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_URI, COLUMN_SIZE, COLUMN_LOCATION, COLUMN_TIME_TAKEN};
    }
}
