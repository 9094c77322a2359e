/*
 * Declares the document table's five columns with indices 0 to 4, and returns them in that order.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Document fields: uri, size and sub type.
 */
public class KnowledgeDocumentTable {
    private static final String TABLE_NAME = "KnowledgeDocumentTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    public static final TableColumnWithIdx COLUMN_URI = new TableColumnWithIdx("uri", "TEXT", 2);
    public static final TableColumnWithIdx COLUMN_SIZE = new TableColumnWithIdx("size", "INTEGER", 3);
    /**
     * Uses the same sub_type name as the base entity table, but is stored separately here, so
     * qualify it by table in any join.
     */
    public static final TableColumnWithIdx COLUMN_SUB_TYPE = new TableColumnWithIdx("sub_type", "TEXT", 4);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Returns a new array on every call, ordered like the indices 0-4.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_URI, COLUMN_SIZE, COLUMN_SUB_TYPE};
    }
}
