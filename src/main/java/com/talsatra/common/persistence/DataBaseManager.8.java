package com.talsatra.common.persistence;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeFolderTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeImageTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProceduresTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeSnippetTable;
import com.talsatra.common.persistence.knowledge.tables.entities.FolderDeltasProjectionEntity;
import com.talsatra.common.persistence.knowledge.tables.helper.BaseEntityUpdateValuesBuilder;
import com.talsatra.common.persistence.knowledge.tables.helper.FolderEntityUpdateValuesBuilder;
import com.talsatra.common.persistence.knowledge.tables.helper.SnippetEntityUpdateValuesBuilder;
import com.talsatra.common.persistence.knowledge.tables.mappers.AbsKnowledgeMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeEntityMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeFolderMapper;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseManager extends AbsDataBaseManager {

    private static final String LOG_TAG;

    // single thread to execute tasks
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Non-static inner class, so every instance shares the outer manager's single-thread executor.
     */
    public class KnowledgeEntitiesManager {

        protected KnowledgeEntityMapper mKnowledgeBaseEntityMapper = initKnowledgeBaseEntityMapper();
        private final KnowledgeFolderMapper mKnowledgeFolderMapper = new KnowledgeFolderMapper();

        void getFolderEntityDB(final KnowledgeFolderEntityDB entityDB, final int itemId,
                               final IOnQueryComplete<KnowledgeFolderEntityDB> listener) {

            queryTableByColumn(12, TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, KnowledgeFolderTable.COLUMN_ITEM_ID,
                    String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
                        @Override
                        public void onQueryComplete(Cursor result) {
                            // A null cursor reports null to the listener. A cursor with no rows
                            // reports the entityDB that was passed in, unchanged. The cursor is
                            // closed before the result is posted.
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
         * Runs on the single-thread executor, off the caller's thread. Queued updates are
         * therefore applied one at a time, in the order they were submitted.
         */
        public void updateOfflineStatusAndDownloadRefIdAsync(final Integer knowledgeItemId, final Integer status,
                                                             final Long refId, final Boolean isSavedOffline) {
            mExecutor.execute(() -> updateOfflineStatusAndDownloadRefIdSync(knowledgeItemId, status, refId, isSavedOffline));
        }

        /**
         * A null argument leaves that column unchanged. If all three are null, nothing is written
         * and no finished notification is posted.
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

                // Posted to the UI thread only after the synchronous write has returned, so the
                // notification always follows the write.
                AndroidUtils.runOnUiThread(() -> handleInsertOrUpdateFinished(9));
            }
        }

        public void updateOfflineDownloadStatusAsync(Integer knowledgeItemId, Integer status) {
            updateOfflineStatusAndDownloadRefIdAsync(knowledgeItemId, status, null, null);
        }

        /**
         * Each entity is matched on its id through the item id column, and all updates go in one
         * applyBatch. Only the number of rows actually updated is logged. Exceptions are logged
         * and swallowed.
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

        public void updateDeltaTimeForSnippets(long deltaTime, final List<Integer> knowledgeItemsIds) {
            updateDeltaTimeForChildren(TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE,
                    KnowledgeSnippetTable.COLUMN_DELTA_TIME, deltaTime,
                    KnowledgeSnippetTable.COLUMN_ITEM_ID, knowledgeItemsIds);
        }

        public void updateDeltaTimeForProcedures(long deltaTime, final List<Integer> knowledgeItemsIds) {
            updateDeltaTimeForChildren(TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE,
                    KnowledgeProceduresTable.COLUMN_DELTA_TIME, deltaTime,
                    KnowledgeProceduresTable.COLUMN_ITEM_ID, knowledgeItemsIds);
        }

        /**
         * The ids are placed directly in the selection string, so no selection args are passed.
         * The updated row count is only logged, and any exception is logged and swallowed.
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
         * Delta times only move forward. With 1000 stored, an incoming 1000 is ignored and 1001 is
         * written.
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
         * Same forward-only rule, applied to the folder's linked-items delta time in the base
         * entity table.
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
         * This compares against the folder's delta time for containers, not its own delta time,
         * and only a strictly newer apiFolderDeltaTime does anything. The folder row is written
         * first. Then the snippets and procedures among foldersChildrenIds get the same time.
         * Children of any other type are left alone.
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
         * Forward-only like the folder case. The write is synchronous and is followed by a
         * finished notification on the UI thread.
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
         * Forward-only, but unlike the snippet path this writes through updateDeltaTimeForChildren
         * and posts no finished notification.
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
         * The write happens synchronously on the calling thread; only the finished notification is
         * moved to the UI thread.
         */
        private void updateFolderTable(FolderEntityUpdateValuesBuilder folderEntityUpdateValuesBuilder) {
            final List list = Collections.singletonList(folderEntityUpdateValuesBuilder.build());
            DataBaseManager.getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE,
                    KnowledgeBaseEntityTable.COLUMN_ITEM_ID, list);

            AndroidUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleInsertOrUpdateFinished(12);
                }
            });

        }

        private void updateSnippetTable(SnippetEntityUpdateValuesBuilder snippetEntityUpdateValuesBuilder) {
            final List list = Collections.singletonList(snippetEntityUpdateValuesBuilder.build());
            DataBaseManager.getInstance().updateColumnSync(TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE,
                    KnowledgeBaseEntityTable.COLUMN_ITEM_ID, list);

            AndroidUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleInsertOrUpdateFinished(10);
                }
            });
        }

        /**
         * updateSnippets picks the column pair. When true, deltaTimeForSnippets is compared and
         * COLUMN_DELTA_TIME_FOR_CONTAINERS is written. When false, deltaTime is compared and
         * COLUMN_DELTA_TIME is written. With checkForNewerDeltaTime false, every folder is
         * written, even one whose stored time is newer. When true, only folders strictly older
         * than deltaTime are written. A null or empty projection list means nothing is written.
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

            // Folders are written in batches of at most MAX_DATE_UPDATE ids, one applyBatch per
            // batch. For 250 ids the batches are 0-100, 100-200 and 200-250. Each subList is a
            // view of foldersIds, which must not change while this loop runs.
            while (offset < foldersIds.size()) {
                int start = offset;
                int end = Math.min(offset + MAX_DATE_UPDATE, foldersIds.size());
                List<String> subsetOfFolderIds = foldersIds.subList(start, end);
                updateFolderIdsWithDeltaTimeSync(deltaTime, subsetOfFolderIds, updateSnippets);
                offset += MAX_DATE_UPDATE;
            }
        }

        /**
         * One update per folder id, all sent in a single applyBatch. A result count of 0 means no
         * row matched that id. These are counted and logged, with at most 10 ids listed. Any
         * exception is logged and swallowed, so callers never learn that a batch failed.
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

            // This is obtained outside the try, so a failure here propagates instead of being
            // logged.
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
                        // No back-references are set on these operations, so this returns the
                        // selection args as they were built. Index 0 is the folder id the update
                        // was matched on.
                        String[] selectionArgs = operation.resolveSelectionArgsBackReferences(new ContentProviderResult[1], 1);
                        String folderId = selectionArgs[0];
                        Log.e(LOG_TAG, "fail to perform update folder deltaTime with folderId: " + folderId);
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        /**
         * Only KnowledgeImage entities are checked; all other entity types are skipped.
         */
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
         * Returns true only when a saved-offline image row with a different uri was found and
         * queued for download again. A null cursor, no matching row or a non-image entity all
         * return false, so the caller falls through to the thumbnail check.
         */
        private boolean checkUriUpdate(KnowledgeImage image) {
            String whereString = createSelectionQueryString(Arrays.asList(
                    createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_IS_SAVE_OFFLINE),
                    createColumnNotEqualAndEqualQueryString(
                            KnowledgeImageTable.COLUMN_URI.COLUMN_NAME,
                            "?",
                            KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME, "?")), "AND");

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
                        // The entity was read from the row, so it still holds the stored uri here.
                        // The offline files are deleted before setUri so the deletion targets the
                        // old files. The download is enqueued only after the new uri and thumbnail
                        // are set.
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
         * A null incoming thumbnail leaves the stored one untouched. Only rows saved offline are
         * considered, so images not kept offline are never changed here.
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
                        // Same ordering as the uri path: the old thumbnail is deleted while the
                        // entity still holds the stored value, then the new one is set and
                        // fetched. The uri is left as it is.
                        knowledgeOfflineManager.deleteEntityThumbnail((KnowledgeBaseUriEntityDB) baseEntityDB);
                        baseEntityDB.setThumbnail(image.getThumbnail());
                        KnowledgeOfflineManager.getInstance().downloadThumbnailIfNeeded((KnowledgeBaseUriEntityDB) baseEntityDB);

                        Log.d(LOG_TAG, "Updated thumbnail for: " + baseEntityDB.getItemId());
                    }
                }
            }
        }

        /**
         * The callback runs synchronously on the calling thread before this method returns; it is
         * not deferred.
         */
        public void getBaseEntitiesByIds(List<String> apiInsertedKnowledgesIds,
                                         IOnQueryComplete<List<KnowledgeBaseEntityDB>> onQueryComplete) {
            List<KnowledgeBaseEntityDB> baseEntitiesByIds = getBaseEntitiesByIds(apiInsertedKnowledgesIds);
            onQueryComplete.onQueryComplete(baseEntitiesByIds);
        }

        public List<KnowledgeBaseEntityDB> getBaseEntitiesByIds(List<String> apiInsertedKnowledgesIds) {
            // The ids are written into the selection string, so the query gets no selection args.
            String whereString = createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, apiInsertedKnowledgesIds);

            return createBaseEntitiesFromCursorAndCloseIt(mContentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null,
                    whereString,
                    null, null));
        }
    }
}
