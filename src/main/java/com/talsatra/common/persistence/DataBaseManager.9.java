package com.talsatra.common.persistence;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.interfaces.entity.CustomFieldsHolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeItemInterface;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeArSceneNodeTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetArSceneTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAudioTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeDocumentTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeFolderTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeImageTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProcedureActionsTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProcedureStepsTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProceduresTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeSnippetTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeVideoTable;
import com.talsatra.common.persistence.knowledge.tables.entities.FolderDeltasProjectionEntity;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeEntityDbMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeEntityMapper;
import com.talsatra.common.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataBaseManager extends AbsDataBaseManager {

    private static final String LOG_TAG;

    /**
     * Entity Table Maintenance Wrapper:
     *
     * Wrap all Entity related DB maintenance,
     * descendants inheritance and sub entities clean-up
     */
    public class KnowledgeEntitiesManager {
        protected KnowledgeEntityMapper mKnowledgeBaseEntityMapper = initKnowledgeBaseEntityMapper();
        private final KnowledgeEntityDbMapper mKnowledgeEntityDbMapper = new KnowledgeEntityDbMapper();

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
            // The id clause carries its values inline, so the single "1" in selectionArgs binds
            // only the one placeholder that the offline-flag clause adds. Adding a placeholder to
            // either clause means adding a matching selection argument in the same order.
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

            // The cursor is handed to the helper together with the job of closing it.
            return createBaseEntitiesFromCursorAndCloseIt(cursor);
        }

        /**
         * Fetches download-status rows for the given ids, filled only with the columns from the
         * download-status projection. The id values are inlined in the selection, so selectionArgs
         * stays null. A null cursor yields an immutable empty list. A failure while reading is
         * logged, and the rows collected up to that point are returned, so callers can get a
         * partial list rather than an exception.
         */
        public List<KnowledgeBaseEntityDB> getEntitiesForOfflineStatus(List<String> entityIdList) {
            Cursor cursor = null;
            // The list is created before the query so that whatever was read before an exception
            // can still be returned.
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
                // The cursor is closed on every exit path, including the early return for a null
                // cursor and the caught exception.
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
            // Returns null in three cases: the provider gives no cursor, no row has this id, or
            // the query throws. Callers cannot tell these apart. Only the first row is used even
            // if the id matches several rows.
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
         * Reads the id, delta time and container delta time of every folder row. Returns null if
         * the query throws or yields no cursor, and an empty list if the folder table has no rows.
         */
        @Nullable
        private List<FolderDeltasProjectionEntity> getFoldersDeltasProjectionEntities() {
            Cursor cursorForDeltaTime = null;
            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            try {
                // The loop below looks up each column by name, so every column it reads must be
                // listed in this projection.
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
                // The count is requested while still inside the try, so a failure in actually
                // running the query is caught here. It then turns into a null return instead of
                // escaping later from the loop.
                if (cursorForDeltaTime != null) {
                    cursorForDeltaTime.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
                cursorForDeltaTime = null;
            }
            if (cursorForDeltaTime == null) {
                return null;
            }

            List<FolderDeltasProjectionEntity> folderDeltasProjectionEntities = new ArrayList<>();
            if (cursorForDeltaTime.moveToFirst()) {
                do {
                    // The item id is read as an int, matching the int ids used elsewhere in this
                    // class.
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
         * Builds one update per entity, keyed on its item id, and applies them all in one batch.
         * Result i therefore belongs to entity i. Errors are logged and never propagate to the
         * caller.
         */
        public <T extends KnowledgeBaseEntity> void updateKnowledgeBaseEntitiesSync(List<T> entitiesList) {
            ArrayList<ContentProviderOperation> contentProviderOperationList = new ArrayList<>(entitiesList.size());
            for (KnowledgeBaseEntity entity : entitiesList) {
                ContentProviderOperation contentProviderOperation = ContentProviderOperation
                        .newUpdate(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE)
                        .withSelection(createColumnQueryString(KnowledgeFolderTable.COLUMN_ITEM_ID), new String[]{String.valueOf(entity.getId())})
                        .withValues(mKnowledgeBaseEntityMapper.getContentValues(entity))
                        .build();

                // The list order defines the result order that the failure logging below depends
                // on.
                contentProviderOperationList.add(contentProviderOperation);
            }

            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            try {
                // The results array has one entry per operation, in the same order as the list.
                ContentProviderResult[] contentProviderResult = contentResolver.applyBatch(TalsatraUriMatcher.CONTENT_AUTHORITY, contentProviderOperationList);
                int numberOfSuccessfulUpdate = 0;
                int numberOfFailedUpdate = 0;
                ArrayList<Integer> failedUpdateIndexes = new ArrayList<>();

                for (int i = 0; i < contentProviderResult.length; i++) {
                    // A count of 0 means the selection matched no row, so no stored row had that
                    // entity's id.
                    if (contentProviderResult[i].count == 0) {
                        numberOfFailedUpdate++;
                        // At most 10 failing indexes are kept, to bound the log output. The
                        // failure count itself still covers every miss; for example, 25 misses log
                        // "25" but only 10 ids.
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
                        // The update's only selection argument is the item id set when the
                        // operation was built. No back references were added, so the args come
                        // back unchanged and element 0 is that id.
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
         * Convenience overload that always deletes procedure sub-data as well.
         */
        public <T extends KnowledgeItemInterface> Pair<Integer, String> deleteKnowledgeEntitiesSync(@NonNull List<T> kkeList) {
            return deleteKnowledgeEntitiesSync(kkeList, true);
        }

        /**
         * Every item goes into the base-entity list. It also goes into the list for its type, so
         * an unrecognised type is removed only from the base-entity table. The type is used as a
         * switch key, so it must not be null, or the switch throws NullPointerException. When
         * deleteProcedureSubData is set, each procedure's sub-data is deleted right away, item by
         * item, before any table deletes below run.
         */
        @NonNull
        public <T extends KnowledgeItemInterface> Pair<Integer, String> deleteKnowledgeEntitiesSync(@NonNull List<T> kkeList, boolean deleteProcedureSubData) {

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
            // Ids are collected first so that each table is hit with a single multi-value delete
            // instead of one delete per item.
            for (KnowledgeItemInterface item : kkeList) {
                // The same id is used for the base-entity list, for the type list and, when the
                // item holds custom fields, for field-data removal.
                Integer knowledgeItemId = item.getKnowledgeEntityItemId();
                String iItemId = String.valueOf(knowledgeItemId);
                // add to base entity id list
                bee_base_entity.add(iItemId);

                // Only items carrying custom fields have their field data removed.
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
                        // With the flag off, only the procedure row itself and its base-entity row
                        // are deleted.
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
                // Runs once per item holding custom fields, before the table deletes.
                deleteKnowledgeFieldsAsync(itemId);
            }

            // Delete entities
            deleteKnowledgeBaseEntityByIdSync(bee_base_entity);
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
         * Deletes the rows matching where from contentUri. The where clause carries its values
         * inline, so no selection arguments are passed. Returns the row count together with a log
         * line; for example, 3 rows deleted from the video table gives (3, "3 rows was deleted
         * from KnowledgeVideoTable").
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
            // An empty id list returns a zero count with a "nothing to remove" message and never
            // reaches the provider. The other per-table delete methods below follow the same rule.
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(9, TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, where, "KnowledgeBaseEntity");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeBaseEntity");
            }
        }

        // Snippet
        private Pair<Integer, String> deleteKnowledgeSnippetSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeSnippetTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(20, TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE, where, "KnowledgeSnippetTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeSnippetTable");
            }
        }

        // Image
        private Pair<Integer, String> deleteKnowledgeImageSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeImageTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(18, TalsatraUriMatcher.URI_KNOWLEDGE_IMAGE_TABLE, where, "KnowledgeImageTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeImageTable");
            }
        }

        // Asset
        protected Pair<Integer, String> deleteKnowledgeAssetsSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeAssetTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(31, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE, where, "KnowledgeAssetTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeAssetTable");
            }
        }

        // Asset Scene
        protected Pair<Integer, String> deleteKnowledgeAssetScenesSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                // This table exposes its column through a companion getter rather than a static
                // field, but it is used the same way as in the other delete methods.
                String where = createColumnQueryStringForMultiValues(KnowledgeAssetArSceneTable.Companion.getCOLUMN_ITEM_ID(), itemIds);
                return deleteEntitySync(33, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE, where, "KnowledgeAssetSceneTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeAssetSceneTable");
            }
        }

        // Asset nodes
        protected Pair<Integer, String> deleteKnowledgeAssetNodesSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                // Same companion-getter column access as the scene table above.
                String where = createColumnQueryStringForMultiValues(KnowledgeArSceneNodeTable.Companion.getCOLUMN_ITEM_ID(), itemIds);
                return deleteEntitySync(35, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_NODE_TABLE, where, "KnowledgeAssetNodeTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeAssetNodeTable");
            }
        }

        // Document
        private Pair<Integer, String> deleteKnowledgeDocumentSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeDocumentTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(16, TalsatraUriMatcher.URI_KNOWLEDGE_DOCUMENT_TABLE, where, "KnowledgeDocumentTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeDocumentTable");
            }
        }

        // Procedures
        private Pair<Integer, String> deleteProceduresSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeProceduresTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(28, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE, where, "KnowledgeProceduresTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeProceduresTable");
            }
        }

        // Procedure Steps
        private Pair<Integer, String> deleteProcedureStepsSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeProcedureStepsTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(26, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_STEPS_TABLE, where, "KnowledgeProcedureStepsTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeProcedureStepsTable");
            }
        }

        // Procedure Action Steps
        private Pair<Integer, String> deleteProcedureActionsSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeProcedureActionsTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(27, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_ACTIONS_TABLE, where, "KnowledgeProcedureActionsTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeProcedureActionsTable");
            }
        }

        // Audio
        private Pair<Integer, String> deleteKnowledgeAudioSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeAudioTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(14, TalsatraUriMatcher.URI_KNOWLEDGE_AUDIO_TABLE, where, "KnowledgeAudioTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeAudioTable");
            }
        }

        // Video
        private Pair<Integer, String> deleteKnowledgeVideoSync(List<String> itemIds) {
            if (!itemIds.isEmpty()) {
                String where = createColumnQueryStringForMultiValues(KnowledgeVideoTable.COLUMN_ITEM_ID, itemIds);
                return deleteEntitySync(22, TalsatraUriMatcher.URI_KNOWLEDGE_VIDEO_TABLE, where, "KnowledgeVideoTable");
            } else {
                return new Pair<>(0, "nothing to remove" + " from KnowledgeVideoTable");
            }
        }

    }
}
