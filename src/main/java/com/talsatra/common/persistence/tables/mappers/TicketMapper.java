/*
 * Converts between a Ticket and one tickets row in both directions. getContentValues puts each
 * ticket field under its TicketsTable column through the typed put helpers of DbEntityMapper, and
 * createEntity reads the same columns back with the matching get helpers into a new Ticket. The
 * two methods must stay symmetric: a column written in one form has to be read with the paired
 * getter and type, or the value won't come back.
 */
package com.talsatra.common.persistence.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.persistence.DbEntityMapper;
import com.talsatra.common.persistence.tables.TicketsTable;
import com.talsatra.common.utils.ParseUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Maps a ticket to a tickets row and back. Lists and the creator are stored as JSON; the ticket
 * tasks through the ticket-tasks parser, which keeps their actions' kinds. Custom fields are kept
 * in the fields table, not here.
 */
public class TicketMapper extends DbEntityMapper<Ticket, Ticket> {

    /**
     * _id is not put, so SQLite assigns it on insert.
     */
    @Override
    public ContentValues getContentValues(Ticket ticket) {
        ContentValues cv = new ContentValues();
        // The ticket id fills fb_ticket_id, the flagged key column of the tickets table.
        putInt(cv, TicketsTable.COLUMN_FB_TICKET_ID, ticket.getTicketId());
        // Object fields such as the creator, both participant lists and the deleted messages go
        // through putObject; createEntity reads each back with its class or a TypeToken.
        putObject(cv, TicketsTable.COLUMN_CREATOR, ticket.getCreator());
        putString(cv, TicketsTable.COLUMN_QB_DIALOG_ID, ticket.getRoomId());
        putString(cv, TicketsTable.COLUMN_QB_EVENT_ROOM_DIALOG_ID, ticket.getEventsRoomId());
        // Booleans go through putBoolean into INTEGER columns and come back through
        // getBooleanColumn.
        putBoolean(cv, TicketsTable.COLUMN_IS_PRIVATE_CHANNELS, ticket.isPrivateChannels());
        // Enums go through putEnum into TEXT columns; createEntity passes the enum class to
        // getEnumColumn to read them.
        putEnum(cv, TicketsTable.COLUMN_STATUS, ticket.getStatus());
        putEnum(cv, TicketsTable.COLUMN_LOADING_STATUS, ticket.getLoadingStatus());
        putLong(cv, TicketsTable.COLUMN_CREATION_TIME, ticket.getCreatedAt());
        putLong(cv, TicketsTable.COLUMN_CLOSING_TIME, ticket.getClosedAt());
        putLong(cv, TicketsTable.COLUMN_ASSIGNING_TIME, ticket.getAssignedAt());
        putObject(cv, TicketsTable.COLUMN_PARTICIPANTS_LIST, ticket.getParticipateList());
        putInt(cv, TicketsTable.COLUMN_MESSAGE_COUNT, ticket.getMessageCount());
        putInt(cv, TicketsTable.COLUMN_SEEN_MESSAGE_COUNT, ticket.getSeenMessageCount());
        putInt(cv, TicketsTable.COLUMN_DIAGRAMS_COUNT, ticket.getDiagramsCount());
        putInt(cv, TicketsTable.COLUMN_SEEN_DIAGRAMS_COUNT, ticket.getUnSeenDiagramsCount());
        putLong(cv, TicketsTable.COLUMN_LAST_MESSAGE_TIME, ticket.getLastMessageTime());
        // The unread count is written with putLong and read with getLongColumn, so it stays a long
        // both ways.
        putLong(cv, TicketsTable.COLUMN_UNREAD_MESSAGES_COUNT, ticket.getUnreadMessageCount());
        putObject(cv, TicketsTable.COLUMN_POSSIBLE_PARTICIPANTS_LIST, ticket.getPossibleParticipants());
        putEnum(cv, TicketsTable.COLUMN_TICKET_TYPE, ticket.getType());
        putBoolean(cv, TicketsTable.COLUMN_IS_IN_BRAINSTORM, ticket.isInBrainstorm());
        putBoolean(cv, TicketsTable.COLUMN_IS_DEVICE_USER_TICKET, ticket.isDeviceUserTicket());
        // Null tasks are put as null explicitly, and present tasks use the ticket-tasks parser
        // instead of putObject; createEntity uses the same parser, so changing one side alone
        // breaks the round trip.
        cv.put(TicketsTable.COLUMN_TICKET_TASKS.COLUMN_NAME, ticket.getTicketTasks() == null ? null
                : ParseUtils.getTicketTasksParser().toJson(ticket.getTicketTasks()));
        putLong(cv, TicketsTable.COLUMN_DURATION, ticket.getDuration());
        putInt(cv, TicketsTable.COLUMN_PROCEDURES_COUNT, ticket.getProceduresCount());
        putObject(cv, TicketsTable.COLUMN_DELETED_MESSAGES, ticket.getDeletedMessages());
        putLong(cv, TicketsTable.COLUMN_DELETED_MESSAGES_SERVER_UPDATE_TIME, ticket.getDeletedMessagesServerUpdateTime());
        putLong(cv, TicketsTable.COLUMN_DELETED_MESSAGES_LOCAL_UPDATE_TIME, ticket.getDeletedMessagesLocalUpdateTime());
        putBoolean(cv, TicketsTable.COLUMN_IS_OFFLINE_SYNC_REQUIRED, ticket.isTicketOfflineSyncRequired());
        return cv;
    }

    /**
     * Every field comes from one column of the cursor's current row, so the cursor must already
     * sit on a row.
     */
    @Override
    public Ticket createEntity(Cursor cursor) {
        Ticket ticket = new Ticket();
        ticket.setTicketId(getIntColumn(cursor, TicketsTable.COLUMN_FB_TICKET_ID));
        ticket.setCreator(getObjectColumn(cursor, TicketsTable.COLUMN_CREATOR, Ticket.Creator.class));
        ticket.setRoomId(getStringColumn(cursor, TicketsTable.COLUMN_QB_DIALOG_ID));
        ticket.setEventsRoomId(getStringColumn(cursor, TicketsTable.COLUMN_QB_EVENT_ROOM_DIALOG_ID));
        ticket.setPrivateChannels(getBooleanColumn(cursor, TicketsTable.COLUMN_IS_PRIVATE_CHANNELS));
        ticket.setStatus(getEnumColumn(cursor, TicketsTable.COLUMN_STATUS, Ticket.Status.class));
        ticket.setLoadingStatus(getEnumColumn(cursor, TicketsTable.COLUMN_LOADING_STATUS, Ticket.LoadingStatus.class));
        ticket.setCreatedAt(getLongColumn(cursor, TicketsTable.COLUMN_CREATION_TIME));
        ticket.setClosedAt(getLongColumn(cursor, TicketsTable.COLUMN_CLOSING_TIME));
        ticket.setAssignedAt(getLongColumn(cursor, TicketsTable.COLUMN_ASSIGNING_TIME));
        // The anonymous TypeToken subclass keeps the generic type List<Ticket.Participant>, which
        // erasure would otherwise lose, so the elements parse as participants.
        ticket.setParticipateList(getObjectColumn(cursor, TicketsTable.COLUMN_PARTICIPANTS_LIST,
                new TypeToken<List<Ticket.Participant>>() {}));
        ticket.setMessageCount(getIntColumn(cursor, TicketsTable.COLUMN_MESSAGE_COUNT));
        ticket.setSeenMessageCount(getIntColumn(cursor, TicketsTable.COLUMN_SEEN_MESSAGE_COUNT));
        ticket.setDiagramsCount(getIntColumn(cursor, TicketsTable.COLUMN_DIAGRAMS_COUNT));
        ticket.setUnSeenDiagramsCount(getIntColumn(cursor, TicketsTable.COLUMN_SEEN_DIAGRAMS_COUNT));
        ticket.setLastMessageTime(getLongColumn(cursor, TicketsTable.COLUMN_LAST_MESSAGE_TIME));
        ticket.setUnreadMessageCount(getLongColumn(cursor, TicketsTable.COLUMN_UNREAD_MESSAGES_COUNT));
        ticket.setPossibleParticipants(getObjectColumn(cursor, TicketsTable.COLUMN_POSSIBLE_PARTICIPANTS_LIST,
                new TypeToken<List<String>>() {}));
        ticket.setType(getEnumColumn(cursor, TicketsTable.COLUMN_TICKET_TYPE, Ticket.Type.class));
        ticket.setInBrainstorm(getBooleanColumn(cursor, TicketsTable.COLUMN_IS_IN_BRAINSTORM));
        ticket.setDeviceUserTicket(getBooleanColumn(cursor, TicketsTable.COLUMN_IS_DEVICE_USER_TICKET));
        String tasksJson = getStringColumn(cursor, TicketsTable.COLUMN_TICKET_TASKS);
        // A NULL tasks column skips parsing and leaves the new ticket's tasks at their default.
        if (tasksJson != null) {
            // The parser needs the full generic type List<TicketTask>, taken from the TypeToken
            // with getType.
            ticket.setTicketTasks(ParseUtils.getTicketTasksParser().fromJson(tasksJson,
                    new TypeToken<List<TicketTask>>() {}.getType()));
        }
        ticket.setDuration(getLongColumn(cursor, TicketsTable.COLUMN_DURATION));
        ticket.setProceduresCount(getIntColumn(cursor, TicketsTable.COLUMN_PROCEDURES_COUNT));
        // Read back as a list of strings through the same TypeToken form as the possible
        // participants.
        ticket.setDeletedMessages(getObjectColumn(cursor, TicketsTable.COLUMN_DELETED_MESSAGES,
                new TypeToken<List<String>>() {}));
        ticket.setDeletedMessagesServerUpdateTime(getLongColumn(cursor, TicketsTable.COLUMN_DELETED_MESSAGES_SERVER_UPDATE_TIME));
        ticket.setDeletedMessagesLocalUpdateTime(getLongColumn(cursor, TicketsTable.COLUMN_DELETED_MESSAGES_LOCAL_UPDATE_TIME));
        ticket.setTicketOfflineSyncRequired(getBooleanColumn(cursor, TicketsTable.COLUMN_IS_OFFLINE_SYNC_REQUIRED));
        return ticket;
    }
}
