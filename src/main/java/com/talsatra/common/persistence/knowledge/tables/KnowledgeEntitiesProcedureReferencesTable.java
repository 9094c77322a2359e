/*
 * Declares a three-column table of item ids and their reference counts, indices 0 to 2, and
 * returns them in that order.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * How many started procedures use each knowledge item, so its files are kept while in use.
 */
public class KnowledgeEntitiesProcedureReferencesTable {
    private static final String TABLE_NAME = "KnowledgeEntitiesProcedureReferencesTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    /**
     * The count is an INTEGER at index 2, kept in its own row per item_id, apart from the base
     * entity row.
     */
    public static final TableColumnWithIdx COLUMN_REFERENCES_COUNT = new TableColumnWithIdx("references_count", "INTEGER", 2);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Returns a new array on every call.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_REFERENCES_COUNT};
    }
}
