/*
 * Declares the procedure action table's six columns with indices 0 to 5, and returns them in that
 * order.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Procedure step action fields: action type, text input type and the list options (JSON).
 */
public class KnowledgeProcedureActionsTable {
    private static final String TABLE_NAME = "KnowledgeProcedureActionsTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    public static final TableColumnWithIdx COLUMN_ACTION_TYPE = new TableColumnWithIdx("action_type", "TEXT", 2);
    public static final TableColumnWithIdx COLUMN_TEXT_INPUT_TYPE = new TableColumnWithIdx("text_input_type", "TEXT", 3);
    /**
     * The SQL name is option_multi_select, without the _FLAG suffix of the constant. It is an
     * INTEGER column, since SQLite has no boolean type.
     */
    public static final TableColumnWithIdx COLUMN_OPTION_MULTI_SELECT_FLAG = new TableColumnWithIdx("option_multi_select", "INTEGER", 4);
    /**
     * options_list is TEXT, so a cursor yields the whole list as one string.
     */
    public static final TableColumnWithIdx COLUMN_OPTIONS_LIST = new TableColumnWithIdx("options_list", "TEXT", 5);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Returns a new array on every call, ordered like the indices 0-5.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_ACTION_TYPE, COLUMN_TEXT_INPUT_TYPE, COLUMN_OPTION_MULTI_SELECT_FLAG, COLUMN_OPTIONS_LIST};
    }
}
