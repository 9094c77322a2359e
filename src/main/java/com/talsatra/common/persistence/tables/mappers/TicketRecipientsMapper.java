/*
 * Turns a TicketRecipient into a row and back. The recipient's id goes to the user id column and
 * the whole object goes to the body through putObject. createEntity rebuilds the recipient from
 * the body alone, so this mapper writes the user id column but never reads it back.
 */
package com.talsatra.common.persistence.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.ticketServerInterface.responses.TicketRecipient;
import com.talsatra.common.persistence.DbEntityMapper;
import com.talsatra.common.persistence.tables.TicketRecipientsTable;

/**
 * Maps a ticket recipient to its row: the user id and the recipient as JSON.
 */
public class TicketRecipientsMapper extends DbEntityMapper<TicketRecipient, TicketRecipient> {

    @Override
    public ContentValues getContentValues(TicketRecipient recipient) {
        ContentValues cv = new ContentValues();
        putInt(cv, TicketRecipientsTable.COLUMN_USER_ID, recipient.getId());
        putObject(cv, TicketRecipientsTable.COLUMN_BODY, recipient);
        return cv;
    }

    @Override
    public TicketRecipient createEntity(Cursor cursor) {
        return getObjectColumn(cursor, TicketRecipientsTable.COLUMN_BODY, TicketRecipient.class);
    }
}
