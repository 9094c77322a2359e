/*
 * Writes and reads rows of the media downloads table field by field, with no JSON body.
 * getContentValues fills the download reference, task uuid and action id columns. createEntity
 * passes the same three columns back to the item's constructor in the order reference, uuid,
 * action id.
 */
package com.talsatra.common.persistence.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.values.TicketTaskActionMediaDownloadItem;
import com.talsatra.common.persistence.DbEntityMapper;
import com.talsatra.common.persistence.tables.ticket_task.TicketTaskActionMediaDownloadsTable;

/**
 * Maps a ticket task action's media download to its row.
 */
public class TicketTaskActionMediaDownloadsMapper extends DbEntityMapper<TicketTaskActionMediaDownloadItem, TicketTaskActionMediaDownloadItem> {

    @Override
    public ContentValues getContentValues(TicketTaskActionMediaDownloadItem item) {
        ContentValues cv = new ContentValues();
        putLong(cv, TicketTaskActionMediaDownloadsTable.COLUMN_DOWNLOAD_REF, item.getDownloadRef());
        putString(cv, TicketTaskActionMediaDownloadsTable.COLUMN_TASK_UUID, item.getTaskUuid());
        putInt(cv, TicketTaskActionMediaDownloadsTable.COLUMN_ACTION_ID, item.getActionId());
        return cv;
    }

    @Override
    public TicketTaskActionMediaDownloadItem createEntity(Cursor cursor) {
        // The autoincremented _id is left out in both directions, so the item carries no row
        // identity; the argument order must follow the constructor's.
        return new TicketTaskActionMediaDownloadItem(
                getLongColumn(cursor, TicketTaskActionMediaDownloadsTable.COLUMN_DOWNLOAD_REF),
                getStringColumn(cursor, TicketTaskActionMediaDownloadsTable.COLUMN_TASK_UUID),
                getIntColumn(cursor, TicketTaskActionMediaDownloadsTable.COLUMN_ACTION_ID));
    }
}
