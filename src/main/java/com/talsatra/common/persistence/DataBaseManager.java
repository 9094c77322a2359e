/*
 * Stores tickets, chat messages, ticket tasks, logic procedures and a tree of knowledge items
 * through the application's content provider, and hands the results back to callers. A query
 * started with a token is answered in onQueryComplete, which routes the token to a parser; the
 * parser maps the cursor on the single-thread executor and posts the result to the main thread.
 * Inserts, updates and deletes end in handleInsertOrUpdateFinished or onDeleteComplete, which turn
 * the token into a local broadcast action that tells screens to reload. Each knowledge item is a
 * base-entity row plus a row in one table per type, so KnowledgeEntitiesManager splits items by
 * type string, writes or deletes both parts, and rebuilds full items with joins. Custom field
 * values for tickets and snippets share one table and are told apart by an entity type of "ticket"
 * or "snippet".
 */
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
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.values.TicketTaskActionMediaDownloadItem;
import com.talsatra.common.persistence.tables.ChatMessagesTable;
import com.talsatra.common.persistence.tables.ticket_task.TicketTaskActionMediaDownloadsTable;
import com.talsatra.common.persistence.tables.ticket_task.TicketTasksTable;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.utils.FileUtils;
import com.talsatra.common.utils.logic.TicketTaskFileUtils;
import com.talsatra.common.utils.s3uploader.BitmapUtil;
import androidx.collection.SparseArrayCompat;
import com.talsatra.common.communication.ticketServerInterface.responses.TicketRecipient;
import com.talsatra.common.entities.ChatMsgMetaData;
import com.talsatra.common.persistence.tables.ImageChatMessagesRequestsTable;
import com.talsatra.common.quickBlox.messages.AttachmentChatMessage;
import com.talsatra.common.quickBlox.messages.image.AnnotationUtils;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessageSendRequest;
import com.talsatra.common.utils.AndroidUtils;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import android.os.SystemClock;
import androidx.core.util.Pair;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeArSceneNode;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAssetArScene;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeFolderTable;
import com.talsatra.common.persistence.knowledge.tables.helper.BaseEntityUpdateValuesBuilder;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetArSceneMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetNodeMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAudioMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeDocumentMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeEntityDbMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeEntityMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeFolderMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeImageMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProcedureActionsMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProcedureStepsMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProceduresMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeSnippetMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeVideoMapper;
import androidx.collection.ArrayMap;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAudio;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeCustomFieldsHolderItem;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureAction;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeSnippet;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeVideo;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeEntitiesProcedureReferencesTable;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import java.util.Arrays;
import org.jetbrains.annotations.NotNull;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAudioEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeSnippetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeVideoEntityDB;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAudioTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeDocumentTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeImageTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProcedureActionsTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProcedureStepsTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProceduresTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeSnippetTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeVideoTable;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.persistence.knowledge.tables.entities.FolderDeltasProjectionEntity;
import com.talsatra.common.persistence.knowledge.tables.helper.FolderEntityUpdateValuesBuilder;
import com.talsatra.common.persistence.knowledge.tables.helper.SnippetEntityUpdateValuesBuilder;
import com.talsatra.common.persistence.knowledge.tables.mappers.AbsKnowledgeMapper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeItemInterface;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeArSceneNodeTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetArSceneTable;
import com.talsatra.common.persistence.knowledge.KnowledgeLinkingTable;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeLinkingMapper;
import com.google.android.gms.common.util.CollectionUtils;
import java.util.Comparator;
import android.os.AsyncTask;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

/**
 * One shared instance per process, reached through getInstance and built on the table URIs from
 * getInitialTableList. A subclass can supply its own knowledge manager through
 * createKnowledgeEntitiesManager and its own token-to-broadcast mapping through
 * getUpdateActionByToken. Methods named Sync block the calling thread. Async methods mostly queue
 * on mExecutor, so writes issued from the same thread run in the order they were called; a few
 * knowledge reads use the shared AsyncTask pool and have no such order.
 */
public class DataBaseManager extends AbsDataBaseManager {
    protected static final boolean DEBUG_EXTRA_LOGS = false;
    private static final String LOG_TAG = DataBaseManager.class.getSimpleName();

    /**
     * Tokens tag each asynchronous operation so that onQueryComplete, onDeleteComplete and
     * getUpdateActionByToken can tell them apart. The values 1 to 37 are all distinct. A new token
     * needs an unused number and, where it should lead to a parse or a broadcast, a case in those
     * switches; otherwise its results are silently dropped.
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

    /**
     * Created lazily by getInstance under the class lock and kept for the life of the process.
     * Several KnowledgeEntitiesManager methods reach updateColumnSync through getInstance() rather
     * than through the enclosing instance, so those writes always go through this singleton.
     */
    private static DataBaseManager mInstance;

    /**
     * Each mapper converts between the cursor rows or ContentValues of one table and its entity
     * type. One instance of each is reused for every call on this manager, including calls from
     * the executor thread and from provider callbacks.
     */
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
     * A single worker thread, so queued tasks run strictly one after another. A blocking Sync call
     * made inside a queued task holds up every task behind it, and tasks queued from inside a task
     * run only after the current one finishes.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper. postResultOnHandler and the listener posts use it so that
     * callbacks run on the UI thread after the background work is done.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the parser for TOKEN_PROCEDURE results; onQueryComplete calls into it.
     */
    private final ProceduresManager mProceduresManager = new ProceduresManager();

    /**
     * Assigned once in the constructor through createKnowledgeEntitiesManager. It is an inner
     * class, so its methods share this instance's executor, handler, content resolver and
     * broadcast helpers.
     */
    protected KnowledgeEntitiesManager mKnowledgeEntitiesManager;

    private static final int MAX_APPLY_BATCH_LIMIT = 100;
    /**
     * Caps how many failing operation indexes updateColumnSync keeps for its error log: failures
     * past the first ten are still counted but are not listed by id.
     */
    private final static int NUMBER_OF_FAIL_TO_PRINT_LIMIT = 10;

    /**
     * createKnowledgeEntitiesManager is called during construction, so an override runs before any
     * field initializers of the subclass have run and must not depend on them.
     */
    public DataBaseManager(Context context, Uri[] uris) {
        super(context, uris);
        mKnowledgeEntitiesManager = createKnowledgeEntitiesManager();
    }

    protected KnowledgeEntitiesManager createKnowledgeEntitiesManager() {
        return new KnowledgeEntitiesManager();
    }


    /**
     * getInstance passes this list to the base constructor. The array is built fresh on each call,
     * so a caller may change the returned array without affecting other callers.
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
     * Synchronized so that two threads calling at the same time cannot each build an instance. The
     * application context is read only on the first call.
     */
    public static synchronized DataBaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataBaseManager(BaseTalsaTraApplication.getContext(), getInitialTableList());
        }

        return mInstance;
    }

    /**
     * Builds one update operation. Its selection joins every condition column with AND, and its
     * values are every non-null entry of the map. Selection args follow the order of the columns:
     * a TEXT column's value is cast to String, so a non-String value throws; an INTEGER column
     * goes through String.valueOf, so a missing key becomes the text "null"; any other column type
     * gets a null arg. Example: columns [item_id] with the map {item_id: 42, name: "A"} give args
     * ["42"] and set both item_id to 42 and name to "A".
     */
    private ContentProviderOperation getContentProviderOperation(@NonNull Uri uri,
                                                                 @NonNull List<TableColumn> columns,
                                                                 @NonNull Map<String, ?> valuesMap) {
        String[] selectionArgs = new String[columns.size()];
        int index = 0;
        for (TableColumn column : columns) {
            Object value = valuesMap.get(column.COLUMN_NAME);
            switch (column.getColumnType()) {
                case "TEXT":
                    selectionArgs[index] = (String) value;
                    break;
                case "INTEGER":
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
            // A null value is skipped rather than written as SQL NULL, so setting a map entry to
            // null leaves that column unchanged.
            if (value == null) {
                continue;
            }

            // Only these boxed number types, Boolean and String are copied. Any other value type,
            // such as a byte array or a list, is dropped without notice.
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
        // Shortcut for a single condition column; the values in each map must include that
        // column's value, because getContentProviderOperation reads the selection arg from the
        // map.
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
        // One operation per map, in list order, so results[i] belongs to columnsValues.get(i); the
        // failure log below relies on that order.
        for (Map<String, Object> columnsValue : columnsValues) {
            ContentProviderOperation operation = getContentProviderOperation(uri,
                    conditionColumns,
                    columnsValue);
            operations.add(operation);
        }

        // All operations go to the provider authority in one applyBatch call. Any exception,
        // including one that stops the batch partway, is only logged, and the method returns
        // normally with no signal to the caller.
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
                // A count of 0 means the selection matched no row, for example an item id that is
                // not stored yet. These updates never insert a missing row; they are only counted
                // as failures.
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
                    // These operations carry no back references, so resolving them against an
                    // empty results array just returns the operation's own selection args. Element
                    // 0 is the value of the first condition column, which is logged as the id.
                    String id = operations.get(index).resolveSelectionArgsBackReferences(new ContentProviderResult[1], 1)[0];
                    Log.e(LOG_TAG, "fail to perform update for id: " + id);
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Observers for the tickets table. Unregistering is done by observer only, so the same
     * observer object must be passed to the matching unregister call.
     */
    public void registerToTicketsDbChange(ContentObserver observer) {
        registerToDbChanges(TalsatraUriMatcher.URI_TICKETS_TABLE, observer);
    }

    public void unregisterToTicketsDbChange(ContentObserver observer) {
        unregisterToDbChanges(observer);
    }

    /**
     * Observers for the chat messages table; unregisterToChatMessagesDbChange removes the observer
     * however it was registered.
     */
    public void registerToChatMessagesDbChange(ContentObserver observer) {
        registerToDbChanges(TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, observer);
    }

    public void unregisterToChatMessagesDbChange(ContentObserver observer) {
        unregisterToDbChanges(observer);
    }

    /**
     * Routes a finished query by its token to the parser for that table. The cookie is the
     * listener that was given when the query started, and it is cast to the type the parser
     * expects, so a listener of another result type fails when it is finally called. A token with
     * no case here, such as TOKEN_SPACES or TOKEN_QUERY_SCENES, is ignored and its listener is
     * never called.
     */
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

            // Every per-item token, as well as TOKEN_KNOWLEDGE_BASE_ENTITY_IDS, hands the raw
            // cursor to the listener without parsing it. The per-type getters in
            // KnowledgeEntitiesManager then read the cursor and close it themselves.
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

    /**
     * After a delete, only four tokens produce a broadcast; every other token is just logged. The
     * result count is not checked, so the broadcast is sent even when no rows were removed.
     */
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

        // isEmpty also covers the null left when the token had no matching case.
        if (!TextUtils.isEmpty(updateAction)) {
            // Sent through LocalBroadcastManager with no extras, so only receivers in this process
            // see it, and they learn only which kind of data changed.
            Intent intent = new Intent(updateAction);
            LocalBroadcastManager.getInstance(BaseTalsaTraApplication.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Insert and bulk-insert completions share the insert/update broadcast; the returned Uri and
     * row count are not used.
     */
    @Override
    protected void onInsertComplete(int token, Object cookie, Uri result) {
        handleInsertOrUpdateFinished(token);
    }

    @Override
    protected void onBulkInsertComplete(int token, Object cookie, int result) {
        handleInsertOrUpdateFinished(token);
    }

    /**
     * Looks up the broadcast action for the token and sends it locally with no extras. Many Sync
     * methods call this directly, some of them posting it to the UI thread first, so it also runs
     * outside provider callbacks and on whichever thread calls it.
     */
    protected void handleInsertOrUpdateFinished(int token) {
        Log.d(LOG_TAG, "handleInsertOrUpdateFinished() token = " + token);

        String updateAction = getUpdateActionByToken(token);

        if (!TextUtils.isEmpty(updateAction)) {
            Intent intent = new Intent(updateAction);
            LocalBroadcastManager.getInstance(BaseTalsaTraApplication.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Protected so that a subclass can add or change token-to-action pairs; returning null means
     * no broadcast. This mapping differs from the one in onDeleteComplete: the folder-files list
     * is broadcast only after deletes, while the asset, AR scene, scene node, knowledge procedure
     * and spatial tag tokens are broadcast only after inserts or updates.
     */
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

    /**
     * Returns a negative id one below the lowest stored negative ticket id, so temporary ids never
     * repeat. Rows are narrowed by a starts-with "-" condition on the ticket id column, and the
     * minimum is taken in code. Example: stored ids -1 and -4 give -5; when no negative ids are
     * stored, the start value 0 gives -1. A null cursor also returns -1, and a read error keeps
     * whatever minimum had been found so far.
     */
    public int generateTempTicketId() {
        Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKETS_TABLE,
                new String[]{TicketsTable.COLUMN_FB_TICKET_ID.COLUMN_NAME},
                createColumnStartsWithString(TicketsTable.COLUMN_FB_TICKET_ID, "-"),
                null,
                null);

        if (cursor == null) {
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

    /**
     * Writes field values for each holder under the "snippet" entity type, after converting each
     * holder's base fields to light fields; there is one bulk insert per holder. Nothing here
     * removes old values, so callers such as updateKnowledgeEntitiesSync delete them first to
     * avoid duplicates.
     */
    public <T extends CustomFieldsHolder> void insertKnowledgeFieldValuesSync(List<T> CustomFieldsHolders) {
        for (T customFieldsHolder : CustomFieldsHolders) {
            insertFieldValuesSync(TicketUtils.convertBaseToLightFields(customFieldsHolder.getFields()), customFieldsHolder.getHolderId(), "snippet");

        }
    }

    /**
     * Keeps only LightField entries, wraps each with the holder id and entity type, and writes
     * them all in one bulkInsert. The table URI is rebuilt with update=false added as a query
     * parameter for the provider to read. An empty field list still issues a bulk insert with an
     * empty array.
     */
    private void insertFieldValuesSync(@NonNull List<LightField> fields,
                                       int ticketId,
                                       @TicketFieldsValuesTable.ColumnEntityType String entityType) {
        List<TicketLightFieldData> ticketFields = new ArrayList<>();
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
        Uri fieldValuesUri = builder.scheme(uri.getScheme()).authority(uri.getAuthority())
                .path(uri.getPath()).appendQueryParameter("update", String.valueOf(false)).build();
        mContentResolver.bulkInsert(fieldValuesUri, contentValues);
    }

    /**
     * Groups the logic-procedure parsing with the outer executor and mapper; its only entry point
     * is the TOKEN_PROCEDURE branch of onQueryComplete.
     */
    public class ProceduresManager {

        /**
         * Parses on the executor and always posts, so the listener receives an empty list both for
         * a null cursor and for a cursor with no rows. The cursor is closed even if mapping a row
         * throws, but in that case nothing is posted.
         */
        private void onGetLogicProceduresQueryComplete(Cursor cursor, IOnQueryComplete<List<ProcedureData>> onQueryComplete) {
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
        Uri uri = TalsatraUriMatcher.URI_TICKET_TASKS_TABLE;
        builder.scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath())
                .appendQueryParameter("update", String.valueOf(false));
        Uri resultUri = builder.build();
        // Runs on the caller's thread, so the insert has finished when this returns; the
        // update=false parameter added above is read by the provider.
        ContentValues contentValues = mTicketTaskMapper.getContentValues(ticketTask);
        mContentResolver.insert(resultUri, contentValues);
    }

    /**
     * Runs the query on the executor, then queues the parsing as a second executor task, which
     * posts the list to the main thread. A null cursor instead calls the listener right away on
     * the executor thread with an empty list, so callers must not rely on getting the callback on
     * the main thread.
     */
    public void getTicketTasks(int ticketId, IOnQueryComplete<List<TicketTask>> complete) {

        mExecutor.execute(() -> {
            String query = createColumnQueryString(TicketTasksTable.COLUMN_TICKET_ID);
            String[] args = {String.valueOf(ticketId)};
            Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, null, query, args, null);
            if (cursor == null) {
                complete.onQueryComplete(Collections.emptyList());
            } else {
                onGetTicketTasksQueryComplete(cursor, complete);
            }
        });
    }

    /**
     * Blocking lookup by task uuid that returns null when no row matches or the cursor is null.
     * Before returning, it refreshes the task's media download states from the knowledge table,
     * which can write the task body back (see updateTicketTaskMediaDownloadStatus), so this read
     * may also cause a write.
     */
    public TicketTask getTicketTaskByUuidSync(String ticketTaskUuid) {
        String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
        String[] args = {String.valueOf(ticketTaskUuid)};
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

    /**
     * Reads only the task id column. It returns 0 both when nothing matches and when the cursor is
     * null, so callers cannot tell those cases apart from a stored id of 0.
     */
    public int getTicketTaskIdByUuidSync(String ticketTaskUuid) {
        String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
        String[] args = {String.valueOf(ticketTaskUuid)};
        String limit = "LIMIT 1";
        String column = TicketTasksTable.COLUMN_TASK_ID.getColumnName();
        Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, new String[]{column}, query, args, limit);
        if (cursor == null) {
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

    /**
     * Selects tasks whose procedure id is in procedureIds and whose state is one of
     * ProcedureState's active states; the states are wrapped in quotes because they are text. It
     * reports true when at least one row exists. The listener is called directly on the executor
     * thread, not posted to the main thread.
     */
    public void checkRelevantTicketTasksForProcedures(List<Integer> procedureIds, IOnQueryComplete<Boolean> listener) {

        mExecutor.execute(() -> {
            List<String> selectionList = new ArrayList<>();
            selectionList.add(createColumnQueryStringForMultiValuesWithoutSeparator(TicketTasksTable.COLUMN_PROCEDURE_ID, procedureIds));
            selectionList.add(createColumnQueryStringForMultiValuesWrappedInQuotesWithoutSeparator(TicketTasksTable.COLUMN_TASK_STATE, ProcedureState.getActiveProcedureStates()));
            String query = createSelectionQueryString(selectionList, "AND");
            String[] projection = {TicketTasksTable.COLUMN_ID.getColumnName()};
            Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, projection, query, null, "LIMIT 1");

            try {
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
     * Writes on the executor. The listener, when one is given, is posted to the main thread only
     * after the update returns, so it sees the new body.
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
     * Updates by task uuid, bound as a selection arg, with the body values produced by the mapper.
     * If no row has that uuid, nothing changes and nothing reports it.
     */
    public void updateTicketTaskBodySync(TicketTask ticketTask) {
        String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
        String[] args = {ticketTask.getTaskUuid()};
        ContentValues contentValues = mTicketTaskMapper.getBodyUpdatedContentValues(ticketTask);
        mContentResolver.update(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, contentValues, query, args);
    }

    /**
     * Same pattern as updateTicketTaskBody: the listener, which may be null, is posted to the main
     * thread after the state is written.
     */
    public void updateTicketTaskState(TicketTask ticketTask, OnDatabaseOperationFinishedListener listener) {
        mExecutor.execute(() -> {
            updateTicketTaskStateSync(ticketTask);
            if (listener != null) {
                mHandler.post(() -> listener.onOperationFinished());
            }
        });
    }

    /**
     * The mapper supplies the new state together with its time, so both columns change in one
     * update.
     */
    public void updateTicketTaskStateSync(TicketTask ticketTask) {
        String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
        String[] args = {ticketTask.getTaskUuid()};
        ContentValues contentValues = mTicketTaskMapper.getTaskStateWithTimeContentValues(ticketTask);
        mContentResolver.update(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, contentValues, query, args);
    }

    /**
     * Fire-and-forget write on the executor with no callback; it is ordered after any earlier
     * writes queued on the same executor.
     */
    public void updateTicketTaskProcedureUrl(TicketTask ticketTask) {
        mExecutor.execute(() -> {
            String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
            String[] args = {ticketTask.getTaskUuid()};
            ContentValues contentValues = mTicketTaskMapper.getTaskProcedureUrlContentValues(ticketTask);
            mContentResolver.update(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, contentValues, query, args);
        });
    }

    /**
     * Same pattern as updateTicketTaskProcedureUrl, but the mapper also includes the task id, so
     * both columns are written together.
     */
    public void updateTicketTaskIdAndProcedureUrl(TicketTask ticketTask) {
        mExecutor.execute(() -> {
            String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
            String[] args = {ticketTask.getTaskUuid()};
            ContentValues contentValues = mTicketTaskMapper.getTaskIdAndProcedureUrlContentValues(ticketTask);
            mContentResolver.update(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, contentValues, query, args);
        });
    }

    /**
     * Queued write of the sync time only, matched by task uuid.
     */
    public void updateTicketTaskSyncTime(TicketTask ticketTask) {
        mExecutor.execute(() -> {
            String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
            String[] args = {ticketTask.getTaskUuid()};
            ContentValues contentValues = mTicketTaskMapper.getTaskSyncTimeContentValues(ticketTask);
            mContentResolver.update(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, contentValues, query, args);
        });
    }

    /**
     * Deletes on the executor, then posts the listener through a method reference that is bound
     * when the task runs, so the listener must not be null.
     */
    public void deleteTicketTask(TicketTask ticketTask, OnDatabaseOperationFinishedListener listener) {
        mExecutor.execute(() -> {
            deleteTicketTaskSync(ticketTask);
            mHandler.post(listener::onOperationFinished);
        });
    }

    /**
     * Removes only the task row. Its media download rows and procedure reference counts are
     * handled separately, for example by clearTicketTasksOnReconnect.
     */
    public void deleteTicketTaskSync(TicketTask ticketTask) {
        String query = createColumnQueryString(TicketTasksTable.COLUMN_TASK_UUID);
        String[] args = {ticketTask.getTaskUuid()};
        mContentResolver.delete(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, query, args);
    }

    /**
     * Empties three tables together. After this every procedure reference count is absent, which
     * checkKnowledgeEntityFileIsSafeToDelete treats as safe to delete.
     */
    public void clearTicketTasksOnReconnect() {
        clearTables(TalsatraUriMatcher.URI_TICKET_TASKS_TABLE, TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_REFERENCES_TABLE);
    }

    /**
     * Read-modify-write inside one executor task: reload the task by uuid, point the action at
     * actionPosition to its local file, then save the body. Writes queued on the same executor
     * cannot run in between these steps.
     */
    public void updateTicketTaskMediaActionWithLocalData(String taskUuid, int actionPosition) {
        mExecutor.execute(() -> {
            TicketTask ticketTask = getTicketTaskByUuidSync(taskUuid);
            TicketTaskFileUtils.updateTicketTaskActionInstanceWithLocalDataFile(ticketTask, actionPosition);
            updateTicketTaskBodySync(ticketTask);
        });
    }

    /**
     * Blocking insert on the caller's thread, on a URI that carries update=false for the provider.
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

    /**
     * Finds the download row for the ref id, posts it to the main thread and then deletes the row,
     * so each ref can be fetched only once. When nothing is found, or the cursor is null, the
     * listener receives null directly on the executor thread.
     */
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
     * Same pattern, keyed on task uuid and action id: the ref id is posted to the main thread and
     * its row removed. On no match or a null cursor, null goes to the listener on the executor
     * thread.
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

    /**
     * Collects every download ref stored for the task, deletes those rows with one IN statement,
     * then posts the list. When there are none, an empty list is passed on the executor thread.
     */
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

    /**
     * Synchronous delete of the single row holding this download ref.
     */
    private void deleteTicketTaskActionMediaDownload(long downloadRefId) {
        String query = createColumnQueryString(TicketTaskActionMediaDownloadsTable.COLUMN_DOWNLOAD_REF);
        String[] args = {String.valueOf(downloadRefId)};
        mContentResolver.delete(TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS, query, args);
    }

    /**
     * One delete whose IN clause lists every ref, so no selection args are needed.
     */
    private void deleteTicketTaskActionMediaDownloads(List<Long> downloadRefIds) {
        String query = createColumnQueryStringForMultiValuesWithoutSeparator(TicketTaskActionMediaDownloadsTable.COLUMN_DOWNLOAD_REF, downloadRefIds);
        mContentResolver.delete(TalsatraUriMatcher.URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS, query, null);
    }

    /**
     * Queues a new executor task even when called from one, and closes the cursor inside it. Each
     * parsed task also gets its media download status refreshed, which may write task bodies
     * before the list is posted. The cursor must be non-null; getTicketTasks checks this first.
     */
    private void onGetTicketTasksQueryComplete(Cursor cursor, IOnQueryComplete<List<TicketTask>> ticketsListener) {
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
     * Applies only to offline tasks. For each media item that is not yet downloaded, it reads the
     * knowledge entity's download status and copies it onto the task's item when that status
     * equals 2. The body is saved once at the end, and only if at least one item changed. Online
     * tasks are left as they are.
     */
    public void updateTicketTaskMediaDownloadStatus(TicketTask ticketTask) {
        if (ticketTask.isOffline()) {
            boolean taskUpdateRequired = false;
            List<KnowledgeBaseUriEntityDB> notDownloadedKnowledgeItems = ticketTask.getNotDownloadedKnowledgeMediaItems();
            for (KnowledgeBaseUriEntityDB mediaItem : notDownloadedKnowledgeItems) {
                KnowledgeBaseEntityDB item = mKnowledgeEntitiesManager.getEntityForOfflineStatus(mediaItem.getItemId());
                if (item != null && item.getOfflineDownloadStatus() != null && item.getOfflineDownloadStatus().intValue() == 2) {
                    mediaItem.setOfflineDownloadStatus(item.getOfflineDownloadStatus());
                    taskUpdateRequired = true;
                }
            }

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
        // Matches the ticket id column as text through queryTableByColumn. The tickets parser
        // runs, and the first row of its list goes to onTicketFound on the main thread; an empty
        // list calls onTicketNotFound.
        TableColumn fieldName = TicketsTable.COLUMN_FB_TICKET_ID;
        String fieldValue = String.valueOf(ticketId);
        queryTableByColumn(TOKEN_QUERY_TICKETS, TalsatraUriMatcher.URI_TICKETS_TABLE, fieldName, fieldValue, (IOnQueryComplete<List>) ticketsList -> {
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
        // Blocks on the calling thread for the ticket lookup; the deletion of messages then goes
        // on asynchronously after this returns.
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
        // The dialog's messages arrive asynchronously on the main thread. Each message whose send
        // status is not SentSuccessfully is deleted on its own with change notification, then the
        // image send requests of all of them are deleted in one statement. A null ticket does
        // nothing.
        Log.d(LOG_TAG, "removeAllTicketUnsentMessages() ");
        if (ticket == null)
            return;
        final String dialogId = ticket.getRoomId();
        getChatMessagesForDialog(dialogId, new IOnQueryComplete<ArrayList<AbsChatMessage>>() {

            @Override
            public void onQueryComplete(ArrayList<AbsChatMessage> list) {
                List<AbsChatMessage> unSentMessages = new ArrayList<AbsChatMessage>();
                for (final AbsChatMessage msg : list) {
                    if (msg.getMessageSendStatus() != AbsChatMessage.MessageSendStatus.SentSuccessfully) {
                        unSentMessages.add(msg);
                        deleteChatMessage(msg.getMessageQBId());
                    }
                }
                deleteAllRequestsForGivenMessages(unSentMessages);
            }
        });
    }

    /**
     * Deletes the ticket row only, with the id concatenated into the selection; its messages and
     * field values stay.
     */
    public void deleteTicketSimple(int ticketId) {
        String selection = TicketsTable.COLUMN_FB_TICKET_ID.getColumnName() + " = " + ticketId;
        deleteEntity(TalsatraUriMatcher.URI_TICKETS_TABLE, selection);
    }

    /**
     * Synchronous delete of the "snippet" field values, one delete per holder, keyed on holder id
     * and type.
     */
    private <T extends CustomFieldsHolder> void deleteKnowledgeItemsFieldsSync(List<T> items) {
        for (T item : items) {
            String selection = createColumnQueryString(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID)
                    + " AND "
                    + createColumnQueryString(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_TYPE);
            String[] selectionArgs = {String.valueOf(item.getHolderId()), "snippet"};
            mContentResolver.delete(TalsatraUriMatcher.URI_TICKET_FIELDS_VALUES_TABLE, selection, selectionArgs);
        }
    }

    /**
     * Same selection as deleteKnowledgeItemsFieldsSync, but for the "ticket" type and sent through
     * deleteEntity.
     */
    private void deleteTicketFieldsAsync(int ticketId) {
        String selection = createColumnQueryString(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID)
                + " AND "
                + createColumnQueryString(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_TYPE);
        String[] selectionArgs = {String.valueOf(ticketId), "ticket"};
        deleteEntity(TalsatraUriMatcher.URI_TICKET_FIELDS_VALUES_TABLE, selection, selectionArgs);
    }

    /**
     * "snippet" type field values for one knowledge item, through deleteEntity; used for every
     * knowledge item that holds custom fields when it is deleted.
     */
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
        // Blocking lookup; when no ticket is found, nothing is deleted.
        Ticket ticket = getTicketByTicketId(ticketId);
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
        // Order: cached files whose names start with "ticket_<id>" are removed, unsent messages
        // are purged, and then, once the dialog's messages have loaded, their image requests, the
        // messages themselves, the ticket row and its field values are deleted.
        // removeAllTicketUnsentMessages runs its own query on the same dialog, so two message
        // queries are in flight.
        final int ticketId = ticket.getTicketId();
        Log.d(LOG_TAG, "deleteTicket(), ticket id: " + ticketId);

        final String prefixTicket = "ticket_" + ticketId;
        BitmapUtil.deleteAllFilesWhichStartWithPrefix(FileUtils.getCacheFolder(), prefixTicket);

        //removing all unsent messages (with status: different than SentSuccessfully)
        removeAllTicketUnsentMessages(ticket);

        getChatMessagesForDialog(ticket.getRoomId(), new IOnQueryComplete<ArrayList<AbsChatMessage>>() {

            @Override
            public void onQueryComplete(ArrayList<AbsChatMessage> chatMessages) {
                deleteAllRequestsForGivenMessages(chatMessages);

                String selection = ChatMessagesTable.COLUMN_QB_DIALOG_ID.getColumnName() + " IS "
                        + createColumnValueString(ticket.getRoomId());
                deleteEntity(TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, selection);
                deleteTicketSimple(ticketId);
                deleteTicketFieldsAsync(ticketId);
            }
        });

    }
	
	/**
	 * The SQL sorts by closing time, newest first, but the parser sorts the list again by last
	 * message time.
	 */
	public void getAllTickets(final IOnQueryComplete<List<Ticket>> onQueryCompleteListener)
	{
		Log.d(LOG_TAG, "getAllTickets(): ");
		Uri ticketsUri = TalsatraUriMatcher.URI_TICKETS_TABLE;
		final String sortOrderString = TicketsTable.COLUMN_CLOSING_TIME.getColumnName() + " DESC";
		queryEntireTable(TOKEN_QUERY_TICKETS, ticketsUri, sortOrderString, onQueryCompleteListener);
	}

	/**
	 * Maps every row, then sorts by last message time with Ticket's comparator, which replaces the
	 * SQL order, and fills in custom fields from one query over all ticket field values. All of
	 * this runs on the executor before the list is posted.
	 */
	private void onGetTicketsQueryComplete(final Cursor cursor, final IOnQueryComplete<List<Ticket>> onQueryCompleteListener)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				List<Ticket> resultList = new ArrayList<>();
				
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							Ticket newEntity = mTicketMapper.createEntity(cursor);
							resultList.add(newEntity);
						}
						while (cursor.moveToNext());
					}
					
					Log.d(LOG_TAG, "queryTickets(): ");
					
					Collections.sort(resultList, Ticket.msLastMessageTimeComparator);
					populateCustomFieldsHoldersWithFieldsValues(resultList, getTicketFieldsValuesSortedByTicketIdSync());
				}
				finally
				{
					cursor.close();
				}

				postResultOnHandler(resultList, onQueryCompleteListener);
			}
		});
	}
	
	/**
	 * The listener always runs on the main thread, whichever thread calls this.
	 */
	protected <T> void postResultOnHandler(final T result, final IOnQueryComplete<T> onQueryCompleteListener)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onQueryCompleteListener.onQueryComplete(result);
			}
		});
	}
	
	public List<TicketLightFieldData> getTicketFieldsValuesSortedByTicketIdSync()
	{
		return getCustomFieldsValuesSortedByHolderIdSync("ticket");
	}
	
	public List<TicketLightFieldData> getKnowledgeFieldsValuesSortedByItemIdSync()
	{
		return getCustomFieldsValuesSortedByHolderIdSync("snippet");
	}
	
	/**
	 * Reads holder id, field id, field type and values for every row of the given type, sorted by
	 * holder id descending. The sort keeps each holder's rows next to each other, which
	 * populateCustomFieldsHoldersWithFieldsValues depends on. Any query error is printed and gives
	 * an empty list.
	 */
	private List<TicketLightFieldData> getCustomFieldsValuesSortedByHolderIdSync(@TicketFieldsValuesTable.ColumnEntityType final String holderType)
	{
		Cursor cursor = null;
		
		try
		{
			ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
			Uri ticketFieldsValuesUri = TalsatraUriMatcher.URI_TICKET_FIELDS_VALUES_TABLE;
			String[] projection = new String[] {
					TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID.COLUMN_NAME,
					TicketFieldsValuesTable.COLUMN_FIELD_ID.COLUMN_NAME,
					TicketFieldsValuesTable.COLUMN_FIELD_TYPE.COLUMN_NAME,
					TicketFieldsValuesTable.COLUMN_FIELD_VALUES.COLUMN_NAME
			};
			String selection = TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_TYPE.getColumnName() + "=?";
			String[] selectionArgs = new String[] {holderType};
			String sortOrder = TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID.COLUMN_NAME + " DESC";
			cursor = contentResolver.query(ticketFieldsValuesUri, projection, selection, selectionArgs, sortOrder);
			
			if(cursor != null)
			{
				// Access the count attribute so that the number of items will be fetched from the query.
				cursor.getCount();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if (cursor != null) cursor.close();
			cursor = null;
		}
		
		return createListOfTicketFieldsValuesFromCursorAndCloseIt(cursor);
	}
	
	/**
	 * Builds one entity per row and closes the cursor even if mapping throws. A null or empty
	 * cursor gives a new empty, mutable list rather than null.
	 */
	private List<TicketLightFieldData> createListOfTicketFieldsValuesFromCursorAndCloseIt(final Cursor cursor)
	{
		if(cursor == null)
			return new ArrayList<>();
		
		List<TicketLightFieldData> resultList = null;
		
		try
		{
			if (cursor.moveToFirst())
			{
				resultList = new ArrayList<>(cursor.getCount());
				do
				{
					TicketLightFieldData newEntity = mTicketFieldsValuesMapper.createEntity(cursor, false);
					resultList.add(newEntity);
				}
				while (cursor.moveToNext());
			}
		}
		finally
		{
			if (!cursor.isClosed())
				cursor.close();
		}
		
		return resultList == null ? new ArrayList<TicketLightFieldData>() : resultList;
	}
	
	/**
	 * Keeps only entities that are custom field holders and fills their fields from a full read of
	 * the "snippet" field values.
	 */
	public void populateKnowledgeItemsWithCustomFields(final List<KnowledgeBaseEntityDB> knowledgeBaseEntityDBS)
	{
		List<CustomFieldsHolder> knowledgeItemsWithFields = new ArrayList<>();
		
		for (KnowledgeBaseEntityDB knowledgeBaseEntityDB : knowledgeBaseEntityDBS)
		{
			if (knowledgeBaseEntityDB instanceof CustomFieldsHolder)
				knowledgeItemsWithFields.add(((CustomFieldsHolder) knowledgeBaseEntityDB));
		}
		
		populateCustomFieldsHoldersWithFieldsValues(knowledgeItemsWithFields, getKnowledgeFieldsValuesSortedByItemIdSync());
	}
	
	/**
	 * Runs a full read of all ticket field values even for a single ticket, because the grouping
	 * works on the whole sorted table.
	 */
	public void populateTicketWithCustomFieldsSync(final Ticket ticket)
	{
		populateTicketsListWithCustomFieldsSync(Collections.singletonList(ticket));
	}
	
	public void populateTicketsListWithCustomFieldsSync(final List<Ticket> ticketsList)
	{
		populateCustomFieldsHoldersWithFieldsValues(ticketsList, getTicketFieldsValuesSortedByTicketIdSync());
	}
	
	public interface OnDBTicketPopulatedWithFieldsListener
	{
		void onTicketPopulated(Ticket ticket);
	}
	
	/**
	 * The lookup is started on the executor, but the found callback only arrives after the async
	 * tickets query has been parsed and posted, so populateTicketWithCustomFieldsSync runs its
	 * blocking query on the main thread before the ticket is handed on. A missing ticket is only
	 * logged, and the listener is never called.
	 */
	public void getTicketWithCustomFieldsByID(final int ticketId, final OnDBTicketPopulatedWithFieldsListener listener)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				getTicketByTicketId(ticketId, new OnDBTicketFoundListener()
				{
					@Override
					public void onTicketFound(final Ticket ticketFound)
					{
						populateTicketWithCustomFieldsSync(ticketFound);
						
						//Return the ticket as soon as it is updated
						AndroidUtils.runOnUiThread(() -> listener.onTicketPopulated(ticketFound));
					}
					
					@Override
					public void onTicketNotFound()
					{
						Log.d(LOG_TAG, "onTicketNotFound(), ");
					}
				});
			}
		});
	}
	
	/**
	 * Walks the field rows, which must arrive grouped by holder id, and cuts them into one list
	 * per holder: when the id changes, the previous holder's list is stored and a new one started,
	 * and the last row stores the current list. Example: ids [9,9,4] with fields a, b, c give
	 * 9→[a,b] and 4→[c]. Each holder then gets its list, or null if it has no rows. If the ids
	 * were not grouped, a holder whose rows appear twice would keep only its last run.
	 */
	private <T extends CustomFieldsHolder> void populateCustomFieldsHoldersWithFieldsValues(final List<T> customFieldsHoldersList, final List<TicketLightFieldData> ticketFieldsValuesSortedByTicketIdSync)
	{
		SparseArrayCompat<List<LightField>> holdersIdToFieldsHashMap = new SparseArrayCompat<>(customFieldsHoldersList.size());
		List<LightField> ticketCustomFieldsList = new ArrayList<>();
		TicketLightFieldData previousValueItem = null;
		int sortedTicketFieldsValuesCount = ticketFieldsValuesSortedByTicketIdSync.size();
		
		//Assuming the table is sorted by the holders ID, this will divide the table into chunks of fields per holder
		for(int i = 0; i < sortedTicketFieldsValuesCount; i++)
		{
			TicketLightFieldData currentValueItem = ticketFieldsValuesSortedByTicketIdSync.get(i);
			int currentHolderID = currentValueItem.getTicketOrSnippetId();
			LightField lightField = currentValueItem.getLightField();
			
			if(previousValueItem != null && previousValueItem.getTicketOrSnippetId() != currentHolderID)
			{
				holdersIdToFieldsHashMap.put(previousValueItem.getTicketOrSnippetId(), ticketCustomFieldsList);
				ticketCustomFieldsList = new ArrayList<>(); //New list for new holder
				ticketCustomFieldsList.add(lightField);
				if(i == sortedTicketFieldsValuesCount - 1)
					holdersIdToFieldsHashMap.put(currentHolderID, ticketCustomFieldsList);
			}
			else
			{
				ticketCustomFieldsList.add(lightField);
				if(i == sortedTicketFieldsValuesCount - 1)
					holdersIdToFieldsHashMap.put(currentHolderID, ticketCustomFieldsList);
			}
			
			previousValueItem = currentValueItem;
		}
		
		//Finally we set up the fields. Given the amount of objects, this is still more efficient than executing a query in every loop.
		for(T customFieldsHolder : customFieldsHoldersList)
		{
			customFieldsHolder.setFields(holdersIdToFieldsHashMap.get(customFieldsHolder.getHolderId()));
		}
	}

	/**
	 * For image messages, empty annotation layers are removed from the message object before it is
	 * stored, which also changes the caller's copy.
	 */
	public void insertChatMessage(ChatMsgMetaData chatMsgMetaData)
	{
		Log.d(LOG_TAG, "insertChatMessage()");

		AbsChatMessage absChatMessageTmp = chatMsgMetaData.getAbsChatMessage();
		if(absChatMessageTmp instanceof ImageChatMessage)
			AnnotationUtils.removeEmptyLayers((ImageChatMessage) absChatMessageTmp);

		insertChatMessages(Collections.singletonList(chatMsgMetaData));
	}

	/**
	 * The insert runs only from the callback of the existence query, on the main thread, some time
	 * after this method returns.
	 */
	public void insertChatMessageWithoutOverridingOldRow(final ChatMsgMetaData chatMsgMetaData)
	{
		isMessageInDataBase(chatMsgMetaData.getQbMessageId(), (final Boolean messageExists) ->
		{
			if(!messageExists)
				insertChatMessage(chatMsgMetaData);
		});
	}

	/**
	 * Runs inside a transaction on the chat table: it loads the message and, only for attachment
	 * messages, sets the remote URL and local URI and rewrites the body column. The transaction is
	 * marked successful whether or not anything was updated, and endTransaction always runs.
	 */
	public void updateChatMessageWithMediaUrlSync(final String qbChatMessageId, final String attachmentUrl, final String localUri)
	{
		Uri chatMessagesTableUri = TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE;
		startTransaction(chatMessagesTableUri);

		try {
			ChatMsgMetaData msg = getMessageById(qbChatMessageId);
			if(msg != null)
			{
				if(msg.getAbsChatMessage() instanceof AttachmentChatMessage)
				{
					((AttachmentChatMessage) msg.getAbsChatMessage()).setAttachmentUrl(attachmentUrl);
					((AttachmentChatMessage) msg.getAbsChatMessage()).setLocalUri(localUri);

					String selection = ChatMessagesTable.COLUMN_QB_MESSAGE_ID.getColumnName() + " = " + createColumnValueString(qbChatMessageId);
					ContentValues messageBodyContentValues = mChatMessageMapper.getMessageBodyContentValues(msg.getAbsChatMessage());
					mContentResolver.update(chatMessagesTableUri, messageBodyContentValues, selection, null);
				}
			}
			setTransactionSuccessful(chatMessagesTableUri);
		}
		finally
		{
			endTransaction(chatMessagesTableUri);
		}
	}
	
	/**
	 * Goes through the base class's bulk insert with the chat message mapper.
	 */
	public void insertChatMessages(List<ChatMsgMetaData> chatMessages)
	{
		insertBulkEntities(mChatMessageMapper, chatMessages, TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE);
	}
	
	public void deleteChatMessage(String qbMessageId)
	{
		deleteChatMessage(qbMessageId, true);
	}
	
	/**
	 * The update query parameter passes "true" or "false" to the provider; the public overload
	 * always passes true.
	 */
	private void deleteChatMessage(String qbMessageId, boolean shouldUpdate)
	{
		String selection = ChatMessagesTable.COLUMN_QB_MESSAGE_ID.getColumnName() + " IS " + createColumnValueString(qbMessageId);
		Uri baseUri = TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE;
		Uri uri = new Uri.Builder().scheme(baseUri.getScheme()).authority(baseUri.getAuthority()).path(baseUri.getPath())
				.appendQueryParameter("update", String.valueOf(shouldUpdate))
				.build();
		deleteEntity(uri, selection);
	}

	/**
	 * Despite the parameter's name, the value is stored as the new unread count rather than added
	 * to the stored one; -1 leaves the count unchanged.
	 */
	public void updateTicketLastMessageTimeAndUnreadMessageCountAsync(final int talsatraTicketId, final long messageSentTime,
																	  final int unreadCountIncrementValue)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				updateTicketLastMessageTimeAndUnreadMessageCountSync(talsatraTicketId, messageSentTime, unreadCountIncrementValue);
			}
		});
	}

	/**
	 * Sets the last message time and, unless the count is -1, the unread count for rows with this
	 * ticket id, on a URI that carries update=true.
	 */
	public void updateTicketLastMessageTimeAndUnreadMessageCountSync(final int talsatraTicketId, final long messageSentTime,
																	  final int unreadMessagesCount)
	{
		Log.d(LOG_TAG, "updateTicketLastMessageTimeAndUnreadMessageCountSync() called with: ticketId = [" + talsatraTicketId + "], lastMessageTime = [" + messageSentTime + "], unreadMessageCount = [" + unreadMessagesCount + "]");
		
		ContentValues dbUpdateParams = new ContentValues();
		dbUpdateParams.put(TicketsTable.COLUMN_LAST_MESSAGE_TIME.getColumnName(), messageSentTime);
		
		if(unreadMessagesCount != -1) //-1 leaves the unread count unchanged
			dbUpdateParams.put(TicketsTable.COLUMN_UNREAD_MESSAGES_COUNT.getColumnName(), unreadMessagesCount);
		
		String selection = TicketsTable.COLUMN_FB_TICKET_ID.getColumnName() + "=?";
		String[] selectionArgs = new String[] {String.valueOf(talsatraTicketId)};
		Uri baseUri = TalsatraUriMatcher.URI_TICKETS_TABLE;
		Uri uri = new Uri.Builder().scheme(baseUri.getScheme()).authority(baseUri.getAuthority()).path(baseUri.getPath()).appendQueryParameter("update", String.valueOf(true)).build();
		mContentResolver.update(uri, dbUpdateParams, selection, selectionArgs);
	}

	/**
	 * Deleted messages are left out in SQL, so only messages whose deleted flag is 0 reach the
	 * parser.
	 */
	public void getChatMessagesForDialog(String dialogId, IOnQueryComplete<ArrayList<AbsChatMessage>> onQueryCompleteListener)
	{
		Log.d(LOG_TAG, "getChatMessagesForDialog(): dialogId: " + dialogId);
		String selection = ChatMessagesTable.COLUMN_QB_DIALOG_ID.getColumnName() + "=? AND " + ChatMessagesTable.COLUMN_IS_DELETED.getColumnName() + "=0"; //ignoring deleted messages
		queryTable(TOKEN_QUERY_MESSAGES, TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, selection, new String[]{dialogId}, onQueryCompleteListener);
	}

	/**
	 * Only the dialog id is bound as an arg; the type literals are formatted by
	 * createColumnValueString. The explicit Control exclusion is already implied by the
	 * HQImage/Image/Diagram group that follows.
	 */
	public void getImageMessagesForDialog(String dialogId, IOnQueryComplete<ArrayList<AbsChatMessage>> onQueryCompleteListener)
	{
		Log.d(LOG_TAG, "getImageMessagesForDialog(): dialogId: " + dialogId);
		String selection = ChatMessagesTable.COLUMN_QB_DIALOG_ID.getColumnName() + "=? AND " +
				ChatMessagesTable.COLUMN_TYPE.getColumnName() + "!=" + createColumnValueString(AbsChatMessage.MessageType.Control.toString()) + " AND " + //ignoring control messages
				ChatMessagesTable.COLUMN_IS_DELETED.getColumnName() + "=0 AND (" + //ignoring deleted messages
				ChatMessagesTable.COLUMN_TYPE.getColumnName() + "=" + createColumnValueString(AbsChatMessage.MessageType.HQImage.toString()) + " OR " +
				ChatMessagesTable.COLUMN_TYPE.getColumnName() + "=" + createColumnValueString(AbsChatMessage.MessageType.Image.toString()) + " OR " +
				ChatMessagesTable.COLUMN_TYPE.getColumnName() + "=" + createColumnValueString(AbsChatMessage.MessageType.Diagram.toString()) + ")";
		queryTable(TOKEN_QUERY_MESSAGES, TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, selection, new String[]{dialogId}, onQueryCompleteListener);
	}

	/**
	 * Reuses the messages token, so the result is the parsed message list and only its size
	 * matters; the answer arrives on the main thread.
	 */
	public void isMessageInDataBase(final String qbMessageId, final IOnQueryComplete<Boolean> onQueryCompleteListener)
	{
		queryTableByColumn(TOKEN_QUERY_MESSAGES, TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, ChatMessagesTable.COLUMN_QB_MESSAGE_ID, qbMessageId, new IOnQueryComplete<ArrayList>()
		{
			@Override
			public void onQueryComplete(ArrayList result)
			{
				onQueryCompleteListener.onQueryComplete(result.size() > 0);
			}
		});
	}

	/**
	 * An empty list produces an empty selection and returns early, so the requests table is never
	 * cleared by accident.
	 */
	public void deleteAllRequestsForGivenMessages(List<AbsChatMessage> messagesList)
	{
		Log.d(LOG_TAG, "deleteAllRequestsForGivenMessages()");

		String selection = getRequestSelectionForGivenMessages(messagesList);
		if (TextUtils.isEmpty(selection))
			return;
		deleteEntity(TalsatraUriMatcher.URI_IMAGE_CHAT_MESSAGES_REQUESTS_TABLE, selection);
	}

	/**
	 * Example: two messages give "(col=X OR col=Y)", where each value is formatted by
	 * createColumnValueString; the trailing " OR ", four characters, is cut before the closing
	 * bracket. An empty collection returns "", which the caller treats as nothing to delete.
	 */
	private <T extends AbsChatMessage> String getRequestSelectionForGivenMessages(Collection<T> messagesList)
	{
		String selection = "";

		if(messagesList.size() > 0)
		{
			selection += "(";
			for(T chatMessage : messagesList)
				selection += String.format("%s=%s", ImageChatMessagesRequestsTable.COLUMN_QB_MESSAGE_ID.getColumnName(), createColumnValueString(chatMessage.getMessageQBId())) + " OR ";

			selection = selection.substring(0, selection.length() - 4);
			selection += ")";
		}

		return selection;
	}
	
	/**
	 * Standard parser: maps every row on the executor, closes the cursor and posts the list to the
	 * main thread.
	 */
	private void onGetChatMessagesQueryComplete(final Cursor cursor, IOnQueryComplete<ArrayList<AbsChatMessage>> onQueryCompleteListener)
	{
		Log.d(LOG_TAG, "onGetChatMessagesQueryComplete(): ");
		
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<AbsChatMessage> resultList = new ArrayList<>();
				
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							AbsChatMessage newEntity = mChatMessageMapper.createEntity(cursor);
							resultList.add(newEntity);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}
				
				postResultOnHandler(resultList, onQueryCompleteListener);
			}
		});
	}
	
	/**
	 * Builds a map from message id to its read flag, where any nonzero value counts as read.
	 * Duplicate ids keep the value of the last row.
	 */
	private void onGetChatMessagesReadStateQueryComplete(final Cursor cursor, IOnQueryComplete<Map<String, Boolean>> onQueryCompleteListener)
	{
		Log.d(LOG_TAG, "onGetChatMessagesReadStateQueryComplete(): ");
		
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, Boolean> resultMap = new HashMap<>();
				
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							String messageId = cursor.getString(cursor.getColumnIndex(ChatMessagesTable.COLUMN_QB_MESSAGE_ID.getColumnName()));
							boolean isRead = cursor.getInt(cursor.getColumnIndex(ChatMessagesTable.COLUMN_IS_READ.getColumnName())) != 0;
							
							resultMap.put(messageId, isRead);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}
				
				postResultOnHandler(resultMap, onQueryCompleteListener);
			}
		});
	}
	
	/**
	 * Uses submit instead of execute, so an exception thrown inside the task is captured in the
	 * ignored Future rather than reaching the thread's uncaught handler, and the listener is then
	 * never called.
	 */
	private void onGetChatMessagesMetaDataQueryComplete(final Cursor cursor, IOnQueryComplete<ArrayList<ChatMsgMetaData>> onQueryCompleteListener)
	{
		mExecutor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<ChatMsgMetaData> resultList = new ArrayList<>();
				
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							ChatMsgMetaData newEntity = mChatMessageMetaDataMapper.createEntity(cursor);
							resultList.add(newEntity);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}
				
				postResultOnHandler(resultList, onQueryCompleteListener);
			}
		});
	}
	
	/**
	 * Same shape as the other parsers, for image message send requests.
	 */
	private void onGetImageChatMessagesRequestQueryComplete(final Cursor cursor, IOnQueryComplete<ArrayList<ImageChatMessageSendRequest>> onQueryCompleteListener)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<ImageChatMessageSendRequest> resultList = new ArrayList<>();

				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							ImageChatMessageSendRequest chatMessageSendRequest = mImageChatMessageRequestMapper.createEntity(cursor);
							resultList.add(chatMessageSendRequest);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}

				postResultOnHandler(resultList, onQueryCompleteListener);
			}
		});
	}

	/**
	 * Same shape again, for ticket recipients.
	 */
	private void onGetTicketRecipientsQueryComplete(final Cursor cursor, IOnQueryComplete<List<TicketRecipient>> onQueryCompleteListener)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<TicketRecipient> resultList = new ArrayList<>();
				
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							TicketRecipient ticketRecipient = mTicketRecipientsMapper.createEntity(cursor);
							resultList.add(ticketRecipient);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}
				
				postResultOnHandler(resultList, onQueryCompleteListener);
			}
		});
	}
	
	/**
	 * Sums the unread counts above zero over all tickets with one SELECT passed in the selection
	 * argument. The listener is called on the executor thread. If the query throws or returns no
	 * cursor, the listener is never called.
	 */
	public void getTicketsTotalMessagesCount(final IOnQueryComplete<Integer> onQueryComplete)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String sqlQuery = "SELECT SUM(" + TicketsTable.COLUMN_UNREAD_MESSAGES_COUNT + ") as unreadTotal FROM " + TicketsTable.getTableName() +
						" WHERE " + TicketsTable.COLUMN_UNREAD_MESSAGES_COUNT + " > 0";
				
				Cursor cursor = null;

				try
				{
					ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
					Uri uri = TalsatraUriMatcher.URI_TICKETS_TABLE;
					cursor = contentResolver.query(uri, null, sqlQuery, null, null);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				if(cursor == null)
					return;
				
				int totalMessagesCount = 0;
				
				if(cursor.moveToFirst())
					totalMessagesCount = cursor.getInt(cursor.getColumnIndex("unreadTotal"));
				
				if(!cursor.isClosed())
					cursor.close();
				
				onQueryComplete.onQueryComplete(totalMessagesCount);
			}
		});
	}

    /**
     * Blocking lookup by dialog id that returns the first match or null. Unlike
     * getTicketByTicketId, custom fields are not filled in.
     */
    public Ticket getTicketByDialogID(String dialogID)
    {
        if (dialogID == null) return null;

        Ticket ticket = null;

        String selection = TicketsTable.COLUMN_QB_DIALOG_ID.getColumnName() + "=?";
        String[] selectionArgs = new String[]{dialogID};
        Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKETS_TABLE, null, selection, selectionArgs, "LIMIT 1");
        if (cursor != null)
            try
            {
                if (cursor.moveToFirst())
                    ticket = mTicketMapper.createEntity(cursor);
            }
            finally
            {
                cursor.close();
            }

        return ticket;
    }

    /**
     * An id of 0 returns null without a query. A found ticket gets its custom fields through a
     * second blocking query over all ticket field values.
     */
    public Ticket getTicketByTicketId(int ticketId)
    {
        if (ticketId == 0) return null;

        Ticket ticket = null;

        String selection = TicketsTable.COLUMN_FB_TICKET_ID.getColumnName() + " = " + ticketId;
        Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_TICKETS_TABLE, null, selection, null, null);

        if (cursor != null)
            try
            {
                if (cursor.moveToFirst())
                {
                    ticket = mTicketMapper.createEntity(cursor);
                    populateTicketWithCustomFieldsSync(ticket);
                }
            }
            finally
            {
                cursor.close();
            }

        return ticket;
    }


    /**
     * Compares the caller's copy with the stored row. An active ticket that is no longer stored is
     * reported as reassigned, and an active ticket stored as inactive as closed. Every other case,
     * including an inactive caller ticket, goes to onTicketAlive with the stored ticket, which may
     * be null.
     */
    public void getUpdatedTicketStatus(Ticket ticket, TicketStatusCallback callback)
    {
        Ticket ticketFromDb = getInstance().getTicketByTicketId(ticket.getTicketId());

        if (ticket.isActive() && ticketFromDb == null)
        {
            callback.onTicketReassigned();
        }
        else if (ticket.isActive() && !ticketFromDb.isActive())
        {
            callback.onTicketClosed();
        }
        else
        {
            callback.onTicketAlive(ticketFromDb);
        }
    }

    /**
     * A ticket that is not stored counts as inactive.
     */
    public boolean isTicketActive(int ticketId)
    {
        Ticket ticket = getInstance().getTicketByTicketId(ticketId);

        if (ticket == null) return false;

        return ticket.isActive();
    }

    /**
     * The id is formatted into the selection by createColumnValueString, and the first row is
     * mapped as metadata; null when there is no row or no cursor.
     */
    public ChatMsgMetaData getMessageById(String messageId)
    {
        String selection = ChatMessagesTable.COLUMN_QB_MESSAGE_ID.getColumnName() + " = " + createColumnValueString(messageId);
        Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, null, selection, null, null);

        if (cursor == null) return null;

        try
        {
            if (cursor.moveToFirst())
            {
                return mChatMessageMetaDataMapper.createEntity(cursor);
            }
        }
        finally
        {
            cursor.close();
        }

        return null;
    }

    public interface TicketStatusCallback
    {
        void onTicketAlive(Ticket aliveTicket);
        void onTicketReassigned();
        void onTicketClosed();
    }

    //region bulk

    @NonNull
    protected <T> Pair<Integer, String> insertBulkEntitiesSync(int modeId, DbEntityMapper<T, ?> mapper, List<T> dbEntities, Uri uri, String tableName)
    {
        // Inserts in slices of 100 rows per bulkInsert and adds up the counts the provider
        // reports. Example: 250 entities go as 100, 100 and 50. The broadcast for modeId is sent
        // on the calling thread even when the list is empty. The result pairs the total with a log
        // message.
        int countAffected = 0;
        String strResult = null;
        if (dbEntities.isEmpty())
        {
            strResult = "nothing to insert into " + tableName;
            handleInsertOrUpdateFinished(modeId);

            return new Pair<>(countAffected, strResult);
        }

        long start = SystemClock.elapsedRealtime();

        final int blockSize = 100;
        for (int startIndex = 0; startIndex < dbEntities.size(); startIndex = startIndex + blockSize)
        {
            // subList is a view over dbEntities, so the list must not be changed while the slices
            // are converted.
            List<T> changeOptionSlice = dbEntities.subList(startIndex, Math.min(startIndex + blockSize, dbEntities.size()));

            ContentValues[] valuesArray = new ContentValues[changeOptionSlice.size()];
            for (int i = 0; i < changeOptionSlice.size(); i++)
                valuesArray[i] = mapper.getContentValues(changeOptionSlice.get(i));


            countAffected += BaseTalsaTraApplication.getContext().getContentResolver().bulkInsert(uri, valuesArray);
        }


        handleInsertOrUpdateFinished(modeId);
        strResult = countAffected + " rows was insert into " + tableName;
        return new Pair<>(countAffected, strResult);
    }

    public KnowledgeEntitiesManager getKnowledgeEntitiesDbManager()
    {
        return mKnowledgeEntitiesManager;
    }

    /**
     * Methods related to operations on knowledge entities
     */
    public class KnowledgeEntitiesManager {
        // mappers
        protected KnowledgeEntityMapper mKnowledgeBaseEntityMapper = initKnowledgeBaseEntityMapper();
        /**
         * Maps base-entity rows for item-id inserts, action updates and the download-status
         * projection, while mKnowledgeBaseEntityMapper builds the typed entity of a row.
         */
        private final KnowledgeEntityDbMapper mKnowledgeEntityDbMapper = new KnowledgeEntityDbMapper();

        /**
         * Each type mapper fills an entity that the base mapper has already built with the columns
         * of its own type table, reading from the same joined cursor.
         */
        private final KnowledgeFolderMapper mKnowledgeFolderMapper;
        private final KnowledgeDocumentMapper mKnowledgeDocumentMapper;
        private final KnowledgeAudioMapper mKnowledgeAudioMapper;
        private final KnowledgeImageMapper mKnowledgeImageMapper;
        private final KnowledgeSnippetMapper mKnowledgeSnippetMapper;
        private final KnowledgeVideoMapper mKnowledgeVideoMapper;
        private final KnowledgeProceduresMapper mProceduresMapper;
        private final KnowledgeProcedureStepsMapper mProcedureStepsMapper;
        private final KnowledgeProcedureActionsMapper mProcedureActionsMapper;
        /**
         * Not final, so a subclass can supply its own mapper through initKnowledgeAssetMapper.
         */
        protected KnowledgeAssetMapper mKnowledgeAssetMapper;
        protected KnowledgeAssetArSceneMapper<KnowledgeAssetArScene, KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>> mSceneMapper;
        protected KnowledgeAssetNodeMapper<KnowledgeArSceneNode, KnowledgeAssetSceneNodeEntityDB> mSceneNodesMapper;

        /**
         * Runs after the field initializers, so mKnowledgeBaseEntityMapper is already set when the
         * type mappers are created.
         */
        public KnowledgeEntitiesManager() {
            mKnowledgeFolderMapper = new KnowledgeFolderMapper();
            mKnowledgeDocumentMapper = new KnowledgeDocumentMapper();
            mKnowledgeAudioMapper = new KnowledgeAudioMapper();
            mKnowledgeImageMapper = new KnowledgeImageMapper();
            mKnowledgeSnippetMapper = new KnowledgeSnippetMapper();
            mKnowledgeVideoMapper = new KnowledgeVideoMapper();
            mProceduresMapper = new KnowledgeProceduresMapper();
            mProcedureStepsMapper = new KnowledgeProcedureStepsMapper();
            mProcedureActionsMapper = new KnowledgeProcedureActionsMapper();
            mKnowledgeAssetMapper = initKnowledgeAssetMapper();
            mSceneMapper = new KnowledgeAssetArSceneMapper<>();
            this.mSceneNodesMapper = new KnowledgeAssetNodeMapper<>();
        }

        /**
         * Called from the constructor; an override runs before the subclass's own fields are
         * initialized.
         */
        protected KnowledgeAssetMapper initKnowledgeAssetMapper()
        {
            return new KnowledgeAssetMapper();
        }

        /**
         * Called from a field initializer, before this class's constructor body and before any
         * subclass field initializers.
         */
        protected KnowledgeEntityMapper initKnowledgeBaseEntityMapper()
        {
            return new KnowledgeEntityMapper();
        }

        public KnowledgeEntityMapper getKnowledgeBaseEntityMapper()
        {
            return mKnowledgeBaseEntityMapper;
        }

        public KnowledgeProceduresMapper getProceduresMapper()
        {
            return mProceduresMapper;
        }

        public KnowledgeFolderMapper getKnowledgeFolderMapper()
        {
            return mKnowledgeFolderMapper;
        }

        public KnowledgeDocumentMapper getKnowledgeDocumentMapper()
        {
            return mKnowledgeDocumentMapper;
        }

        public KnowledgeAudioMapper getKnowledgeAudioMapper()
        {
            return mKnowledgeAudioMapper;
        }

        public KnowledgeImageMapper getKnowledgeImageMapper()
        {
            return mKnowledgeImageMapper;
        }
        
        public KnowledgeSnippetMapper getKnowledgeSnippetMapper()
        {
            return mKnowledgeSnippetMapper;
        }

        public KnowledgeVideoMapper getKnowledgeVideoMapper()
        {
            return mKnowledgeVideoMapper;
        }
        
        public KnowledgeProcedureStepsMapper getProcedureStepsMapper()
        {
            return mProcedureStepsMapper;
        }
        
        public KnowledgeProcedureActionsMapper getProcedureActionsMapper()
        {
            return mProcedureActionsMapper;
        }
        
        /**
         * Writes base-entity rows only, in slices of 100; the broadcast for the base-entity list
         * token is sent even for an empty list.
         */
        public Pair<Integer, String> insertKnowledgeBaseEntitiesSync(@NonNull List<KnowledgeBaseEntity> dbEntities)
        {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST, mKnowledgeBaseEntityMapper, dbEntities, TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, "KnowledgeBaseEntity");
        }

        /**
         * Inserts a placeholder base row and, for VIDEO, DOCUMENT, IMAGE and AUDIO only, a
         * matching row in that type's table, so a later join finds both halves. Other types get
         * only the base row.
         */
        public void insertKnowledgeItemIdSync(int itemId, String sysType)
        {
            mContentResolver.insert(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, mKnowledgeEntityDbMapper.getContentValuesForItemIdInsert(itemId, sysType));

            switch (sysType)
            {
                case "VIDEO":
                    mContentResolver.insert(TalsatraUriMatcher.URI_KNOWLEDGE_VIDEO_TABLE, mKnowledgeVideoMapper.getContentValuesForItemIdInsert(itemId));
                    break;
                case "DOCUMENT":
                    mContentResolver.insert(TalsatraUriMatcher.URI_KNOWLEDGE_DOCUMENT_TABLE, mKnowledgeDocumentMapper.getContentValuesForItemIdInsert(itemId));
                    break;
                case "IMAGE":
                    mContentResolver.insert(TalsatraUriMatcher.URI_KNOWLEDGE_IMAGE_TABLE, mKnowledgeImageMapper.getContentValuesForItemIdInsert(itemId));
                    break;
                case "AUDIO":
                    mContentResolver.insert(TalsatraUriMatcher.URI_KNOWLEDGE_AUDIO_TABLE, mKnowledgeAudioMapper.getContentValuesForItemIdInsert(itemId));
                    break;
            }
        }

        public Pair<Integer, String> insertKnowledgeBaseEntitySync(@NonNull KnowledgeBaseEntity knowledgeBaseEntity)
        {
            return insertKnowledgeBaseEntitiesSync(Collections.singletonList(knowledgeBaseEntity));
        }
        
        /**
         * Takes the minimum stored item id. If it is 0 or below, the result is one less than it;
         * otherwise the result is -1. Example: a minimum of 5 gives -1, and -2 gives -3. A null
         * cursor also gives -1.
         */
        public Integer generateTempKnowledgeItemID()
        {
            String[] projection = new String[]{"MIN(" + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + ") AS min_id"};

            Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, projection, null, null, null);
            if (cursor == null) return -1;

            try
            {
                cursor.moveToFirst();
                Integer minId = cursor.getInt(cursor.getColumnIndex("min_id"));
                if (minId <= 0) minId = minId - 1;
                else minId = -1;

                return minId;
            }
            finally
            {
                if (!cursor.isClosed()) cursor.close();
            }
        }

        /**
         * Queues the action update on the executor; the result pair is discarded.
         */
        public void updateKnowledgeBaseEntityActionASync(int itemId, String action, boolean isChecked)
        {
            mExecutor.execute(() -> updateKnowledgeBaseEntityActionSync(itemId, action, isChecked));
        }
        /**
         * Loads the row by item id, changes one field in memory and writes the whole entity back
         * through insertBulkEntitiesSync, which also broadcasts. LIKE moves the count by one
         * without going below 0, so unliking at 0 likes stays at 0. VIEW adds a view only the
         * first time the item is viewed by self. Unknown actions still rewrite the row unchanged.
         * A missing row or a query error returns 0 and a message without writing.
         */
        @NonNull
        public Pair<Integer, String> updateKnowledgeBaseEntityActionSync(int itemId, String action, boolean isChecked)
        {
            KnowledgeBaseEntityDB dbEntity = null;
            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            Uri uri = TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE;

            String selection = KnowledgeFolderTable.COLUMN_ITEM_ID.COLUMN_NAME + " IS " + createColumnValueString(String.valueOf(itemId));

            try (Cursor cursor = contentResolver.query(uri, null, selection, null, null))
            {
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    dbEntity = mKnowledgeEntityDbMapper.createEntity(cursor);

                }
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "Failed to updateKnowledgeBaseEntityActionSync", e);
                return new Pair<>(0, "can't update " + action + ", for id " + itemId + " newValue " + isChecked);
            }

            if (dbEntity == null)
                return new Pair<>(0, "can't update " + action + ", for id " + itemId + " newValue " + isChecked);

            switch (action)
            {
                case "FAVORITE":
                    dbEntity.setMyFavorite(isChecked);
                    break;
                case "LIKE":
                    int addValue = 1;
                    if (!isChecked) addValue = -1;
                    int likes = dbEntity.getLikesCount() + addValue;
                    if (likes < 0) likes = 0;
                    dbEntity.setLikesCount(likes);
                    dbEntity.setSelfLiked(isChecked);
                    break;
                case "VIEW":
                    if (!dbEntity.isSelfViewed())
                        dbEntity.setViewsCount(dbEntity.getViewsCount()+1);
                    dbEntity.setSelfViewed(isChecked);
                    break;
                case "SAVE_OFFLINE":
                    dbEntity.setSelfSavedOffline(isChecked);
                    break;
                default:
                    break;
            }

            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST, mKnowledgeEntityDbMapper, Collections.singletonList(dbEntity), uri, "KnowledgeBaseEntity");
        }

        /**
         * One update map per item id, all sent in one batch through the singleton's
         * updateColumnSync keyed on item id; the broadcast is then posted to the UI thread.
         */
        public void updateKnowledgeBaseEntitiesOwnerStateSync(int[] itemIds, int ownerId, String ownerName)
        {
            List<Map<String, Object>> maps = new ArrayList<>();
            for (int itemId : itemIds)
            {
                BaseEntityUpdateValuesBuilder builder = new BaseEntityUpdateValuesBuilder(itemId);
                builder.setItemOwner(ownerId, ownerName);
                maps.add(builder.build());
            }

            getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_ITEM_ID, maps);
            AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST));
        }

        /**
         * Queues the Sync version on the executor.
         */
        public void updateKnowledgeBaseEntitiesWithActionAsync(int itemIds[], String action, boolean isChecked)
        {
            mExecutor.execute(() -> updateKnowledgeBaseEntitiesWithActionSync(itemIds, action, isChecked));
        }

        public void updateKnowledgeBaseEntitiesWithActionSync(int[] itemIds, String action, boolean isChecked)
        {
            updateKnowledgeBaseEntitiesWithActionSync(itemIds, 0, action, isChecked);
        }

        /**
         * Only SAVE_OFFLINE adds values to the map; a timestamp of 0 or less leaves the update
         * time alone. Other actions add nothing beyond what the builder sets for the item id. The
         * broadcast is posted to the UI thread after the batch returns.
         */
        public void updateKnowledgeBaseEntitiesWithActionSync(int[] itemIds, long timestamp, String action, boolean isChecked)
        {
            List<Map<String, Object>> maps = new ArrayList<>();
            for (int itemId : itemIds)
            {
                BaseEntityUpdateValuesBuilder builder = new BaseEntityUpdateValuesBuilder(itemId);
                switch (action)
                {
                    case "SAVE_OFFLINE":
                        builder.setIsSavedOffline(isChecked);
                        if (timestamp > 0)
                            builder.setUpdateTimestamp(timestamp);
                        break;
                    default:
                        break;
                }

                maps.add(builder.build());
            }

            getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_ITEM_ID, maps);
            AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST));
        }

        /**
         * Each id is used as the item id of the row whose parent name is set, all in one batch.
         */
        public void updateKnowledgeBaseEntitiesWithParentName(int[] parentIds, String parentName)
        {
            List<Map<String, Object>> maps = new ArrayList<>();
            for (int parentId : parentIds)
            {
                BaseEntityUpdateValuesBuilder builder = new BaseEntityUpdateValuesBuilder(parentId);

                builder.setParentName(parentName);


                maps.add(builder.build());
            }
            getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_ITEM_ID, maps);
            AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST));
        }

        /**
         * The second argument is stored as the item name of the row with this id.
         */
        public void updateKnowledgeBaseEntityWithNameSync(int ownerId, String ownerType)
        {
            BaseEntityUpdateValuesBuilder builder = new BaseEntityUpdateValuesBuilder(ownerId);
            builder.setItemName(ownerType);

            getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_ITEM_ID, Collections.singletonList(builder.build()));
            AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST));
        }

        /**
         * Updates knowledge base entity with downloaded description
         *
         * @param contentItemId concerning item content id
         * @param description   newly downloaded description for specified content item id
         */
        public void updateKnowledgeBaseEntityWithDescriptionSync(int contentItemId, String description) {
            // Same batch helper with a single map, so a missing row is only logged as a failed
            // update.
            final BaseEntityUpdateValuesBuilder builder =
                    new BaseEntityUpdateValuesBuilder(contentItemId);
            builder.setItemDescription(description);
            DataBaseManager.getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                    KnowledgeBaseEntityTable.COLUMN_ITEM_ID, Collections.singletonList(builder.build()));

            // notify listeners about this update on the UI thread
            AndroidUtils.runOnUiThread(() ->
                    handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST));
        }

        /**
         * Notifies listeners that a procedure was updated
         */
        public void onProcedureUpdated() {
            // Sends the procedure-item broadcast on the calling thread; nothing is written.
            handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_PROCEDURE_ITEM);
        }

        /**
         * Deletes the procedure steps returned for the given id together with their step items
         *
         * @param procedureStepId id used to look up the procedure steps
         */
        private void deleteProcedureData(int procedureStepId) {
            // Collects every step under the procedure together with each step's items, then
            // deletes all of them in one call. deleteKnowledgeEntitiesSync sorts them by type, so
            // the order of the list does not matter.
            final List knowledgeItemsToDelete = new ArrayList<>();
            final List<KnowledgeProcedureStepEntityDB> items = getProcedureSteps(procedureStepId);
            for(KnowledgeProcedureStepEntityDB tempItem : items) {
                knowledgeItemsToDelete.addAll(tempItem.getStepItems());
            }
            knowledgeItemsToDelete.addAll(items);
            deleteKnowledgeEntitiesSync(knowledgeItemsToDelete);
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeFolderListSync(@NonNull ArrayList<KnowledgeFolder> knowledgeFolders) {
            // Each type insert goes through insertBulkEntitiesSync with its own list token. Only
            // the asset, scene, node and knowledge procedure tokens map to a broadcast in
            // getUpdateActionByToken, so inserts of the other types are silent.
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_FOLDER_LIST, mKnowledgeFolderMapper,
                    knowledgeFolders, TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, "KnowledgeFolder");
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeDocumentListSync(@NonNull ArrayList<KnowledgeDocument> knowledgeDocuments) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_DOCUMENT_LIST, mKnowledgeDocumentMapper,
                    knowledgeDocuments, TalsatraUriMatcher.URI_KNOWLEDGE_DOCUMENT_TABLE,
                    "KnowledgeDocumentTable");
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeVideoSync(ArrayList<KnowledgeVideo> items) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_VIDEO_FILES_LIST,
                    mKnowledgeVideoMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_VIDEO_TABLE,
                    "KnowledgeVideoTable");
        }

        @NonNull
        protected Pair<Integer, String> insertKnowledgeAssetSync(List<KnowledgeAsset> items) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_ASSET_LIST,
                    mKnowledgeAssetMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE,
                    "KnowledgeAssetTable");
        }

        @NonNull
        protected Pair<Integer, String> insertKnowledgeAssetScenesSync(List<KnowledgeAssetArScene> items) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_ASSET_SCENES_LIST,
                    mSceneMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE,
                    "KnowledgeAssetSceneTable");
        }

        @NonNull
        protected Pair<Integer, String> insertKnowledgeAssetNodesSync(List<KnowledgeArSceneNode> items) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_ASSET_NODES_LIST,
                    mSceneNodesMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_NODE_TABLE,
                    "KnowledgeAssetNodeTable");
        }

        /**
         * Converts the stored node back to its raw form and writes both halves, the base row first
         * and then the node row through the type split.
         */
        public void insertAssetNodeEntityDBSync(KnowledgeAssetSceneNodeEntityDB itemDb) {
            final KnowledgeArSceneNode rawItem = mSceneNodesMapper.fromDBEntityToRaw(itemDb);
            insertKnowledgeBaseEntitiesSync(Collections.singletonList(rawItem));
            insertKnowledgeEntitiesSync(Collections.singletonList(rawItem));
        }

        @NonNull
        private Pair<Integer, String> insertProcedureStepsSync(ArrayList<KnowledgeProcedureStep> procedureSteps) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_PROCEDURE_STEPS_LIST,
                    mProcedureStepsMapper, procedureSteps,
                    TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_STEPS_TABLE,
                    "KnowledgeProcedureStepsTable");
        }

        @NonNull
        private Pair<Integer, String> insertProcedureStepActionsSync(ArrayList<KnowledgeProcedureAction> procedureActions) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_PROCEDURE_STEP_ACTIONS_LIST,
                    mProcedureActionsMapper, procedureActions,
                    TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_ACTIONS_TABLE,
                    "KnowledgeProcedureActionsTable");
        }

        @NonNull
        private Pair<Integer, String> insertProceduresSync(ArrayList<KnowledgeProcedure> procedures) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_PROCEDURES_LIST,
                    mProceduresMapper, procedures, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE,
                    "KnowledgeProceduresTable");
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeKnowledgeSnippetSync(ArrayList<KnowledgeSnippet> items) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_SNIPPET_LIST,
                    mKnowledgeSnippetMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE,
                    "KnowledgeSnippetTable");
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeKnowledgeImageSync(ArrayList<KnowledgeImage> items) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_IMAGE_LIST,
                    mKnowledgeImageMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_IMAGE_TABLE,
                    "KnowledgeImageTable");
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeAudioListSync(ArrayList<KnowledgeAudio> knowledgeAudios) {
            return insertBulkEntitiesSync(TOKEN_KNOWLEDGE_AUDIO_LIST, mKnowledgeAudioMapper,
                    knowledgeAudios, TalsatraUriMatcher.URI_KNOWLEDGE_AUDIO_TABLE,
                    "KnowledgeAudioTable");
        }

        /**
         * Increments procedure references to its resources.
         * <p> Resources that are not yet stored get a reference count equal to 1,
         * the reference count of already stored resources is incremented.
         * <p> Runs on the single thread executor.
         *
         * @param ticketTask to read procedure resources from
         */
        public void incrementProcedureKnowledgeEntitiesUsages(TicketTask ticketTask) {
            // Each occurrence of a resource adds one. Example: resources [5,7,5] with a stored
            // count {5:2} become {5:4}, and 7, having no row, is inserted with count 1. A resource
            // listed twice with no row would be inserted twice, because only stored rows are in
            // the map. Runs on the executor with no callback.
            mExecutor.execute(() -> {
                final List<Integer> knowledgeVideosId = ticketTask.getKnowledgeProcedureResourcesIds();
                final Map<Integer, Integer> alreadyUsedResourcesWithReferencesCount = getProcedureReferencesCount(knowledgeVideosId);
                List<Integer> notExistedInDbKnowledgeItemsId = new ArrayList<>();
                for (Integer resourceId : knowledgeVideosId) {
                    // increase usages counter
                    if (alreadyUsedResourcesWithReferencesCount.containsKey(resourceId)) {
                        final Integer knowledgeItemReferenceCount = alreadyUsedResourcesWithReferencesCount.get(resourceId);
                        alreadyUsedResourcesWithReferencesCount.put(resourceId, knowledgeItemReferenceCount + 1);
                    } else {
                        notExistedInDbKnowledgeItemsId.add(resourceId);
                    }
                }

                updateProceduresReferenceCount(alreadyUsedResourcesWithReferencesCount, notExistedInDbKnowledgeItemsId);
            });
        }

        /**
         * Decrements procedure resource reference counts for given ticket task
         * and posts the resulting counts to the callback.
         *
         * @param ticketTask to read procedure resources from
         */
        public void decrementProcedureKnowledgeEntitiesUsages(final TicketTask ticketTask,
                                                              final IOnQueryComplete<Map<Integer, Integer>> onClearingFinished) {
            // Each occurrence of a stored resource lowers its count by one. Rows are updated,
            // never deleted, so a count can reach 0 or go below. Resources with no row are logged
            // remotely and skipped. The resulting map is posted to the main thread.
            mExecutor.execute(() -> {
                final List<Integer> knowledgeVideosId = ticketTask.getKnowledgeProcedureResourcesIds();
                final Map<Integer, Integer> referencesCountToDecrement = getProcedureReferencesCount(knowledgeVideosId);
                for (Integer resourceId : knowledgeVideosId) {
                    // decrement usages counter
                    if (referencesCountToDecrement.containsKey(resourceId)) {
                        final Integer knowledgeItemReferenceCount = referencesCountToDecrement.get(resourceId);
                        referencesCountToDecrement.put(resourceId, knowledgeItemReferenceCount - 1);
                    } else {
                        Log.logRemoteAndLocal(LOG_TAG, "decrementProcedureKnowledgeEntitiesUsages: reference wasn't found -> " +
                                "references storing is incorrect");
                    }
                }
                // no new references are inserted when decrementing
                updateProceduresReferenceCount(referencesCountToDecrement, Collections.emptyList());
                postResultOnHandler(referencesCountToDecrement, onClearingFinished);
            });
        }

        /**
         * Builds an item_id IN (...) selection and returns a map from item id to reference count.
         * On an error, whatever was read before the failure is returned.
         */
        @NonNull
        private Map<Integer, Integer> getProcedureReferencesCount(List<Integer> knowledgeVideosId) {
            Cursor cursor = null;
            Map<Integer, Integer> result = new HashMap<>();
            try {
                ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
                final String queryString = createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeEntitiesProcedureReferencesTable.COLUMN_ITEM_ID, knowledgeVideosId);

                cursor = contentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_REFERENCES_TABLE, null, queryString, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            final int referenceIdColumnIndex = cursor.getColumnIndex(KnowledgeEntitiesProcedureReferencesTable.COLUMN_ITEM_ID.getColumnName());
                            final int referenceCountColumnIndex = cursor.getColumnIndex(KnowledgeEntitiesProcedureReferencesTable.COLUMN_REFERENCES_COUNT.getColumnName());
                            result.put(cursor.getInt(referenceIdColumnIndex), cursor.getInt(referenceCountColumnIndex));
                        } while (cursor.moveToNext());
                    }
                } else {
                    result = new HashMap<>();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "DataBaseManager.getProcedureReferencesCount() failed!", e);
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return result;
        }

        /**
         * Updates procedure resources usage count.
         *
         * @param alreadyUsedResourcesWithReferencesCount alreadyUsedResourcesWithReferencesCount
         * @param notExistedInDbKnowledgeItemsId          non existed in DB resources to get inserted
         */
        private void updateProceduresReferenceCount(@NonNull Map<Integer, Integer> alreadyUsedResourcesWithReferencesCount,
                                                    @NonNull List<Integer> notExistedInDbKnowledgeItemsId) {
            // One applyBatch sends the updates of existing counts first and then the inserts of
            // new rows; with both lists empty an empty batch is still sent. Errors are only
            // logged.
            final ArrayList<ContentProviderOperation> batchInsertOperations = new ArrayList<>(alreadyUsedResourcesWithReferencesCount.size());
            if (!alreadyUsedResourcesWithReferencesCount.isEmpty()) {
                for (Map.Entry<Integer, Integer> entry : alreadyUsedResourcesWithReferencesCount.entrySet()) {
                    final ContentValues cv = new ContentValues();
                    cv.put(KnowledgeEntitiesProcedureReferencesTable.COLUMN_REFERENCES_COUNT.getColumnName(), entry.getValue());

                    final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_REFERENCES_TABLE);
                    builder.withSelection(createColumnQueryString(KnowledgeEntitiesProcedureReferencesTable.COLUMN_ITEM_ID), new String[]{String.valueOf(entry.getKey())});
                    builder.withValues(cv);
                    final ContentProviderOperation operation = builder.build();
                    batchInsertOperations.add(operation);
                }
            }

            if (!notExistedInDbKnowledgeItemsId.isEmpty()) {
                for (Integer key : notExistedInDbKnowledgeItemsId) {
                    final ContentValues cv = new ContentValues();
                    cv.put(KnowledgeEntitiesProcedureReferencesTable.COLUMN_REFERENCES_COUNT.getColumnName(), 1);
                    cv.put(KnowledgeEntitiesProcedureReferencesTable.COLUMN_ITEM_ID.getColumnName(), key);

                    final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_REFERENCES_TABLE);
                    builder.withValues(cv);
                    final ContentProviderOperation operation = builder.build();
                    batchInsertOperations.add(operation);
                }
            }

            try {
                BaseTalsaTraApplication.getContext().getContentResolver().
                        applyBatch(TalsatraUriMatcher.CONTENT_AUTHORITY, batchInsertOperations);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        /**
         * Updates body of knowledge item with new body url value
         *
         * @param contentItemId   unique item content id that needs body update
         * @param downloadedUrl   downloaded url
         */
        public void updateKnowledgeItemBodyUrl(int contentItemId,
                                               String downloadedUrl) {
            // Writes only the body-URL values from the mapper, matched on item id; nothing is
            // broadcast.
            final ContentValues values = mKnowledgeBaseEntityMapper.createContentValuesForBodyUrlUpdate(downloadedUrl);
            // update knowledge item with associated content item id in the parameters
            final String queryString = createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_ITEM_ID);
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                    values, queryString, new String[]{String.valueOf(contentItemId)});
        }

        /**
         * Same idea for the asset table's image column, on the calling thread.
         */
        public void updateAssetImageUrl(int contentItemId, String downloadedUrl) {
            final ContentValues values = mKnowledgeAssetMapper.getContentValuesForImageUpdate(downloadedUrl);
            // update knowledge item with associated content item id in the parameters
            final String queryString = createColumnQueryString(KnowledgeAssetTable.COLUMN_ITEM_ID);
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE,
                    values, queryString, new String[]{String.valueOf(contentItemId)});
        }

        /*************************************************************************/
        /******************* Knowledge Entities Generic methods ******************/
        /**
         * Split knowledge base entities into lists keyed by their type.
         *
         * @param items items to split
         * @return mapping
         */
        private <T extends KnowledgeBaseEntity> ArrayMap<String, ArrayList<T>>
        getKnowledgeBaseEntityMapping(@NonNull List<T> items) {
            // Items keep their input order within each type's list; types outside the supported
            // list are dropped.
            final ArrayMap<String, ArrayList<T>> mapping = new ArrayMap<>();
            for (T knowledgeBaseEntity : items) {
                final String itemType = knowledgeBaseEntity.getType();
                doSelectionForKnowledgeItemBasedOnType(mapping, knowledgeBaseEntity, itemType);
            }

            return mapping;
        }

        /**
         * Depending of its type adds new item to the specific List
         *
         * @param mapping necessary result mapping
         * @param item    entity that needs to be mapped
         */
        protected <T extends KnowledgeBaseEntity> void doSelectionForKnowledgeItemBasedOnType(
                ArrayMap<String, ArrayList<T>> mapping, T item, String itemType) {
            // Supported types are added to the mapping; any other type string, such as TEXT, is
            // left out of both inserts and updates.
            switch (itemType) {
                case "FOLDER":
                case "PROCEDURE":
                case "PROCEDURE_STEP":
                case "PROCEDURE_ACTION":
                case "DATAPULSE":
                case "DOCUMENT":
                case "IMAGE":
                case "VIDEO":
                case "AUDIO":
                case "SNIPPET":
                case "ASSET":
                case "SPATIAL_SCENE":
                case "SPATIAL_NODE":
                    addKnowledgeItemToSpecificList(mapping, item, itemType);
                default:
                    // filter all other items
                    break;
            }
        }

        /**
         * Add knowledge item to specific list based on knowledge type
         *
         * @param mapping  mapping
         * @param item     item to add
         * @param itemType item type
         */
        protected <T extends KnowledgeBaseEntity> void addKnowledgeItemToSpecificList(
                ArrayMap<String, ArrayList<T>> mapping, T item, String itemType) {
            // Creates the list for a type the first time that type is seen.
            ArrayList<T> items = mapping.get(itemType);
            if (items == null) {
                items = new ArrayList<>();
                mapping.put(itemType, items);
            }
            items.add(item);
        }

        public <T extends KnowledgeBaseEntity> void updateKnowledgeEntitiesSync(
                @NonNull List<T> items) {
            // Groups the items by type. For custom-field holders the old "snippet" field values
            // are deleted and the new ones inserted, and then each type table is batch-updated by
            // item id. The base-entity table is not touched here.
            Log.d(LOG_TAG, "updateKnowledgeEntitiesSync() entities size = " + items.size());
            final ArrayMap<String, ArrayList<T>> mapping = getKnowledgeBaseEntityMapping(items);
            for (String key : mapping.keySet()) {
                final ArrayList<T> list = mapping.get(key);
                if (list != null && !list.isEmpty()) {
                    // delete old values for this item and insert new ones
                    if (list.get(0) instanceof KnowledgeCustomFieldsHolderItem) {
                        deleteKnowledgeItemsFieldsSync((List) list);
                        insertKnowledgeFieldValuesSync((List) list);
                    }
                    updateKnowledgeItemsBasedOnType(key, list);
                }
            }
        }

        //inserts
        public <T extends KnowledgeBaseEntity>  Pair<Integer, String> insertKnowledgeEntitiesSync(@NonNull List<T> entities) {
            // Splits the items by type, replaces the custom field values of field holders, and
            // inserts into each type's own table, adding up the counts and joining the messages.
            // The base-entity rows are not written here; callers such as
            // insertAssetNodeEntityDBSync and insertKnowledgeProcedureAsync write them first with
            // insertKnowledgeBaseEntitiesSync.
            Log.d(LOG_TAG, "insertKnowledgeEntities() entities size = " + entities.size());
            if (entities.isEmpty()) {
                return new Pair<>(0, "nothing to insert ");
            }
            ArrayMap<String, ArrayList<T>> rawEntitiesToUpdate = getKnowledgeBaseEntityMapping(entities);
            SystemClock.elapsedRealtime();
            StringBuilder messageBuilder = new StringBuilder();
            int totalItemsInsertedOrUpdated = 0;
            for (String type : rawEntitiesToUpdate.keySet()) {
                ArrayList<T> items = rawEntitiesToUpdate.get(type);
                if (items == null || items.isEmpty()) {
                    continue;
                }
                if (items.get(0) instanceof KnowledgeCustomFieldsHolderItem) {
                    deleteKnowledgeItemsFieldsSync((ArrayList) items);
                    insertKnowledgeFieldValuesSync((ArrayList) items);
                }
                final Pair<Integer, String> result = insertKnowledgeItemListSync(type, items);
                if (result != null) {
                    messageBuilder.append(result.second).append("\n");
                    totalItemsInsertedOrUpdated += result.first;
                }
            }
            return new Pair<>(totalItemsInsertedOrUpdated, messageBuilder.toString());
        }

        @Nullable
        protected <T extends KnowledgeBaseEntity> Pair<Integer, String> insertKnowledgeItemListSync(@NotNull String type, @NonNull ArrayList<T> items) {
            // DATAPULSE returns a zero pair; an unknown type returns null, which the caller skips.
            Pair<Integer, String> result = null;
            switch (type) {
                case "FOLDER":
                    result = insertKnowledgeFolderListSync((ArrayList<KnowledgeFolder>) items);
                    break;
                case "DOCUMENT":
                    result = insertKnowledgeDocumentListSync((ArrayList<KnowledgeDocument>) items);
                    break;
                case "ASSET":
                    result = insertKnowledgeAssetSync((List<KnowledgeAsset>) items);
                    break;
                case "SPATIAL_SCENE":
                    result = insertKnowledgeAssetScenesSync((List<KnowledgeAssetArScene>) items);
                    break;
                case "SPATIAL_NODE":
                    result = insertKnowledgeAssetNodesSync((List<KnowledgeArSceneNode>) items);
                    break;
                case "AUDIO":
                    result = insertKnowledgeAudioListSync((ArrayList<KnowledgeAudio>) items);
                    break;
                case "IMAGE":
                    result = insertKnowledgeKnowledgeImageSync((ArrayList<KnowledgeImage>) items);
                    break;
                case "SNIPPET":
                    result = insertKnowledgeKnowledgeSnippetSync((ArrayList<KnowledgeSnippet>) items);
                    break;
                case "VIDEO":
                    result = insertKnowledgeVideoSync((ArrayList<KnowledgeVideo>) items);
                    break;
                case "PROCEDURE":
                    result = insertProceduresSync((ArrayList<KnowledgeProcedure>) items);
                    break;
                case "PROCEDURE_STEP":
                    result = insertProcedureStepsSync((ArrayList<KnowledgeProcedureStep>) items);
                    break;
                case "PROCEDURE_ACTION":
                    result = insertProcedureStepActionsSync((ArrayList<KnowledgeProcedureAction>) items);
                    break;
                case "DATAPULSE":
                    result = new Pair<>(0, "datapulse not supported for insert");
                    break;
                default:
                    break;
            }
            return result;
        }

        public void insertKnowledgeProcedureAsync(KnowledgeProcedure procedure, final IOnQueryComplete<KnowledgeProcedureEntityDB> listener) {
            // Writes the base row, then the procedures row. The listener is called on the executor
            // thread, not posted, with the entity converted for the DB.
            mExecutor.execute(() -> {
                insertKnowledgeBaseEntitySync(procedure);
                ArrayList<KnowledgeProcedure> procedureList = new ArrayList<>(1);
                procedureList.add(procedure);
                insertProceduresSync(procedureList);
                listener.onQueryComplete(mProceduresMapper.fromRawEntityToDB(procedure));
            });
        }

        /**
         * Only sends the base-entity broadcast, posted to the UI thread.
         */
        public void onKnowledgeEntitiesUpdated() {
            AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST));
        }

        //internal queries
        protected Object getValueFromDb(Uri uri, String selection, TableColumnWithIdx field, Class<?> targetClass) {
            // Returns the first requested column of the first row, or null when there are no rows
            // or when that column is NULL.
            List<List<Pair<Object, TableColumnWithIdx>>> values = getValuesFromDb(uri, selection, Collections.singletonList(field), Collections.singletonList(targetClass));
            if (values != null && !values.isEmpty()) {
                List<Pair<Object, TableColumnWithIdx>> itemValues = values.get(0);
                if(itemValues != null && !itemValues.isEmpty()) {
                    return itemValues.get(0).first;
                }
            }
            return null;
        }

        protected <T extends KnowledgeBaseEntity> void updateKnowledgeItemsBasedOnType(@NonNull @NotNull String type, @NonNull ArrayList<T> items) {
            // ASSET updates go to a URI that carries update=true. SPATIAL_NODE and SPATIAL_SCENE
            // also broadcast their list tokens, and DATAPULSE is skipped.
            switch (type) {
                case "FOLDER":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, items, mKnowledgeFolderMapper);
                    break;
                case "ASSET":
                    updateColumnSync(new Uri.Builder().scheme(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE.getScheme())
                            .authority(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE.getAuthority())
                            .path(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE.getPath())
                            .appendQueryParameter("update", String.valueOf(true))
                            .build(), items, mKnowledgeAssetMapper);
                    break;
                case "DOCUMENT":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_DOCUMENT_TABLE, items, mKnowledgeDocumentMapper);
                    break;
                case "AUDIO":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_AUDIO_TABLE, items, mKnowledgeAudioMapper);
                    break;
                case "IMAGE":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_IMAGE_TABLE, items, mKnowledgeImageMapper);
                    break;
                case "SNIPPET":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE, items, mKnowledgeSnippetMapper);
                    break;
                case "VIDEO":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_VIDEO_TABLE, items, mKnowledgeVideoMapper);
                    break;
                case "PROCEDURE":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE, items, mProceduresMapper);
                    break;
                case "PROCEDURE_STEP":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_STEPS_TABLE, items, mProcedureStepsMapper);
                    break;
                case "PROCEDURE_ACTION":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_ACTIONS_TABLE, items, mProcedureActionsMapper);
                    break;
                case "SPATIAL_NODE":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_NODE_TABLE, items, mSceneNodesMapper);
                    handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_ASSET_NODES_LIST);
                    break;
                case "SPATIAL_SCENE":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE, items, mSceneMapper);
                    handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_ASSET_SCENES_LIST);
                    break;
                case "DATAPULSE":
                    break;

            }
        }

        /**
         * Items that are not downloaded and are wanted offline, either saved offline or referenced
         * by a procedure; the selection is traced in getBaseEntitiesBasedOnOfflineState.
         */
        public List<KnowledgeBaseEntityDB> getBaseEntitiesThatTurnedOfflineSync() {
            return getBaseEntitiesBasedOnOfflineState(true, 0, true, ">0", false);
        }

        /**
         * Items downloaded with status 2 that are no longer wanted offline, either by save-offline
         * or by any procedure reference.
         */
        public List<KnowledgeBaseEntityDB> getBaseEntitiesThatTurnedOnlineSync() {
            return getBaseEntitiesBasedOnOfflineState(false, 2, false, "<1", true);
        }


        // Joins the base entity table with the procedure references table and filters by download state,
        // save-offline flag and procedure reference count.
        private List<KnowledgeBaseEntityDB> getBaseEntitiesBasedOnOfflineState(boolean offlineStatus, int offlineDownloadStatus, boolean addSaveOffline, String procedureCountOperator, boolean nullProcedureReferences) {
            // Joins the base-entity table with the procedure references table and filters by
            // download status, the save-offline flag and the reference count. For the first public
            // caller the selection becomes (status IS NULL OR status=0) AND ((save=1) OR
            // (refs>0)). For the second it becomes (type IS NULL OR status=2) AND ((save=0 OR save
            // IS NULL) AND (refs IS NULL OR refs<1)).
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();

                String offlineDownloadStatusColumnName = KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_STATUS.getColumnName();
                String saveOfflineColumnName = KnowledgeBaseEntityTable.COLUMN_IS_SAVE_OFFLINE.getColumnName();
                String typeColumnName = KnowledgeBaseEntityTable.COLUMN_TYPE.getColumnName();

                String referencesCountColumnName = KnowledgeEntitiesProcedureReferencesTable.COLUMN_REFERENCES_COUNT.getColumnName();

                String selection = "(" + (offlineStatus ? offlineDownloadStatusColumnName + " IS NULL OR " : typeColumnName + " IS NULL OR ") + offlineDownloadStatusColumnName + "=" + offlineDownloadStatus + ") AND (("
                        + saveOfflineColumnName + "=" + (addSaveOffline ? 1 : 0) + (addSaveOffline ? "" : " OR " + saveOfflineColumnName + " IS NULL") + (addSaveOffline ? ") OR (" : ") AND (")
                        + (nullProcedureReferences ? referencesCountColumnName + " IS NULL OR " : "") + referencesCountColumnName + procedureCountOperator + "))";

                // A LEFT JOIN keeps items with no references row, whose count then reads as NULL,
                // which is what the IS NULL branch matches. Each table is aliased as its own name.
                final String query = "SELECT * FROM " + KnowledgeBaseEntityTable.getTableName() + " " + KnowledgeBaseEntityTable.getTableName() + " LEFT JOIN " + KnowledgeEntitiesProcedureReferencesTable.getTableName() + " " + KnowledgeEntitiesProcedureReferencesTable.getTableName() + " ON " + KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME
                        + " = " + KnowledgeEntitiesProcedureReferencesTable.getTableName() + "." + KnowledgeEntitiesProcedureReferencesTable.COLUMN_ITEM_ID.COLUMN_NAME + " WHERE " + selection;

                // The whole SELECT statement goes in the selection argument rather than a WHERE
                // clause.
                cursor = contentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, query, null, null);

                if (cursor != null) {
                    cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) cursor.close();
                return Collections.emptyList();
            }

            return createBaseEntitiesFromCursorAndCloseIt(cursor);
        }

        /**
         * Items whose body-is-URL flag differs from 0; a failing query gives an empty list.
         */
        public List<KnowledgeBaseEntityDB> getBaseEntitiesWithBodyUrl() {
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, createColumnNotEqualQueryString(KnowledgeBaseEntityTable.COLUMN_BODY_IS_URL, "0"), null, null);
                if (cursor != null) {
                    cursor.getCount();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "error while query knowledge itemd based on offline download ref", e);
                if (cursor != null) cursor.close();
                cursor = null;
            }
            return createBaseEntitiesFromCursorAndCloseIt(cursor);
        }

        /**
         * Selects rows whose type is one of typesList (quoted as text) and whose download ref is
         * one of downloadRefIds.
         */
        public List<KnowledgeBaseEntityDB> getBaseEntityBasedOnOfflineDownloadRef(List<Long> downloadRefIds, List<String> typesList) {
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null,
                        createSelectionQueryString(Arrays.asList(
                                createColumnQueryStringForMultiValuesWrappedInQuotesWithoutSeparator(KnowledgeBaseEntityTable.COLUMN_TYPE, typesList),
                                createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_REF_ID, downloadRefIds)
                        ), "AND"), null, null);
                if (cursor != null) {
                    cursor.getCount();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "error while query knowledge itemd based on offline download ref", e);
                if (cursor != null) cursor.close();
                cursor = null;
            }
            return createBaseEntitiesFromCursorAndCloseIt(cursor);
        }

        /**
         * Safe to delete when no references row exists or its count is below 1. The listener is
         * called on the executor thread.
         */
        public void checkKnowledgeEntityFileIsSafeToDelete(int itemId, @NonNull final IOnQueryComplete<Boolean> listener) {
            mExecutor.execute(() -> {
                Map<Integer, Integer> procedureReferencesCount = getProcedureReferencesCount(Collections.singletonList(itemId));
                boolean safeToDelete = procedureReferencesCount.isEmpty() || !procedureReferencesCount.containsKey(itemId) || procedureReferencesCount.get(itemId).intValue() < 1;
                listener.onQueryComplete(safeToDelete);
            });
        }

        /**
         * When the caller already has the base entity, the base lookup is skipped; otherwise it is
         * loaded first and a missing item yields null.
         */
        public <T extends KnowledgeBaseEntityDB> void getFullDetailedItemById(T entityDB, Integer itemId,  @NonNull final IOnQueryComplete<T> listener) {
            if (entityDB != null) {
                getFullDetailedItemByEntityDB(entityDB, itemId, listener);
            } else {
                getKnowledgeBaseEntityItemById(itemId, (KnowledgeBaseEntityDB itemFromDb) -> {
                    if (itemFromDb != null) {
                        getFullDetailedItemByEntityDB((T) itemFromDb, itemId, listener);
                    } else {
                        listener.onQueryComplete(null);
                    }
                });
            }
        }

        /**
         * TOKEN_KNOWLEDGE_BASE_ENTITY_ITEM routes the cursor to onGetBaseEntityQueryComplete,
         * which fills custom fields and posts to the main thread.
         */
        private void getKnowledgeBaseEntityItemById(Integer itemId, @NonNull final IOnQueryComplete<KnowledgeBaseEntityDB> listener) {
            Log.d(LOG_TAG, "getKnowledgeBaseEntityItemById() itemId = " + itemId);
            queryTableByColumn(TOKEN_KNOWLEDGE_BASE_ENTITY_ITEM, TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_ITEM_ID, String.valueOf(itemId), listener);
        }

        /**
         * Same routing, keyed on the offline download ref instead of the item id.
         */
        public void getKnowledgeBaseEntityItemByDownloadRefId(long downloadRefId, @NonNull final IOnQueryComplete<KnowledgeBaseEntityDB> listener) {
            Log.d(LOG_TAG, "getKnowledgeBaseEntityItemByDownloadRefId() called with: downloadRefId = [" + downloadRefId + "], listener = [" + listener + "]");
            queryTableByColumn(TOKEN_KNOWLEDGE_BASE_ENTITY_ITEM, TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_REF_ID, String.valueOf(downloadRefId), listener);
        }


        /**
         * Returns one list of values per row, or null when the cursor is null or has no rows. A
         * row with a NULL in any requested column adds a null entry to the list.
         */
        protected List<List<Pair<Object, TableColumnWithIdx>>> getValuesFromDb(final Uri uri, final String qStr, final List<TableColumnWithIdx> columns, final List<Class<?>> types) {
            List<List<Pair<Object, TableColumnWithIdx>>> values = null;

            Cursor cursor = null;
            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            try {
                cursor = contentResolver.query(uri, null, qStr, null, null);
                if (cursor != null) {
                    cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                values = new ArrayList<List<Pair<Object, TableColumnWithIdx>>>();
                do {
                    List<Pair<Object, TableColumnWithIdx>> valuesList = getValuesFromColumns(cursor, columns, types);
                    values.add(valuesList);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();
            return values;
        }

        /**
         * Reads each requested column by its fixed COLUMN_INDEX, so the query must return the full
         * row in table column order. A NULL column makes the whole row null; an unsupported class
         * skips that column.
         */
        protected List<Pair<Object, TableColumnWithIdx>> getValuesFromColumns(final Cursor cursor, final List<TableColumnWithIdx> columns, final List<Class<?>> types) {
            List<Pair<Object, TableColumnWithIdx>> values = new ArrayList<>();
            int N = columns.size();
            for (int i = 0; i < N; i++) {
                TableColumnWithIdx columnWithIdx = columns.get(i);
                int index = columnWithIdx.COLUMN_INDEX;
                if (!cursor.isNull(index)) {
                    Class<?> type = types.get(i);
                    Object val = null;
                    if (type == Long.class) {
                        val = cursor.getLong(index);
                    } else if (type == String.class) {
                        val = cursor.getString(index);
                    } else if (type == Short.class) {
                        val = cursor.getShort(index);
                    } else if (type == Integer.class) {
                        val = cursor.getInt(index);
                    } else if (type == Float.class) {
                        val = cursor.getFloat(index);
                    } else if (type == Double.class) {
                        val = cursor.getDouble(index);
                    } else {
                        continue;
                    }
                    values.add(new Pair<Object, TableColumnWithIdx>(val, columnWithIdx));
                } else { //the current column is null value
                    return null;
                }
            }
            return values;
        }

        /**
         * Delta time of the folder's containers, with 0 when there is no row or the value is NULL.
         */
        public long getFolderDeltaTimeForChildrenSync(int containerItemId) {
            String where = KnowledgeFolderTable.COLUMN_ITEM_ID.COLUMN_NAME +
                    " IS " + createColumnValueString(String.valueOf(containerItemId));

            Long result = (Long) getValueFromDb(TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, where, KnowledgeFolderTable.COLUMN_DELTA_TIME_FOR_CONTAINERS, Long.class);

            return result != null ? result : 0;
        }

        /**
         * The folder's own delta time, with 0 when it is missing.
         */
        public long getFolderDeltaTimeSync(int containerItemId) {
            String where = KnowledgeFolderTable.COLUMN_ITEM_ID.COLUMN_NAME +
                    " IS " + createColumnValueString(String.valueOf(containerItemId));

            Long result = (Long) getValueFromDb(TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, where, KnowledgeFolderTable.COLUMN_DELTA_TIME, Long.class);

            return result != null ? result : 0;
        }


        /**
         * Delta time of the base-entity row, used for linked items; 0 when missing.
         */
        public long getLinkedItemsDeltaTimeSync(int containerItemId) {
            String qStr = createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, String.valueOf(containerItemId));
            Long deltaTime = (Long) getValueFromDb(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, qStr, KnowledgeBaseEntityTable.COLUMN_DELTA_TIME, Long.class);
            return deltaTime != null ? deltaTime : 0;
        }

        /**
         * Takes the smallest delta time over the given containers' snippets and procedures by
         * running MIN over the UNION ALL of both per-table minimums. Example: snippets with a
         * minimum of 500 and procedures with 300 give 300. A failed query gives 0.
         */
        public long getOldestContainersDeltaTime(List<Integer> containerItemIds) {
            // the oldest delta time among the snippets and procedures of the given containers
            String snippetColumnName = "min_delta_time";
            String snippetQuery = "SELECT " + "MIN(" + KnowledgeSnippetTable.COLUMN_DELTA_TIME.getColumnName() + ") as " + snippetColumnName +
                    " FROM " + KnowledgeSnippetTable.getTableName() + " WHERE " + createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeSnippetTable.COLUMN_ITEM_ID, containerItemIds);

            String procedureQuery = "SELECT " + "MIN(" + KnowledgeProceduresTable.COLUMN_DELTA_TIME.getColumnName() + ") as " + snippetColumnName +
                    " FROM " + KnowledgeProceduresTable.getTableName() + " WHERE " + createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeProceduresTable.COLUMN_ITEM_ID, containerItemIds);

            String query = "SELECT MIN(" + snippetColumnName + ") as " + snippetColumnName + " FROM ( " + snippetQuery + " UNION ALL " + procedureQuery + ")";

            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE, null, query, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long deltaTime = 0;

            if (cursor == null) {
                return deltaTime;
            }

            if (cursor.moveToFirst()) {
                deltaTime = cursor.getLong(cursor.getColumnIndex(snippetColumnName));
            }

            if (!cursor.isClosed())
                cursor.close();

            return deltaTime;
        }


        /**
         * Reads the delta time by fixed column index on every row, so when several rows match the
         * last one wins.
         */
        public long getSnippetDeltaTimeSync(int itemId) {

            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            Cursor cursor = null;
            long deltaTime = 0;
            String where = KnowledgeSnippetTable.COLUMN_ITEM_ID.COLUMN_NAME +
                    " IS " + createColumnValueString(String.valueOf(itemId));
            try {
                cursor = contentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE, null,
                        where, null, null);

                if (cursor != null) {
                    cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor == null) {
                return deltaTime;
            }
            if (cursor.moveToFirst()) {
                do {

                    deltaTime = cursor.getLong(KnowledgeSnippetTable.COLUMN_DELTA_TIME.COLUMN_INDEX);

                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed())
                cursor.close();

            return deltaTime;
        }

        /**
         * Like the snippet version, but reads only the first row.
         */
        public long getProcedureDeltaTimeSync(int itemId) {
            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            Cursor cursor = null;
            long deltaTime = 0;
            String where = KnowledgeProceduresTable.COLUMN_ITEM_ID.COLUMN_NAME +
                    " IS " + createColumnValueString(String.valueOf(itemId));
            try {
                cursor = contentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE, null, where, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor == null) {
                return deltaTime;
            }
            if (cursor.moveToFirst()) {
                deltaTime = cursor.getLong(KnowledgeProceduresTable.COLUMN_DELTA_TIME.COLUMN_INDEX);
            }
            if (!cursor.isClosed())
                cursor.close();

            return deltaTime;
        }

        /**
         * Types without a case, such as TEXT, never call the listener.
         */
        protected <T extends KnowledgeBaseEntityDB> void getFullDetailedItemByEntityDB(T entityDB, Integer itemId, IOnQueryComplete<T> listener) {
            switch (entityDB.getType()) {
                case "FOLDER":
                    getFolderEntityDB((KnowledgeFolderEntityDB) entityDB, itemId, (IOnQueryComplete<KnowledgeFolderEntityDB>) listener);
                    break;
                case "IMAGE":
                    getImageEntityDB((KnowledgeImageEntityDB) entityDB, itemId, (IOnQueryComplete<KnowledgeImageEntityDB>) listener);
                    break;
                case "VIDEO":
                    getVideoEntityDB((KnowledgeVideoEntityDB) entityDB, itemId, (IOnQueryComplete<KnowledgeVideoEntityDB>) listener);
                    break;
                case "DOCUMENT":
                    getDocumentEntityDB((KnowledgeDocumentEntityDB) entityDB, itemId, (IOnQueryComplete<KnowledgeDocumentEntityDB>) listener);
                    break;
                case "SNIPPET":
                    getSnippetEntityDB((KnowledgeSnippetEntityDB) entityDB, itemId, (IOnQueryComplete<KnowledgeSnippetEntityDB>) listener);
                    break;
                case "AUDIO":
                    getAudioEntityDB((KnowledgeAudioEntityDB) entityDB, itemId, (IOnQueryComplete<KnowledgeAudioEntityDB>) listener);
                    break;
                case "PROCEDURE":
                    getProcedureEntityDB((KnowledgeProcedureEntityDB) entityDB, itemId, (IOnQueryComplete<KnowledgeProcedureEntityDB>) listener);
                    break;
                case "ASSET":
                    getAssetEntityDB((KnowledgeAssetEntityDB) entityDB, itemId, (IOnQueryComplete<KnowledgeAssetEntityDB>) listener);
                    break;
            }
        }

        /**
         * Each per-type getter reads its type table by item id; the raw cursor arrives in the
         * callback. It fills the given base entity from the first row, or returns it unchanged
         * when there is none, closes the cursor and posts to the main thread. A null cursor posts
         * null.
         */
        void getAudioEntityDB(final KnowledgeAudioEntityDB entityDB, int itemId, final IOnQueryComplete<KnowledgeAudioEntityDB> listener) {
            queryTableByColumn(TOKEN_KNOWLEDGE_AUDIO_ITEM, TalsatraUriMatcher.URI_KNOWLEDGE_AUDIO_TABLE, KnowledgeAudioTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
                @Override
                public void onQueryComplete(Cursor returnObj) {

                    if (returnObj == null) {
                        postResultOnHandler(null, listener);
                        return;
                    }

                    KnowledgeAudioEntityDB entity = entityDB;

                    if (returnObj.moveToFirst()) {
                        entity = mKnowledgeAudioMapper.createEntity(returnObj, entityDB);
                    }
                    if (!returnObj.isClosed())
                        returnObj.close();
                    postResultOnHandler(entity, listener);
                }
            });

        }

        void getDocumentEntityDB(final KnowledgeDocumentEntityDB entityDB, int itemId, final IOnQueryComplete<KnowledgeDocumentEntityDB> listener) {

            queryTableByColumn(TOKEN_KNOWLEDGE_DOCUMENT_ITEM, TalsatraUriMatcher.URI_KNOWLEDGE_DOCUMENT_TABLE, KnowledgeDocumentTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
                @Override
                public void onQueryComplete(Cursor returnObj) {
                    if (returnObj == null) {
                        postResultOnHandler(null, listener);
                        return;
                    }
                    KnowledgeDocumentEntityDB result = entityDB;

                    if (returnObj.moveToFirst()) {
                        result = mKnowledgeDocumentMapper.createEntity(returnObj, entityDB);
                    }
                    if (!returnObj.isClosed())
                        returnObj.close();
                    postResultOnHandler(result, listener);
                }
            });
        }

        void getImageEntityDB(final KnowledgeImageEntityDB entityDB, int itemId, final IOnQueryComplete<KnowledgeImageEntityDB> listener) {

            queryTableByColumn(TOKEN_KNOWLEDGE_IMAGE_ITEM, TalsatraUriMatcher.URI_KNOWLEDGE_IMAGE_TABLE, KnowledgeImageTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
                @Override
                public void onQueryComplete(Cursor returnObj) {
                    if (returnObj == null) {
                        postResultOnHandler(null, listener);
                        return;
                    }
                    KnowledgeImageEntityDB result = entityDB;

                    if (returnObj.moveToFirst()) {
                        result = mKnowledgeImageMapper.createEntity(returnObj, entityDB);
                    }
                    if (!returnObj.isClosed())
                        returnObj.close();
                    postResultOnHandler(result, listener);
                }
            });
        }

        void getSnippetEntityDB(final KnowledgeSnippetEntityDB entityDB, int itemId, final IOnQueryComplete<KnowledgeSnippetEntityDB> listener) {
            queryTableByColumn(TOKEN_KNOWLEDGE_SNIPPET_ITEM, TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE, KnowledgeSnippetTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
                @Override
                public void onQueryComplete(Cursor returnObj) {
                    if (returnObj == null) {
                        postResultOnHandler(null, listener);
                        return;
                    }
                    KnowledgeSnippetEntityDB result = entityDB;

                    if (returnObj.moveToFirst()) {
                        result = mKnowledgeSnippetMapper.createEntity(returnObj, entityDB);
                    }
                    if (!returnObj.isClosed())
                        returnObj.close();
                    postResultOnHandler(result, listener);
                }
            });
        }

        void getVideoEntityDB(final KnowledgeVideoEntityDB entityDB, int itemId, final IOnQueryComplete<KnowledgeVideoEntityDB> listener) {
            queryTableByColumn(TOKEN_KNOWLEDGE_VIDEO_FILES_ITEM, TalsatraUriMatcher.URI_KNOWLEDGE_VIDEO_TABLE, KnowledgeVideoTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
                @Override
                public void onQueryComplete(Cursor returnObj) {
                    if (returnObj == null) {
                        postResultOnHandler(null, listener);
                        return;
                    }
                    KnowledgeVideoEntityDB result = entityDB;

                    if (returnObj.moveToFirst()) {
                        result = mKnowledgeVideoMapper.createEntity(returnObj, entityDB);
                    }
                    if (!returnObj.isClosed())
                        returnObj.close();
                    postResultOnHandler(result, listener);
                }
            });
        }

        void getAssetEntityDB(final KnowledgeAssetEntityDB assetEntityDB, int itemId, final IOnQueryComplete<KnowledgeAssetEntityDB> listener) {
            queryTableByColumn(TOKEN_KNOWLEDGE_ASSET_ITEM, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE, KnowledgeAssetTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
                @Override
                public void onQueryComplete(Cursor returnObj) {
                    if (returnObj == null) {
                        postResultOnHandler(null, listener);
                        return;
                    }
                    KnowledgeAssetEntityDB result = assetEntityDB;

                    if (returnObj.moveToFirst()) {
                        result = mKnowledgeAssetMapper.createEntity(returnObj, assetEntityDB);
                    }
                    if (!returnObj.isClosed())
                        returnObj.close();
                    postResultOnHandler(result, listener);
                }
            });

        }

        void getProcedureEntityDB(final KnowledgeProcedureEntityDB entityDB, final int itemId, final IOnQueryComplete<KnowledgeProcedureEntityDB> listener) {
            queryTableByColumn(TOKEN_KNOWLEDGE_PROCEDURE_ITEM, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE, KnowledgeProceduresTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
                @Override
                public void onQueryComplete(Cursor returnObj) {
                    if (returnObj == null) {
                        postResultOnHandler(null, listener);
                        return;
                    }
                    KnowledgeProcedureEntityDB result = entityDB;

                    if (returnObj.moveToFirst()) {
                        result = mProceduresMapper.createEntity(returnObj, entityDB);
                    }
                    if (!returnObj.isClosed())
                        returnObj.close();
                    // The steps are loaded with blocking queries on whichever thread delivered the
                    // cursor, before posting.
                    result.setProcedureSteps(getProcedureSteps(itemId));
                    postResultOnHandler(result, listener);
                }
            });
        }


        /**
         * Loads the steps whose parent is this procedure and gives each step its items in a fixed
         * order: actions, images, documents, audio, video, then text. This makes one join query
         * per type per step, so the query count grows with the number of steps.
         */
        public List<KnowledgeProcedureStepEntityDB> getProcedureSteps(final int itemId) {
            Cursor stepsCursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeProcedureStepsTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + "=" + itemId);

            List<KnowledgeProcedureStepEntityDB> steps = createProcedureStepsEntitiesFromCursor(stepsCursor);

            for (KnowledgeProcedureStepEntityDB step : steps) {
                List<KnowledgeBaseEntityDB> stepItems = new ArrayList<>();
                Cursor actionCursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeProcedureActionsTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + "=" + step.getItemId());
                stepItems.addAll(createProcedureStepActionsEntitiesFromCursor(actionCursor));
                stepItems.addAll(getAllImageItemsByParentIdSync(step.getItemId()));
                stepItems.addAll(getAllDocItemsByParentIdSync(step.getItemId()));
                stepItems.addAll(getAllAudioItemsByParentIdSync(step.getItemId()));
                stepItems.addAll(getAllVideoItemsByParentIdSync(step.getItemId()));
                stepItems.addAll(getAllTextItemsByParentIdSync(step.getItemId()));
                step.setStepItems(stepItems);
            }
            return steps;
        }

        /**
         * Same pattern as the other per-type getters, for the folder table.
         */
        void getFolderEntityDB(final KnowledgeFolderEntityDB entityDB, final int itemId,
                               final IOnQueryComplete<KnowledgeFolderEntityDB> listener) {

            queryTableByColumn(TOKEN_KNOWLEDGE_FOLDER_ITEM, TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, KnowledgeFolderTable.COLUMN_ITEM_ID,
                    String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
                        @Override
                        public void onQueryComplete(Cursor result) {
                            if (result == null) {
                                postResultOnHandler(null, listener);
                                return;
                            }

                            KnowledgeFolderEntityDB folderEntityDB = entityDB;
                            if (result.moveToFirst()) {
                                folderEntityDB = mKnowledgeFolderMapper.createEntity(result, entityDB);
                            }
                            if (!result.isClosed()) {
                                result.close();
                            }

                            postResultOnHandler(folderEntityDB, listener);
                        }
                    });
        }

        /**
         * Queues the Sync version on the executor.
         */
        public void updateOfflineStatusAndDownloadRefIdAsync(final Integer knowledgeItemId, final Integer status,
                                                             final Long refId, final Boolean isSavedOffline) {
            mExecutor.execute(() -> updateOfflineStatusAndDownloadRefIdSync(knowledgeItemId, status, refId, isSavedOffline));
        }

        /**
         * Only non-null arguments are written. When all three are null, nothing is written and
         * nothing is broadcast. Otherwise one keyed update runs, followed by a broadcast posted to
         * the UI thread.
         */
        public void updateOfflineStatusAndDownloadRefIdSync(final Integer knowledgeItemId, final Integer status,
                                                            final Long refId, final Boolean isSavedOffline) {

            boolean shouldUpdate = false;
            final BaseEntityUpdateValuesBuilder baseEntityUpdateValuesBuilder = new BaseEntityUpdateValuesBuilder(knowledgeItemId);

            if (status != null) {
                shouldUpdate = true;
                baseEntityUpdateValuesBuilder.setOfflineDownloadStatus(status);
            }

            if (refId != null) {
                shouldUpdate = true;
                baseEntityUpdateValuesBuilder.setOfflineDownloadRefId(refId);
            }

            if (isSavedOffline != null) {
                shouldUpdate = true;
                baseEntityUpdateValuesBuilder.setIsSavedOffline(isSavedOffline);
            }

            DataBaseManager dataBaseManager = DataBaseManager.getInstance();
            if (shouldUpdate) {
                List list = Collections.singletonList(baseEntityUpdateValuesBuilder.build());
                dataBaseManager.updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                        KnowledgeBaseEntityTable.COLUMN_ITEM_ID, list);

                AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST));
            }
        }

        /**
         * Status only; the ref id and save-offline flag stay as they are.
         */
        public void updateOfflineDownloadStatusAsync(Integer knowledgeItemId, Integer status) {
            updateOfflineStatusAndDownloadRefIdAsync(knowledgeItemId, status, null, null);
        }

        /**
         * One update per item, with all fields from the type mapper, sent in one batch. The
         * selection uses the folder table's item-id column name for every table. Only the success
         * count is logged, and exceptions are logged and swallowed.
         */
        protected <T extends KnowledgeBaseEntity> void updateColumnSync(Uri uri, final ArrayList<T> datasArr,
                                                                        final AbsKnowledgeMapper mapper) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(datasArr.size());

            for (final T data : datasArr) {

                String selection = createColumnQueryString(KnowledgeFolderTable.COLUMN_ITEM_ID);
                String[] selectionArgs = new String[]{String.valueOf(data.getId())};

                ContentProviderOperation contentProviderOperation =
                        ContentProviderOperation.newUpdate(uri).withSelection(selection, selectionArgs)
                                .withValues(mapper.getContentValues(data)).build();
                operations.add(contentProviderOperation);
            }

            try {
                ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
                ContentProviderResult[] contentProviderResults = contentResolver.applyBatch(TalsatraUriMatcher.CONTENT_AUTHORITY, operations);
                int invalidUpdateTimes = 0;
                int successUpdateTimes = 0;

                // limit number to print
                ArrayList<Integer> errIndexes = new ArrayList<>();

                for (int i = 0; i < contentProviderResults.length; i++) {
                    if (contentProviderResults[i].count == 0) {
                        invalidUpdateTimes++;

                        // limit number to print
                        if (errIndexes.size() < 10) {
                            errIndexes.add(i);
                        }
                    } else {
                        successUpdateTimes++;
                    }
                }

                Log.d(LOG_TAG, "updateColumnSync number of update " + successUpdateTimes);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        /**
         * Sets one delta time on all the listed snippet rows in one statement.
         */
        public void updateDeltaTimeForSnippets(long deltaTime, final List<Integer> knowledgeItemsIds) {
            updateDeltaTimeForChildren(TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE,
                    KnowledgeSnippetTable.COLUMN_DELTA_TIME, deltaTime,
                    KnowledgeSnippetTable.COLUMN_ITEM_ID, knowledgeItemsIds);
        }

        /**
         * Same for procedure rows.
         */
        public void updateDeltaTimeForProcedures(long deltaTime, final List<Integer> knowledgeItemsIds) {
            updateDeltaTimeForChildren(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE,
                    KnowledgeProceduresTable.COLUMN_DELTA_TIME, deltaTime,
                    KnowledgeProceduresTable.COLUMN_ITEM_ID, knowledgeItemsIds);
        }

        /**
         * Builds an IN selection on the item-id column and writes the same value to every matching
         * row; errors are logged only.
         */
        private void updateDeltaTimeForChildren(Uri uri, TableColumn column, long deltaTime, TableColumn itemIdColumn, final List<Integer> knowledgeItemsIds) {
            try {
                ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(column.COLUMN_NAME, deltaTime);

                String selection = createColumnQueryStringForMultiValues(itemIdColumn, knowledgeItemsIds);
                int updated = contentResolver.update(uri, values, selection, null);
                Log.d(LOG_TAG, "updateDeltaTimeForChildren: " + uri + ", updated: " + updated);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        /**
         * Writes only when the new delta time is newer. Example: a stored 1000 and a new 900 leave
         * the row unchanged.
         */
        public void updateDeltaTimeInFolderIfRequired(Integer knowledgeItemId, long deltaTime) {
            long oldDeltaTime = getFolderDeltaTimeSync(knowledgeItemId);

            if (deltaTime > oldDeltaTime) {
                FolderEntityUpdateValuesBuilder folderEntityUpdateValuesBuilder = new FolderEntityUpdateValuesBuilder(knowledgeItemId);
                folderEntityUpdateValuesBuilder.setDeltaTime(deltaTime);
                updateFolderTable(folderEntityUpdateValuesBuilder);
            }
        }

        /**
         * The same newer-only rule for the linked-items delta time on the base-entity row.
         */
        public void updateDeltaTimeForLinkedItemsIfRequired(Integer folderId, final long deltaTime) {
            long oldDeltaTime = getLinkedItemsDeltaTimeSync(folderId);

            if (deltaTime > oldDeltaTime) {
                BaseEntityUpdateValuesBuilder baseEntityUpdateValuesBuilder = new BaseEntityUpdateValuesBuilder(folderId);
                baseEntityUpdateValuesBuilder.setLinkedItemsDeltaTime(deltaTime);
                final List list = Collections.singletonList(baseEntityUpdateValuesBuilder.build());
                DataBaseManager.getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                        KnowledgeBaseEntityTable.COLUMN_ITEM_ID, list);
            }
        }

        /**
         * When the API delta time of the folder's containers is newer, it is stored and copied to
         * every child snippet and procedure. getBaseEntitiesByIds calls back synchronously, so
         * those updates finish before this method returns.
         */
        public void updateDeltaTimeForChildrenInFolder(@NonNull Integer folderId, List<String> foldersChildrenIds, @NonNull Long apiFolderDeltaTime) {
            long endpointFolderDeltaTime = getFolderDeltaTimeForChildrenSync(folderId);

            if (apiFolderDeltaTime > endpointFolderDeltaTime) {
                FolderEntityUpdateValuesBuilder builder = new FolderEntityUpdateValuesBuilder(folderId);
                builder.setDeltaTimeForContainers(apiFolderDeltaTime);
                updateFolderTable(builder);

                getBaseEntitiesByIds(foldersChildrenIds, baseEntities -> {
                    List<Integer> snippetIds = new ArrayList<>();
                    List<Integer> procedureIds = new ArrayList<>();

                    for (KnowledgeBaseEntityDB baseEntity : baseEntities) {
                        if (baseEntity.getType().equals("SNIPPET")) {
                            snippetIds.add(baseEntity.getItemId());

                        } else if (baseEntity.getType().equals("PROCEDURE")) {
                            procedureIds.add(baseEntity.getItemId());
                        }
                    }

                    updateDeltaTimeForSnippets(apiFolderDeltaTime, snippetIds);
                    updateDeltaTimeForProcedures(apiFolderDeltaTime, procedureIds);
                });
            }
        }

        /**
         * Newer-only rule for a snippet; the update goes through updateSnippetTable, which also
         * broadcasts.
         */
        public void updateDeltaTimeForSnippetIfRequired(Integer knowledgeItemId, long deltaTime) {
            long oldDeltaTime = getSnippetDeltaTimeSync(knowledgeItemId);

            if (deltaTime > oldDeltaTime) {
                SnippetEntityUpdateValuesBuilder snippetEntityUpdateValuesBuilder = new SnippetEntityUpdateValuesBuilder(knowledgeItemId);
                snippetEntityUpdateValuesBuilder.setDeltaTime(deltaTime);
                updateSnippetTable(snippetEntityUpdateValuesBuilder);
            }
        }

        /**
         * Newer-only rule for a procedure, written directly with no broadcast.
         */
        public void updateDeltaTimeForProcedureIfRequired(int knowledgeItemId, long deltaTime) {
            long oldDeltaTime = getProcedureDeltaTimeSync(knowledgeItemId);

            if (deltaTime > oldDeltaTime) {
                updateDeltaTimeForChildren(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE,
                        KnowledgeProceduresTable.COLUMN_DELTA_TIME, deltaTime,
                        KnowledgeProceduresTable.COLUMN_ITEM_ID, Collections.singletonList(knowledgeItemId));
            }
        }

        /**
         * Keyed on the base-entity item-id column, which the folder table also has; then
         * broadcasts the folder-item token on the UI thread.
         */
        private void updateFolderTable(FolderEntityUpdateValuesBuilder folderEntityUpdateValuesBuilder) {
            final List list = Collections.singletonList(folderEntityUpdateValuesBuilder.build());
            DataBaseManager.getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE,
                    KnowledgeBaseEntityTable.COLUMN_ITEM_ID, list);

            AndroidUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_FOLDER_ITEM);
                }
            });

        }

        /**
         * Same as updateFolderTable for the snippet table, broadcasting the base-entity item
         * token.
         */
        private void updateSnippetTable(SnippetEntityUpdateValuesBuilder snippetEntityUpdateValuesBuilder) {
            final List list = Collections.singletonList(snippetEntityUpdateValuesBuilder.build());
            DataBaseManager.getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE,
                    KnowledgeBaseEntityTable.COLUMN_ITEM_ID, list);

            AndroidUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_BASE_ENTITY_ITEM);
                }
            });
        }

        /**
         * Sets a delta time on every folder, or only on folders whose current value is older when
         * checkForNewerDeltaTime is true. updateSnippets picks the containers column. Example: a
         * new value of 500 with folders at 300 and 700 updates only the first. Writes go in
         * batches of 100, so 230 folders become 100, 100 and 30.
         */
        public void updateDeltaTimeOrDeltaTimeForSnippetsInAllFoldersSync(long deltaTime,
                                                                          boolean updateSnippets,
                                                                          boolean checkForNewerDeltaTime) {
            List<FolderDeltasProjectionEntity> deltasProjectionEntities =
                    getFoldersDeltasProjectionEntities();

            if (deltasProjectionEntities == null || deltasProjectionEntities.isEmpty()) {
                return;
            }

            List<String> foldersIds = new ArrayList<>(deltasProjectionEntities.size());

            // collect folder ids

            if (checkForNewerDeltaTime) {
                for (FolderDeltasProjectionEntity deltasProjectionEntity : deltasProjectionEntities) {

                    long oldDeltaTime = updateSnippets ? deltasProjectionEntity.deltaTimeForSnippets : deltasProjectionEntity.deltaTime;

                    if (deltaTime > oldDeltaTime) {
                        foldersIds.add(String.valueOf(deltasProjectionEntity.itemId));
                    }

                }
            } else {
                for (FolderDeltasProjectionEntity deltasProjectionEntity : deltasProjectionEntities) {
                    foldersIds.add(String.valueOf(deltasProjectionEntity.itemId));
                }
            }

            final int MAX_DATE_UPDATE = 100;
            int offset = 0;

            while (offset < foldersIds.size()) {
                int start = offset;
                int end = Math.min(offset + MAX_DATE_UPDATE, foldersIds.size());
                List<String> subsetOfFolderIds = foldersIds.subList(start, end);
                updateFolderIdsWithDeltaTimeSync(deltaTime, subsetOfFolderIds, updateSnippets);
                offset += MAX_DATE_UPDATE;
            }
        }

        /**
         * One update per folder id, sent in a single batch. Failed ids, up to ten, are logged from
         * the operation's own selection args.
         */
        void updateFolderIdsWithDeltaTimeSync(long deltaTime, List<String> foldersIds, boolean updateSnippets) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(foldersIds.size());

            for (String folderId : foldersIds) {

                String selection = createColumnQueryString(KnowledgeFolderTable.COLUMN_ITEM_ID);
                String[] selectionArgs = new String[]{folderId};

                ContentProviderOperation contentProviderOperation =
                        ContentProviderOperation.newUpdate(TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE)
                                .withSelection(selection, selectionArgs)
                                .withValue((updateSnippets ? KnowledgeFolderTable.COLUMN_DELTA_TIME_FOR_CONTAINERS : KnowledgeFolderTable.COLUMN_DELTA_TIME).COLUMN_NAME, deltaTime)
                                .build();
                operations.add(contentProviderOperation);
            }

            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();

            try {
                ContentProviderResult[] results = contentResolver.applyBatch(TalsatraUriMatcher.CONTENT_AUTHORITY, operations);

                int invalidUpdateTimes = 0;
                int successUpdateTimes = 0;

                // limit number to print
                ArrayList<Integer> errIndexes = new ArrayList<>();

                for (int i = 0; i < results.length; i++) {
                    if (results[i].count == 0) {
                        invalidUpdateTimes++;

                        // limit number to print
                        if (errIndexes.size() < 10) {
                            errIndexes.add(i);
                        }
                    } else {
                        successUpdateTimes++;
                    }
                }

                Log.d(LOG_TAG, "updateDeltaTimeOrDeltaTimeForSnippetsInAllFoldersSync number of folder update " + successUpdateTimes+
                        ", deltaTime " + deltaTime);

                // print err folders
                if (invalidUpdateTimes > 0) {
                    Log.e(LOG_TAG, "updateDeltaTimeOrDeltaTimeForSnippetsInAllFoldersSync number of folder fail to update " + invalidUpdateTimes+
                            ", deltaTime " + deltaTime);

                    for (int i : errIndexes) {
                        ContentProviderOperation operation = operations.get(i);
                        String[] selectionArgs = operation.resolveSelectionArgsBackReferences(new ContentProviderResult[1], 1);
                        String folderId = selectionArgs[0];
                        Log.e(LOG_TAG, "fail to perform update folder deltaTime with folderId: " + folderId);
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        public void updateImagesUrisForEntitiesIfNeeded(List<KnowledgeBaseEntity> entities) {

            for (KnowledgeBaseEntity entity : entities) {
                if (entity instanceof KnowledgeImage) {
                    KnowledgeImage image = (KnowledgeImage) entity;

                    // The uri update also updates the thumbnail, so the thumbnail is checked only when the uri is unchanged
                    if (!checkUriUpdate(image)) {
                        checkThumbnailUpdate(image);
                    }
                }
            }
        }

        /**
         * Looks for a saved-offline image whose stored URI differs from the new one. When found,
         * the old offline files are removed, the new thumbnail and URI are set on the loaded
         * entity and it is queued for download. The database row is not changed here.
         */
        private boolean checkUriUpdate(KnowledgeImage image) {
            String whereString = createSelectionQueryString(Arrays.asList(
                    createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_IS_SAVE_OFFLINE),
                    createColumnNotEqualAndEqualQueryString(
                            KnowledgeImageTable.COLUMN_URI.COLUMN_NAME,
                            "?",
                            KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME, "?")), "AND");

            // A SELECT statement in the selection argument, whose ? placeholders take "1", the new
            // URI and the item id, in that order.
            String selection = "SELECT * FROM " +
                    KnowledgeBaseEntityTable.getTableName() + " " + KnowledgeBaseEntityTable.getTableName() +
                    " JOIN " +
                    KnowledgeImageTable.getTableName() + " " + KnowledgeImageTable.getTableName() +
                    " ON " +
                    KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + " = " +
                    KnowledgeImageTable.getTableName() + "." + KnowledgeImageTable.COLUMN_ITEM_ID.COLUMN_NAME +
                    " WHERE " + whereString;

            try (Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null,
                    selection,
                    new String[]{"1", image.getUri(), String.valueOf(image.getId())}, "LIMIT 1")) {
                if (cursor == null) {
                    return false;
                }
                if (cursor.moveToFirst()) {
                    KnowledgeBaseEntityDB baseEntityDB = mKnowledgeBaseEntityMapper.createEntity(cursor);

                    if (baseEntityDB instanceof KnowledgeImageEntityDB) {
                        KnowledgeOfflineManager.getInstance().forceDeleteOfflineEntityFiles((KnowledgeBaseUriEntityDB) baseEntityDB, false);
                        baseEntityDB.setThumbnail(image.getThumbnail());
                        ((KnowledgeImageEntityDB) baseEntityDB).setUri(image.getUri());
                        KnowledgeOfflineManager.getInstance().enqueueKnowledgeUriEntityForDownload((KnowledgeBaseUriEntityDB) baseEntityDB);

                        Log.d(LOG_TAG, "Updated uri for: " + baseEntityDB.getItemId());
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Needs a thumbnail. For a saved-offline image whose stored thumbnail differs, the old
         * thumbnail is deleted and the new one downloaded if needed.
         */
        private void checkThumbnailUpdate(KnowledgeImage image) {
            if (image.getThumbnail() == null) {
                return;
            }

            String whereString = createSelectionQueryString(Arrays.asList(
                    createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_IS_SAVE_OFFLINE),
                    createColumnNotEqualAndEqualQueryString(
                            KnowledgeBaseEntityTable.COLUMN_THUMBNAIL,
                            KnowledgeBaseEntityTable.COLUMN_ITEM_ID)), "AND");

            try (Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null,
                    whereString,
                    new String[]{"1", image.getThumbnail(), String.valueOf(image.getId())}, "LIMIT 1")) {
                if (cursor == null) {
                    return;
                }
                if (cursor.moveToFirst()) {
                    KnowledgeBaseEntityDB baseEntityDB = mKnowledgeBaseEntityMapper.createEntity(cursor);

                    if (baseEntityDB instanceof KnowledgeImageEntityDB) {
                        KnowledgeOfflineManager knowledgeOfflineManager = KnowledgeOfflineManager.getInstance();
                        knowledgeOfflineManager.deleteEntityThumbnail((KnowledgeBaseUriEntityDB) baseEntityDB);
                        baseEntityDB.setThumbnail(image.getThumbnail());
                        KnowledgeOfflineManager.getInstance().downloadThumbnailIfNeeded((KnowledgeBaseUriEntityDB) baseEntityDB);

                        Log.d(LOG_TAG, "Updated thumbnail for: " + baseEntityDB.getItemId());
                    }
                }
            }
        }

        /**
         * Runs synchronously and calls the callback on the caller's thread before returning.
         */
        public void getBaseEntitiesByIds(List<String> apiInsertedKnowledgesIds,
                                         IOnQueryComplete<List<KnowledgeBaseEntityDB>> onQueryComplete) {
            List<KnowledgeBaseEntityDB> baseEntitiesByIds = getBaseEntitiesByIds(apiInsertedKnowledgesIds);
            onQueryComplete.onQueryComplete(baseEntitiesByIds);
        }

        /**
         * Selects the rows whose item id is in the list; an empty result gives an empty list.
         */
        public List<KnowledgeBaseEntityDB> getBaseEntitiesByIds(List<String> apiInsertedKnowledgesIds) {
            String whereString = createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, apiInsertedKnowledgesIds);

            return createBaseEntitiesFromCursorAndCloseIt(mContentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null,
                    whereString,
                    null, null));
        }

        /**
         * Get knowledge items by given list of ids.
         *
         * This method retrieves all knowledge base entity rows from {@link KnowledgeBaseEntityTable}
         * that match the given entityIds AND has {@link KnowledgeBaseEntityTable#COLUMN_IS_SAVE_OFFLINE} = true
         *
         * @param entityIdList - list of entity ids we want to get.
         * @return le list of entities
         */
        public List<KnowledgeBaseEntityDB> getBaseEntitiesByIdsAvailableOffline(List<String> entityIdList) {
            // The save-offline column is compared with the bound arg "1".
            String selectionByIdsQuery = createColumnQueryStringForMultiValuesWithoutSeparator(
                    KnowledgeBaseEntityTable.COLUMN_ITEM_ID, entityIdList);
            String selectionByOfflineQuery = createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_IS_SAVE_OFFLINE);
            String selection = createSelectionQueryString(Arrays.asList(selectionByIdsQuery, selectionByOfflineQuery), "AND");

            Cursor cursor = mContentResolver.query(
                    TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                    null, // columns
                    selection, // selection
                    new String[]{"1"}, // selectionArgs
                    null); // sortOrder

            return createBaseEntitiesFromCursorAndCloseIt(cursor);
        }

        /**
         * Reads only the download-status projection; on an error the rows read so far are
         * returned.
         */
        public List<KnowledgeBaseEntityDB> getEntitiesForOfflineStatus(List<String> entityIdList) {
            Cursor cursor = null;
            List<KnowledgeBaseEntityDB> entitiesForOfflineStatus = new ArrayList<>();
            try {
                cursor = mContentResolver.query(
                        TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                        mKnowledgeEntityDbMapper.getDownloadStatusProjection(), // columns
                        createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, entityIdList), // selection
                        null, // selectionArgs
                        null); // sortOrder

                if (cursor == null) {
                    return Collections.emptyList();
                }

                if (cursor.moveToFirst()) {
                    do {
                        KnowledgeBaseEntityDB baseEntity = mKnowledgeEntityDbMapper.createDownloadStatusEntity(cursor);
                        entitiesForOfflineStatus.add(baseEntity);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "DataBaseManager.getEntitiesForOfflineStatus() failed!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return entitiesForOfflineStatus;
        }

        /**
         * @return the entity with its download status, or null if it was not found
         */
        @Nullable
        public KnowledgeBaseEntityDB getEntityForOfflineStatus(int itemId) {
            // The single-row version of getEntitiesForOfflineStatus; null when the row is missing
            // or the query fails.
            Cursor cursor = null;
            KnowledgeBaseEntityDB baseEntity = null;
            try {
                cursor = mContentResolver.query(
                        TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                        mKnowledgeEntityDbMapper.getDownloadStatusProjection(), // columns
                        createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_ITEM_ID), // selection
                        new String[]{String.valueOf(itemId)}, // selectionArgs
                        "LIMIT 1"); // sortOrder

                if (cursor == null) {
                    return null;
                }

                if (cursor.moveToFirst()) {
                    baseEntity = mKnowledgeEntityDbMapper.createDownloadStatusEntity(cursor);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "DataBaseManager.getEntityForOfflineStatus() failed!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return baseEntity;
        }

        /**
         * Reads item id and both delta times for every folder; null when the query fails.
         */
        @Nullable
        private List<FolderDeltasProjectionEntity> getFoldersDeltasProjectionEntities() {
            Cursor cursorForDeltaTime = null;
            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            try {
                String[] projection = {
                        KnowledgeFolderTable.COLUMN_ITEM_ID.COLUMN_NAME,
                        KnowledgeFolderTable.COLUMN_DELTA_TIME.COLUMN_NAME,
                        KnowledgeFolderTable.COLUMN_DELTA_TIME_FOR_CONTAINERS.COLUMN_NAME
                };
                cursorForDeltaTime = contentResolver.query(
                        TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE,
                        projection, // columns
                        null, // selection
                        null, // selectionArgs
                        null // sort order
                );
                if (cursorForDeltaTime != null) {
                    cursorForDeltaTime.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursorForDeltaTime != null) cursorForDeltaTime.close();
                cursorForDeltaTime = null;
            }
            if (cursorForDeltaTime == null) {
                return null;
            }

            List<FolderDeltasProjectionEntity> folderDeltasProjectionEntities = new ArrayList<>();
            if (cursorForDeltaTime.moveToFirst()) {
                do {
                    int itemId = cursorForDeltaTime.getInt(cursorForDeltaTime.getColumnIndex(
                            KnowledgeFolderTable.COLUMN_ITEM_ID.COLUMN_NAME));
                    long deltaTime = cursorForDeltaTime.getLong(cursorForDeltaTime.getColumnIndex(
                            KnowledgeFolderTable.COLUMN_DELTA_TIME.COLUMN_NAME));
                    long deltaTimeForContainers = cursorForDeltaTime.getLong(cursorForDeltaTime.getColumnIndex(
                            KnowledgeFolderTable.COLUMN_DELTA_TIME_FOR_CONTAINERS.COLUMN_NAME));
                    folderDeltasProjectionEntities.add(new FolderDeltasProjectionEntity(
                            itemId, deltaTime, deltaTimeForContainers
                    ));
                } while (cursorForDeltaTime.moveToNext());
            }
            if (!cursorForDeltaTime.isClosed()) {
                cursorForDeltaTime.close();
            }
            return folderDeltasProjectionEntities;
        }

        /**
         * Replaces every base column from the mapper for each entity, matched on item id in one
         * batch. Entities that are not stored only count as failures and are not inserted.
         */
        public <T extends KnowledgeBaseEntity> void updateKnowledgeBaseEntitiesSync(List<T> entitiesList) {
            ArrayList<ContentProviderOperation> contentProviderOperationList = new ArrayList<>(entitiesList.size());
            for (KnowledgeBaseEntity entity : entitiesList) {
                ContentProviderOperation contentProviderOperation = ContentProviderOperation
                        .newUpdate(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE)
                        .withSelection(createColumnQueryString(KnowledgeFolderTable.COLUMN_ITEM_ID), new String[]{String.valueOf(entity.getId())})
                        .withValues(mKnowledgeBaseEntityMapper.getContentValues(entity))
                        .build();

                contentProviderOperationList.add(contentProviderOperation);
            }

            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            try {
                ContentProviderResult[] contentProviderResult = contentResolver.applyBatch(TalsatraUriMatcher.CONTENT_AUTHORITY, contentProviderOperationList);
                int numberOfSuccessfulUpdate = 0;
                int numberOfFailedUpdate = 0;
                ArrayList<Integer> failedUpdateIndexes = new ArrayList<>();

                for (int i = 0; i < contentProviderResult.length; i++) {
                    if (contentProviderResult[i].count == 0) {
                        numberOfFailedUpdate++;
                        if (failedUpdateIndexes.size() < 10) {
                            failedUpdateIndexes.add(i);
                        }
                    } else {
                        numberOfSuccessfulUpdate++;
                    }
                }

                Log.d(LOG_TAG, "updateKnowledgeBaseEntitiesSync number of item update " + numberOfSuccessfulUpdate);
                if (numberOfFailedUpdate > 0) {
                    Log.e(LOG_TAG, "updateKnowledgeBaseEntitiesSync number of items fail to update " + numberOfFailedUpdate);
                    for (Integer failedIndex : failedUpdateIndexes) {
                        String failedItemId = contentProviderOperationList.get(failedIndex)
                                .resolveSelectionArgsBackReferences(new ContentProviderResult[1], 1)[0];
                        Log.e(LOG_TAG, "fail to perform update item with id: " + failedItemId);
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        /**
         * Deletes procedure steps and their items as well.
         */
        public <T extends KnowledgeItemInterface> Pair<Integer, String> deleteKnowledgeEntitiesSync(@NonNull List<T> knowledgeItems) {
            return deleteKnowledgeEntitiesSync(knowledgeItems, true);
        }

        /**
         * Groups the items by type, removes custom field values, then deletes the base rows and
         * each type table's rows. For procedures with deleteProcedureSubData set, the steps and
         * their items are deleted straight away inside the loop. The returned pair is always 0
         * with an empty log, whatever was removed.
         */
        @NonNull
        public <T extends KnowledgeItemInterface> Pair<Integer, String> deleteKnowledgeEntitiesSync(@NonNull List<T> knowledgeItems, boolean deleteProcedureSubData) {

            // Entities
            List<String> bee_base_entity = new ArrayList<>();
            List<String> bee_folder = new ArrayList<>();
            List<String> bee_snippet = new ArrayList<>();
            List<String> bee_video = new ArrayList<>();
            List<String> bee_document = new ArrayList<>();
            List<String> bee_audio = new ArrayList<>();
            List<String> bee_image = new ArrayList<>();
            List<String> bee_procedure_action_step = new ArrayList<>();
            List<String> bee_procedure_step = new ArrayList<>();
            List<String> bee_procedure = new ArrayList<>();
            List<String> bee_asset = new ArrayList<>();
            List<String> bee_asset_scene = new ArrayList<>();
            List<String> bee_asset_node = new ArrayList<>();
            List<Integer> fieldDataIdToRemove = new ArrayList<>();

            SystemClock.elapsedRealtime();

            StringBuilder deletedLog = new StringBuilder();
            for (KnowledgeItemInterface item : knowledgeItems) {
                Integer knowledgeItemId = item.getKnowledgeEntityItemId();
                String iItemId = String.valueOf(knowledgeItemId);
                // add to base entity id list
                bee_base_entity.add(iItemId);

                if (item instanceof CustomFieldsHolder) {
                    fieldDataIdToRemove.add(knowledgeItemId);
                }

                // Verify and add to inherit object list for deletion
                switch (item.getKnowledgeEntityType()) {
                    case "FOLDER":
                        bee_folder.add(iItemId);
                        break;
                    case "SNIPPET":
                        bee_snippet.add(iItemId);
                        break;
                    case "VIDEO":
                        bee_video.add(iItemId);
                        break;
                    case "AUDIO":
                        bee_audio.add(iItemId);
                        break;
                    case "IMAGE":
                        bee_image.add(iItemId);
                        break;
                    case "DOCUMENT":
                        bee_document.add(iItemId);
                        break;
                    case "PROCEDURE_ACTION":
                        bee_procedure_action_step.add(iItemId);
                        break;
                    case "PROCEDURE_STEP":
                        bee_procedure_step.add(iItemId);
                        break;
                    case "PROCEDURE":
                        bee_procedure.add(iItemId);
                        if (deleteProcedureSubData) {
                            deleteProcedureData(item.getKnowledgeEntityItemId());
                        }
                        break;
                    case "ASSET":
                        bee_asset.add(iItemId);
                        break;
                    case "SPATIAL_SCENE":
                        bee_asset_scene.add(iItemId);
                        break;
                    case "SPATIAL_NODE":
                        bee_asset_node.add(iItemId);
                        break;
                    default:
                        break;
                }
            }

            // delete all fields data associated to this items
            for (Integer itemId : fieldDataIdToRemove) {
                // Field values are removed before the entity rows, through deleteEntity.
                deleteKnowledgeFieldsAsync(itemId);
            }

            // Delete entities
            deleteKnowledgeBaseEntityByIdSync(bee_base_entity);
            // Folder deletion also removes the folder's children, and their children through
            // nested folders.
            deleteKnowledgeFolderSync(bee_folder);
            deleteKnowledgeVideoSync(bee_video);
            deleteKnowledgeAudioSync(bee_audio);
            deleteKnowledgeDocumentSync(bee_document);
            deleteKnowledgeImageSync(bee_image);
            deleteKnowledgeSnippetSync(bee_snippet);
            deleteProcedureActionsSync(bee_procedure_action_step);
            deleteProcedureStepsSync(bee_procedure_step);
            deleteProceduresSync(bee_procedure);
            deleteKnowledgeAssetsSync(bee_asset);
            deleteKnowledgeAssetScenesSync(bee_asset_scene);
            deleteKnowledgeAssetNodesSync(bee_asset_node);

            return new Pair<>(0, deletedLog.toString());
        }

        /**
         * Deletes with no selection args, so the where clause must carry its values inline.
         */
        protected Pair<Integer, String> deleteEntitySync(int entityContentId, Uri contentUri, String where, String tag) {
            SystemClock.elapsedRealtime();
            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            int entityDeletedRow = 0;
            entityDeletedRow += contentResolver.delete(contentUri, where, null);

            String resultLog = entityDeletedRow + " rows was deleted from " + tag;
            return new Pair<>(entityDeletedRow, resultLog);
        }

        // Base Entity
        private Pair<Integer, String> deleteKnowledgeBaseEntityByIdSync(List<String> itemIds) {
            // An empty list skips the delete, because an empty IN clause would not express
            // "nothing".
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, where, "KnowledgeBaseEntity");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeBaseEntity");
            }
        }

        // Snippet
        private Pair<Integer, String> deleteKnowledgeSnippetSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeSnippetTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_SNIPPET_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE, where, "KnowledgeSnippetTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeSnippetTable");
            }
        }

        // Image
        private Pair<Integer, String> deleteKnowledgeImageSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeImageTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_IMAGE_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_IMAGE_TABLE, where, "KnowledgeImageTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeImageTable");
            }
        }

        // Asset
        protected Pair<Integer, String> deleteKnowledgeAssetsSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeAssetTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_ASSET_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE, where, "KnowledgeAssetTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeAssetTable");
            }
        }

        // Asset Scene
        protected Pair<Integer, String> deleteKnowledgeAssetScenesSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeAssetArSceneTable.Companion.getCOLUMN_ITEM_ID(), itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_ASSET_SCENES_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE, where, "KnowledgeAssetSceneTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeAssetSceneTable");
            }
        }

        // Asset nodes
        protected Pair<Integer, String> deleteKnowledgeAssetNodesSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeArSceneNodeTable.Companion.getCOLUMN_ITEM_ID(), itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_ASSET_NODES_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_NODE_TABLE, where, "KnowledgeAssetNodeTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeAssetNodeTable");
            }
        }

        // Document
        private Pair<Integer, String> deleteKnowledgeDocumentSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeDocumentTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_DOCUMENT_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_DOCUMENT_TABLE, where, "KnowledgeDocumentTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeDocumentTable");
            }
        }

        // Procedures
        private Pair<Integer, String> deleteProceduresSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeProceduresTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_PROCEDURES_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE, where, "KnowledgeProceduresTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeProceduresTable");
            }
        }

        // Procedure Steps
        private Pair<Integer, String> deleteProcedureStepsSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeProcedureStepsTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_PROCEDURE_STEPS_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_STEPS_TABLE, where, "KnowledgeProcedureStepsTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeProcedureStepsTable");
            }
        }

        // Procedure Action Steps
        private Pair<Integer, String> deleteProcedureActionsSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeProcedureActionsTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_PROCEDURE_STEP_ACTIONS_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_ACTIONS_TABLE, where, "KnowledgeProcedureActionsTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeProcedureActionsTable");
            }
        }

        // Audio
        private Pair<Integer, String> deleteKnowledgeAudioSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeAudioTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_AUDIO_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_AUDIO_TABLE, where, "KnowledgeAudioTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeAudioTable");
            }
        }

        // Video
        private Pair<Integer, String> deleteKnowledgeVideoSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeVideoTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(TOKEN_KNOWLEDGE_VIDEO_FILES_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_VIDEO_TABLE, where, "KnowledgeVideoTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeVideoTable");
            }
        }

        /* Remove KnowledgeFolder items along with their child entities. */
        private Pair<Integer, String> deleteKnowledgeFolderSync(List<String> itemIds) {
            // Deletes the folder rows, then reads their direct children by parent id. Child
            // folders are deleted recursively, media, snippets and procedures are removed from
            // their tables along with their field values, and any other child type is removed from
            // the base table only. Recursion stops when a level has no child folders.
            long tStart = SystemClock.elapsedRealtime();
            StringBuilder sbFailedDeletions = new StringBuilder();
            int deletions = 0;

            if (!itemIds.isEmpty()) {
                String selection = createColumnQueryStringForMultiValues(KnowledgeFolderTable.COLUMN_ITEM_ID, itemIds);
                Pair<Integer, String> folderDeletionResult = deleteEntitySync(TOKEN_KNOWLEDGE_FOLDER_LIST, TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, selection, "KnowledgeFolder");
                if (folderDeletionResult != null) {
                    sbFailedDeletions.append(folderDeletionResult.second).append("\n");
                    deletions += folderDeletionResult.first;
                }
                /* Query KnowledgeBaseEntity items with given item id as parent id. */
                Cursor entitiesCursor = getBaseEntitiesCursorByParentIdsSync(itemIds, new String[]{KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName(), KnowledgeBaseEntityTable.COLUMN_TYPE.getColumnName()});
                // When the child query fails, the folder rows are still gone but their children
                // remain.
                if (entitiesCursor == null) return new Pair<>(deletions, sbFailedDeletions.toString());

                int entitiesCount = entitiesCursor.getCount();

                List<String> childItemIds = new ArrayList<>();
                List<String> folderItemIds = new ArrayList<>();
                List<String> snippetItemIds = new ArrayList<>();
                List<String> videoItemIds = new ArrayList<>();
                List<String> docItemIds = new ArrayList<>();
                List<String> imageItemIds = new ArrayList<>();
                List<String> audioItemIds = new ArrayList<>();
                List<String> procedureItemIds = new ArrayList<>();
                List<Integer> entityItemIds = new ArrayList<>();

                if (entitiesCursor.moveToFirst()) {
                    do {
                        String type = entitiesCursor.getString(entitiesCursor.getColumnIndex(KnowledgeBaseEntityTable.COLUMN_TYPE.getColumnName()));
                        int itemIdInt = entitiesCursor.getInt(entitiesCursor.getColumnIndex(KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName()));
                        String itemId = String.valueOf(itemIdInt);
                        childItemIds.add(itemId);
                        switch (type) {
                            case "FOLDER":
                                folderItemIds.add(itemId);
                                break;
                            case "VIDEO":
                                videoItemIds.add(itemId);
                                entityItemIds.add(itemIdInt);
                                break;
                            case "AUDIO":
                                audioItemIds.add(itemId);
                                entityItemIds.add(itemIdInt);
                                break;
                            case "DOCUMENT":
                                docItemIds.add(itemId);
                                entityItemIds.add(itemIdInt);
                                break;
                            case "IMAGE":
                                imageItemIds.add(itemId);
                                entityItemIds.add(itemIdInt);
                                break;
                            case "SNIPPET":
                                snippetItemIds.add(itemId);
                                entityItemIds.add(itemIdInt);
                                break;
                            case "PROCEDURE":
                                procedureItemIds.add(itemId);
                                // Each child procedure's steps and their items are deleted here,
                                // before its own rows.
                                deleteProcedureData(itemIdInt);
                                entityItemIds.add(itemIdInt);
                                break;
                        }

                    } while (entitiesCursor.moveToNext());
                }
                if (!entitiesCursor.isClosed()) entitiesCursor.close();

                for (int id : entityItemIds) {
                    deleteKnowledgeFieldsAsync(id);
                }
                deleteKnowledgeBaseEntityByIdSync(childItemIds);

                deleteKnowledgeFolderSync(folderItemIds);
                deleteKnowledgeVideoSync(videoItemIds);
                deleteKnowledgeAudioSync(audioItemIds);
                deleteKnowledgeDocumentSync(docItemIds);
                deleteKnowledgeImageSync(imageItemIds);
                deleteKnowledgeSnippetSync(snippetItemIds);
                deleteProceduresSync(procedureItemIds);

            } else return new Pair<>(0, "nothing to remove from KnowledgeFolder");

            return new Pair<>(deletions, sbFailedDeletions.toString());
        }

        /**
         * Returns the first matching row or null; errors are swallowed.
         */
        public KnowledgeBaseEntityDB getBaseEntityByIdSync(Integer itemId) {
            String whereClause = KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName() + " IS " + createColumnValueString(String.valueOf(itemId));
            Cursor cursor = null;
            try {
                Context context = BaseTalsaTraApplication.getContext();
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, whereClause, null, null);
                int cs;
                if (cursor != null) {
                    cs = cursor.getCount();
                }
                List<KnowledgeBaseEntityDB> dbBasicEntities = createBaseEntitiesFromCursorAndCloseIt(cursor);
                return ((dbBasicEntities == null || dbBasicEntities.isEmpty()) ? null : dbBasicEntities.get(0));
            } catch (Exception e) {
                if (cursor != null) cursor.close();
            }
            return null;
        }

        /**
         * Replaces all links of the item: the existing rows are deleted, then the new pairs are
         * bulk-inserted. An empty or null list just clears the links. Both paths broadcast on the
         * calling thread.
         */
        public void linkKnowledgeItems(int itemId, List<Integer> linkItemIds) {
            mContentResolver.delete(TalsatraUriMatcher.URI_KNOWLEDGE_LINKING_TABLE, createColumnQueryString(KnowledgeLinkingTable.COLUMN_ITEM_ID), new String[]{String.valueOf(itemId)});
            if (CollectionUtils.isEmpty(linkItemIds)) {
                handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST);
                return;
            }
            ContentValues[] linkingTableLinkingValues = new ContentValues[linkItemIds.size()];
            for (int i = 0; i < linkItemIds.size(); i++) {
                linkingTableLinkingValues[i] = KnowledgeLinkingMapper.INSTANCE.getContentValues(itemId, linkItemIds.get(i));
            }
            Uri.Builder builder = new Uri.Builder();
            Uri linkingTableUri = TalsatraUriMatcher.URI_KNOWLEDGE_LINKING_TABLE;
            Uri uriLinkingTable = builder.scheme(linkingTableUri.getScheme()).authority(linkingTableUri.getAuthority()).path(linkingTableUri.getPath()).build();
            mContentResolver.bulkInsert(uriLinkingTable, linkingTableLinkingValues);
            handleInsertOrUpdateFinished(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST);
        }

        /**
         * Each parent id is bound to a placeholder, so ids never go into the SQL text. The caller
         * owns the returned cursor and must close it.
         */
        public Cursor getBaseEntitiesCursorByParentIdsSync(List<String> parentIds, String[] requestedColumns) {
            String[] allowedItemsArray = parentIds.toArray(new String[parentIds.size()]);

            Uri uri = TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE;
            String whereClause = createSelectQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_PARENT_ID, allowedItemsArray.length);

            Cursor cursor = null;
            try {
                Context context = BaseTalsaTraApplication.getContext();
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(uri, requestedColumns, whereClause, allowedItemsArray, null);
                if (cursor != null) {
                    int cs = cursor.getCount();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (cursor != null) cursor.close();
                cursor = null;
            }
            return cursor;
        }

        /**
         * null when the query fails or no child is found.
         */
        public int[] getBaseEntitiesIdsByParentIdsSync(List<String> parentIds) {
            Cursor entitiesCursor = getBaseEntitiesCursorByParentIdsSync(parentIds, new String[]{KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName(), KnowledgeBaseEntityTable.COLUMN_TYPE.getColumnName()});
            return createBaseEntitiesIdsFromCursorAndCloseIt(entitiesCursor);
        }

        /**
         * Item ids updated before the timestamp, leaving out the excluded ids. Returns null for a
         * null cursor and a partial list on an error.
         */
        public List<Integer> getBaseEntitiesIdsThatAreOlderThanTimestamp(List<String> excludeItemIds, long newerThanTimestamp, boolean sortedDescending) {
            List<Integer> itemIds = null;
            Cursor cursor = null;
            String[] requestedColumns = new String[]{KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName()};
            try {
                Context context = BaseTalsaTraApplication.getContext();
                ContentResolver cr = context.getContentResolver();
                String sortOrder = null;
                if (sortedDescending) {
                    sortOrder = KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName() + " DESC";
                }
                String selection = createColumnLessThanString(KnowledgeBaseEntityTable.COLUMN_UPDATED, false) + " AND NOT (" + createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, excludeItemIds) + ")";
                cursor = cr.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, requestedColumns, selection, new String[]{String.valueOf(newerThanTimestamp)}, sortOrder);
                if (cursor == null) return null;
                itemIds = new ArrayList<>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        int itemId = cursor.getInt(0);
                        itemIds.add(itemId);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "DataBaseManager.getBaseEntitiesIdsThatAreOlderThanTimestamp() failed!", ex);
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
            return itemIds;
        }

        /**
         * Every stored item id, optionally newest first; null for a null cursor.
         */
        public List<Integer> getBaseEntitiesIds(boolean sortedDescending) {
            List<Integer> itemIdsList = null;
            Cursor cursor = null;
            String[] requestedColumns = new String[]{KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName()};
            try {
                Context context = BaseTalsaTraApplication.getContext();
                ContentResolver cr = context.getContentResolver();
                String sortOrder = null;
                if (sortedDescending) {
                    sortOrder = KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName() + " DESC";
                }
                cursor = cr.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, requestedColumns, null, null, sortOrder);
                if (cursor == null) return null;
                itemIdsList = new ArrayList<>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        int itemId = cursor.getInt(0);
                        itemIdsList.add(itemId);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "DataBaseManager.getBaseEntitiesIds() failed!", ex);
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
            return itemIdsList;
        }

        /**
         * Loaded on the executor and delivered on the UI thread.
         */
        public void getFullEntityItemsBySnippetIdAsync(Integer snippetId, IOnQueryComplete<List<KnowledgeBaseEntityDB>> elementsCompleteListener) {
            mExecutor.execute(() -> {
                List<KnowledgeBaseEntityDB> fullEntityItems = getFullEntityItemsBySnippetIdSync(snippetId);
                AndroidUtils.runOnUiThread(() -> elementsCompleteListener.onQueryComplete(fullEntityItems));
            });
        }

        public void getKnowledgeBaseEntityByIdAsync(Integer itemId, IOnQueryComplete<KnowledgeBaseEntityDB> knowledgeBaseEntityDBCallback) {
            mExecutor.execute(() -> {
                KnowledgeBaseEntityDB knowledgeBaseEntityDB = getBaseEntityByIdSync(itemId);
                AndroidUtils.runOnUiThread(() -> knowledgeBaseEntityDBCallback.onQueryComplete(knowledgeBaseEntityDB));
            });
        }

        public void getProcedureStepsByProcedureIdAsync(Integer procedureItemId, IOnQueryComplete<List<KnowledgeProcedureStepEntityDB>> callback) {
            mExecutor.execute(() -> {
                List<KnowledgeProcedureStepEntityDB> procedureSteps = getProcedureSteps(procedureItemId);
                AndroidUtils.runOnUiThread(() -> callback.onQueryComplete(procedureSteps));
            });
        }

        /**
         * Collects the snippet's images, documents, audio, video and text children, then sorts
         * them by update time, oldest first.
         */
        @NonNull
        public List<KnowledgeBaseEntityDB> getFullEntityItemsBySnippetIdSync(Integer snippetId) {
            List<KnowledgeBaseEntityDB> list = new ArrayList<>();
            List<KnowledgeBaseEntityDB> imageItemsCompleteList = getAllImageItemsByParentIdSync(snippetId);
            list.addAll(imageItemsCompleteList);

            List<KnowledgeBaseEntityDB> docItemsCompleteList = getAllDocItemsByParentIdSync(snippetId);
            list.addAll(docItemsCompleteList);

            List<KnowledgeBaseEntityDB> audioItemsCompleteList = getAllAudioItemsByParentIdSync(snippetId);
            list.addAll(audioItemsCompleteList);

            List<KnowledgeBaseEntityDB> videoItemsCompleteList = getAllVideoItemsByParentIdSync(snippetId);
            list.addAll(videoItemsCompleteList);

            List<KnowledgeBaseEntityDB> textItemsCompleteList = getAllTextItemsByParentIdSync(snippetId);
            list.addAll(textItemsCompleteList);

            Collections.sort(list, new Comparator<KnowledgeBaseEntityDB>() {
                @Override
                public int compare(KnowledgeBaseEntityDB o1, KnowledgeBaseEntityDB o2) {
                    return o1.getUpdated().compareTo(o2.getUpdated());
                }
            });

            return list;
        }

        /**
         * An empty or null list calls back immediately on the caller's thread. Otherwise the full
         * image rows are loaded and their remote URI, annotations, size, subtype and location are
         * copied onto the matching entries in place.
         */
        public void populateFullImageEntitiesAsync(ArrayList<KnowledgeBaseEntityDB> imageEntities, IOnQueryComplete<ArrayList<KnowledgeBaseEntityDB>> callback) {
            if (imageEntities == null || imageEntities.isEmpty()) {
                callback.onQueryComplete(imageEntities);
                return;
            }
            mExecutor.execute(() -> {
                List<String> entitiesIds = new ArrayList<>();
                for (KnowledgeBaseEntityDB entity : imageEntities) {
                    if (entity.getType().equals("IMAGE"))
                        entitiesIds.add(String.valueOf(entity.getItemId()));
                }
                List<KnowledgeBaseEntityDB> knowledgeFullImageEntities = getSelectedImagesByIdSync(entitiesIds);
                if (knowledgeFullImageEntities == null || knowledgeFullImageEntities.isEmpty()) {
                    AndroidUtils.runOnUiThread(() -> callback.onQueryComplete(imageEntities));
                    return;
                }
                // Matches by item id with nested loops, so the cost grows with the product of both
                // list sizes.
                for (KnowledgeBaseEntityDB entity : imageEntities)
                    for (KnowledgeBaseEntityDB fullEntity : knowledgeFullImageEntities)
                        if (entity.getItemId().equals(fullEntity.getItemId()) && entity instanceof KnowledgeImageEntityDB && fullEntity instanceof KnowledgeImageEntityDB) {
                            KnowledgeImageEntityDB imageEntity = (KnowledgeImageEntityDB) entity;
                            KnowledgeImageEntityDB fullImageEntity = (KnowledgeImageEntityDB) fullEntity;
                            imageEntity.setAnnotationData(fullImageEntity.getAnnotationData());
                            imageEntity.setUri(fullImageEntity.getRemoteUri());
                            imageEntity.setSize(fullImageEntity.getSize());
                            imageEntity.setSubType(fullImageEntity.getSubType());
                            imageEntity.setLocation(fullImageEntity.getLocation());
                            imageEntity.setLocationTakenTime(fullImageEntity.getLocationTakenTime());
                        }
                AndroidUtils.runOnUiThread(() -> callback.onQueryComplete(imageEntities));
            });
        }

        //load full entities by their basic version
        public List<KnowledgeBaseEntityDB> getFullEntitiesSync(List<KnowledgeBaseEntityDB> basicEntities) {
            // Groups the entities by type and loads each group with one join. TEXT entities are
            // kept as given, and FOLDER and other types are dropped. The result holds text first,
            // then images, documents, audio, video, snippets, procedures and assets.
            List<String> videoItemIds = new ArrayList<>();
            List<String> docItemIds = new ArrayList<>();
            List<String> audioItemIds = new ArrayList<>();
            List<String> imageItemIds = new ArrayList<>();
            List<String> snippetItemIds = new ArrayList<>();
            List<String> procedureItemIds = new ArrayList<>();
            List<String> assetItemIds = new ArrayList<>();

            List<KnowledgeBaseEntityDB> knowledgeEntities = new ArrayList<>();

            for (KnowledgeBaseEntityDB basicEntity : basicEntities) {
                String itemId = String.valueOf(basicEntity.getItemId());
                switch (basicEntity.getType()) {
                    case "VIDEO":
                        videoItemIds.add(itemId);
                        break;
                    case "AUDIO":
                        audioItemIds.add(itemId);
                        break;
                    case "DOCUMENT":
                        docItemIds.add(itemId);
                        break;
                    case "IMAGE":
                        imageItemIds.add(itemId);
                        break;
                    case "SNIPPET":
                        snippetItemIds.add(itemId);
                        break;
                    case "PROCEDURE":
                        procedureItemIds.add(itemId);
                        break;
                    case "TEXT":
                        knowledgeEntities.add(basicEntity);
                        break;
                    case "ASSET":
                        assetItemIds.add(itemId);
                        break;
                }
            }

            knowledgeEntities.addAll(getSelectedImagesByIdSync(imageItemIds));
            knowledgeEntities.addAll(getSelectedDocsByIdSync(docItemIds));
            knowledgeEntities.addAll(getSelectedAudiosByIdSync(audioItemIds));
            knowledgeEntities.addAll(getSelectedVideosByIdSync(videoItemIds));
            knowledgeEntities.addAll(getSelectedSnippetByIdSync(snippetItemIds));
            knowledgeEntities.addAll(getSelectedProceduresByIdSync(procedureItemIds));

            knowledgeEntities.addAll(getSelectedAssetsByIdSync(assetItemIds));
            return knowledgeEntities;
        }

        /**
         * Loaded on the executor and delivered on the UI thread.
         */
        public void getFullProceduresEntitiesAsync(List<KnowledgeProcedureEntityDB> procedureEntitiesIds, IOnQueryComplete<ArrayList<KnowledgeProcedureEntityDB>> callback) {
            mExecutor.execute(() -> {
                ArrayList<KnowledgeProcedureEntityDB> fullProcedures = getFullProceduresEntities(procedureEntitiesIds);
                AndroidUtils.runOnUiThread(() -> callback.onQueryComplete(fullProcedures)
                );
            });
        }

        /**
         * Fills each procedure's steps and custom fields. The cast holds because the procedure
         * builder returns an ArrayList.
         */
        public ArrayList<KnowledgeProcedureEntityDB> getFullProceduresEntities(List<KnowledgeProcedureEntityDB> procedureEntitiesIds) {
            List<String> proceduresIds = new ArrayList<>(procedureEntitiesIds.size());
            for (KnowledgeProcedureEntityDB entity : procedureEntitiesIds) {
                proceduresIds.add(String.valueOf(entity.getItemId()));
            }
            ArrayList<KnowledgeProcedureEntityDB> procedureEntities = (ArrayList<KnowledgeProcedureEntityDB>) getSelectedProceduresByIdSync(proceduresIds);
            for (KnowledgeProcedureEntityDB procedure : procedureEntities) {
                List<KnowledgeProcedureStepEntityDB> procedureSteps = getProcedureSteps(procedure.getItemId());
                procedure.setProcedureSteps(procedureSteps);
            }
            populateCustomFieldsHoldersWithFieldsValues(procedureEntities, getKnowledgeFieldsValuesSortedByItemIdSync());
            return procedureEntities;
        }


        /**
         * An unknown id returns null on the executor thread; a found procedure is posted to the
         * main thread with its steps.
         */
        public void getFullProcedureEntityById(final int itemId, final IOnQueryComplete<KnowledgeProcedureEntityDB> complete) {
            mExecutor.execute(() -> {
                List<KnowledgeProcedureEntityDB> dbProcedures = getSelectedProceduresByIdSync(Collections.singletonList(String.valueOf(itemId)));
                if (CollectionUtils.isEmpty(dbProcedures)) {
                    complete.onQueryComplete(null);
                    return;
                }
                KnowledgeProcedureEntityDB dbProcedure = dbProcedures.get(0);
                dbProcedure.setProcedureSteps(getProcedureSteps(itemId));

                postResultOnHandler(dbProcedure, complete);
            });
        }

        /**
         * The comparator sorts the full entities first. Each snippet is then replaced by its
         * children, sorted by order index with a missing index counted as 0, when
         * shouldSortSnippetsItems is set; the snippet itself is not kept.
         */
        public void getFullEntityItemsByItemIdAsync(final List<KnowledgeBaseEntityDB> items, boolean shouldSortSnippetsItems, final IOnQueryComplete<List<KnowledgeBaseEntityDB>> complete, final Comparator<? super KnowledgeBaseEntityDB> comparator) {
            mExecutor.execute(() -> {


                        List<KnowledgeBaseEntityDB> knowledgeBaseEntityDBs = getFullEntitiesSync(items);

                        if (comparator != null) {
                            Collections.sort(knowledgeBaseEntityDBs, comparator);
                        }

                        List<KnowledgeBaseEntityDB> sortedEntitiesList = new ArrayList<>();
                        for (KnowledgeBaseEntityDB entity : knowledgeBaseEntityDBs) {
                            if (entity.getType()
                                    .equalsIgnoreCase("SNIPPET")) {
                                if (shouldSortSnippetsItems) {
                                    List<KnowledgeBaseEntityDB> snippetEntityDbList = getFullEntityItemsBySnippetIdSync(entity.getItemId());
                                    // Snippet items are ordered by their order index, missing index counts as 0
                                    Comparator<KnowledgeBaseEntityDB> comparator1 = new Comparator<KnowledgeBaseEntityDB>() {
                                        @Override
                                        public int compare(KnowledgeBaseEntityDB lhs, KnowledgeBaseEntityDB rhs) {
                                            return Integer.valueOf(lhs.getOrderIndex() != null ? lhs.getOrderIndex() : 0).compareTo(rhs.getOrderIndex() != null ? rhs.getOrderIndex() : 0);
                                        }
                                    };
                                    Collections.sort(snippetEntityDbList, comparator1);
                                    sortedEntitiesList.addAll(snippetEntityDbList);
                                } else {
                                    sortedEntitiesList.add(entity);
                                }
                            } else {
                                sortedEntitiesList.add(entity);
                            }


                        }
                        AndroidUtils.runOnUiThread(() -> complete.onQueryComplete(sortedEntitiesList));
                    }
            );
        }

        /**
         * Steps and custom fields are filled in place, and the same list is returned on the UI
         * thread.
         */
        public void populateProceduresWithStepsDataAndCustomFields(final ArrayList<KnowledgeProcedureEntityDB> proceduresList, final IOnQueryComplete<ArrayList<KnowledgeProcedureEntityDB>> complete) {
            mExecutor.execute(() -> {
                for (KnowledgeProcedureEntityDB procedureEntityDB : proceduresList) {
                    procedureEntityDB.setProcedureSteps(getProcedureSteps(procedureEntityDB.getItemId()));
                }
                populateCustomFieldsHoldersWithFieldsValues(proceduresList, getKnowledgeFieldsValuesSortedByItemIdSync());

                AndroidUtils.runOnUiThread(() -> complete.onQueryComplete(proceduresList));
            });
        }


        /**
         * The base table's name prefixes the IN clause because both joined tables have an item-id
         * column.
         */
        public List<KnowledgeBaseEntityDB> getSelectedSnippetByIdSync(List<String> itemIds) {
            String filtersStr = KnowledgeBaseEntityTable.getTableName();
            filtersStr += "." + createColumnQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, itemIds);
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeSnippetTable.getTableName(), filtersStr);
            return createSnippetEntitiesFromCursor(cursor);
        }

        public List<KnowledgeProcedureEntityDB> getSelectedProceduresByIdSync(List<String> itemIds) {
            String filtersStr = KnowledgeBaseEntityTable.getTableName();
            filtersStr += "." + createColumnQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, itemIds);
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeProceduresTable.getTableName(), filtersStr);
            return createProcedureEntitiesFromCursor(cursor);
        }

        public List<KnowledgeBaseEntityDB> getSelectedVideosByIdSync(List<String> itemIds) {
            String filtersStr = KnowledgeBaseEntityTable.getTableName();
            filtersStr += "." + createColumnQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, itemIds);
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeVideoTable.getTableName(), filtersStr);
            return createVideoEntitiesFromCursor(cursor);
        }

        public List<KnowledgeBaseEntityDB> getSelectedAudiosByIdSync(List<String> itemIds) {
            String filtersStr = KnowledgeBaseEntityTable.getTableName();
            filtersStr += "." + createColumnQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, itemIds);
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeAudioTable.getTableName(), filtersStr);
            return createAudioEntitiesFromCursor(cursor);
        }

        public List<KnowledgeBaseEntityDB> getSelectedImagesByIdSync(List<String> itemIds) {
            String filtersStr = KnowledgeBaseEntityTable.getTableName();
            filtersStr += "." + createColumnQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, itemIds);
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeImageTable.getTableName(), filtersStr);
            return createImageEntitiesFromCursor(cursor);
        }

        public List<KnowledgeAssetEntityDB> getSelectedAssetsByIdSync(List<String> itemIds) {
            String filtersStr = KnowledgeBaseEntityTable.getTableName();
            filtersStr += "." + createColumnQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, itemIds);
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeAssetTable.getTableName(), filtersStr);
            return createAssetEntitiesFromCursor(cursor);
        }

        public List<KnowledgeBaseEntityDB> getSelectedDocsByIdSync(List<String> itemIds) {
            String filtersStr = KnowledgeBaseEntityTable.getTableName();
            filtersStr += "." + createColumnQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, itemIds);
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeDocumentTable.getTableName(), filtersStr);
            return createDocEntitiesFromCursor(cursor);
        }

        /**
         * A join with no ORDER BY.
         */
        public Cursor getCursorForFullItemTableJoin(String baseEntityTable, String joinTable, String filter) {
            return getCursorForFullItemTableJoin(baseEntityTable, joinTable, filter, null);
        }

        /**
         * Joins the base table with the type table on item id, with each table aliased as its own
         * name. The filter must qualify any column name that both tables share. The cursor is
         * counted inside the try block, so query errors return null, and the caller must close it.
         */
        public Cursor getCursorForFullItemTableJoin(String baseEntityTable, String joinTable, String filter, @javax.annotation.Nullable String fieldsToOrderBy) {
            Cursor cursor = null;
            try {
                ContentResolver resolver = BaseTalsaTraApplication.getContext()
                        .getContentResolver();
                String joinQuery = "SELECT * FROM " + baseEntityTable + " " + baseEntityTable + " JOIN " + joinTable + " " + joinTable + " ON " + baseEntityTable + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + " = " + joinTable + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + " WHERE " + filter;
                if (!TextUtils.isEmpty(fieldsToOrderBy)) {
                    joinQuery += " ORDER BY " + fieldsToOrderBy;
                }
                cursor = resolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, joinQuery, null, null);
                if (cursor != null)
                    cursor.getCount();

            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) cursor.close();
                cursor = null;
            }
            return cursor;
        }

        /**
         * LIMIT 1 is appended to the filter and ends the statement because no ORDER BY follows.
         */
        public KnowledgeAssetEntityDB getAssetItemByIdSync(int assetId) {
            String query = KnowledgeAssetTable.getTableName();
            query += "." + KnowledgeAssetTable.COLUMN_ITEM_ID.COLUMN_NAME + "=" + assetId + " LIMIT 1";
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeAssetTable.getTableName(), query);
            List<KnowledgeAssetEntityDB> list = createAssetEntitiesFromCursor(cursor);
            if (CollectionUtils.isEmpty(list)) {
                return null;
            } else {
                return list.get(0);
            }
        }

        /**
         * Returns the scene with its nodes only when exactly one row matches; otherwise null.
         */
        public KnowledgeAssetArSceneEntityDB getAssetSceneById(int sceneId) {
            String query = KnowledgeBaseEntityTable.getTableName();
            query += "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + "=" + sceneId;
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(),
                    KnowledgeAssetArSceneTable.Companion.getTableName(), query);

            List<KnowledgeAssetArSceneEntityDB> scenesList = createAssetSceneEntityFromCursor(cursor);
            if (scenesList.size() == 1) {
                KnowledgeAssetArSceneEntityDB scene = scenesList.get(0);
                scene.setNodes(getSceneNodesListBySceneIdSync(scene.getItemId()));
                return scene;
            } else {
                return null;
            }
        }

        private List<KnowledgeAssetSceneNodeEntityDB> getSceneNodesListBySceneIdSync(int sceneId) {
            String query = KnowledgeBaseEntityTable.getTableName();
            query += "." + KnowledgeBaseEntityTable.COLUMN_PARENT_ID + "=" + sceneId;
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(),
                    KnowledgeArSceneNodeTable.Companion.getTableName(), query);

            return createAssetNodeEntitiesFromCursor(cursor);
        }

        /**
         * Base fields first, then node fields from the same joined row.
         */
        private List<KnowledgeAssetSceneNodeEntityDB> createAssetNodeEntitiesFromCursor(Cursor cursor) {
            List<KnowledgeAssetSceneNodeEntityDB> nodesList = new ArrayList<>();
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            nodesList.add(createAssetNodeFromCursor(cursor));
                        }
                        while (cursor.moveToNext());
                    }
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            return nodesList;
        }

        private KnowledgeAssetSceneNodeEntityDB createAssetNodeFromCursor(Cursor cursor) {
            KnowledgeAssetSceneNodeEntityDB entityDB = (KnowledgeAssetSceneNodeEntityDB) mKnowledgeBaseEntityMapper.createEntity(cursor);
            return mSceneNodesMapper.createEntity(cursor, entityDB);
        }

        /**
         * Stores a new QR value on the scene row with the given mobile identifier.
         */
        public void updateSceneQrCode(String qrCodeIdentifier, String qrValue) {
            ContentValues values = mSceneMapper.getValuesForQrUpdate(qrValue);
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE, values, createColumnQueryString(KnowledgeAssetArSceneTable.Companion.getCOLUMN_MOBILE_IDENTIFIER()), new String[]{qrCodeIdentifier});
        }

        /**
         * Writes only the sharing-option columns, matched on item id.
         */
        public void updateSharingOptions(KnowledgeBaseEntityDB entity) {
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, mKnowledgeBaseEntityMapper.createContentValuesForSharingOptionsUpdate(entity), createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_ITEM_ID), new String[]{String.valueOf(entity.getItemId())});
        }

        /**
         * Assumes the item exists, since its type is read from the lookup. Only SNIPPET, PROCEDURE
         * and FOLDER sizes are stored.
         */
        public void updateKnowledgeItemSize(int itemId, long size) {
            KnowledgeBaseEntityDB knowledgeBaseEntityDB = getBaseEntityByIdSync(itemId);
            switch (knowledgeBaseEntityDB.getType()) {
                case "SNIPPET":
                    updateSnippetSize(itemId, size);
                    break;

                case "PROCEDURE":
                    updateProcedureSize(itemId, size);
                    break;

                case "FOLDER":
                    updateKnowledgeFolderSize(itemId, size);
                    break;
            }
        }

        public void updateKnowledgeFolderSize(int itemId, long size) {
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, mKnowledgeFolderMapper.getContentValuesForSizeUpdate(size), createColumnQueryString(KnowledgeFolderTable.COLUMN_ITEM_ID), new String[]{String.valueOf(itemId)});
        }

        public void updateSnippetSize(int itemId, long size) {
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE, mKnowledgeSnippetMapper.getContentValuesForSizeUpdate(size), createColumnQueryString(KnowledgeSnippetTable.COLUMN_ITEM_ID), new String[]{String.valueOf(itemId)});
        }

        public void updateProcedureSize(int itemId, long size) {
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE, mProceduresMapper.getContentValuesForSizeUpdate(size), createColumnQueryString(KnowledgeProceduresTable.COLUMN_ITEM_ID), new String[]{String.valueOf(itemId)});
        }

        /**
         * Scenes are sorted by name, ignoring case.
         */
        private List<KnowledgeAssetArSceneEntityDB> createAssetSceneEntityFromCursor(Cursor cursor) {
            if (cursor == null) {
                return Collections.emptyList();
            } else {
                List<KnowledgeAssetArSceneEntityDB> sceneList = new ArrayList<>(cursor.getCount());
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            KnowledgeAssetArSceneEntityDB entityDB = (KnowledgeAssetArSceneEntityDB) mKnowledgeBaseEntityMapper.createEntity(cursor);
                            sceneList.add(mSceneMapper.createEntity(cursor, entityDB));
                        }
                        while (cursor.moveToNext());
                    }
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                sceneList.sort((o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
                return sceneList;
            }
        }

        /**
         * Runs on the shared AsyncTask pool rather than mExecutor, so it is not ordered with the
         * queued writes.
         */
        public void getAllImageContainersItemsByFilterSelectionAsync(final String selection, final IOnQueryComplete<List<KnowledgeBaseEntityDB>> complete) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                final List<KnowledgeBaseEntityDB> imageContainers = new ArrayList<>();

                imageContainers.addAll(getAllImageItemsByFilterSelectionSync(selection));
                imageContainers.addAll(getAllArSceneItemsForAssetByFiltersSelectionSync(selection));

                AndroidUtils.runOnUiThread(() -> complete.onQueryComplete(imageContainers));
            });
        }

        public void getAllImageItemsByFilterSelectionAsync(final String selection, final IOnQueryComplete<List<KnowledgeBaseEntityDB>> complete) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                final List<KnowledgeBaseEntityDB> imagesList = getAllImageItemsByFilterSelectionSync(selection);

                AndroidUtils.runOnUiThread(() -> complete.onQueryComplete(imagesList));
            });
        }

        public List<KnowledgeBaseEntityDB> getAllImageItemsByParentIdSync(Integer parentId) {
            StringBuilder filter = new StringBuilder();
            filter.append(KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME +
                    "=" +
                    parentId);

            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeImageTable.getTableName(), filter.toString());
            return createImageEntitiesFromCursor(cursor);
        }

        private List<KnowledgeBaseEntityDB> getAllImageItemsByFilterSelectionSync(String selection) {
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeImageTable.getTableName(), selection);
            return createImageEntitiesFromCursor(cursor);
        }

        private List<KnowledgeAssetArSceneEntityDB> getAllArSceneItemsForAssetByFiltersSelectionSync(String selection) {
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeAssetArSceneTable.Companion.getTableName(), selection);
            return createAssetSceneEntityFromCursor(cursor);
        }

        public void deleteAllAssetsAsync(final IOnQueryComplete<Boolean> complete) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                deleteAllAssetsSync();
                AndroidUtils.runOnUiThread(() -> complete.onQueryComplete(true));
            });
        }

        /**
         * Removes base rows of type ASSET, then every row of the asset table.
         */
        public void deleteAllAssetsSync() {
            deleteEntitySync(TOKEN_KNOWLEDGE_BASE_ENTITY_LIST,
                    TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                    createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_TYPE, createColumnValueString("ASSET")),
                    "KnowledgeBaseEntity");

            deleteEntitySync(TOKEN_KNOWLEDGE_ASSET_LIST,
                    TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE,
                    null,
                    "KnowledgeAssetTable");
        }

        /**
         * TEXT items have no type table, so they are read from the base table alone.
         */
        public List<KnowledgeBaseEntityDB> getAllTextItemsByParentIdSync(Integer parentId) {
            List<KnowledgeBaseEntityDB> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                String selection = KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + " IS "
                        + createColumnValueString(String.valueOf(parentId)) + " AND "
                        + KnowledgeBaseEntityTable.COLUMN_TYPE.COLUMN_NAME + " IS "
                        + createColumnValueString("TEXT");
                cursor = BaseTalsaTraApplication.getContext().getContentResolver()
                        .query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, selection, null, null);
                if (cursor != null) {
                    // forces the query to be executed inside the try block
                    cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) cursor.close();
                cursor = null;
            }
            if (cursor == null) {
                return list;
            }
            if (cursor.moveToFirst()) {
                do {
                    KnowledgeBaseEntityDB baseEntity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                    list.add(baseEntity);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return list;
        }

        public List<KnowledgeBaseEntityDB> getAllDocItemsByParentIdSync(Integer parentId) {
            return createDocEntitiesFromCursor(getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeDocumentTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + "=" + parentId));
        }

        public List<KnowledgeBaseEntityDB> getAllAudioItemsByParentIdSync(Integer parentId) {
            return createAudioEntitiesFromCursor(getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeAudioTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + "=" + parentId));
        }

        public List<KnowledgeBaseEntityDB> getAllVideoItemsByParentIdSync(Integer parentId) {
            return createVideoEntitiesFromCursor(getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeVideoTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + "=" + parentId));
        }

        /**
         * Returns an empty list, never null, and closes the cursor.
         */
        private List<KnowledgeBaseEntityDB> createBaseEntitiesFromCursorAndCloseIt(Cursor cursor) {
            if (cursor == null) {
                return new ArrayList<>();
            }
            List<KnowledgeBaseEntityDB> entities = null;
            try {
                if (cursor.moveToFirst()) {
                    entities = new ArrayList<>(cursor.getCount());
                    do {
                        KnowledgeBaseEntityDB baseEntity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                        entities.add(baseEntity);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return entities == null ? new ArrayList<>() : entities;
        }

        /**
         * Reads column 0 as the id, so the projection must put item id first; returns null for a
         * null or empty cursor.
         */
        private int[] createBaseEntitiesIdsFromCursorAndCloseIt(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            int[] entities = null;
            try {
                if (cursor.moveToFirst()) {
                    entities = new int[cursor.getCount()];
                    int entityIndex = 0;
                    do {
                        int uniqueItemId = cursor.getInt(0);
                        entities[entityIndex] = uniqueItemId;
                        entityIndex++;
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return entities;
        }

        /**
         * Each typed builder lets the base mapper create the entity, casts it to the expected type
         * and fills in the type columns.
         */
        private List<KnowledgeBaseEntityDB> createSnippetEntitiesFromCursor(Cursor cursor) {
            List<KnowledgeBaseEntityDB> list = new ArrayList<>();
            if (cursor == null) {
                return list;
            }

            try {
                if (cursor.moveToFirst()) {
                    do {
                        KnowledgeBaseEntityDB baseEntity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                        KnowledgeBaseEntityDB entity = mKnowledgeSnippetMapper.createEntity(cursor, (KnowledgeSnippetEntityDB) baseEntity);
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }

        private List<KnowledgeProcedureEntityDB> createProcedureEntitiesFromCursor(Cursor cursor) {
            List<KnowledgeProcedureEntityDB> list = new ArrayList<>();
            if (cursor == null) {
                return list;
            }

            try {
                if (cursor.moveToFirst()) {
                    do {
                        KnowledgeProcedureEntityDB baseEntity = (KnowledgeProcedureEntityDB) mKnowledgeBaseEntityMapper.createEntity(cursor);
                        KnowledgeProcedureEntityDB entity = mProceduresMapper.createEntity(cursor, baseEntity);
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }

        private List<KnowledgeBaseEntityDB> createVideoEntitiesFromCursor(Cursor cursor) {
            List<KnowledgeBaseEntityDB> list = new ArrayList<>();
            if (cursor == null) {
                return list;
            }

            try {
                if (cursor.moveToFirst()) {
                    do {
                        KnowledgeBaseEntityDB baseEntity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                        KnowledgeBaseEntityDB entity = mKnowledgeVideoMapper.createEntity(cursor, (KnowledgeVideoEntityDB) baseEntity);
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }

        private List<KnowledgeBaseEntityDB> createAudioEntitiesFromCursor(Cursor cursor) {
            List<KnowledgeBaseEntityDB> list = new ArrayList<>();
            if (cursor == null) {
                return list;
            }

            try {
                if (cursor.moveToFirst()) {
                    do {
                        KnowledgeBaseEntityDB baseEntity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                        KnowledgeBaseEntityDB entity = mKnowledgeAudioMapper.createEntity(cursor, (KnowledgeAudioEntityDB) baseEntity);
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }

        private List<KnowledgeBaseEntityDB> createImageEntitiesFromCursor(Cursor cursor) {
            List<KnowledgeBaseEntityDB> list = new ArrayList<>();
            if (cursor == null) {
                return list;
            }

            try {
                if (cursor.moveToFirst()) {
                    do {
                        KnowledgeBaseEntityDB baseEntity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                        KnowledgeBaseEntityDB entity = mKnowledgeImageMapper.createEntity(cursor, (KnowledgeImageEntityDB) baseEntity);
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }

        protected List<KnowledgeAssetEntityDB> createAssetEntitiesFromCursor(Cursor cursor) {
            List<KnowledgeAssetEntityDB> list = new ArrayList<>();
            if (cursor == null) {
                return list;
            }

            try {
                if (cursor.moveToFirst()) {
                    do {
                        KnowledgeAssetEntityDB baseEntity = (KnowledgeAssetEntityDB) mKnowledgeBaseEntityMapper.createEntity(cursor);
                        KnowledgeAssetEntityDB entity = mKnowledgeAssetMapper.createEntity(cursor, baseEntity);
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }

        private List<KnowledgeBaseEntityDB> createDocEntitiesFromCursor(Cursor cursor) {
            List<KnowledgeBaseEntityDB> list = new ArrayList<>();
            if (cursor == null) {
                return list;
            }

            try {
                if (cursor.moveToFirst()) {
                    do {
                        KnowledgeBaseEntityDB baseEntity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                        KnowledgeBaseEntityDB entity = mKnowledgeDocumentMapper.createEntity(cursor, (KnowledgeDocumentEntityDB) baseEntity);
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }

        private List<KnowledgeProcedureStepEntityDB> createProcedureStepsEntitiesFromCursor(Cursor cursor) {
            List<KnowledgeProcedureStepEntityDB> list = new ArrayList<>();
            if (cursor == null) {
                return list;
            }

            try {
                if (cursor.moveToFirst()) {
                    do {
                        KnowledgeProcedureStepEntityDB baseEntity = (KnowledgeProcedureStepEntityDB) mKnowledgeBaseEntityMapper.createEntity(cursor);
                        KnowledgeProcedureStepEntityDB entity = mProcedureStepsMapper.createEntity(cursor, baseEntity);
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }

        private List<KnowledgeBaseEntityDB> createProcedureStepActionsEntitiesFromCursor(Cursor cursor) {
            List<KnowledgeBaseEntityDB> list = new ArrayList<>();
            if (cursor == null) {
                return list;
            }

            try {
                if (cursor.moveToFirst()) {
                    do {
                        KnowledgeBaseEntityDB baseEntity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                        KnowledgeBaseEntityDB entity = mProcedureActionsMapper.createEntity(cursor, (KnowledgeProcedureStepActionEntityDB) baseEntity);
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }

        /**
         * Takes the given ids minus the stored ids with SQL EXCEPT, which also removes duplicates.
         * The result is delivered on the executor thread.
         */
        public void findKnowledgeEntitiesAbsentInLocalDB(final List<Integer> fbIdList, final AbsDataBaseManager.IOnQueryComplete<List<Integer>> onQueryComplete) {
            mExecutor.execute(() -> {
                // ids from the given list that have no row in the local knowledge table
                String fieldImagesSelection = "SELECT * FROM " +
                        createStringForValuesOperator(fbIdList) +
                        " EXCEPT SELECT " + KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME +
                        " FROM " + KnowledgeBaseEntityTable.getTableName();
                try (Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, fieldImagesSelection, null, null)) {
                    if (cursor == null) {
                        onQueryComplete.onQueryComplete(Collections.<Integer>emptyList());
                        return;
                    }
                    List<Integer> typeIdsList = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            typeIdsList.add(cursor.getInt(0));
                        } while (cursor.moveToNext());
                    }
                    onQueryComplete.onQueryComplete(typeIdsList);
                }
            });
        }

        /**
         * Passes the cursor on unread; the listener must close it.
         */
        void onGetKnowledgeItemsQueryComplete(Cursor cursor, AbsDataBaseManager.IOnQueryComplete<Cursor> onQueryComplete) {
            Log.d(LOG_TAG, "onGetFolderItemsQueryComplete() ");
            onQueryComplete.onQueryComplete(cursor);
        }

        /**
         * Runs on the thread that delivered the cursor, with a blocking field query for holders,
         * then posts to the main thread.
         */
        void onGetBaseEntityQueryComplete(Cursor cursor, AbsDataBaseManager.IOnQueryComplete<KnowledgeBaseEntityDB> onQueryComplete) {
            if (cursor == null) {
                postResultOnHandler(null, onQueryComplete);
                return;
            }
            KnowledgeBaseEntityDB entity = null;
            try {
                if (cursor.moveToFirst()) {
                    entity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            if (entity instanceof CustomFieldsHolder) {
                populateCustomFieldsHoldersWithFieldsValues(Collections.singletonList((CustomFieldsHolder) entity),
                        getKnowledgeFieldsValuesSortedByItemIdSync());
            }
            postResultOnHandler(entity, onQueryComplete);
        }

        /**
         * Parses and fills custom fields on the executor, then posts to the main thread.
         */
        void onGetBaseEntitiesQueryComplete(Cursor cursor, AbsDataBaseManager.IOnQueryComplete<List<KnowledgeBaseEntityDB>> onQueryComplete) {
            mExecutor.execute(() -> {
                List<KnowledgeBaseEntityDB> list = new ArrayList<>();
                if (cursor == null) {
                    postResultOnHandler(list, onQueryComplete);
                    return;
                }
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            KnowledgeBaseEntityDB entity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                            list.add(entity);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                populateKnowledgeItemsWithCustomFields(list);
                postResultOnHandler(list, onQueryComplete);
            });
        }

        /**
         * Observer on the base-entity table only; unregister with the same object.
         */
        public void registerToKnowledgeEntityDbChange(ContentObserver contentObserver) {
            registerToDbChanges(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, contentObserver);
        }

        public void unregisterFromKnowledgeEntityDbChange(ContentObserver contentObserver) {
            unregisterToDbChanges(contentObserver);
        }

        /**
         * The selection uses the node table's mobile-identifier column name, while the update is
         * applied to the scene table.
         */
        public void updateSceneMigration(@NotNull String uniqueId, @NotNull String newIdentifier) {
            String selectionCondition = createColumnQueryString(KnowledgeArSceneNodeTable.getCOLUMN_MOBILE_IDENTIFIER());
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE, mSceneMapper.getValuesForMigrationUpdate(newIdentifier), selectionCondition, new String[]{uniqueId});
        }
    }
}
