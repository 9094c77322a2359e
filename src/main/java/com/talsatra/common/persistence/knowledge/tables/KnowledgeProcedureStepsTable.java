/*
 * Declares the procedure step table's four columns with indices 0 to 3, and returns them in that
 * order.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Procedure step fields: the mandatory and conditional flags.
 */
public class KnowledgeProcedureStepsTable {
    private static final String TABLE_NAME = "KnowledgeProcedureStepsTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    /**
     * Both flags are INTEGER columns, at indices 2 and 3, since SQLite has no boolean type.
     */
    public static final TableColumnWithIdx COLUMN_MANDATORY = new TableColumnWithIdx("mandatory", "INTEGER", 2);
    public static final TableColumnWithIdx COLUMN_CONDITIONAL = new TableColumnWithIdx("conditional", "INTEGER", 3);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Returns a new array on every call, so callers may change it without affecting others.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_MANDATORY, COLUMN_CONDITIONAL};
    }
}
