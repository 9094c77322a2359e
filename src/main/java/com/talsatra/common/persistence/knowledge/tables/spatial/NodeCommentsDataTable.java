/*
 * Declares the node comments table as a name and three typed columns with their indexes, returned
 * by getTableColumns in index order.
 */
package com.talsatra.common.persistence.knowledge.tables.spatial;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Comments data of spatial nodes (JSON), one row per node item id.
 */
public class NodeCommentsDataTable {
    private static final String TABLE_NAME = "NodeCommentsDataTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    /**
     * item_id is built with both flags true, like the key column of the other tables in this
     * package.
     */
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    public static final TableColumnWithIdx COLUMN_COMMENTS_DATA = new TableColumnWithIdx("comments_data", "TEXT", 2);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_COMMENTS_DATA};
    }
}
