package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Document fields: uri, size and sub type.
 */
public class KnowledgeDocumentTable {
    private static final String TABLE_NAME = "KnowledgeDocumentTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", KnowledgeBaseEntityTable.COLUMNS_COUNT + 0);
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, KnowledgeBaseEntityTable.COLUMNS_COUNT + 1);
    public static final TableColumnWithIdx COLUMN_URI = new TableColumnWithIdx("uri", "TEXT", KnowledgeBaseEntityTable.COLUMNS_COUNT + 2);
    public static final TableColumnWithIdx COLUMN_SIZE = new TableColumnWithIdx("size", "INTEGER", KnowledgeBaseEntityTable.COLUMNS_COUNT + 3);
    public static final TableColumnWithIdx COLUMN_SUB_TYPE = new TableColumnWithIdx("sub_type", "TEXT", KnowledgeBaseEntityTable.COLUMNS_COUNT + 4);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_URI, COLUMN_SIZE, COLUMN_SUB_TYPE};
    }
}
