/*
 * Declares the ticket tasks table: the whole task as JSON in body, plus copies of its keys and
 * changing fields in their own columns, so rows can be found and updated without parsing the body.
 * TicketTaskMapper writes all of them. On reading, it takes the task id, procedure url and last
 * sync time from their columns rather than from the body.
 */
package com.talsatra.common.persistence.tables.ticket_task;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Procedures run in tickets (ticket tasks), the task itself stored as JSON in the body.
 */
public class TicketTasksTable {
    private static final String TABLE_NAME = "TicketTasksTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_TASK_UUID = new TableColumnWithIdx("task_uuid", "TEXT", true, true, 1);
    public static final TableColumnWithIdx COLUMN_TICKET_ID = new TableColumnWithIdx("ticket_id", "INTEGER", 2);
    public static final TableColumnWithIdx COLUMN_TASK_ID = new TableColumnWithIdx("task_id", "INTEGER", 3);
    public static final TableColumnWithIdx COLUMN_PROCEDURE_ID = new TableColumnWithIdx("procedure_id", "INTEGER", 4);
    /**
     * Written with putEnum from the procedure state, and updated together with task_state_time by
     * the mapper's state-with-time values.
     */
    public static final TableColumnWithIdx COLUMN_TASK_STATE = new TableColumnWithIdx("task_state", "TEXT", 5);
    public static final TableColumnWithIdx COLUMN_TASK_STATE_TIME = new TableColumnWithIdx("task_state_time", "INTEGER", 6);
    public static final TableColumnWithIdx COLUMN_PROCEDURE_URL = new TableColumnWithIdx("procedure_url", "TEXT", 7);
    public static final TableColumnWithIdx COLUMN_LAST_SYNC_TIME = new TableColumnWithIdx("last_sync_time", "INTEGER", 8);
    public static final TableColumnWithIdx COLUMN_BODY = new TableColumnWithIdx("body", "TEXT", 9);

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The order here matches each column's index, 0 to 9.
     */
    public static TableColumn[] getTableColumns() {
        return new TableColumn[]{COLUMN_ID, COLUMN_TASK_UUID, COLUMN_TICKET_ID, COLUMN_TASK_ID, COLUMN_PROCEDURE_ID, COLUMN_TASK_STATE, COLUMN_TASK_STATE_TIME, COLUMN_PROCEDURE_URL, COLUMN_LAST_SYNC_TIME, COLUMN_BODY};
    }
}
