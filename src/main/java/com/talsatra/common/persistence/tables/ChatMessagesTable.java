/*
 * Declares the chat messages table: a name and eleven typed columns, each with its index, returned
 * in index order by getTableColumns. BaseMessageMapper reads the message id, dialog id, body and
 * index columns from its rows.
 */
package com.talsatra.common.persistence.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Chat messages of the tickets' dialogs, the message itself stored as JSON in the body.
 */
public class ChatMessagesTable {
    private static final String TABLE_NAME = "ChatMessagesTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    /**
     * TEXT with both flags; it becomes the parsed message's id when the body has none.
     */
    public static final TableColumnWithIdx COLUMN_QB_MESSAGE_ID = new TableColumnWithIdx("qb_message_id", "TEXT", true, true, 1);
    public static final TableColumnWithIdx COLUMN_QB_DIALOG_ID = new TableColumnWithIdx("qb_dialog_id", "TEXT", 2);
    public static final TableColumnWithIdx COLUMN_TYPE = new TableColumnWithIdx("type", "TEXT", 3);
    public static final TableColumnWithIdx COLUMN_SEND_STATUS = new TableColumnWithIdx("send_status", "TEXT", 4);
    public static final TableColumnWithIdx COLUMN_BODY = new TableColumnWithIdx("body", "TEXT", 5);
    /**
     * Flags such as is_read, is_deleted and is_copy are INTEGER columns, since SQLite has no
     * boolean type.
     */
    public static final TableColumnWithIdx COLUMN_IS_READ = new TableColumnWithIdx("is_read", "INTEGER", 6);
    public static final TableColumnWithIdx COLUMN_IS_DELETED = new TableColumnWithIdx("is_deleted", "INTEGER", 7);
    public static final TableColumnWithIdx COLUMN_LAST_MODIFIED = new TableColumnWithIdx("last_modified", "INTEGER", 8);
    /**
     * Read back with getLongColumn in BaseMessageMapper.
     */
    public static final TableColumnWithIdx COLUMN_MESSAGE_INDEX = new TableColumnWithIdx("message_index", "INTEGER", 9);
    public static final TableColumnWithIdx COLUMN_IS_COPY = new TableColumnWithIdx("is_copy", "INTEGER", 10);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        return new TableColumn[]{COLUMN_ID, COLUMN_QB_MESSAGE_ID, COLUMN_QB_DIALOG_ID, COLUMN_TYPE, COLUMN_SEND_STATUS, COLUMN_BODY, COLUMN_IS_READ, COLUMN_IS_DELETED, COLUMN_LAST_MODIFIED, COLUMN_MESSAGE_INDEX, COLUMN_IS_COPY};
    }
}
