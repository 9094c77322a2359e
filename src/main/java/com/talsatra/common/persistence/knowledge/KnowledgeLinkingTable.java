/*
 * Declares a three-column link table: a row id plus the two item ids of each link.
 */
package com.talsatra.common.persistence.knowledge;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Links between knowledge items: one row per item and linked item.
 */
public class KnowledgeLinkingTable {
    private static final String TABLE_NAME = "KnowledgeLinkingTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    /**
     * Unlike item_id in the per-type knowledge tables, this column is built without the two
     * boolean constructor arguments those tables pass.
     */
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", 1);
    public static final TableColumnWithIdx COLUMN_LINKED_ITEM_ID = new TableColumnWithIdx("linked_item_id", "INTEGER", 2);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Returns a new array on every call, ordered like the indices 0-2.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_LINKED_ITEM_ID};
    }
}
