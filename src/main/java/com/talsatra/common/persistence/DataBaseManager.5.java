package com.talsatra.common.persistence;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeArSceneNode;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAssetArScene;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAudio;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeCustomFieldsHolderItem;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureAction;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeSnippet;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeVideo;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeEntitiesProcedureReferencesTable;
import com.talsatra.common.persistence.knowledge.tables.helper.BaseEntityUpdateValuesBuilder;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetArSceneMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetNodeMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAudioMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeDocumentMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeEntityMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeFolderMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeImageMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProcedureActionsMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProcedureStepsMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProceduresMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeSnippetMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeVideoMapper;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Persists knowledge entities and procedure reference counts through the application's content
 * provider.
 */
public class DataBaseManager extends AbsDataBaseManager {
    private static final String LOG_TAG;

    /**
     * Single thread executor used to update the number of procedure references for knowledge
     * items in the knowledge reference DB table, off the UI thread and in submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Methods related to operations on knowledge entities
     */
    public class KnowledgeEntitiesManager {
        /**
         * Generic knowledge item mapper
         */
        protected KnowledgeEntityMapper mKnowledgeBaseEntityMapper = initKnowledgeBaseEntityMapper();
        private final KnowledgeFolderMapper mKnowledgeFolderMapper = new KnowledgeFolderMapper();
        private final KnowledgeDocumentMapper mKnowledgeDocumentMapper = new KnowledgeDocumentMapper();
        private final KnowledgeAudioMapper mKnowledgeAudioMapper = new KnowledgeAudioMapper();
        private final KnowledgeImageMapper mKnowledgeImageMapper = new KnowledgeImageMapper();
        private final KnowledgeSnippetMapper mKnowledgeSnippetMapper = new KnowledgeSnippetMapper();
        private final KnowledgeVideoMapper mKnowledgeVideoMapper = new KnowledgeVideoMapper();
        private final KnowledgeProceduresMapper mProceduresMapper = new KnowledgeProceduresMapper();
        private final KnowledgeProcedureStepsMapper mProcedureStepsMapper = new KnowledgeProcedureStepsMapper();
        private final KnowledgeProcedureActionsMapper mProcedureActionsMapper =
                new KnowledgeProcedureActionsMapper();
        /**
         * Knowledge Asset mapper
         */
        protected KnowledgeAssetMapper mKnowledgeAssetMapper = initKnowledgeAssetMapper();

        protected KnowledgeAssetArSceneMapper<KnowledgeAssetArScene,
                KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>> mSceneMapper =
                new KnowledgeAssetArSceneMapper<>();

        protected KnowledgeAssetNodeMapper<KnowledgeArSceneNode, KnowledgeAssetSceneNodeEntityDB>
                mSceneNodesMapper = new KnowledgeAssetNodeMapper<>();

        /**
         * Updates knowledge base entity with downloaded description
         *
         * @param contentItemId concerning item content id
         * @param description   newly downloaded description for specified content item id
         */
        public void updateKnowledgeBaseEntityWithDescriptionSync(int contentItemId, String description) {
            final BaseEntityUpdateValuesBuilder builder =
                    new BaseEntityUpdateValuesBuilder(contentItemId);
            builder.setItemDescription(description);
            // Only the description column of the row with this item id is written. Other columns
            // keep their values.
            DataBaseManager.getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                    KnowledgeBaseEntityTable.COLUMN_ITEM_ID, Collections.singletonList(builder.build()));

            // notify listeners about this update on the UI thread
            AndroidUtils.runOnUiThread(() ->
                    handleInsertOrUpdateFinished(9));
        }

        /**
         * Notifies listeners that a procedure was updated
         */
        public void onProcedureUpdated() {
            handleInsertOrUpdateFinished(29);
        }

        /**
         * Deletes the procedure steps returned for the given id together with their step items
         *
         * @param procedureStepId id used to look up the procedure steps
         */
        private void deleteProcedureData(int procedureStepId) {
            // The list is raw because it mixes step items and step entities. Step items are added
            // first, then the steps themselves, and all are deleted in one call in that order.
            final List knowledgeItemsToDelete = new ArrayList<>();
            // If no steps are returned, nothing is deleted.
            final List<KnowledgeProcedureStepEntityDB> items = getProcedureSteps(procedureStepId);
            for(KnowledgeProcedureStepEntityDB tempItem : items) {
                knowledgeItemsToDelete.addAll(tempItem.getStepItems());
            }
            knowledgeItemsToDelete.addAll(items);
            deleteKnowledgeEntitiesSync(knowledgeItemsToDelete);
        }

        /**
         * These wrappers only bind a mapper, a table URI and a log label to
         * insertBulkEntitiesSync. The mapper and the URI must describe the same table, or rows are
         * written with the wrong columns.
         */
        @NonNull
        private Pair<Integer, String> insertKnowledgeFolderListSync(@NonNull ArrayList<KnowledgeFolder> knowledgeFolders) {
            return insertBulkEntitiesSync(11, mKnowledgeFolderMapper,
                    knowledgeFolders, TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, "KnowledgeFolder");
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeDocumentListSync(@NonNull ArrayList<KnowledgeDocument> knowledgeDocuments) {
            return insertBulkEntitiesSync(16, mKnowledgeDocumentMapper,
                    knowledgeDocuments, TalsatraUriMatcher.URI_KNOWLEDGE_DOCUMENT_TABLE,
                    "KnowledgeDocumentTable");
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeVideoSync(ArrayList<KnowledgeVideo> items) {
            return insertBulkEntitiesSync(22,
                    mKnowledgeVideoMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_VIDEO_TABLE,
                    "KnowledgeVideoTable");
        }

        @NonNull
        protected Pair<Integer, String> insertKnowledgeAssetSync(List<KnowledgeAsset> items) {
            return insertBulkEntitiesSync(31,
                    mKnowledgeAssetMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE,
                    "KnowledgeAssetTable");
        }

        @NonNull
        protected Pair<Integer, String> insertKnowledgeAssetScenesSync(List<KnowledgeAssetArScene> items) {
            return insertBulkEntitiesSync(33,
                    mSceneMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE,
                    "KnowledgeAssetSceneTable");
        }

        @NonNull
        protected Pair<Integer, String> insertKnowledgeAssetNodesSync(List<KnowledgeArSceneNode> items) {
            return insertBulkEntitiesSync(35,
                    mSceneNodesMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_NODE_TABLE,
                    "KnowledgeAssetNodeTable");
        }

        public void insertAssetNodeEntityDBSync(KnowledgeAssetSceneNodeEntityDB itemDb) {
            // The node is converted back to its raw form so it can go through the same two inserts
            // as downloaded entities. The base entity row is written before the type specific row.
            final KnowledgeArSceneNode rawItem = mSceneNodesMapper.fromDBEntityToRaw(itemDb);
            insertKnowledgeBaseEntitiesSync(Collections.singletonList(rawItem));
            insertKnowledgeEntitiesSync(Collections.singletonList(rawItem));
        }

        @NonNull
        private Pair<Integer, String> insertProcedureStepsSync(ArrayList<KnowledgeProcedureStep> procedureSteps) {
            return insertBulkEntitiesSync(26,
                    mProcedureStepsMapper, procedureSteps,
                    TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_STEPS_TABLE,
                    "KnowledgeProcedureStepsTable");
        }

        @NonNull
        private Pair<Integer, String> insertProcedureStepActionsSync(ArrayList<KnowledgeProcedureAction> procedureActions) {
            return insertBulkEntitiesSync(27,
                    mProcedureActionsMapper, procedureActions,
                    TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_ACTIONS_TABLE,
                    "KnowledgeProcedureActionsTable");
        }

        @NonNull
        private Pair<Integer, String> insertProceduresSync(ArrayList<KnowledgeProcedure> procedures) {
            return insertBulkEntitiesSync(28,
                    mProceduresMapper, procedures, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE,
                    "KnowledgeProceduresTable");
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeKnowledgeSnippetSync(ArrayList<KnowledgeSnippet> items) {
            return insertBulkEntitiesSync(20,
                    mKnowledgeSnippetMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE,
                    "KnowledgeSnippetTable");
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeKnowledgeImageSync(ArrayList<KnowledgeImage> items) {
            return insertBulkEntitiesSync(18,
                    mKnowledgeImageMapper, items, TalsatraUriMatcher.URI_KNOWLEDGE_IMAGE_TABLE,
                    "KnowledgeImageTable");
        }

        @NonNull
        private Pair<Integer, String> insertKnowledgeAudioListSync(ArrayList<KnowledgeAudio> knowledgeAudios) {
            return insertBulkEntitiesSync(14, mKnowledgeAudioMapper,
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
            // The read of the current counts and the write of the new ones happen in the same
            // executor task. Moving either step off the executor would let another increment or
            // decrement read counts that are about to change.
            mExecutor.execute(() -> {
                final List<Integer> knowledgeVideosId = ticketTask.getKnowledgeProcedureResourcesIds();
                // The map holds only ids that already have a reference row. Any id missing from it
                // is treated as new and inserted with count 1. Example: ids [5, 7] with stored {5:
                // 2} writes 5 as 3 and inserts 7 as 1. If the lookup fails and returns an empty
                // map, every id falls into the insert branch.
                final Map<Integer, Integer> alreadyUsedResourcesWithReferencesCount = getProcedureReferencesCount(knowledgeVideosId);
                List<Integer> notExistedInDbKnowledgeItemsId = new ArrayList<>();
                // An id that appears twice in the task's list is counted twice when it is already
                // stored (2 becomes 4). When it is not stored yet, it is queued twice for insert,
                // once per occurrence.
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
            // Runs on the same single thread executor as the increment. Each task's read, adjust
            // and write of the counts therefore finishes before the next task's read begins.
            mExecutor.execute(() -> {
                final List<Integer> knowledgeVideosId = ticketTask.getKnowledgeProcedureResourcesIds();
                // Counts are written back even when they reach zero, and rows are never deleted
                // here. A stored count of 0 becomes -1. Example: stored {5: 1} for ids [5] writes
                // 5 as 0, and the callback receives {5: 0}.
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
                // The counts are posted after the batch call returns, and also when applyBatch
                // threw, because that failure is caught inside updateProceduresReferenceCount. The
                // map therefore holds the computed values, not necessarily the stored ones.
                postResultOnHandler(referencesCountToDecrement, onClearingFinished);
            });
        }

        @NonNull
        private Map<Integer, Integer> getProcedureReferencesCount(List<Integer> knowledgeVideosId) {
            Cursor cursor = null;
            Map<Integer, Integer> result = new HashMap<>();
            try {
                ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
                final String queryString = createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeEntitiesProcedureReferencesTable.COLUMN_ITEM_ID, knowledgeVideosId);

                // A null cursor yields an empty map, so all ids are then treated as not stored.
                cursor = contentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_REFERENCES_TABLE, null, queryString, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            final int referenceIdColumnIndex = cursor.getColumnIndex(KnowledgeEntitiesProcedureReferencesTable.COLUMN_ITEM_ID.getColumnName());
                            final int referenceCountColumnIndex = cursor.getColumnIndex(KnowledgeEntitiesProcedureReferencesTable.COLUMN_REFERENCES_COUNT.getColumnName());
                            // Each row maps item id to its stored count. If the table holds two
                            // rows for one id, the last one read wins.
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
            // The initial capacity covers only the updates; the list grows when inserts are added.
            final ArrayList<ContentProviderOperation> batchInsertOperations = new ArrayList<>(alreadyUsedResourcesWithReferencesCount.size());
            if (!alreadyUsedResourcesWithReferencesCount.isEmpty()) {
                for (Map.Entry<Integer, Integer> entry : alreadyUsedResourcesWithReferencesCount.entrySet()) {
                    final ContentValues cv = new ContentValues();
                    cv.put(KnowledgeEntitiesProcedureReferencesTable.COLUMN_REFERENCES_COUNT.getColumnName(), entry.getValue());

                    final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURE_REFERENCES_TABLE);
                    // Each update matches rows by item id through a bound argument, so one
                    // operation changes only that id's reference row.
                    builder.withSelection(createColumnQueryString(KnowledgeEntitiesProcedureReferencesTable.COLUMN_ITEM_ID), new String[]{String.valueOf(entry.getKey())});
                    builder.withValues(cv);
                    final ContentProviderOperation operation = builder.build();
                    batchInsertOperations.add(operation);
                }
            }

            // A new id always starts with a reference count of exactly 1, whatever the caller had
            // in mind.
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

            // Updates come first in the list, then inserts, all for one authority in a single
            // applyBatch call. A failure is only logged: nothing is retried and the caller is not
            // told.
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
            // Only rows whose item id matches are updated. If the item is not stored yet, nothing
            // is written and no row is created.
            final ContentValues values = mKnowledgeBaseEntityMapper.createContentValuesForBodyUrlUpdate(downloadedUrl);
            // update knowledge item with associated content item id in the parameters
            final String queryString = createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_ITEM_ID);
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                    values, queryString, new String[]{String.valueOf(contentItemId)});
        }

        public void updateAssetImageUrl(int contentItemId, String downloadedUrl) {
            // Same rule as the body url update, but on the asset table. An asset with no stored
            // row is left as is.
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
            // An empty input gives an empty mapping, and the update loop then does nothing.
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
            // Switching on a null type throws a NullPointerException. Types not listed are dropped
            // silently, so a new knowledge type must be added here or it is never stored or
            // updated. The listed cases fall into default, which only breaks.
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
            // The first item of a type creates that type's list. Later items are appended, so each
            // list keeps the input order.
            ArrayList<T> items = mapping.get(itemType);
            if (items == null) {
                items = new ArrayList<>();
                mapping.put(itemType, items);
            }
            items.add(item);
        }

        public <T extends KnowledgeBaseEntity> void updateKnowledgeEntitiesSync(
                @NonNull List<T> items) {
            Log.d(LOG_TAG, "updateKnowledgeEntitiesSync() entities size = " + items.size());
            final ArrayMap<String, ArrayList<T>> mapping = getKnowledgeBaseEntityMapping(items);
            // Each type is handled on its own. A failure in one type does not undo the types
            // already processed.
            for (String key : mapping.keySet()) {
                final ArrayList<T> list = mapping.get(key);
                if (list != null && !list.isEmpty()) {
                    // delete old values for this item and insert new ones
                    if (list.get(0) instanceof KnowledgeCustomFieldsHolderItem) {
                        // The raw List casts let one typed list be passed to the custom field
                        // helpers, which take the holder items.
                        deleteKnowledgeItemsFieldsSync((List) list);
                        insertKnowledgeFieldValuesSync((List) list);
                    }
                    updateKnowledgeItemsBasedOnType(key, list);
                }
            }
        }
    }
}
