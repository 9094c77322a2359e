package com.talsatra.common.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.talsatra.common.communication.interfaces.entity.CustomFieldsHolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.values.TicketTaskActionMediaDownloadItem;
import com.talsatra.common.persistence.tables.ChatMessagesTable;
import com.talsatra.common.persistence.tables.TicketFieldsValuesTable;
import com.talsatra.common.persistence.tables.TicketsTable;
import com.talsatra.common.persistence.tables.mappers.TicketTaskActionMediaDownloadsMapper;
import com.talsatra.common.persistence.tables.mappers.TicketTaskMapper;
import com.talsatra.common.persistence.tables.ticket_task.TicketTaskActionMediaDownloadsTable;
import com.talsatra.common.persistence.tables.ticket_task.TicketTasksTable;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.utils.FileUtils;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.logic.TicketTaskFileUtils;
import com.talsatra.common.utils.s3uploader.BitmapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseManager extends AbsDataBaseManager {

    private static final String LOG_TAG;

    private final TicketTaskMapper mTicketTaskMapper = new TicketTaskMapper();
    private final TicketTaskActionMediaDownloadsMapper mTicketTaskActionMediaDownloadsMapper = new TicketTaskActionMediaDownloadsMapper();

    /**
     * One worker thread: every queued operation runs alone, in submission order. A
     * read-modify-write inside one task therefore never interleaves with another queued operation.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Listener callbacks posted here run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * If a subclass overrides createKnowledgeEntitiesManager, the override runs during
     * construction, before that subclass's own fields are initialized.
     */
    protected KnowledgeEntitiesManager mKnowledgeEntitiesManager = createKnowledgeEntitiesManager();

    /**
     * Interface to get a callback when a database operation is concluded.
     * The result is returned in the main thread to the listener.
     */
    public interface OnDatabaseOperationFinishedListener {

        void onOperationFinished();
    }

    /**
     * Interface to get a callback when a getTicketByTicketId operation
     * is concluded.
     */
    public interface OnDBTicketFoundListener {

        void onTicketNotFound();

        void onTicketFound(Ticket dbTicket);
    }

    // Ticket Tasks
    /**
     * Inserts the ticket task, passing update=false as query parameter to the content provider.
     */
    public void insertTicketTask(TicketTask ticketTask) {
        Uri.Builder builder = new Uri.Builder();
        // Rebuilds the table URI with the same scheme, authority and path, appending the query
        // parameter update=false for the provider to read.
        Uri uri = TalsatraUriMatcher.URI_TICKET_TASKS_TABLE;
        builder.scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath())
                .appendQueryParameter("update", String.valueOf(false));
        Uri resultUri = builder.build();
        ContentValues contentValues = mTicketTaskMapper.getContentValues(ticketTask);
        mContentResolver.insert(resultUri, contentValues);
    }

    public void getTicketTasks(int ticketId, IOnQueryComplete<List<TicketTask>> complete) {

        mExecutor.execute(() -> {
            String query = createColumnQueryString(TicketTasksTable.COLUMN_TICKET_ID);
            String[] args = {String.valueOf(ticketId)};
            Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, null, query, args, null);
            if (cursor == null) {
                // A missing cursor is reported directly on the executor thread as an immutable
                // empty list. Rows found are delivered through postResultOnHandler.
                complete.onQueryComplete(Collections.emptyList());
            } else {
                onGetTicketTasksQueryComplete(cursor, complete);
            }
        });
    }

    /**
     * Blocks the calling thread. Returns null when there is no cursor or no matching row. It may
     * also rewrite the task body through updateTicketTaskMediaDownloadStatus.
     */
    public TicketTask getTicketTaskByUuidSync(String ticketTaskUuid) {
        String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
        String[] args = {String.valueOf(ticketTaskUuid)};
        // The limit clause is passed in the sort-order slot of query(); the provider behind the
        // URI applies it.
        String limit = "LIMIT 1";
        Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, null, query, args, limit);
        if (cursor == null) {
            return null;
        }

        TicketTask ticketTask = null;
        try {
            if (cursor.moveToFirst()) {
                ticketTask = mTicketTaskMapper.createEntity(cursor);
                updateTicketTaskMediaDownloadStatus(ticketTask);
            }
        } finally {
            cursor.close();
        }
        return ticketTask;
    }

    public int getTicketTaskIdByUuidSync(String ticketTaskUuid) {
        String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
        String[] args = {String.valueOf(ticketTaskUuid)};
        String limit = "LIMIT 1";
        String column = TicketTasksTable.COLUMN_TASK_ID.getColumnName();
        Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, new String[]{column}, query, args, limit);
        if (cursor == null) {
            // Returns 0 both when there is no cursor and when no row matches, so 0 also means "not
            // found".
            return 0;
        }


        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(column));
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    public void checkRelevantTicketTasksForProcedures(List<Integer> procedureIds, IOnQueryComplete<Boolean> listener) {

        mExecutor.execute(() -> {
            List<String> selectionList = new ArrayList<>();
            // Procedure ids and active states are written into the selection text itself, which is
            // why no selection args are passed below.
            selectionList.add(createColumnQueryStringForMultiValuesWithoutSeparator(TicketTasksTable.COLUMN_PROCEDURE_ID, procedureIds));
            selectionList.add(createColumnQueryStringForMultiValuesWrappedInQuotesWithoutSeparator(TicketTasksTable.COLUMN_TASK_STATE, ProcedureState.getActiveProcedureStates()));
            String query = createSelectionQueryString(selectionList, "AND");
            String[] projection = {TicketTasksTable.COLUMN_ID.getColumnName()};
            Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, projection, query, null, "LIMIT 1");

            try {
                // Only existence matters: the projection holds just the id column and the query is
                // limited to one row. A null cursor counts as "no active tasks", and the result is
                // reported on the executor thread.
                boolean hasTasksWithActiveState = (cursor == null ? 0 : cursor.getCount()) > 0;
                listener.onQueryComplete(hasTasksWithActiveState);
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }
        });
    }

    /**
     * The listener is optional. When given, it is called on the main thread after the update has
     * run.
     */
    public void updateTicketTaskBody(TicketTask ticketTask, OnDatabaseOperationFinishedListener listener) {
        mExecutor.execute(() -> {
            updateTicketTaskBodySync(ticketTask);

            if (listener != null) {
                mHandler.post(() -> listener.onOperationFinished());
            }
        });
    }

    /**
     * Rows are matched by task uuid; if no row has that uuid, nothing changes.
     */
    public void updateTicketTaskBodySync(TicketTask ticketTask) {
        String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
        String[] args = {ticketTask.getTaskUuid()};
        ContentValues contentValues = mTicketTaskMapper.getBodyUpdatedContentValues(ticketTask);
        mContentResolver.update(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, contentValues, query, args);
    }

    public void updateTicketTaskState(TicketTask ticketTask, OnDatabaseOperationFinishedListener listener) {
        mExecutor.execute(() -> {
            updateTicketTaskStateSync(ticketTask);
            if (listener != null) {
                mHandler.post(() -> listener.onOperationFinished());
            }
        });
    }

    public void updateTicketTaskStateSync(TicketTask ticketTask) {
        String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
        String[] args = {ticketTask.getTaskUuid()};
        ContentValues contentValues = mTicketTaskMapper.getTaskStateWithTimeContentValues(ticketTask);
        mContentResolver.update(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, contentValues, query, args);
    }

    /**
     * Fire-and-forget: queued on the executor with no completion callback, like the two id/url and
     * sync-time updates below.
     */
    public void updateTicketTaskProcedureUrl(TicketTask ticketTask) {
        mExecutor.execute(() -> {
            String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
            String[] args = {ticketTask.getTaskUuid()};
            ContentValues contentValues = mTicketTaskMapper.getTaskProcedureUrlContentValues(ticketTask);
            mContentResolver.update(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, contentValues, query, args);
        });
    }

    public void updateTicketTaskIdAndProcedureUrl(TicketTask ticketTask) {
        mExecutor.execute(() -> {
            String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
            String[] args = {ticketTask.getTaskUuid()};
            ContentValues contentValues = mTicketTaskMapper.getTaskIdAndProcedureUrlContentValues(ticketTask);
            mContentResolver.update(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, contentValues, query, args);
        });
    }

    public void updateTicketTaskSyncTime(TicketTask ticketTask) {
        mExecutor.execute(() -> {
            String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
            String[] args = {ticketTask.getTaskUuid()};
            ContentValues contentValues = mTicketTaskMapper.getTaskSyncTimeContentValues(ticketTask);
            mContentResolver.update(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, contentValues, query, args);
        });
    }

    public void deleteTicketTask(TicketTask ticketTask, OnDatabaseOperationFinishedListener listener) {
        mExecutor.execute(() -> {
            deleteTicketTaskSync(ticketTask);
            // Here the listener must be non-null. The method reference evaluates it when created
            // and would throw NullPointerException on the executor thread.
            mHandler.post(listener::onOperationFinished);
        });
    }

    public void deleteTicketTaskSync(TicketTask ticketTask) {
        String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
        String[] args = {ticketTask.getTaskUuid()};
        mContentResolver.delete(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, query, args);
    }

    public void clearTicketTasksOnReconnect() {
        // Task rows, their pending media downloads and the knowledge procedure references are
        // cleared in one call.
        clearTables(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_REFERENCES_TABLE);
    }

    public void updateTicketTaskMediaActionWithLocalData(String taskUuid, int actionPosition) {
        mExecutor.execute(() -> {
            // Read, file update and write happen in one executor task, so no other queued
            // operation can change the row in between.
            TicketTask ticketTask = getTicketTaskByUuidSync(taskUuid);
            TicketTaskFileUtils.updateTicketTaskActionInstanceWithLocalDataFile(ticketTask, actionPosition);
            updateTicketTaskBodySync(ticketTask);
        });
    }

    /**
     * Same URI pattern as insertTicketTask: the downloads table URI plus update=false.
     */
    public void insertTicketTaskActionMediaDownload(TicketTaskActionMediaDownloadItem ticketTaskActionMediaDownloadItem) {
        Uri.Builder builder = new Uri.Builder();
        Uri uri = TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS;
        builder.scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath())
                .appendQueryParameter("update", String.valueOf(false));
        Uri resultUri = builder.build();
        ContentValues contentValues = mTicketTaskActionMediaDownloadsMapper.getContentValues(ticketTaskActionMediaDownloadItem);
        mContentResolver.insert(resultUri, contentValues);
    }

    public void getTicketTaskActionMediaDownloadByRefId(long downloadRefId, IOnQueryComplete<TicketTaskActionMediaDownloadItem> listener) {
        mExecutor.execute(() -> {
            String query = createColumnQueryString(TicketTaskActionMediaDownloadsTable.COLUMN_DOWNLOAD_REF);
            String[] args = {String.valueOf(downloadRefId)};
            String limit = "LIMIT 1";
            Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS, null, query, args, limit);
            if (cursor == null) {
                listener.onQueryComplete(null);
                return;
            }

            try {
                if (cursor.moveToFirst()) {
                    final TicketTaskActionMediaDownloadItem taskActionMediaDownloadItem = mTicketTaskActionMediaDownloadsMapper.createEntity(cursor);
                    // The item is posted to the main thread and then its row is deleted, so each
                    // download ref is handed out at most once. A missing cursor or row is reported
                    // as null on the executor thread instead.
                    mHandler.post(() -> listener.onQueryComplete(taskActionMediaDownloadItem));
                    deleteTicketTaskActionMediaDownload(downloadRefId);
                } else {
                    listener.onQueryComplete(null);
                }
            } finally {
                cursor.close();
            }
        });
    }

    /**
     * Matches on task uuid AND action id. The ref is posted to the main thread, then its row is
     * removed.
     */
    public void getDownloadRefIdAndDeleteIfPresent(String taskUuid, int actionId, IOnQueryComplete<Long> listener) {
        mExecutor.execute(() -> {
            List<String> selectionList = new ArrayList<>();
            selectionList.add(createColumnQueryString(TicketTaskActionMediaDownloadsTable.COLUMN_TASK_UUID));
            selectionList.add(createColumnQueryString(TicketTaskActionMediaDownloadsTable.COLUMN_ACTION_ID));
            String query = createSelectionQueryString(selectionList, "AND");
            String[] args = {String.valueOf(taskUuid), String.valueOf(actionId)};
            String limit = "LIMIT 1";
            String column = TicketTaskActionMediaDownloadsTable.COLUMN_DOWNLOAD_REF.getColumnName();
            Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS, new String[]{column}, query, args, limit);
            if (cursor == null) {
                listener.onQueryComplete(null);
                return;
            }

            try {
                if (cursor.moveToFirst()) {
                    final long downloadRefId = cursor.getLong(cursor.getColumnIndex(column));
                    // Posting captures the value first; the row is deleted afterwards in this same
                    // task. As above, null results are delivered on the executor thread.
                    mHandler.post(() -> listener.onQueryComplete(downloadRefId));
                    deleteTicketTaskActionMediaDownload(downloadRefId);
                } else {
                    listener.onQueryComplete(null);
                }
            } finally {
                cursor.close();
            }
        });
    }

    public void getDownloadRefIdsForProcedureAndDeleteIfPresent(String taskUuid, IOnQueryComplete<List<Long>> listener) {
        mExecutor.execute(() -> {
            String query = createColumnQueryString(TicketTaskActionMediaDownloadsTable.COLUMN_TASK_UUID);
            String column = TicketTaskActionMediaDownloadsTable.COLUMN_DOWNLOAD_REF.getColumnName();
            String[] args = {String.valueOf(taskUuid)};
            Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS, new String[]{column}, query, args, null);
            if (cursor == null) {
                listener.onQueryComplete(Collections.emptyList());
                return;
            }

            try {
                if (cursor.moveToFirst()) {
                    List<Long> downloadRefs = new ArrayList<>();
                    do {
                        downloadRefs.add(cursor.getLong(cursor.getColumnIndex(TicketTaskActionMediaDownloadsTable.COLUMN_DOWNLOAD_REF.getColumnName())));
                    }
                    while (cursor.moveToNext());
                    // All matching rows are deleted before the list is posted. An empty result is
                    // reported on the executor thread as an immutable empty list.
                    deleteTicketTaskActionMediaDownloads(downloadRefs);
                    mHandler.post(() -> listener.onQueryComplete(downloadRefs));
                } else {
                    listener.onQueryComplete(Collections.emptyList());
                }
            } finally {
                cursor.close();
            }
        });
    }

    private void deleteTicketTaskActionMediaDownload(long downloadRefId) {
        String query = createColumnQueryString(TicketTaskActionMediaDownloadsTable.COLUMN_DOWNLOAD_REF);
        String[] args = {String.valueOf(downloadRefId)};
        mContentResolver.delete(TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS, query, args);
    }

    private void deleteTicketTaskActionMediaDownloads(List<Long> downloadRefIds) {
        // Ref values are written into the selection text, so no args are passed.
        String query = createColumnQueryStringForMultiValuesWithoutSeparator(TicketTaskActionMediaDownloadsTable.COLUMN_DOWNLOAD_REF, downloadRefIds);
        mContentResolver.delete(TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS, query, null);
    }

    private void onGetTicketTasksQueryComplete(Cursor cursor, IOnQueryComplete<List<TicketTask>> ticketsListener) {
        // Runs as a new task on the same single-thread executor, so it starts only after the task
        // that called it returns and after any tasks already queued. The cursor stays open until
        // this task closes it.
        mExecutor.execute(() -> {
            final List<TicketTask> ticketTasks = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        TicketTask ticketTask = mTicketTaskMapper.createEntity(cursor);
                        updateTicketTaskMediaDownloadStatus(ticketTask);
                        ticketTasks.add(ticketTask);
                    }
                    while (cursor.moveToNext());
                }
                Log.d(LOG_TAG, "onGetTicketTasksQueryComplete(): ");
            } finally {
                cursor.close();
            }
            postResultOnHandler(ticketTasks, ticketsListener);
        });
    }

    /**
     * Only offline tasks are checked, one knowledge-entity lookup per not-yet-downloaded item.
     */
    public void updateTicketTaskMediaDownloadStatus(TicketTask ticketTask) {
        if (ticketTask.isOffline()) {
            boolean taskUpdateRequired = false;
            List<KnowledgeBaseUriEntityDB> notDownloadedKnowledgeItems = ticketTask.getNotDownloadedKnowledgeMediaItems();
            for (KnowledgeBaseUriEntityDB mediaItem : notDownloadedKnowledgeItems) {
                KnowledgeBaseEntityDB item = mKnowledgeEntitiesManager.getEntityForOfflineStatus(mediaItem.getItemId());
                // Only an entity whose offline status equals 2 is copied into the task. A missing
                // entity, a null status or any other value leaves the item unchanged.
                if (item != null && item.getOfflineDownloadStatus() != null && item.getOfflineDownloadStatus().intValue() == 2) {
                    mediaItem.setOfflineDownloadStatus(item.getOfflineDownloadStatus());
                    taskUpdateRequired = true;
                }
            }

            // The body is written back only when at least one item changed. This means a plain
            // read through getTicketTaskByUuidSync or getTicketTasks can also update the stored
            // row.
            if (taskUpdateRequired) {
                updateTicketTaskBodySync(ticketTask);
            }
        }
    }

    /**
     * Looks up a {@link Ticket} by its id and reports the result to the listener.
     *
     * @param ticketId the dbTicket id
     * @param listener notified with the found ticket, or that no ticket was found
     */
    public void getTicketByTicketId(int ticketId, DataBaseManager.OnDBTicketFoundListener listener) {
        TableColumn fieldName = TicketsTable.COLUMN_FB_TICKET_ID;
        String fieldValue = String.valueOf(ticketId);
        // Asks for at most one row. A null or empty result means not found; otherwise the first
        // element is taken as a Ticket.
        queryTableByColumn(1, TalsatraUriMatcher.URI_TICKETS_TABLE, fieldName, fieldValue, (IOnQueryComplete<List>) ticketsList -> {
            if (ticketsList != null && ticketsList.size() > 0) {
                Ticket dbTicket = (Ticket) ticketsList.get(0);
                listener.onTicketFound(dbTicket);
            } else {
                listener.onTicketNotFound();
            }
        });
    }

    /**
     * Removes all the messages of the ticket's dialog whose
     * status is different from SentSuccessfully.
     *
     * @param ticketId ticket id
     */
    public void removeAllTicketUnsentMessages(int ticketId) {
        // A null ticket is ignored by the overload below.
        Ticket dbTicket = getTicketByTicketId(ticketId);
        removeAllTicketUnsentMessages(dbTicket);
    }

    /**
     * Removes all the messages of the ticket's dialog whose
     * status is different from SentSuccessfully.
     *
     * @param ticket ticket target for deletion
     */
    public void removeAllTicketUnsentMessages(Ticket ticket) {
        Log.d(LOG_TAG, "removeAllTicketUnsentMessages() ");
        if (ticket == null)
            return;
        final String dialogId = ticket.getRoomId();
        getChatMessagesForDialog(dialogId, new IOnQueryComplete<ArrayList<AbsChatMessage>>() {

            @Override
            public void onQueryComplete(ArrayList<AbsChatMessage> list) {
                List<AbsChatMessage> unSentMessages = new ArrayList<AbsChatMessage>();
                for (final AbsChatMessage msg : list) {
                    // Every message not marked SentSuccessfully is deleted one by one. Pending
                    // requests for those messages are then removed together.
                    if (msg.getMessageSendStatus() != AbsChatMessage.MessageSendStatus.SentSuccessfully) {
                        unSentMessages.add(msg);
                        deleteChatMessage(msg.getMessageQBId());
                    }
                }
                deleteAllRequestsForGivenMessages(unSentMessages);
            }
        });
    }

    public void deleteTicketSimple(int ticketId) {
        // ticketId is an int, so it is concatenated into the selection rather than passed as an
        // argument.
        String selection = TicketsTable.COLUMN_FB_TICKET_ID.getColumnName() + " = " + ticketId;
        deleteEntity(TalsatraUriMatcher.URI_TICKETS_TABLE, selection);
    }

    private <T extends CustomFieldsHolder> void deleteKnowledgeItemsFieldsSync(List<T> items) {
        for (T item : items) {
            String selection = createColumnQueryString(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID)
                    + " AND "
                    + createColumnQueryString(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_TYPE);
            // The fields-values table holds rows for both tickets and knowledge items. The type
            // value "snippet" selects knowledge items, "ticket" selects tickets.
            String[] selectionArgs = {String.valueOf(item.getHolderId()), "snippet"};
            mContentResolver.delete(TalsatraUriMatcher.URI_TICKET_FIELDS_VALUES_TABLE, selection, selectionArgs);
        }
    }

    private void deleteTicketFieldsAsync(int ticketId) {
        String selection = createColumnQueryString(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID)
                + " AND "
                + createColumnQueryString(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_TYPE);
        // "ticket" restricts the delete to this ticket's field rows, leaving knowledge rows with
        // the same id untouched.
        String[] selectionArgs = {String.valueOf(ticketId), "ticket"};
        deleteEntity(TalsatraUriMatcher.URI_TICKET_FIELDS_VALUES_TABLE, selection, selectionArgs);
    }

    private void deleteKnowledgeFieldsAsync(int itemId) {
        String selection = createColumnQueryString(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID)
                + " AND "
                + createColumnQueryString(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_TYPE);
        String[] selectionArgs = {String.valueOf(itemId), "snippet"};
        deleteEntity(TalsatraUriMatcher.URI_TICKET_FIELDS_VALUES_TABLE, selection, selectionArgs);
    }

    /**
     * Deletes all the ticket details from the database.
     *
     * @param ticketId the dbTicket id
     */
    public void deleteTicket(int ticketId) {
        Ticket ticket = getTicketByTicketId(ticketId);
        // When no ticket is stored with this id, nothing is deleted, including cached files.
        if (ticket != null) {
            deleteTicket(ticket);
        }

    }

    /**
     * Deletes all the ticket details from the database.
     *
     * @param ticket the dbTicket you want to delete
     */
    private void deleteTicket(final Ticket ticket) {
        final int ticketId = ticket.getTicketId();
        Log.d(LOG_TAG, "deleteTicket(), ticket id: " + ticketId);

        final String prefixTicket = "ticket_" + ticketId;
        // Removes cached files whose names start with "ticket_" plus the id, e.g. "ticket_42" for
        // id 42.
        BitmapUtil.deleteAllFilesWhichStartWithPrefix(FileUtils.getCacheFolder(), prefixTicket);

        //removing all unsent messages (with status: different than SentSuccessfully)
        removeAllTicketUnsentMessages(ticket);

        // Order inside the callback: requests for the dialog's messages, then the messages, then
        // the ticket row, then its field values.
        getChatMessagesForDialog(ticket.getRoomId(), new IOnQueryComplete<ArrayList<AbsChatMessage>>() {

            @Override
            public void onQueryComplete(ArrayList<AbsChatMessage> albsMessages) {
                deleteAllRequestsForGivenMessages(albsMessages);

                String selection = ChatMessagesTable.COLUMN_QB_DIALOG_ID.getColumnName() + " IS "
                        + createColumnValueString(ticket.getRoomId());
                deleteEntity(TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, selection);
                deleteTicketSimple(ticketId);
                deleteTicketFieldsAsync(ticketId);
            }
        });

    }

}
