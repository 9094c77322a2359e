package com.talsatra.common.persistence;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeArSceneNode;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAssetArScene;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeArSceneNodeTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetArSceneTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAudioTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeDocumentTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeFolderTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeImageTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProceduresTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeSnippetTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeVideoTable;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetArSceneMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetNodeMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeEntityMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeFolderMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProceduresMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeSnippetMapper;
import com.talsatra.common.utils.AndroidUtils;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The async methods do their queries off the UI thread and deliver results through an
 * IOnQueryComplete callback. The Sync methods run on whatever thread calls them.
 */
public class DataBaseManager extends AbsDataBaseManager {

    /**
     * A single thread runs the tasks of this executor one at a time, in the order they were
     * submitted. Methods that use AsyncTask.THREAD_POOL_EXECUTOR are not ordered with these tasks.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();


    /**
     * Reads and updates knowledge items through the content resolver. Each mapper turns joined
     * cursor rows into entities or builds content values for one table.
     */
    public class KnowledgeEntitiesManager {

        protected KnowledgeEntityMapper mKnowledgeBaseEntityMapper;
        private final KnowledgeFolderMapper mKnowledgeFolderMapper;
        private final KnowledgeSnippetMapper mKnowledgeSnippetMapper;
        private final KnowledgeProceduresMapper mProceduresMapper;
        protected KnowledgeAssetArSceneMapper<KnowledgeAssetArScene, KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>> mSceneMapper;
        protected KnowledgeAssetNodeMapper<KnowledgeArSceneNode, KnowledgeAssetSceneNodeEntityDB> mSceneNodesMapper;

        public KnowledgeEntitiesManager() {
            mKnowledgeBaseEntityMapper = initKnowledgeBaseEntityMapper();
            mKnowledgeFolderMapper = new KnowledgeFolderMapper();
            mKnowledgeSnippetMapper = new KnowledgeSnippetMapper();
            mProceduresMapper = new KnowledgeProceduresMapper();
            mSceneMapper = new KnowledgeAssetArSceneMapper<>();
            mSceneNodesMapper = new KnowledgeAssetNodeMapper<>();
        }


        /**
         * Runs on mExecutor. When no procedure matches itemId, null goes straight to the callback
         * on the executor thread. A found procedure gets its steps filled in and is delivered
         * through postResultOnHandler.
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
         * Runs on mExecutor. The optional comparator sorts the full entities in place first. With
         * shouldSortSnippetsItems, each snippet is replaced by its own items sorted by order
         * index, and the snippet row itself is dropped. For example, [A, S] where S holds c2
         * (index 2) and c1 (no index) gives [A, c1, c2].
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
         * Fills in each procedure's steps one procedure at a time, then its custom fields from
         * every field value sorted by item id. The same list is changed in place and handed back
         * on the UI thread.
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
         * The filter is qualified with the base table name because the join has two item id
         * columns.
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
         * Both tables are aliased to their own names and share the item id column, so a filter
         * that names that column must qualify it with a table name. The filter goes in after WHERE
         * exactly as given.
         */
        public Cursor getCursorForFullItemTableJoin(String baseEntityTable, String joinTable, String filter) {
            return getCursorForFullItemTableJoin(baseEntityTable, joinTable, filter, null);
        }

        public Cursor getCursorForFullItemTableJoin(String baseEntityTable, String joinTable, String filter, @javax.annotation.Nullable String fieldsToOrderBy) {
            Cursor cursor = null;
            try {
                ContentResolver resolver = BaseTalsaTraApplication.getContext()
                        .getContentResolver();
                // The whole statement is passed as the selection argument with no projection, so
                // this URI is queried with raw SQL rather than a plain where clause.
                String joinQuery = "SELECT * FROM " + baseEntityTable + " " + baseEntityTable + " JOIN " + joinTable + " " + joinTable + " ON " + baseEntityTable + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + " = " + joinTable + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + " WHERE " + filter;
                if (!TextUtils.isEmpty(fieldsToOrderBy)) {
                    joinQuery += " ORDER BY " + fieldsToOrderBy;
                }
                cursor = resolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, joinQuery, null, null);
                // Calling getCount makes the query run here, so a failure is caught by the catch
                // below instead of at the caller's first read.
                if (cursor != null)
                    cursor.getCount();

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure gives a null cursor; the cursor readers below turn that into an
                // empty list.
                cursor = null;
            }
            return cursor;
        }

        public KnowledgeAssetEntityDB getAssetItemByIdSync(int assetId) {
            String query = KnowledgeAssetTable.getTableName();
            // LIMIT 1 is appended to the filter, which only works because the three-argument
            // overload adds no ORDER BY after it.
            query += "." + KnowledgeAssetTable.COLUMN_ITEM_ID.COLUMN_NAME + "=" + assetId + " LIMIT 1";
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(), KnowledgeAssetTable.getTableName(), query);
            List<KnowledgeAssetEntityDB> list = createAssetEntitiesFromCursor(cursor);
            if (CollectionUtils.isEmpty(list)) {
                return null;
            } else {
                return list.get(0);
            }
        }

        public KnowledgeAssetArSceneEntityDB getAssetSceneById(int sceneId) {
            String query = KnowledgeBaseEntityTable.getTableName();
            query += "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + "=" + sceneId;
            Cursor cursor = getCursorForFullItemTableJoin(KnowledgeBaseEntityTable.getTableName(),
                    KnowledgeAssetArSceneTable.Companion.getTableName(), query);

            List<KnowledgeAssetArSceneEntityDB> scenesList = createAssetSceneEntityFromCursor(cursor);
            // A scene is returned only when exactly one row matches; no match or several matches
            // both give null.
            if (scenesList.size() == 1) {
                KnowledgeAssetArSceneEntityDB scene = scenesList.get(0);
                // Nodes are found by their parent id, which must be the scene's item id.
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
         * Reads every row into a node and closes the cursor, even when a row fails. A null cursor
         * gives an empty list.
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

        /**
         * Common fields come from the base mapper first; the node mapper then adds the node
         * columns onto that same entity.
         */
        private KnowledgeAssetSceneNodeEntityDB createAssetNodeFromCursor(Cursor cursor) {
            KnowledgeAssetSceneNodeEntityDB entityDB = mKnowledgeBaseEntityMapper.createEntity(cursor);
            return mSceneNodesMapper.createEntity(cursor, entityDB);
        }

        /**
         * Rows are matched by the scene mobile identifier, not by item id, so every scene row with
         * that identifier gets the new QR value.
         */
        public void updateSceneQrCode(String qrCodeIdentifier, String qrValue) {
            ContentValues values = mSceneMapper.getValuesForQrUpdate(qrValue);
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_SCENE_TABLE, values, createColumnQueryString(KnowledgeAssetArSceneTable.Companion.getCOLUMN_MOBILE_IDENTIFIER()), new String[]{qrCodeIdentifier});
        }

        /**
         * Only the sharing fields built by the mapper are written, to the row whose item id
         * matches.
         */
        public void updateSharingOptions(KnowledgeBaseEntityDB entity) {
            mContentResolver.update(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, mKnowledgeBaseEntityMapper.createContentValuesForSharingOptionsUpdate(entity), createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_ITEM_ID), new String[]{String.valueOf(entity.getItemId())});
        }

        /**
         * Only SNIPPET, PROCEDURE and FOLDER items get a size update; any other type leaves the
         * database unchanged.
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
         * Returns an empty list for a null cursor. The cursor is closed once all rows are read,
         * even if reading throws.
         */
        private List<KnowledgeAssetArSceneEntityDB> createAssetSceneEntityFromCursor(Cursor cursor) {
            if (cursor == null) {
                return Collections.emptyList();
            } else {
                List<KnowledgeAssetArSceneEntityDB> sceneList = new ArrayList<>(cursor.getCount());
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            KnowledgeAssetArSceneEntityDB entityDB = mKnowledgeBaseEntityMapper.createEntity(cursor);
                            sceneList.add(mSceneMapper.createEntity(cursor, entityDB));
                        }
                        while (cursor.moveToNext());
                    }
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                // Scenes are ordered by lower-cased name, so "beta" and "Beta" sort together.
                sceneList.sort((o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
                return sceneList;
            }
        }

        /**
         * The same selection is run against both the image join and the AR scene join, so it may
         * only use columns that both joins have. Images come first in their query order, followed
         * by scenes sorted by name.
         */
        public void getAllImageContainersItemsByFilterSelectionAsync(final String selection, final IOnQueryComplete<List<KnowledgeBaseEntityDB>> complete) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                final List<KnowledgeBaseEntityDB> imageContainers = new ArrayList<>();

                imageContainers.addAll(getAllImageItemsByFilterSelectionSync(selection));
                imageContainers.addAll(getAllArSceneItemsForAssetByFiltersSelectionSync(selection));

                AndroidUtils.runOnUiThread(() -> complete.onQueryComplete(imageContainers));
            });
        }

        /**
         * Runs on the shared thread pool, not mExecutor, and hands the list over on the UI thread.
         */
        public void getAllImageItemsByFilterSelectionAsync(final String selection, final IOnQueryComplete<List<KnowledgeBaseEntityDB>> complete) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                final List<KnowledgeBaseEntityDB> imagesList = getAllImageItemsByFilterSelectionSync(selection);

                AndroidUtils.runOnUiThread(() -> complete.onQueryComplete(imagesList));
            });
        }

        /**
         * The parent id column is used without a table prefix here, unlike the item id filters
         * above.
         */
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

        /**
         * Runs on the shared thread pool, and the callback always gets true once the deletes
         * return.
         */
        public void deleteAllAssetsAsync(final IOnQueryComplete<Boolean> complete) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                deleteAllAssetsSync();
                AndroidUtils.runOnUiThread(() -> complete.onQueryComplete(true));
            });
        }

        /**
         * First removes the base rows whose type is ASSET, then every row of the asset table,
         * since a null selection matches all rows.
         */
        public void deleteAllAssetsSync() {
            deleteEntitySync(9,
                    TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                    createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_TYPE, createColumnValueString("ASSET")),
                    "KnowledgeBaseEntity");

            deleteEntitySync(31,
                    TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE,
                    null,
                    "KnowledgeAssetTable");
        }
    }
}
