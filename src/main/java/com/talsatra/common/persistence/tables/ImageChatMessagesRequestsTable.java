/*
 * Declares the pending image message table as a name and five typed columns with indexes, handed
 * out in index order.
 */
package com.talsatra.common.persistence.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Image messages waiting to be sent: the pending message id and the local files to upload.
 */
public class ImageChatMessagesRequestsTable {
    private static final String TABLE_NAME = "ImageChatMessagesRequestsTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    /**
     * Carries both flags and has the same name and TEXT type as the message id column of
     * ChatMessagesTable.
     */
    public static final TableColumnWithIdx COLUMN_QB_MESSAGE_ID = new TableColumnWithIdx("qb_message_id", "TEXT", true, true, 1);
    public static final TableColumnWithIdx COLUMN_IMAGE_PATH = new TableColumnWithIdx("image_path", "TEXT", 2);
    public static final TableColumnWithIdx COLUMN_ANNOTATION_PATH = new TableColumnWithIdx("annotation_path", "TEXT", 3);
    /**
     * An INTEGER flag, as is_copy is in ChatMessagesTable.
     */
    public static final TableColumnWithIdx COLUMN_IS_COPY = new TableColumnWithIdx("is_copy", "INTEGER", 4);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        return new TableColumn[]{COLUMN_ID, COLUMN_QB_MESSAGE_ID, COLUMN_IMAGE_PATH, COLUMN_ANNOTATION_PATH, COLUMN_IS_COPY};
    }
}
