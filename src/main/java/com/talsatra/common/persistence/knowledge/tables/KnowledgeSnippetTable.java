/*
 * Declares the snippet table's four columns with indices 0 to 3, and returns them in that order.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Snippet fields: delta time and size.
 */
public class KnowledgeSnippetTable {
    private static final String TABLE_NAME = "KnowledgeSnippetTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    /**
     * delta_time comes before size here, at 2 and 3; the procedure table has them the other way
     * round, at 5 and 4.
     */
    public static final TableColumnWithIdx COLUMN_DELTA_TIME = new TableColumnWithIdx("delta_time", "INTEGER", 2);
    public static final TableColumnWithIdx COLUMN_SIZE = new TableColumnWithIdx("size", "INTEGER", 3);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Returns a new array on every call, ordered like the indices 0-3.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_DELTA_TIME, COLUMN_SIZE};
    }
}
