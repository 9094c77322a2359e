package com.talsatra.common.persistence;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeEntitiesProcedureReferencesTable;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetArSceneMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetNodeMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAudioMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeDocumentMapper;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
public class DataBaseManager extends AbsDataBaseManager{

    private final static String LOG_TAG;

    /**
     * A single thread, so async inserts and queries submitted here run one at a time in submission
     * order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Inner class, so it shares the enclosing manager's executor and content resolver.
     */
    public class KnowledgeEntitiesManager {

        private final KnowledgeFolderMapper mKnowledgeFolderMapper;
        private final KnowledgeDocumentMapper mKnowledgeDocumentMapper;
        private final KnowledgeAudioMapper mKnowledgeAudioMapper;
        private final KnowledgeImageMapper mKnowledgeImageMapper;
        private final KnowledgeSnippetMapper mKnowledgeSnippetMapper;
        private final KnowledgeVideoMapper mKnowledgeVideoMapper;
        private final KnowledgeProceduresMapper mProceduresMapper;
        private final KnowledgeProcedureStepsMapper mProcedureStepsMapper;
        private final KnowledgeProcedureActionsMapper mProcedureActionsMapper;
        protected KnowledgeAssetMapper mKnowledgeAssetMapper;
        protected KnowledgeAssetArSceneMapper<KnowledgeAssetArScene, KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>> mSceneMapper;
        protected KnowledgeAssetNodeMapper<KnowledgeArSceneNode, KnowledgeAssetSceneNodeEntityDB> mSceneNodesMapper;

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
            // The asset mapper comes from initKnowledgeAssetMapper() instead of being constructed
            // directly, and unlike most mappers it is not final.
            mKnowledgeAssetMapper = initKnowledgeAssetMapper();
            mSceneMapper = new KnowledgeAssetArSceneMapper<>();
            this.mSceneNodesMapper = new KnowledgeAssetNodeMapper<>();
        }

        //inserts
        public <T extends KnowledgeBaseEntity>  Pair<Integer, String> insertKnowledgeEntitiesSync(@NonNull List<T> entities) {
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
                // Only the first item is checked, so a type group is handled as all custom field
                // holders or none. Old field values are deleted before the new ones are inserted;
                // reversing this order would wipe the fresh values. The raw ArrayList casts bridge
                // the generic item type.
                if (items.get(0) instanceof KnowledgeCustomFieldsHolderItem) {
                    deleteKnowledgeItemsFieldsSync((ArrayList) items);
                    insertKnowledgeFieldValuesSync((ArrayList) items);
                }
                // A null result, from an unrecognised type, adds nothing to the count or the
                // message.
                final Pair<Integer, String> result = insertKnowledgeItemListSync(type, items);
                if (result != null) {
                    messageBuilder.append(result.second).append("\n");
                    totalItemsInsertedOrUpdated += result.first;
                }
            }
            return new Pair<>(totalItemsInsertedOrUpdated, messageBuilder.toString());
        }

        /**
         * Returns null for any type outside the switch. DATAPULSE returns a zero count with a
         * message and writes nothing.
         */
        @Nullable
        protected <T extends KnowledgeBaseEntity> Pair<Integer, String> insertKnowledgeItemListSync(@NotNull String type, @NonNull ArrayList<T> items) {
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

        /**
         * The base entity row is written before the procedure row. The listener gets the mapped
         * procedure on the executor thread, not the UI thread.
         */
        public void insertKnowledgeProcedureAsync(KnowledgeProcedure procedure, final IOnQueryComplete<KnowledgeProcedureEntityDB> listener) {
            mExecutor.execute(() -> {
                insertKnowledgeBaseEntitySync(procedure);
                ArrayList<KnowledgeProcedure> procedureList = new ArrayList<>(1);
                procedureList.add(procedure);
                insertProceduresSync(procedureList);
                listener.onQueryComplete(mProceduresMapper.fromRawEntityToDB(procedure));
            });
        }

        /**
         * Posts the completion report to the UI thread, so callers on any thread can use it.
         */
        public void onKnowledgeEntitiesUpdated() {
            AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(9));
        }

        //internal queries
        protected Object getValueFromDb(Uri uri, String selection, TableColumnWithIdx field, Class<?> targetClass) {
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
            switch (type) {
                case "FOLDER":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, items, mKnowledgeFolderMapper);
                    break;
                case "ASSET":
                    // Asset updates reuse the asset table scheme, authority and path and add the
                    // query parameter update=true. Every other type passes its table URI
                    // unchanged.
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
                    // Scene node and scene updates report completion right here, on the calling
                    // thread. onKnowledgeEntitiesUpdated instead posts its report to the UI
                    // thread.
                    handleInsertOrUpdateFinished(35);
                    break;
                case "SPATIAL_SCENE":
                    updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE, items, mSceneMapper);
                    handleInsertOrUpdateFinished(33);
                    break;
                // DATAPULSE, like any unlisted type, updates nothing.
                case "DATAPULSE":
                    break;

            }
        }

        /**
         * Entities with NULL or 0 download status that are marked save-offline or are referenced
         * by at least one procedure.
         */
        public List<KnowledgeBaseEntityDB> getBaseEntitiesThatTurnedOfflineSync() {
            return getBaseEntitiesBasedOnOfflineState(true, 0, true, ">0", false);
        }

        /**
         * Entities with NULL type or download status 2 that are not marked save-offline and have
         * no procedure references, where a missing reference row also counts as none.
         */
        public List<KnowledgeBaseEntityDB> getBaseEntitiesThatTurnedOnlineSync() {
            return getBaseEntitiesBasedOnOfflineState(false, 2, false, "<1", true);
        }


        // Joins the base entity table with the procedure references table and filters by download state,
        // save-offline flag and procedure reference count.
        private List<KnowledgeBaseEntityDB> getBaseEntitiesBasedOnOfflineState(boolean offlineStatus, int offlineDownloadStatus, boolean addSaveOffline, String procedureCountOperator, boolean nullProcedureReferences) {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();

                String offlineDownloadStatusColumnName = KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_STATUS.getColumnName();
                String saveOfflineColumnName = KnowledgeBaseEntityTable.COLUMN_IS_SAVE_OFFLINE.getColumnName();
                String typeColumnName = KnowledgeBaseEntityTable.COLUMN_TYPE.getColumnName();

                String referencesCountColumnName = KnowledgeEntitiesProcedureReferencesTable.COLUMN_REFERENCES_COUNT.getColumnName();

                // Builds one of two filters. For the offline case it yields "(status IS NULL OR
                // status=0) AND ((saveOffline=1) OR (refCount>0))". For the online case it yields
                // "(type IS NULL OR status=2) AND ((saveOffline=0 OR saveOffline IS NULL) AND
                // (refCount IS NULL OR refCount<1))". Changing one flag changes both the operators
                // and the grouping.
                String selection = "(" + (offlineStatus ? offlineDownloadStatusColumnName + " IS NULL OR " : typeColumnName + " IS NULL OR ") + offlineDownloadStatusColumnName + "=" + offlineDownloadStatus + ") AND (("
                        + saveOfflineColumnName + "=" + (addSaveOffline ? 1 : 0) + (addSaveOffline ? "" : " OR " + saveOfflineColumnName + " IS NULL") + (addSaveOffline ? ") OR (" : ") AND (")
                        + (nullProcedureReferences ? referencesCountColumnName + " IS NULL OR " : "") + referencesCountColumnName + procedureCountOperator + "))";

                // Each table is aliased to its own name so the qualified column names in the ON
                // clause resolve. LEFT JOIN keeps entities that have no reference row, and their
                // reference count comes back NULL. The whole statement goes in the selection
                // argument rather than a plain WHERE clause.
                final String query = "SELECT * FROM " + KnowledgeBaseEntityTable.getTableName() + " " + KnowledgeBaseEntityTable.getTableName() + " LEFT JOIN " + KnowledgeEntitiesProcedureReferencesTable.getTableName() + " " + KnowledgeEntitiesProcedureReferencesTable.getTableName() + " ON " + KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME
                        + " = " + KnowledgeEntitiesProcedureReferencesTable.getTableName() + "." + KnowledgeEntitiesProcedureReferencesTable.COLUMN_ITEM_ID.COLUMN_NAME + " WHERE " + selection;

                cursor = contentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, query, null, null);

                if (cursor != null) {
                    // getCount() makes the cursor run its query inside the try block, so a failing
                    // query is caught here and not later during mapping. The count itself is
                    // unused.
                    cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure this returns an empty list directly and does not reach
                // createBaseEntitiesFromCursorAndCloseIt.
                return Collections.emptyList();
            }

            return createBaseEntitiesFromCursorAndCloseIt(cursor);
        }

        public List<KnowledgeBaseEntityDB> getBaseEntitiesWithBodyUrl() {
            Cursor cursor = null;
            try {
                // Selects entities whose body-is-URL column is not "0".
                cursor = mContentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, createColumnNotEqualQueryString(KnowledgeBaseEntityTable.COLUMN_BODY_IS_URL, "0"), null, null);
                if (cursor != null) {
                    // Forces the query to run inside the try block; the count is discarded.
                    cursor.getCount();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "error while query knowledge itemd based on offline download ref", e);
                // A failed query hands a null cursor on to the shared cursor-to-list conversion.
                cursor = null;
            }
            return createBaseEntitiesFromCursorAndCloseIt(cursor);
        }

        /**
         * Both conditions are ANDed, so an entity must match one of the given types and one of the
         * given download reference ids.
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
                    // Forces the query to run inside the try block; the count is discarded.
                    cursor.getCount();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "error while query knowledge itemd based on offline download ref", e);
                cursor = null;
            }
            return createBaseEntitiesFromCursorAndCloseIt(cursor);
        }

        public void checkKnowledgeEntityFileIsSafeToDelete(int itemId, @NonNull final IOnQueryComplete<Boolean> listener) {
            mExecutor.execute(() -> {
                Map<Integer, Integer> procedureReferencesCount = getProcedureReferencesCount(Collections.singletonList(itemId));
                // An item is deletable when it has no reference count entry or its count is below
                // 1. An item referenced by at least one procedure reports false. The listener runs
                // on the executor thread.
                boolean safeToDelete = procedureReferencesCount.isEmpty() || !procedureReferencesCount.containsKey(itemId) || procedureReferencesCount.get(itemId).intValue() < 1;
                listener.onQueryComplete(safeToDelete);
            });
        }

        /**
         * When entityDB is given, the base lookup is skipped. Otherwise the base row is fetched by
         * id first, and a missing row completes the listener with null. The fetched row is cast
         * unchecked to T.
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

        private void getKnowledgeBaseEntityItemById(Integer itemId, @NonNull final IOnQueryComplete<KnowledgeBaseEntityDB> listener) {
            Log.d(LOG_TAG, "getKnowledgeBaseEntityItemById() itemId = " + itemId);
            // The id is passed as a string and matched against the item id column.
            queryTableByColumn(10, TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_ITEM_ID, String.valueOf(itemId), listener);
        }

        public void getKnowledgeBaseEntityItemByDownloadRefId(long downloadRefId, @NonNull final IOnQueryComplete<KnowledgeBaseEntityDB> listener) {
            Log.d(LOG_TAG, "getKnowledgeBaseEntityItemByDownloadRefId() called with: downloadRefId = [" + downloadRefId + "], listener = [" + listener + "]");
            // Looks up the base entity by its offline download reference id instead of by item id.
            queryTableByColumn(10, TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_REF_ID, String.valueOf(downloadRefId), listener);
        }

    }

}
