package com.talsatra.common.persistence;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.persistence.knowledge.KnowledgeLinkingTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeFolderTable;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeLinkingMapper;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.Log;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseManager extends AbsDataBaseManager {

    private static final String LOG_TAG;

    /**
     * All the Async methods queue on this single thread, so their queries run one at a time in the
     * order they were submitted. Each callback is then posted to the UI thread.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();


    /**
     * This is an inner class, not a static one, because it uses the outer manager's executor and
     * content resolver.
     */
    public class KnowledgeEntitiesManager {

        /* Remove KnowledgeFolder items along with their child entities. */
        private Pair<Integer, String> deleteKnowledgeFolderSync(List<String> itemIds) {
            long tStart = SystemClock.elapsedRealtime();
            StringBuilder sbFailedDeletions = new StringBuilder();
            int deletions = 0;

            // Returns the number of rows deleted and the failure text, one line per failure. With
            // an empty list nothing is touched and the count is 0.
            if (!itemIds.isEmpty()) {
                String selectionddd = createColumnQueryStringForMultiValues(KnowledgeFolderTable.COLUMN_ITEM_ID, itemIds);
                Pair<Integer, String> folderDeletionResult = deleteEntitySync(11, TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, selectionddd, "KnowledgeFolder");
                if (folderDeletionResult != null) {
                    sbFailedDeletions.append(folderDeletionResult.second).append("\n");
                    deletions += folderDeletionResult.first;
                }
                /* Query KnowledgeBaseEntity items with given item id as parent id. */
                Cursor entitiesCursor = getBaseEntitiesCursorByParentIdsSync(itemIds, new String[]{KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName(), KnowledgeBaseEntityTable.COLUMN_TYPE.getColumnName()});
                // If the child query fails, the folder rows are already gone but their children
                // stay. Only the folder deletion result is returned.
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
                        // The id is read as an int and turned into its decimal text, so 42 becomes
                        // "42". The delete helpers and the parent-id query take string ids.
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
                                // Procedure data is deleted right away inside the cursor loop. The
                                // other types are deleted in batches after the loop.
                                deleteProcedureData(itemIdInt);
                                entityItemIds.add(itemIdInt);
                                break;
                        }

                    } while (entitiesCursor.moveToNext());
                }
                // The cursor is closed before any deletion starts, so the nested calls below never
                // run while it is open.
                if (!entitiesCursor.isClosed()) entitiesCursor.close();

                // Field deletions are only queued here. They may still be pending when this method
                // returns and when the nested deletions below run.
                for (int id : entityItemIds) {
                    deleteKnowledgeFieldsAsync(id);
                }
                // Removes the base rows of every direct child, including types with no case in the
                // switch. Those children get no type-specific deletion and no field deletion.
                deleteKnowledgeBaseEntityByIdSync(childItemIds);

                // Recurses into the child folders. An empty folderItemIds list takes the else
                // branch and returns at once, which ends the recursion. The results of these
                // nested calls are not added to the returned count or failure text, so the result
                // covers only the top-level folder rows.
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
         * Returns the first matching entity, or null. On success the cursor is handed to
         * createBaseEntitiesFromCursorAndCloseIt. On an exception the cursor is closed here and
         * null is returned.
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

        public void linkKnowledgeItems(int itemId, List<Integer> linkItemIds) {
            // Replaces the item's links. All existing rows for itemId are removed first, so a null
            // or empty list leaves the item with no links.
            mContentResolver.delete(TalsatraUriMatcher.URI_KNOWLEDGE_LINKING_TABLE, createColumnQueryString(KnowledgeLinkingTable.COLUMN_ITEM_ID), new String[]{String.valueOf(itemId)});
            if (CollectionUtils.isEmpty(linkItemIds)) {
                // The finish notice is sent on both paths, including when only the delete ran.
                handleInsertOrUpdateFinished(9);
                return;
            }
            ContentValues[] linkingTableLinkingValues = new ContentValues[linkItemIds.size()];
            for (int i = 0; i < linkItemIds.size(); i++) {
                linkingTableLinkingValues[i] = KnowledgeLinkingMapper.INSTANCE.getContentValues(itemId, linkItemIds.get(i));
            }
            Uri.Builder builder = new Uri.Builder();
            Uri linkingTableUri = TalsatraUriMatcher.URI_KNOWLEDGE_LINKING_TABLE;
            // The insert URI is rebuilt from the scheme, authority and path only, so any query or
            // fragment on the table URI is left off.
            Uri uriLinkingTable = builder.scheme(linkingTableUri.getScheme()).authority(linkingTableUri.getAuthority()).path(linkingTableUri.getPath()).build();
            mContentResolver.bulkInsert(uriLinkingTable, linkingTableLinkingValues);
            handleInsertOrUpdateFinished(9);
        }

        /**
         * Returns an open cursor that the caller must close. Returns null if the provider gives no
         * cursor or the query throws.
         */
        public Cursor getBaseEntitiesCursorByParentIdsSync(List<String> parentIds, String[] requestedColumns) {
            String[] allowedItemsArray = parentIds.toArray(new String[parentIds.size()]);

            Uri uri = TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE;
            String whereClause = createSelectQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_PARENT_ID, allowedItemsArray.length);

            Cursor cursor = null;
            try {
                Context context = BaseTalsaTraApplication.getContext();
                ContentResolver cr = context.getContentResolver();
                // Each parent id is bound as a selection argument, with one placeholder per entry
                // in allowedItemsArray.
                cursor = cr.query(uri, requestedColumns, whereClause, allowedItemsArray, null);
                if (cursor != null) {
                    int cs = cursor.getCount();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                cursor = null;
            }
            return cursor;
        }

        public int[] getBaseEntitiesIdsByParentIdsSync(List<String> parentIds) {
            Cursor entitiesCursor = getBaseEntitiesCursorByParentIdsSync(parentIds, new String[]{KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName(), KnowledgeBaseEntityTable.COLUMN_TYPE.getColumnName()});
            return createBaseEntitiesIdsFromCursorAndCloseIt(entitiesCursor);
        }

        /**
         * Returns null when the cursor is null or an exception occurs before the list is created.
         * An exception while reading returns the ids read so far. The cursor is always closed in
         * the finally block.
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
                    sortOrder = KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName();
                }
                String selection = createColumnLessThanString(KnowledgeBaseEntityTable.COLUMN_UPDATED, false) + " AND " + createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, excludeItemIds);
                // Only the timestamp is bound as a selection argument. The excluded ids are
                // written into the selection text itself.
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
         * Reads every item id with no filter. The null and partial-result rules are the same as in
         * getBaseEntitiesIdsThatAreOlderThanTimestamp.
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
                    sortOrder = KnowledgeBaseEntityTable.COLUMN_ITEM_ID.getColumnName();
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

            // Sorts ascending by update time. Collections.sort is stable, so items with equal
            // times keep the order they were added in: images, documents, audio, video, then text.
            Collections.sort(list, new Comparator<KnowledgeBaseEntityDB>() {
                @Override
                public int compare(KnowledgeBaseEntityDB o1, KnowledgeBaseEntityDB o2) {
                    return o1.getUpdated().compareTo(o2.getUpdated());
                }
            });

            return list;
        }

        public void populateFullImageEntitiesAsync(ArrayList<KnowledgeBaseEntityDB> imageEntities, IOnQueryComplete<ArrayList<KnowledgeBaseEntityDB>> callback) {
            // For null or empty input the callback runs at once on the calling thread. It does not
            // go through the executor or the UI thread.
            if (imageEntities == null || imageEntities.isEmpty()) {
                callback.onQueryComplete(imageEntities);
                return;
            }
            mExecutor.execute(() -> {
                List<String> entitiesIds = new ArrayList<>();
                for (KnowledgeBaseEntityDB entity : imageEntities) {
                    // Entities that are not images are left out of the lookup.
                    if (entity.getType().equals("IMAGE"))
                        entitiesIds.add(String.valueOf(entity.getItemId()));
                }
                List<KnowledgeBaseEntityDB> knowledgeFullImageEntities = getSelectedImagesByIdSync(entitiesIds);
                // If no full images are found, the input list is passed back unchanged.
                if (knowledgeFullImageEntities == null || knowledgeFullImageEntities.isEmpty()) {
                    AndroidUtils.runOnUiThread(() -> callback.onQueryComplete(imageEntities));
                    return;
                }
                // Entities are updated in place, so the caller's list receives the full image data
                // and is the same list passed back. Fields are copied only for pairs with equal
                // ids where both objects are KnowledgeImageEntityDB. All other entities stay
                // unchanged.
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
                // Types with no case here, such as FOLDER, are dropped from the result.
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
                        // Text entities are passed through in their basic form and are not
                        // reloaded.
                        knowledgeEntities.add(basicEntity);
                        break;
                    case "ASSET":
                        assetItemIds.add(itemId);
                        break;
                }
            }

            // The output is grouped by type and does not keep the input order. Text entities come
            // first, then images, documents, audio, video, snippets, procedures and assets.
            knowledgeEntities.addAll(getSelectedImagesByIdSync(imageItemIds));
            knowledgeEntities.addAll(getSelectedDocsByIdSync(docItemIds));
            knowledgeEntities.addAll(getSelectedAudiosByIdSync(audioItemIds));
            knowledgeEntities.addAll(getSelectedVideosByIdSync(videoItemIds));
            knowledgeEntities.addAll(getSelectedSnippetByIdSync(snippetItemIds));
            knowledgeEntities.addAll(getSelectedProceduresByIdSync(procedureItemIds));

            knowledgeEntities.addAll(getSelectedAssetsByIdSync(assetItemIds));
            return knowledgeEntities;
        }

        public void getFullProceduresEntitiesAsync(List<KnowledgeProcedureEntityDB> procedureEntitiesIds, IOnQueryComplete<ArrayList<KnowledgeProcedureEntityDB>> callback) {
            mExecutor.execute(() -> {
                ArrayList<KnowledgeProcedureEntityDB> fullProcedures = getFullProceduresEntities(procedureEntitiesIds);
                AndroidUtils.runOnUiThread(() -> callback.onQueryComplete(fullProcedures)
                );
            });
        }

        public ArrayList<KnowledgeProcedureEntityDB> getFullProceduresEntities(List<KnowledgeProcedureEntityDB> procedureEntitiesIds) {
            List<String> proceduresIds = new ArrayList<>(procedureEntitiesIds.size());
            for (KnowledgeProcedureEntityDB entity : procedureEntitiesIds) {
                proceduresIds.add(String.valueOf(entity.getItemId()));
            }
            // Only ids are taken from the given entities. The returned objects are freshly loaded,
            // not the ones passed in.
            ArrayList<KnowledgeProcedureEntityDB> procedureEntities = (ArrayList<KnowledgeProcedureEntityDB>) getSelectedProceduresByIdSync(proceduresIds);
            for (KnowledgeProcedureEntityDB procedure : procedureEntities) {
                // Runs one steps query per procedure.
                List<KnowledgeProcedureStepEntityDB> procedureSteps = getProcedureSteps(procedure.getItemId());
                procedure.setProcedureSteps(procedureSteps);
            }
            // Custom fields for all procedures are filled from a single load of all field values,
            // sorted by item id.
            populateCustomFieldsHoldersWithFieldsValues(procedureEntities, getKnowledgeFieldsValuesSortedByItemIdSync());
            return procedureEntities;
        }

    }

}
