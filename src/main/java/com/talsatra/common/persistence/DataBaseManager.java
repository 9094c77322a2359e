package com.talsatra.common.persistence;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.interfaces.entity.CustomFieldsHolder;
import com.talsatra.common.entities.ticket.TicketLightFieldData;
import com.talsatra.common.entities.tools.logic.ProcedureData;
import com.talsatra.common.model.BaseField;
import com.talsatra.common.model.LightField;
import com.talsatra.common.persistence.logic.tables.mappers.LogicProcedureMapper;
import com.talsatra.common.persistence.tables.TicketFieldsValuesTable;
import com.talsatra.common.persistence.tables.TicketsTable;
import com.talsatra.common.persistence.tables.mappers.ChatMessageMapper;
import com.talsatra.common.persistence.tables.mappers.ChatMessageMetaDataMapper;
import com.talsatra.common.persistence.tables.mappers.ImageChatMessageRequestMapper;
import com.talsatra.common.persistence.tables.mappers.TicketFieldsValuesMapper;
import com.talsatra.common.persistence.tables.mappers.TicketMapper;
import com.talsatra.common.persistence.tables.mappers.TicketRecipientsMapper;
import com.talsatra.common.persistence.tables.mappers.TicketTaskActionMediaDownloadsMapper;
import com.talsatra.common.persistence.tables.mappers.TicketTaskMapper;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.TicketUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseManager extends AbsDataBaseManager {
    protected static final boolean DEBUG_EXTRA_LOGS = false;
    private static final String LOG_TAG = DataBaseManager.class.getSimpleName();

    /**
     * Tokens route async completions in the callbacks below, so each value must stay unique. Their
     * order by name does not follow their numeric order.
     */
    private static final int TOKEN_KNOWLEDGE_ASSET_ITEM = 32;
    private static final int TOKEN_KNOWLEDGE_ASSET_LIST = 31;
    private static final int TOKEN_KNOWLEDGE_ASSET_NODES_LIST = 35;
    private static final int TOKEN_KNOWLEDGE_ASSET_NODE_ITEM = 36;
    private static final int TOKEN_KNOWLEDGE_ASSET_SCENES_LIST = 33;
    private static final int TOKEN_KNOWLEDGE_ASSET_SCENE_ITEM = 34;
    private static final int TOKEN_KNOWLEDGE_AUDIO_ITEM = 15;
    private static final int TOKEN_KNOWLEDGE_AUDIO_LIST = 14;
    private static final int TOKEN_KNOWLEDGE_BASE_ENTITY_IDS = 24;
    private static final int TOKEN_KNOWLEDGE_BASE_ENTITY_ITEM = 10;
    private static final int TOKEN_KNOWLEDGE_BASE_ENTITY_LIST = 9;
    private static final int TOKEN_KNOWLEDGE_DOCUMENT_ITEM = 17;
    private static final int TOKEN_KNOWLEDGE_DOCUMENT_LIST = 16;
    private static final int TOKEN_KNOWLEDGE_FOLDER_FILES_LIST = 13;
    private static final int TOKEN_KNOWLEDGE_FOLDER_ITEM = 12;
    private static final int TOKEN_KNOWLEDGE_FOLDER_LIST = 11;
    private static final int TOKEN_KNOWLEDGE_IMAGE_ITEM = 19;
    private static final int TOKEN_KNOWLEDGE_IMAGE_LIST = 18;
    private static final int TOKEN_KNOWLEDGE_PROCEDURES_LIST = 28;
    private static final int TOKEN_KNOWLEDGE_PROCEDURE_ITEM = 29;
    private static final int TOKEN_KNOWLEDGE_PROCEDURE_STEPS_LIST = 26;
    private static final int TOKEN_KNOWLEDGE_PROCEDURE_STEP_ACTIONS_LIST = 27;
    private static final int TOKEN_KNOWLEDGE_SNIPPET_ITEM = 21;
    private static final int TOKEN_KNOWLEDGE_SNIPPET_LIST = 20;
    private static final int TOKEN_KNOWLEDGE_VIDEO_FILES_ITEM = 23;
    private static final int TOKEN_KNOWLEDGE_VIDEO_FILES_LIST = 22;
    private static final int TOKEN_PROCEDURE = 8;
    private static final int TOKEN_QUERY_MESSAGES = 2;
    private static final int TOKEN_QUERY_MESSAGES_META_DATA = 4;
    private static final int TOKEN_QUERY_MESSAGES_READ_STATE = 25;
    private static final int TOKEN_QUERY_REQUESTS = 3;
    private static final int TOKEN_QUERY_SCENES = 7;
    private static final int TOKEN_QUERY_TICKETS = 1;
    private static final int TOKEN_QUERY_TICKET_RECIPIENTS = 5;
    private static final int TOKEN_SPACES = 6;
    private static final int TOKEN_SPATIAL_REALTIME_TAGS = 37;
    private static final int TOKEN_TICKET_TASKS = 30;

    private static DataBaseManager mInstance;

    private final TicketMapper mTicketMapper = new TicketMapper();

    private final TicketFieldsValuesMapper mTicketFieldsValuesMapper = new TicketFieldsValuesMapper();

    private final ImageChatMessageRequestMapper mImageChatMessageRequestMapper = new ImageChatMessageRequestMapper();
    private final ChatMessageMetaDataMapper mChatMessageMetaDataMapper = new ChatMessageMetaDataMapper();
    private final ChatMessageMapper mChatMessageMapper = new ChatMessageMapper();

    private final TicketRecipientsMapper mTicketRecipientsMapper = new TicketRecipientsMapper();

    private final LogicProcedureMapper mLogicProcedureMapper = new LogicProcedureMapper();
    private final TicketTaskMapper mTicketTaskMapper = new TicketTaskMapper();

    private final TicketTaskActionMediaDownloadsMapper mTicketTaskActionMediaDownloadsMapper =
            new TicketTaskActionMediaDownloadsMapper();

    /**
     * The single thread parses cursors one at a time, in submission order, away from the main
     * thread.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ProceduresManager mProceduresManager = new ProceduresManager();

    protected KnowledgeEntitiesManager mKnowledgeEntitiesManager;

    private static final int MAX_APPLY_BATCH_LIMIT = 100;
    private final static int NUMBER_OF_FAIL_TO_PRINT_LIMIT = 10;

    public DataBaseManager(Context context, Uri[] uris) {
        super(context, uris);
        // This runs from the constructor, so an override in a subclass executes before that
        // subclass's own field initializers. Overrides must not read those fields.
        mKnowledgeEntitiesManager = createKnowledgeEntitiesManager();
    }

    protected KnowledgeEntitiesManager createKnowledgeEntitiesManager() {
        return new KnowledgeEntitiesManager();
    }


    /**
     * The order of this array is the order the URIs are passed to the base manager.
     */
    public static Uri[] getInitialTableList() {
        return new Uri[] {TalsatraUriMatcher.URI_TICKETS_TABLE,
                TalsatraUriMatcher.URI_TICKET_FIELDS_VALUES_TABLE,
                TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE,
                TalsatraUriMatcher.URI_IMAGE_CHAT_MESSAGES_REQUESTS_TABLE,
                TalsatraUriMatcher.URI_TICKET_RECIPIENTS_TABLE,
                TalsatraUriMatcher.URI_SPACES_TABLE,
                TalsatraUriMatcher.URI_SCENE_TABLE,
                TalsatraUriMatcher.URI_PROCEDURE_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_AUDIO_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_DOCUMENT_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_IMAGE_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_VIDEO_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_STEPS_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_ACTIONS_TABLE,
                TalsatraUriMatcher.URI_TICKET_TASKS_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_REFERENCES_TABLE,
                TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS,
                TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_NODE_TABLE,
                TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE,
                TalsatraUriMatcher.URI_SPATIAL_NODE_COMMENTS_DATA,
                TalsatraUriMatcher.URI_SPATIAL_REALTIME_TAGS_TABLE};
    }

    /**
     * Lazily creates one shared instance with the application context, so it does not hold onto
     * any activity. It is synchronized so concurrent first calls create only one instance.
     */
    public static synchronized DataBaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataBaseManager(BaseTalsaTraApplication.getContext(), getInitialTableList());
        }

        return mInstance;
    }

    private ContentProviderOperation getContentProviderOperation(@NonNull Uri uri,
                                                                 @NonNull List<TableColumn> columns,
                                                                 @NonNull Map<String, ?> valuesMap) {
        // Args are filled in the same order as the columns, so they line up with the placeholders
        // that createColumnsQueryString builds for the same list.
        String[] selectionArgs = new String[columns.size()];
        int index = 0;
        for (TableColumn column : columns) {
            Object value = valuesMap.get(column.COLUMN_NAME);
            switch (column.getColumnType()) {
                case "TEXT":
                    // A TEXT condition value must be a String or null. Any other type throws
                    // ClassCastException here, outside the try block, so the whole batch is
                    // abandoned and the exception reaches the caller.
                    selectionArgs[index] = (String) value;
                    break;
                case "INTEGER":
                    // String.valueOf turns a missing INTEGER value into the text "null", so that
                    // selection matches no row and the operation counts as a failure below.
                    selectionArgs[index] = String.valueOf(value);
                    break;
                default:
                    // We should handle any new type added.
                    selectionArgs[index] = null;
            }
            index++;
        }

        // Converting the map of values to content values.
        ContentValues valuesToUpdate = new ContentValues();
        Set<String> keySet = valuesMap.keySet();
        for (String key : keySet) {
            Object value = valuesMap.get(key);
            // Null values are skipped, so this update never sets a column to null. Types not
            // listed below, such as byte arrays, are dropped without notice. Condition columns
            // that are present in the map are also written back as update values.
            if (value == null) {
                continue;
            }

            if (value instanceof Long) {
                valuesToUpdate.put(key, (Long)value);
            } else if (value instanceof Byte) {
                valuesToUpdate.put(key, (Byte)value);
            } else if (value instanceof Short) {
                valuesToUpdate.put(key, (Short)value);
            } else if (value instanceof Integer) {
                valuesToUpdate.put(key, (Integer)value);
            } else if (value instanceof Float) {
                valuesToUpdate.put(key, (Float)value);
            } else if (value instanceof Double) {
                valuesToUpdate.put(key, (Double)value);
            } else if (value instanceof Boolean) {
                valuesToUpdate.put(key, (Boolean)value);
            } else if (value instanceof String) {
                valuesToUpdate.put(key, (String)value);
            }
        }

        return ContentProviderOperation
                .newUpdate(uri)
                .withSelection(createColumnsQueryString(columns, "AND"), selectionArgs)
                .withValues(valuesToUpdate)
                .build();
    }

    /**
     * Update a column in the table in the uri with the defined values.
     * @param uri The table to update.
     * @param conditionColumn The conditions in which to update.
     * @param columnValues The values to update in the column.
     */
    private void updateColumnSync(Uri uri,
                                  TableColumn conditionColumn,
                                  List<Map<String, Object>> columnValues) {
        // Convenience overload for a single condition column.
        updateColumnSync(uri, Collections.singletonList(conditionColumn), columnValues);
    }

    /**
     * Update a column in the table in the uri with the defined values.
     * @param uri The table to update.
     * @param conditionColumns The conditions in which to update.
     * @param columnsValues The values to update in the provided columns.
     */
    private void updateColumnSync(Uri uri,
                                  List<TableColumn> conditionColumns,
                                  List<Map<String, Object>> columnsValues) {
        // Create the operations to update all the desired data.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(columnsValues.size());
        // Each map becomes its own update operation, and every operation is sent in a single
        // applyBatch call. An empty list still makes one call with no operations.
        for (Map<String, Object> columnsValue : columnsValues) {
            ContentProviderOperation operation = getContentProviderOperation(uri,
                    conditionColumns,
                    columnsValue);
            operations.add(operation);
        }

        // Only failures from applyBatch and from reading its results are caught and logged here.
        // Errors while building the operations above reach the caller.
        try {
            // Execute all the operations at once.
            Context context = BaseTalsaTraApplication.getContext();
            ContentResolver contentResolver = context.getContentResolver();
            ContentProviderResult[] results = contentResolver.applyBatch(TalsatraUriMatcher.CONTENT_AUTHORITY,
                    operations);

            // Checking the number of rows updated in all the operations.
            int numberOfUpdates = 0;
            int numberOfFail = 0;
            ArrayList<Integer> indexOfFail = new ArrayList<>();
            for (int i = 0; i < results.length; i++) {
                ContentProviderResult result = results[i];
                // A count of 0 means the selection matched no row. It is counted as a failure even
                // though the provider reported no error.
                if (result.count == 0) {
                    numberOfFail++;
                    // Add fail indexes to the list if its under the limit of items to print.
                    if (indexOfFail.size() < NUMBER_OF_FAIL_TO_PRINT_LIMIT) {
                        indexOfFail.add(i);
                    }
                } else {
                    numberOfUpdates++;
                }
            }

            Log.d(LOG_TAG, "updateColumnSync number of update " + numberOfUpdates);
            if (numberOfFail > 0) {
                Log.e(LOG_TAG, "updateColumnSync number of items fail to update " + numberOfFail);
                for (int index : indexOfFail) {
                    // These operations carry no back-references, so this call returns the
                    // selection args exactly as built and the one-element result array is never
                    // read. Index 0 is the value of the first condition column, which is the one
                    // logged as the id.
                    String id = operations.get(index).resolveSelectionArgsBackReferences(new ContentProviderResult[1], 1)[0];
                    Log.e(LOG_TAG, "fail to perform update for id: " + id);
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    public void registerToTicketsDbChange(ContentObserver observer) {
        registerToDbChanges(TalsatraUriMatcher.URI_TICKETS_TABLE, observer);
    }

    /**
     * Both unregister methods take only the observer, so either one removes it whichever table it
     * was registered on.
     */
    public void unregisterToTicketsDbChange(ContentObserver observer) {
        unregisterToDbChanges(observer);
    }

    public void registerToChatMessagesDbChange(ContentObserver observer) {
        registerToDbChanges(TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, observer);
    }

    public void unregisterToChatMessagesDbChange(ContentObserver observer) {
        unregisterToDbChanges(observer);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case TOKEN_QUERY_TICKETS:
                onGetTicketsQueryComplete(cursor, (IOnQueryComplete) cookie);
                break;
            case TOKEN_QUERY_MESSAGES: {
                onGetChatMessagesQueryComplete(cursor, (IOnQueryComplete) cookie);
                break;
            }
            case TOKEN_QUERY_MESSAGES_READ_STATE: {
                onGetChatMessagesReadStateQueryComplete(cursor, (IOnQueryComplete<Map<String, Boolean>>) cookie);
                break;
            }
            case TOKEN_QUERY_MESSAGES_META_DATA: {
                onGetChatMessagesMetaDataQueryComplete(cursor,
                        (IOnQueryComplete) cookie);
                break;
            }
            case TOKEN_QUERY_REQUESTS: {
                onGetImageChatMessagesRequestQueryComplete(cursor, (IOnQueryComplete) cookie);
                break;
            }
            case TOKEN_QUERY_TICKET_RECIPIENTS: {
                onGetTicketRecipientsQueryComplete(cursor, (IOnQueryComplete) cookie);
                break;
            }
            case TOKEN_TICKET_TASKS: {
                onGetTicketTasksQueryComplete(cursor, (IOnQueryComplete) cookie);
                break;
            }
            case TOKEN_PROCEDURE: {
                mProceduresManager.onGetLogicProceduresQueryComplete(cursor, (IOnQueryComplete<List<ProcedureData>>) cookie);
                break;
            }
            case TOKEN_KNOWLEDGE_BASE_ENTITY_LIST: {
                mKnowledgeEntitiesManager.onGetBaseEntitiesQueryComplete(cursor, (IOnQueryComplete) cookie);
                break;
            }

            case TOKEN_KNOWLEDGE_BASE_ENTITY_ITEM: {
               mKnowledgeEntitiesManager.onGetBaseEntityQueryComplete(cursor, (IOnQueryComplete) cookie);
                break;
            }

            // All single-item knowledge tokens and the entity-ids token share one completion path.
            case TOKEN_KNOWLEDGE_FOLDER_ITEM:
            case TOKEN_KNOWLEDGE_AUDIO_ITEM:
            case TOKEN_KNOWLEDGE_IMAGE_ITEM:
            case TOKEN_KNOWLEDGE_DOCUMENT_ITEM:
            case TOKEN_KNOWLEDGE_VIDEO_FILES_ITEM:
            case TOKEN_KNOWLEDGE_SNIPPET_ITEM:
            case TOKEN_KNOWLEDGE_BASE_ENTITY_IDS:
            case TOKEN_KNOWLEDGE_PROCEDURE_ITEM:
            case TOKEN_KNOWLEDGE_ASSET_ITEM:
            case TOKEN_KNOWLEDGE_ASSET_SCENE_ITEM:
            case TOKEN_KNOWLEDGE_ASSET_NODE_ITEM:{
                mKnowledgeEntitiesManager.onGetKnowledgeItemsQueryComplete(cursor, (IOnQueryComplete) cookie);
                break;
            }
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        Log.d(LOG_TAG, "onDeleteComplete() token = " + token + ", cookie = " + cookie + ", result = "
                + result);

        String updateAction = null;
        switch (token) {
            case TOKEN_SPACES:
                updateAction = "com.talsatra.common.ACTION_COSMIC_SPACES_UPDATE";
                break;
            case TOKEN_PROCEDURE:
                updateAction = "com.talsatra.common.ACTION_LOGIC_PROCEDURE_UPDATE";
                break;
            case TOKEN_KNOWLEDGE_FOLDER_FILES_LIST:
                updateAction = "com.talsatra.common.ACTION_KNOWLEDGE_FOLDER_FILES_LIST_UPDATE";
                break;
            case TOKEN_KNOWLEDGE_BASE_ENTITY_LIST:
                updateAction = "com.talsatra.common.ACTION_KNOWLEDGE_BASE_ENTITIES_UPDATE";
                break;
        }

        if (!TextUtils.isEmpty(updateAction)) {
            Intent intent = new Intent(updateAction);
            LocalBroadcastManager.getInstance(BaseTalsaTraApplication.getContext()).sendBroadcast(intent);
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri result) {
        handleInsertOrUpdateFinished(token);
    }

    @Override
    protected void onBulkInsertComplete(int token, Object cookie, int result) {
        handleInsertOrUpdateFinished(token);
    }

    /**
     * This is shared by single and bulk inserts. It broadcasts only when the token has an action,
     * and subclasses can change that by overriding getUpdateActionByToken.
     */
    protected void handleInsertOrUpdateFinished(int token) {
        Log.d(LOG_TAG, "handleInsertOrUpdateFinished() token = " + token);

        String updateAction = getUpdateActionByToken(token);

        if (!TextUtils.isEmpty(updateAction)) {
            Intent intent = new Intent(updateAction);
            LocalBroadcastManager.getInstance(BaseTalsaTraApplication.getContext()).sendBroadcast(intent);
        }
    }

    @Nullable
    protected String getUpdateActionByToken(int token) {
        switch (token) {
            case TOKEN_SPACES:
                return "com.talsatra.common.ACTION_COSMIC_SPACES_UPDATE";
            case TOKEN_PROCEDURE:
                return "com.talsatra.common.ACTION_LOGIC_PROCEDURE_UPDATE";
            case TOKEN_KNOWLEDGE_BASE_ENTITY_LIST:
                return "com.talsatra.common.ACTION_KNOWLEDGE_BASE_ENTITIES_UPDATE";
            case TOKEN_KNOWLEDGE_ASSET_LIST:
            case TOKEN_KNOWLEDGE_ASSET_ITEM:
                return "com.talsatra.common.ACTION_KNOWLEDGE_ASSETS_UPDATE";
            case TOKEN_KNOWLEDGE_ASSET_SCENES_LIST:
            case TOKEN_KNOWLEDGE_ASSET_SCENE_ITEM:
                return "com.talsatra.common.ACTION_KNOWLEDGE_AR_SCENES_UPDATE";
            case TOKEN_KNOWLEDGE_ASSET_NODES_LIST:
            case TOKEN_KNOWLEDGE_ASSET_NODE_ITEM:
                return "com.talsatra.common.ACTION_KNOWLEDGE_AR_SCENE_NODES_UPDATE";
            case TOKEN_SPATIAL_REALTIME_TAGS:
                return "com.talsatra.common.ACTION_SPATIAL_REALTIME_TAGS_UPDATE";
            case TOKEN_KNOWLEDGE_PROCEDURES_LIST:
            case TOKEN_KNOWLEDGE_PROCEDURE_ITEM:
                return "com.talsatra.common.ACTION_KNOWLEDGE_PROCEDURE_UPDATE";
        }
        return null;
    }

    public int generateTempTicketId() {
        Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKETS_TABLE,
                new String[]{TicketsTable.COLUMN_FB_TICKET_ID.COLUMN_NAME},
                createColumnStartsWithString(TicketsTable.COLUMN_FB_TICKET_ID, "-"),
                null,
                null);

        if (cursor == null) {
            // A null cursor returns -1, the same value as when no temporary ids exist.
            return -1;
        }

        // Temp ticket ids are negative; the new one is one below the lowest existing one.
        int minTempTicketId = 0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    int ticketId = cursor.getInt(cursor.getColumnIndex(TicketsTable.COLUMN_FB_TICKET_ID.COLUMN_NAME));

                    if (ticketId < minTempTicketId) {
                        minTempTicketId = ticketId;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Failed to generate temp ticket id", ex);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return minTempTicketId - 1;
    }

    public <T extends CustomFieldsHolder> void insertKnowledgeFieldValuesSync(List<T> CustomFieldsHolders) {
        for (T customFieldsHolder : CustomFieldsHolders) {
            // Every holder is stored with entity type "snippet", and its holder id goes in the
            // ticket id slot of the field data.
            insertFieldValuesSync(TicketUtils.convertBaseToLightFields(customFieldsHolder.getFields()), customFieldsHolder.getHolderId(), "snippet");

        }
    }

    private void insertFieldValuesSync(@NonNull List<LightField> fields,
                                       int ticketId,
                                       @TicketFieldsValuesTable.ColumnEntityType String entityType) {
        List<TicketLightFieldData> ticketFields = new ArrayList<>();
        // The list is already typed as LightField, so this check only filters out null elements.
        // An empty list still calls bulkInsert with an empty array.
        for (BaseField field : fields) {
            if (field instanceof LightField) {
                TicketLightFieldData fieldData = new TicketLightFieldData(ticketId, entityType,
                        (LightField) field);
                ticketFields.add(fieldData);
            }
        }

        ContentValues[] contentValues = new ContentValues[ticketFields.size()];
        for (int i = 0; i < ticketFields.size(); i++) {
            contentValues[i] = mTicketFieldsValuesMapper.getContentValues(ticketFields.get(i));
        }

        Uri.Builder builder = new Uri.Builder();
        Uri uri = TalsatraUriMatcher.URI_TICKET_FIELDS_VALUES_TABLE;
        // Scheme, authority and path are copied from the table URI. The only difference is the
        // extra query parameter update=false, which the provider receives with the insert.
        Uri fieldValuesUri = builder.scheme(uri.getScheme()).authority(uri.getAuthority())
                .path(uri.getPath()).appendQueryParameter("update", String.valueOf(false)).build();
        mContentResolver.bulkInsert(fieldValuesUri, contentValues);
    }

    public class ProceduresManager {

        private void onGetLogicProceduresQueryComplete(Cursor cursor, IOnQueryComplete<List<ProcedureData>> onQueryComplete) {
            // Mapping runs on the executor, and the result is handed to postResultOnHandler. A
            // null cursor still delivers an empty list.
            mExecutor.execute(() -> {
                List<ProcedureData> logicProcedures = new ArrayList<>();

                if (cursor == null) {
                    postResultOnHandler(logicProcedures, onQueryComplete);
                    return;
                }

                try {
                    if (cursor.moveToFirst()) {
                        do {
                            ProcedureData logicProcedure = mLogicProcedureMapper.createEntity(cursor);
                            logicProcedures.add(logicProcedure);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }

                postResultOnHandler(logicProcedures, onQueryComplete);
            });
        }
    }
}
