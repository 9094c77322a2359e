/*
 * Declares the ticket recipients table as a name and three typed columns with indexes, returned in
 * index order.
 */
package com.talsatra.common.persistence.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Users a ticket can be sent to, each stored as JSON.
 */
public class TicketRecipientsTable {
    private static final String TABLE_NAME = "TicketRecipientsTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    /**
     * user_id carries both flags; the user itself lives in the body text.
     */
    public static final TableColumnWithIdx COLUMN_USER_ID = new TableColumnWithIdx("user_id", "INTEGER", true, true, 1);
    public static final TableColumnWithIdx COLUMN_BODY = new TableColumnWithIdx("body", "TEXT", 2);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        return new TableColumn[]{COLUMN_ID, COLUMN_USER_ID, COLUMN_BODY};
    }
}
