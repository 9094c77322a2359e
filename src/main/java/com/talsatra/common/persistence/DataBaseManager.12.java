package com.talsatra.common.persistence;
import android.database.ContentObserver;
import android.database.Cursor;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.interfaces.entity.CustomFieldsHolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAssetArScene;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAudioEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeSnippetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeVideoEntityDB;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeArSceneNodeTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAudioTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeDocumentTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeVideoTable;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetArSceneMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAudioMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeDocumentMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeEntityMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeImageMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProcedureActionsMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProcedureStepsMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProceduresMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeSnippetMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeVideoMapper;
import com.talsatra.common.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class DataBaseManager extends AbsDataBaseManager {

    private static final String LOG_TAG;
    /**
     * One worker thread, so tasks queued here run one after another in submission order and never
     * overlap.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public class KnowledgeEntitiesManager {

        /**
         * Protected, non-final and set through an init method, unlike the private final mappers,
         * so it can be replaced. Each create*FromCursor method calls it first for every row.
         */
        protected KnowledgeEntityMapper mKnowledgeBaseEntityMapper = initKnowledgeBaseEntityMapper();
        private final KnowledgeDocumentMapper mKnowledgeDocumentMapper = new KnowledgeDocumentMapper();
        private final KnowledgeAudioMapper mKnowledgeAudioMapper = new KnowledgeAudioMapper();
        private final KnowledgeImageMapper mKnowledgeImageMapper = new KnowledgeImageMapper();
        private final KnowledgeSnippetMapper mKnowledgeSnippetMapper = new KnowledgeSnippetMapper();
        private final KnowledgeVideoMapper mKnowledgeVideoMapper = new KnowledgeVideoMapper();
        private final KnowledgeProceduresMapper mProceduresMapper = new KnowledgeProceduresMapper();
        private final KnowledgeProcedureStepsMapper mProcedureStepsMapper = new KnowledgeProcedureStepsMapper();
        private final KnowledgeProcedureActionsMapper mProcedureActionsMapper = new KnowledgeProcedureActionsMapper();
        protected KnowledgeAssetMapper mKnowledgeAssetMapper = initKnowledgeAssetMapper();
        protected KnowledgeAssetArSceneMapper<KnowledgeAssetArScene, KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>> mSceneMapper =
                new KnowledgeAssetArSceneMapper<KnowledgeAssetArScene, KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>>();

        public List<KnowledgeBaseEntityDB> getAllTextItemsByParentIdSync(Integer parentId) {
            List<KnowledgeBaseEntityDB> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                // IS matches like = but also compares NULL values. String.valueOf on a null
                // Integer gives the text "null", which is passed on to createColumnValueString.
                String selection = KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + " IS "
                        + createColumnValueString(String.valueOf(parentId)) + " AND "
                        + KnowledgeBaseEntityTable.COLUMN_TYPE.COLUMN_NAME + " IS "
                        + createColumnValueString("TEXT");
                cursor = BaseTalsaTraApplication.getContext().getContentResolver()
                        .query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, selection, null, null);
                // getCount() makes the query run here, so a failure lands in the catch and the
                // method returns an empty list instead of throwing.
                if (cursor != null) {
                    // forces the query to be executed inside the try block
                    cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
                cursor = null;
            }
            // Either the query returned null or it failed in the try above. Both cases give an
            // empty list.
            if (cursor == null) {
                return list;
            }
            if (cursor.moveToFirst()) {
                do {
                    KnowledgeBaseEntityDB baseEntity = mKnowledgeBaseEntityMapper.createEntity(cursor);
                    list.add(baseEntity);
                } while (cursor.moveToNext());
            }
            // Closed only after the whole list is built, and only if it is still open.
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return list;
        }

        public List<KnowledgeBaseEntityDB> getAllDocItemsByParentIdSync(Integer parentId) {
            // parentId is joined in unquoted. A null gives "=null", and in SQL that matches no
            // row, unlike the IS comparison in the text query.
            return createDocEntitiesFromCursor(getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeDocumentTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + "=" + parentId));
        }

        public List<KnowledgeBaseEntityDB> getAllAudioItemsByParentIdSync(Integer parentId) {
            return createAudioEntitiesFromCursor(getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeAudioTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + "=" + parentId));
        }

        public List<KnowledgeBaseEntityDB> getAllVideoItemsByParentIdSync(Integer parentId) {
            return createVideoEntitiesFromCursor(getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeVideoTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + "=" + parentId));
        }

        /**
         * Closes the cursor in finally, even when mapping throws.
         */
        private List<KnowledgeBaseEntityDB> createBaseEntitiesFromCursorAndCloseIt(Cursor cursor) {
            if (cursor == null) {
                return new ArrayList<>();
            }
            List<KnowledgeBaseEntityDB> entities = null;
            try {
                if (cursor.moveToFirst()) {
                    // Pre-sizing to getCount() avoids growing the list while rows are added.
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
            // Unlike the id variant, an empty cursor gives an empty list, never null.
            return entities == null ? new ArrayList<>() : entities;
        }

        /**
         * Returns null both for a null cursor and for a cursor with no rows, never an empty array.
         * Callers must check for null.
         */
        private int[] createBaseEntitiesIdsFromCursorAndCloseIt(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            int[] entities = null;
            try {
                if (cursor.moveToFirst()) {
                    // The array is sized from getCount(), so it holds exactly one slot per row.
                    entities = new int[cursor.getCount()];
                    int entityIndex = 0;
                    do {
                        // Reads column 0 as the id, so the query must select the item id as its
                        // first column.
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
         * The base mapper builds the row's entity subclass and the snippet mapper fills its
         * type-specific columns. The cast throws ClassCastException if the row is not a snippet.
         * The same two-step pattern is used in the create*FromCursor methods below.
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
                        // The base mapper must return a KnowledgeProcedureEntityDB for every row,
                        // or this cast fails.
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
                        // Protected, and uses the replaceable mKnowledgeAssetMapper, so a subclass
                        // can change how asset rows are completed.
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
         * Runs on the single-thread executor and calls back on that thread, not through
         * postResultOnHandler. Returns the ids from fbIdList that have no row in the knowledge
         * table. EXCEPT is a set operation, so duplicates collapse: [5, 7, 7, 9] with 7 stored
         * gives [5, 9]. A null cursor reports an empty list.
         */
        public void findKnowledgeEntitiesAbsentInLocalDB(final List<Integer> fbIdList, final AbsDataBaseManager.IOnQueryComplete<List<Integer>> onQueryComplete) {
            mExecutor.execute(() -> {
                // ids from the given list that have no row in the local knowledge table
                String fieldImagesSelection = "SELECT * FROM " +
                        createStringForValuesOperator(fbIdList) +
                        " EXCEPT SELECT " + KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME +
                        " FROM " + KnowledgeBaseEntityTable.getTableName();
                // The callback runs inside try-with-resources, so the cursor is still open while
                // it runs and is closed right after it returns.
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
         * Hands over the cursor unread and still open. Closing it is left to the receiver.
         */
        void onGetKnowledgeItemsQueryComplete(Cursor cursor, AbsDataBaseManager.IOnQueryComplete<Cursor> onQueryComplete) {
            Log.d(LOG_TAG, "onGetFolderItemsQueryComplete() ");
            onQueryComplete.onQueryComplete(cursor);
        }

        /**
         * Runs on the calling thread. The custom-field query below also runs here, synchronously.
         * A null cursor or a cursor with no rows posts null.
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
            // Only entities that implement CustomFieldsHolder get field values. Others are posted
            // as they are.
            if (entity instanceof CustomFieldsHolder) {
                populateCustomFieldsHoldersWithFieldsValues(Collections.singletonList((CustomFieldsHolder) entity),
                        getKnowledgeFieldsValuesSortedByItemIdSync());
            }
            postResultOnHandler(entity, onQueryComplete);
        }

        /**
         * Mapping is moved to the executor, so the cursor is read on a different thread than the
         * one that delivered it. Tasks run one at a time with the other executor jobs.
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
                // Custom fields are filled after the cursor is closed and before the result is
                // posted, so the receiver sees complete items.
                populateKnowledgeItemsWithCustomFields(list);
                postResultOnHandler(list, onQueryComplete);
            });
        }

        public void registerToKnowledgeEntityDbChange(ContentObserver contentObserver) {
            registerToDbChanges(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, contentObserver);
        }

        /**
         * Takes only the observer, with no URI, unlike the register call above.
         */
        public void unregisterFromKnowledgeEntityDbChange(ContentObserver contentObserver) {
            unregisterToDbChanges(contentObserver);
        }

        /**
         * The update passes one selection argument, so the condition built from the mobile
         * identifier column must hold exactly one placeholder. Every scene row whose identifier
         * equals uniqueId gets newIdentifier.
         */
        public void updateSceneMigration(@NotNull String uniqueId, @NotNull String newIdentifier) {
            String selectionCondition = createColumnQueryString(KnowledgeArSceneNodeTable.getCOLUMN_MOBILE_IDENTIFIER());
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE, mSceneMapper.getValuesForMigrationUpdate(newIdentifier), selectionCondition, new String[]{uniqueId});
        }
    }

}
