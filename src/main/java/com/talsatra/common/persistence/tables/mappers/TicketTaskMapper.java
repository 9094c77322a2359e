package com.talsatra.common.persistence.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.persistence.DbEntityMapper;
import com.talsatra.common.persistence.tables.ticket_task.TicketTasksTable;
import com.talsatra.common.utils.ParseUtils;

/**
 * Maps a ticket task to its row: the keys it is looked up by in columns, the whole task as JSON
 * in the body (through the ticket-tasks parser, which keeps its actions' kinds). The partial
 * values update the body with the columns that mirror the changed fields, except the server's
 * id and procedure url, which update the columns only and are read back from them.
 */
public class TicketTaskMapper extends DbEntityMapper<TicketTask, TicketTask> {

    @Override
    public ContentValues getContentValues(TicketTask ticketTask) {
        ContentValues cv = getBodyUpdatedContentValues(ticketTask);
        putString(cv, TicketTasksTable.COLUMN_TASK_UUID, ticketTask.getTaskUuid());
        putInt(cv, TicketTasksTable.COLUMN_TICKET_ID, ticketTask.getTicketId());
        putInt(cv, TicketTasksTable.COLUMN_TASK_ID, ticketTask.getTicketTaskId());
        putInt(cv, TicketTasksTable.COLUMN_PROCEDURE_ID, ticketTask.getProcedureId());
        putEnum(cv, TicketTasksTable.COLUMN_TASK_STATE, ticketTask.getProcedureState());
        putLong(cv, TicketTasksTable.COLUMN_TASK_STATE_TIME, ticketTask.getStateUpdateTime());
        putString(cv, TicketTasksTable.COLUMN_PROCEDURE_URL, ticketTask.getProcedureUrl());
        putLong(cv, TicketTasksTable.COLUMN_LAST_SYNC_TIME, ticketTask.getLastSyncTime());
        return cv;
    }

    public ContentValues getBodyUpdatedContentValues(TicketTask ticketTask) {
        ContentValues cv = new ContentValues();
        putString(cv, TicketTasksTable.COLUMN_BODY, ParseUtils.getTicketTasksParser().toJson(ticketTask));
        return cv;
    }

    public ContentValues getTaskStateWithTimeContentValues(TicketTask ticketTask) {
        ContentValues cv = getBodyUpdatedContentValues(ticketTask);
        putEnum(cv, TicketTasksTable.COLUMN_TASK_STATE, ticketTask.getProcedureState());
        putLong(cv, TicketTasksTable.COLUMN_TASK_STATE_TIME, ticketTask.getStateUpdateTime());
        return cv;
    }

    public ContentValues getTaskProcedureUrlContentValues(TicketTask ticketTask) {
        ContentValues cv = getBodyUpdatedContentValues(ticketTask);
        putString(cv, TicketTasksTable.COLUMN_PROCEDURE_URL, ticketTask.getProcedureUrl());
        return cv;
    }

    /**
     * The columns only: the task given is the server's copy (ForwardProcedureToWorkboxWorker),
     * which holds neither the name nor the steps the stored body keeps.
     */
    public ContentValues getTaskIdAndProcedureUrlContentValues(TicketTask ticketTask) {
        ContentValues cv = new ContentValues();
        putString(cv, TicketTasksTable.COLUMN_PROCEDURE_URL, ticketTask.getProcedureUrl());
        putInt(cv, TicketTasksTable.COLUMN_TASK_ID, ticketTask.getTicketTaskId());
        return cv;
    }

    public ContentValues getTaskSyncTimeContentValues(TicketTask ticketTask) {
        ContentValues cv = getBodyUpdatedContentValues(ticketTask);
        putLong(cv, TicketTasksTable.COLUMN_LAST_SYNC_TIME, ticketTask.getLastSyncTime());
        return cv;
    }

    @Override
    public TicketTask createEntity(Cursor cursor) {
        TicketTask ticketTask = ParseUtils.getTicketTasksParser().fromJson(
                getStringColumn(cursor, TicketTasksTable.COLUMN_BODY), TicketTask.class);
        // mLastSyncTime is kept only in its column; the server's id and procedure url may be newer
        // there than in the body (getTaskIdAndProcedureUrlContentValues).
        ticketTask.setLastSyncTime(getLongColumn(cursor, TicketTasksTable.COLUMN_LAST_SYNC_TIME));
        ticketTask.setTicketTaskId(getIntColumn(cursor, TicketTasksTable.COLUMN_TASK_ID));
        ticketTask.setProcedureUrl(getStringColumn(cursor, TicketTasksTable.COLUMN_PROCEDURE_URL));
        return ticketTask;
    }
}
