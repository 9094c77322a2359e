package com.talsatra.common.persistence;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeArSceneNode;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAssetArScene;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.entities.ChatMsgMetaData;
import com.talsatra.common.entities.tools.logic.ProcedureData;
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
import com.talsatra.common.persistence.logic.tables.mappers.LogicProcedureMapper;
import com.talsatra.common.persistence.tables.ChatMessagesTable;
import com.talsatra.common.persistence.tables.TicketsTable;
import com.talsatra.common.persistence.tables.mappers.ChatMessageMetaDataMapper;
import com.talsatra.common.persistence.tables.mappers.TicketMapper;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseManager extends AbsDataBaseManager
{
    private static final String LOG_TAG;

    private final TicketMapper mTicketMapper = new TicketMapper();
    private final ChatMessageMetaDataMapper mChatMessageMetaDataMapper = new ChatMessageMetaDataMapper();
    private final LogicProcedureMapper mLogicProcedureMapper = new LogicProcedureMapper();

    /**
     * A single thread runs every async update and procedure parse in submission order, one at a
     * time. Two async updates to the same item therefore never interleave.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set from a field initializer, so an override of createKnowledgeEntitiesManager runs before a
     * subclass's own fields are initialized and must not read them.
     */
    protected KnowledgeEntitiesManager mKnowledgeEntitiesManager = createKnowledgeEntitiesManager();

    public Ticket getTicketByDialogID(String dialogID)
    {
        // A null dialog id returns null without querying.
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

    public Ticket getTicketByTicketId(int ticketId)
    {
        // A ticket id of 0 is treated as "no ticket" and returns null without querying.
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
                    // Custom fields are filled in synchronously before returning, so callers get a
                    // fully populated ticket or null.
                    populateTicketWithCustomFieldsSync(ticket);
                }
            }
            finally
            {
                cursor.close();
            }

        return ticket;
    }


    public void getUpdatedTicketStatus(Ticket ticket, TicketStatusCallback callback)
    {
        Ticket ticketFromDb = getInstance().getTicketByTicketId(ticket.getTicketId());

        // A ticket that is active locally but has no row in the database is reported as
        // reassigned. If the stored copy exists but is inactive, it is reported as closed.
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

    public boolean isTicketActive(int ticketId)
    {
        Ticket ticket = getInstance().getTicketByTicketId(ticketId);

        // A ticket that is not found counts as inactive; this includes id 0, which
        // getTicketByTicketId never looks up.
        if (ticket == null) return false;

        return ticket.isActive();
    }

    public ChatMsgMetaData getMessageById(String messageId)
    {
        String selection = ChatMessagesTable.COLUMN_QB_MESSAGE_ID.getColumnName() + " = " + createColumnValueString(messageId);
        Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, null, selection, null, null);

        // Returns null both when the query yields no cursor and when no row matches. Only the
        // first matching row is mapped.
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

    /**
     * Exactly one of these methods is called per getUpdatedTicketStatus call.
     */
    public interface TicketStatusCallback
    {
        void onTicketAlive(Ticket aliveTicket);
        void onTicketReassigned();
        void onTicketClosed();
    }

    public interface OnDBTicketFoundListener
    {
        void onTicketFound(Ticket ticket);
        void onTicketNotFound();
    }

    public interface OnDBTicketPopulatedWithFieldsListener
    {
        void onTicketPopulated(Ticket t);
    }

    public interface OnDatabaseOperationFinishedListener
    {
        void onOperationFinished();
    }

    //region bulk

    @NonNull
    protected <T> Pair<Integer, String> insertBulkEntitiesSync(int modeId, DbEntityMapper<T, ?> mapper, List<T> dbEntities, Uri uri, String tableName)
    {
        int countAffected = 0;
        String strResult = null;
        // An empty list still calls handleInsertOrUpdateFinished, so listeners waiting on this
        // modeId are notified even when nothing was written.
        if (dbEntities.isEmpty())
        {
            strResult = "nothing to insert into " + tableName;
            handleInsertOrUpdateFinished(modeId);

            return new Pair<>(countAffected, strResult);
        }

        long start = SystemClock.elapsedRealtime();

        // Entities are sent in slices of at most 100 per bulkInsert call. For example, 250
        // entities make three calls of 100, 100 and 50, and countAffected is the sum of what those
        // calls return.
        final int blockSize = 100;
        for (int startIndex = 0; startIndex < dbEntities.size(); startIndex = startIndex + blockSize)
        {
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

    public class ProceduresManager
    {
        private void onGetLogicProceduresQueryComplete(Cursor cursor, IOnQueryComplete<List<ProcedureData>> onQueryComplete)
        {
            // The cursor is read and closed on the executor thread, and the list is handed back
            // through postResultOnHandler. A null cursor yields an empty list, never null.
            mExecutor.execute(() ->
            {
                List<ProcedureData> procedureDataList = new ArrayList<>();
                if (cursor == null)
                {
                    postResultOnHandler(procedureDataList, onQueryComplete);
                    return;
                }
                try
                {
                    if (cursor.moveToFirst())
                    {
                        do
                        {
                            ProcedureData procedureData = mLogicProcedureMapper.createEntity(cursor);
                            procedureDataList.add(procedureData);
                        }
                        while (cursor.moveToNext());
                    }
                }
                finally
                {
                    cursor.close();
                }

                postResultOnHandler(procedureDataList, onQueryComplete);
            });
        }
    }

    public class KnowledgeEntitiesManager
    {
        // mappers
        protected KnowledgeEntityMapper mKnowledgeBaseEntityMapper = initKnowledgeBaseEntityMapper();
        private final KnowledgeEntityDbMapper mKnowledgeEntityDbMapper = new KnowledgeEntityDbMapper();
        private final KnowledgeFolderMapper mKnowledgeFolderMapper = new KnowledgeFolderMapper();
        private final KnowledgeDocumentMapper mKnowledgeDocumentMapper = new KnowledgeDocumentMapper();
        private final KnowledgeAudioMapper mKnowledgeAudioMapper = new KnowledgeAudioMapper();
        private final KnowledgeImageMapper mKnowledgeImageMapper = new KnowledgeImageMapper();
        private final KnowledgeSnippetMapper mKnowledgeSnippetMapper = new KnowledgeSnippetMapper();
        private final KnowledgeVideoMapper mKnowledgeVideoMapper = new KnowledgeVideoMapper();
        private final KnowledgeProceduresMapper mProceduresMapper = new KnowledgeProceduresMapper();
        private final KnowledgeProcedureStepsMapper mProcedureStepsMapper = new KnowledgeProcedureStepsMapper();
        private final KnowledgeProcedureActionsMapper mProcedureActionsMapper = new KnowledgeProcedureActionsMapper();
        protected KnowledgeAssetMapper mKnowledgeAssetMapper = initKnowledgeAssetMapper();
        protected KnowledgeAssetArSceneMapper<KnowledgeAssetArScene, KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>> mSceneMapper = new KnowledgeAssetArSceneMapper<>();
        protected KnowledgeAssetNodeMapper<KnowledgeArSceneNode, KnowledgeAssetSceneNodeEntityDB> mSceneNodesMapper = new KnowledgeAssetNodeMapper<>();

        protected KnowledgeAssetMapper initKnowledgeAssetMapper()
        {
            return new KnowledgeAssetMapper();
        }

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
        
        public Pair<Integer, String> insertKnowledgeBaseEntitiesSync(@NonNull List<KnowledgeBaseEntity> dbEntities)
        {
            return insertBulkEntitiesSync(9, mKnowledgeBaseEntityMapper, dbEntities, TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, "KnowledgeBaseEntity");
        }

        public void insertKnowledgeItemIdSync(int itemId, String sysType)
        {
            // The base entity row is inserted first, for every sysType.
            mContentResolver.insert(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, mKnowledgeEntityDbMapper.getContentValuesForItemIdInsert(itemId, sysType));

            // Only these four types get a row in a type-specific table; any other sysType gets
            // just the base entity row. A null sysType throws NullPointerException here, after the
            // base row has already been inserted.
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

        public Pair<Integer, String> insertKnowledgeBaseEntitySync(@NonNull KnowledgeBaseEntity aknowledgeBaseEntity)
        {
            // Wrapped in a one-element list so a single entity goes through the same bulk path and
            // completion notification.
            return insertKnowledgeBaseEntitiesSync(Collections.singletonList(aknowledgeBaseEntity));
        }
        
        public Integer generateTempKnowledgeItemID()
        {
            String[] projection = new String[]{"MIN(" + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + ") AS min_id"};

            Cursor cursor = mContentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, projection, null, null, null);
            if (cursor == null) return -1;

            try
            {
                cursor.moveToFirst();
                Integer minId = cursor.getInt(cursor.getColumnIndex("min_id"));
                // The result is always below every stored item ID, so a temporary ID cannot
                // collide with an existing row. If the smallest ID is -3 the result is -4; if the
                // smallest is 57 the result is -1.
                if (minId <= 0) minId = minId - 1;
                else minId = -1;

                return minId;
            }
            finally
            {
                // Closed even when the cursor has no row and getInt throws.
                if (!cursor.isClosed()) cursor.close();
            }
        }

        public void updateKnowledgeBaseEntityActionASync(int itemId, String action, boolean isChecked)
        {
            // Runs on mExecutor, so the result pair of the sync version is discarded.
            mExecutor.execute(() -> updateKnowledgeBaseEntityActionSync(itemId, action, isChecked));
        }
        @NonNull
        public Pair<Integer, String> updateKnowledgeBaseEntityActionSync(int itemId, String action, boolean isChecked)
        {
            KnowledgeBaseEntityDB dbEntity = null;
            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            Uri uri = TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE;

            String selection = KnowledgeFolderTable.COLUMN_ITEM_ID.COLUMN_NAME + " IS " + createColumnValueString(String.valueOf(itemId));

            try (Cursor cursor = contentResolver.query(uri, null, selection, null, null))
            {
                // Only the first matching row is used.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    dbEntity = mKnowledgeEntityDbMapper.createEntity(cursor);

                }
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "Failed to updateKnowledgeBaseEntityActionSync", e);
                // A failed query and a missing row both return a zero count with a message.
                // Neither throws to the caller.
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
                    // Clamped at zero, so un-liking an entity whose stored count is already 0
                    // leaves it at 0 instead of -1.
                    if (likes < 0) likes = 0;
                    dbEntity.setLikesCount(likes);
                    dbEntity.setSelfLiked(isChecked);
                    break;
                case "VIEW":
                    // The view count is only incremented when the row is not already marked as
                    // viewed, so repeated views do not inflate it.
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

            // The modified entity is written back through the bulk insert path with the same mode
            // id, 9, used by insertKnowledgeBaseEntitiesSync. The completion notification is
            // therefore the same for both. An unknown action still rewrites the row unchanged.
            return insertBulkEntitiesSync(9, mKnowledgeEntityDbMapper, Collections.singletonList(dbEntity), uri, "KnowledgeBaseEntity");
        }

        public void updateKnowledgeBaseEntitiesOwnerStateSync(int[] itemIds, int ownerId, String ownerName)
        {
            List<Map<String, Object>> maps = new ArrayList<>();
            // One update map per item id. All of them are applied in one updateColumnSync call
            // keyed on COLUMN_ITEM_ID.
            for (int itemId : itemIds)
            {
                BaseEntityUpdateValuesBuilder builder = new BaseEntityUpdateValuesBuilder(itemId);
                builder.setItemOwner(ownerId, ownerName);
                maps.add(builder.build());
            }

            getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_ITEM_ID, maps);
            // The update itself runs on the calling thread, but the completion notification is
            // posted to the UI thread. In insertBulkEntitiesSync it is raised on the calling
            // thread instead.
            AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(9));
        }

        public void updateKnowledgeBaseEntitiesWithActionAsync(int itemIds[], String action, boolean isChecked)
        {
            // Runs on mExecutor; the array is read later on that thread, so changes made to it
            // after this call may be seen.
            mExecutor.execute(() -> updateKnowledgeBaseEntitiesWithActionSync(itemIds, action, isChecked));
        }

        public void updateKnowledgeBaseEntitiesWithActionSync(int[] itemIds, String action, boolean isChecked)
        {
            // Delegates with timestamp 0, so no update timestamp is written.
            updateKnowledgeBaseEntitiesWithActionSync(itemIds, 0, action, isChecked);
        }

        public void updateKnowledgeBaseEntitiesWithActionSync(int[] itemIds, long timestamp, String action, boolean isChecked)
        {
            List<Map<String, Object>> maps = new ArrayList<>();
            for (int itemId : itemIds)
            {
                BaseEntityUpdateValuesBuilder builder = new BaseEntityUpdateValuesBuilder(itemId);
                // Only SAVE_OFFLINE sets any column. For other actions the map carries just the
                // item id.
                switch (action)
                {
                    case "SAVE_OFFLINE":
                        builder.setIsSavedOffline(isChecked);
                        // A timestamp of 0, passed by the three-argument overload, leaves the
                        // stored update timestamp untouched.
                        if (timestamp > 0)
                            builder.setUpdateTimestamp(timestamp);
                        break;
                    default:
                        break;
                }

                maps.add(builder.build());
            }

            getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_ITEM_ID, maps);
            AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(9));
        }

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
            AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(9));
        }

        public void updateKnowledgeBaseEntityWithNameSync(int ownerId, String ownerType)
        {
            BaseEntityUpdateValuesBuilder builder = new BaseEntityUpdateValuesBuilder(ownerId);
            builder.setItemName(ownerType);

            getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_ITEM_ID, Collections.singletonList(builder.build()));
            AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(9));
        }
    }
}
