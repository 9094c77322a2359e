/*
 * Declares the tickets table as a name and thirty typed columns, each with its index, and returns
 * them in index order. TicketMapper turns a ticket into values for these columns and a row back
 * into a ticket, using the column constants as keys.
 */
package com.talsatra.common.persistence.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Tickets (workboxes): ids, dialogs, state and times; participant lists, credentials and tasks stored as JSON.
 */
public class TicketsTable {
    private static final String TABLE_NAME = "TicketsTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    /**
     * fb_ticket_id is the only column with both flags; TicketMapper fills it from the ticket id.
     */
    public static final TableColumnWithIdx COLUMN_FB_TICKET_ID = new TableColumnWithIdx("fb_ticket_id", "INTEGER", true, true, 1);
    /**
     * Written with putObject and read back as Ticket.Creator.
     */
    public static final TableColumnWithIdx COLUMN_CREATOR = new TableColumnWithIdx("creator", "TEXT", 2);
    public static final TableColumnWithIdx COLUMN_QB_DIALOG_ID = new TableColumnWithIdx("qb_dialog_id", "TEXT", 3);
    public static final TableColumnWithIdx COLUMN_QB_EVENT_ROOM_DIALOG_ID = new TableColumnWithIdx("qb_event_room_dialog_id", "TEXT", 4);
    /**
     * Boolean fields such as this one, is_in_brainstorm, is_device_user_ticket and
     * is_offline_sync_required are INTEGER columns written with putBoolean and read with
     * getBooleanColumn.
     */
    public static final TableColumnWithIdx COLUMN_IS_PRIVATE_CHANNELS = new TableColumnWithIdx("is_private_channels", "INTEGER", 5);
    /**
     * status, loading_status and ticket_type are TEXT columns filled through putEnum and read with
     * getEnumColumn and the matching Ticket enum class.
     */
    public static final TableColumnWithIdx COLUMN_STATUS = new TableColumnWithIdx("status", "TEXT", 6);
    public static final TableColumnWithIdx COLUMN_LOADING_STATUS = new TableColumnWithIdx("loading_status", "TEXT", 7);
    /**
     * The creation, closing and assigning times are INTEGER columns written with putLong.
     */
    public static final TableColumnWithIdx COLUMN_CREATION_TIME = new TableColumnWithIdx("creation_time", "INTEGER", 8);
    public static final TableColumnWithIdx COLUMN_CLOSING_TIME = new TableColumnWithIdx("closing_time", "INTEGER", 9);
    public static final TableColumnWithIdx COLUMN_ASSIGNING_TIME = new TableColumnWithIdx("assigning_time", "INTEGER", 10);
    /**
     * Read back through a TypeToken of List<Ticket.Participant>.
     */
    public static final TableColumnWithIdx COLUMN_PARTICIPANTS_LIST = new TableColumnWithIdx("participants_list", "TEXT", 11);
    public static final TableColumnWithIdx COLUMN_TOK_BOX_CREDENTIALS = new TableColumnWithIdx("tok_box_credentials", "TEXT", 12);
    public static final TableColumnWithIdx COLUMN_MESSAGE_COUNT = new TableColumnWithIdx("message_count", "INTEGER", 13);
    public static final TableColumnWithIdx COLUMN_SEEN_MESSAGE_COUNT = new TableColumnWithIdx("seen_message_count", "INTEGER", 14);
    public static final TableColumnWithIdx COLUMN_DIAGRAMS_COUNT = new TableColumnWithIdx("diagrams_count", "INTEGER", 15);
    public static final TableColumnWithIdx COLUMN_SEEN_DIAGRAMS_COUNT = new TableColumnWithIdx("seen_diagrams_count", "INTEGER", 16);
    public static final TableColumnWithIdx COLUMN_LAST_MESSAGE_TIME = new TableColumnWithIdx("last_message_time", "INTEGER", 17);
    /**
     * INTEGER column written and read as a long, unlike the other counts, which go through int.
     */
    public static final TableColumnWithIdx COLUMN_UNREAD_MESSAGES_COUNT = new TableColumnWithIdx("unread_messages_count", "INTEGER", 18);
    /**
     * A list of strings, written with putObject and read back through a TypeToken of List<String>.
     */
    public static final TableColumnWithIdx COLUMN_POSSIBLE_PARTICIPANTS_LIST = new TableColumnWithIdx("possible_participants_list", "TEXT", 19);
    public static final TableColumnWithIdx COLUMN_TICKET_TYPE = new TableColumnWithIdx("ticket_type", "TEXT", 20);
    public static final TableColumnWithIdx COLUMN_IS_IN_BRAINSTORM = new TableColumnWithIdx("is_in_brainstorm", "INTEGER", 21);
    public static final TableColumnWithIdx COLUMN_IS_DEVICE_USER_TICKET = new TableColumnWithIdx("is_device_user_ticket", "INTEGER", 22);
    /**
     * Written and read through ParseUtils.getTicketTasksParser rather than putObject; a null task
     * list is stored as SQL NULL.
     */
    public static final TableColumnWithIdx COLUMN_TICKET_TASKS = new TableColumnWithIdx("ticket_tasks", "TEXT", 23);
    public static final TableColumnWithIdx COLUMN_DURATION = new TableColumnWithIdx("duration", "INTEGER", 24);
    public static final TableColumnWithIdx COLUMN_PROCEDURES_COUNT = new TableColumnWithIdx("procedures_count", "INTEGER", 25);
    /**
     * Same form as possible_participants_list: a string list in TEXT.
     */
    public static final TableColumnWithIdx COLUMN_DELETED_MESSAGES = new TableColumnWithIdx("deleted_messages", "TEXT", 26);
    /**
     * The server and local update times for deleted messages are two separate INTEGER columns.
     */
    public static final TableColumnWithIdx COLUMN_DELETED_MESSAGES_SERVER_UPDATE_TIME = new TableColumnWithIdx("deleted_messages_server_update_time", "INTEGER", 27);
    public static final TableColumnWithIdx COLUMN_DELETED_MESSAGES_LOCAL_UPDATE_TIME = new TableColumnWithIdx("deleted_messages_local_update_time", "INTEGER", 28);
    public static final TableColumnWithIdx COLUMN_IS_OFFLINE_SYNC_REQUIRED = new TableColumnWithIdx("is_offline_sync_required", "INTEGER", 29);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Thirty columns, indexes 0 to 29, in index order; the array is new on each call.
        return new TableColumn[]{COLUMN_ID, COLUMN_FB_TICKET_ID, COLUMN_CREATOR, COLUMN_QB_DIALOG_ID, COLUMN_QB_EVENT_ROOM_DIALOG_ID, COLUMN_IS_PRIVATE_CHANNELS, COLUMN_STATUS, COLUMN_LOADING_STATUS, COLUMN_CREATION_TIME, COLUMN_CLOSING_TIME, COLUMN_ASSIGNING_TIME, COLUMN_PARTICIPANTS_LIST, COLUMN_TOK_BOX_CREDENTIALS, COLUMN_MESSAGE_COUNT, COLUMN_SEEN_MESSAGE_COUNT, COLUMN_DIAGRAMS_COUNT, COLUMN_SEEN_DIAGRAMS_COUNT, COLUMN_LAST_MESSAGE_TIME, COLUMN_UNREAD_MESSAGES_COUNT, COLUMN_POSSIBLE_PARTICIPANTS_LIST, COLUMN_TICKET_TYPE, COLUMN_IS_IN_BRAINSTORM, COLUMN_IS_DEVICE_USER_TICKET, COLUMN_TICKET_TASKS, COLUMN_DURATION, COLUMN_PROCEDURES_COUNT, COLUMN_DELETED_MESSAGES, COLUMN_DELETED_MESSAGES_SERVER_UPDATE_TIME, COLUMN_DELETED_MESSAGES_LOCAL_UPDATE_TIME, COLUMN_IS_OFFLINE_SYNC_REQUIRED};
    }
}
