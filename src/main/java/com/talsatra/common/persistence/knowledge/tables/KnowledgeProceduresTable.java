/*
 * Declares the procedure table's six columns with indices 0 to 5, and returns them in that order.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Procedure fields: version, version description, size and delta time.
 */
public class KnowledgeProceduresTable {
    private static final String TABLE_NAME = "KnowledgeProceduresTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    /**
     * The numeric version and its TEXT description are separate columns, at indices 2 and 3.
     */
    public static final TableColumnWithIdx COLUMN_VERSION = new TableColumnWithIdx("version", "INTEGER", 2);
    public static final TableColumnWithIdx COLUMN_VERSION_DESCRIPTION = new TableColumnWithIdx("version_description", "TEXT", 3);
    /**
     * size comes before delta_time here (4, then 5), the reverse of the snippet table (3 and 2),
     * so their indices cannot be shared between tables.
     */
    public static final TableColumnWithIdx COLUMN_SIZE = new TableColumnWithIdx("size", "INTEGER", 4);
    public static final TableColumnWithIdx COLUMN_DELTA_TIME = new TableColumnWithIdx("delta_time", "INTEGER", 5);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Returns a new array on every call, ordered like the indices 0-5.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_VERSION, COLUMN_VERSION_DESCRIPTION, COLUMN_SIZE, COLUMN_DELTA_TIME};
    }
}
