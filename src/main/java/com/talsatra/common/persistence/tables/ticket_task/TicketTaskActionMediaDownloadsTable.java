/*
 * Declares the media downloads table by name and column list, and the mapper for the same items
 * fills it. Each column's last argument equals its position in getTableColumns (0 to 3), so a new
 * column needs the next index and the same position in that array.
 */
package com.talsatra.common.persistence.tables.ticket_task;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Media downloads of ticket task actions, by download manager reference.
 */
public class TicketTaskActionMediaDownloadsTable {
    private static final String TABLE_NAME = "TicketTaskActionMediaDownloadsTable";

    /**
     * Filled by SQLite's autoincrement; the mapper never writes it.
     */
    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_DOWNLOAD_REF = new TableColumnWithIdx("download_ref", "INTEGER", true, true, 1);
    public static final TableColumnWithIdx COLUMN_TASK_UUID = new TableColumnWithIdx("task_uuid", "TEXT", 2);
    public static final TableColumnWithIdx COLUMN_ACTION_ID = new TableColumnWithIdx("action_id", "INTEGER", 3);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        return new TableColumn[]{COLUMN_ID, COLUMN_DOWNLOAD_REF, COLUMN_TASK_UUID, COLUMN_ACTION_ID};
    }
}
