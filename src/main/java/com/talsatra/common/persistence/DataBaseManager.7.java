package com.talsatra.common.persistence;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import androidx.core.util.Pair;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAudioEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeSnippetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeVideoEntityDB;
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
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAssetMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeAudioMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeDocumentMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeImageMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProceduresMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeSnippetMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeVideoMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBaseManager extends AbsDataBaseManager {

    /**
     * helper class for all queries to DB and creating the Entity object from cursor.
     * all "get___EntityDB"  method returns the DB from the updated db
     */
    public class KnowledgeEntitiesManager {

        private final KnowledgeDocumentMapper mKnowledgeDocumentMapper = new KnowledgeDocumentMapper();
        private final KnowledgeAudioMapper mKnowledgeAudioMapper = new KnowledgeAudioMapper();
        private final KnowledgeImageMapper mKnowledgeImageMapper = new KnowledgeImageMapper();
        private final KnowledgeSnippetMapper mKnowledgeSnippetMapper = new KnowledgeSnippetMapper();
        private final KnowledgeVideoMapper mKnowledgeVideoMapper = new KnowledgeVideoMapper();
        private final KnowledgeProceduresMapper mProceduresMapper = new KnowledgeProceduresMapper();
        /**
         * Unlike the final mappers above, this one is protected, not final, and comes from
         * initKnowledgeAssetMapper() while the outer instance is being built.
         */
        protected KnowledgeAssetMapper mKnowledgeAssetMapper = initKnowledgeAssetMapper();


        /**
         * Runs a selection on the given table URI and maps every row through getValuesFromColumns.
         * Returns null when the query throws or yields no cursor, and also null (not an empty
         * list) when no row matches. A row with a NULL column shows up as a null entry inside the
         * list.
         */
        protected List<List<Pair<Object, TableColumnWithIdx>>> getValuesFromDb(final Uri uri, final String qStr, final List<TableColumnWithIdx> columns, final List<Class<?>> types) {
            List<List<Pair<Object, TableColumnWithIdx>>> values = null;

            Cursor cursor = null;
            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            try {
                cursor = contentResolver.query(uri, null, qStr, null, null);
                if (cursor != null) {
                    // getCount makes the cursor run its query now, so a failure surfaces inside
                    // this try block instead of on the first move.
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

            // The cursor is closed only on the normal path; it is checked first so an already
            // closed cursor is not closed twice.
            if (!cursor.isClosed())
                cursor.close();
            return values;
        }

        /**
         * Converts the current cursor row into value/column pairs. The types list is matched to
         * columns by position, so both lists must be the same length and in the same order. If any
         * requested column is NULL, the whole row is dropped and null is returned, not a partial
         * list. A column whose type is not one of the six handled boxed types is skipped, so the
         * returned list can be shorter than columns. Each value keeps its column so callers can
         * tell which is which.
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
                        // Unsupported type: skip this column and keep reading the rest of the row.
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
         * Reads the children-sync delta column of the folder row, which is separate from the delta
         * read by getFolderDeltaTimeSync. Returns 0 when there is no row or the value is missing.
         */
        public long getFolderDeltaTimeForChildrenSync(int containerItemId) {
            String where = KnowledgeFolderTable.COLUMN_ITEM_ID.COLUMN_NAME +
                    " IS " + createColumnValueString(String.valueOf(containerItemId));

            Long result = (Long) getValueFromDb(TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, where, KnowledgeFolderTable.COLUMN_DELTA_TIME_FOR_CONTAINERS, Long.class);

            return result != null ? result : 0;
        }

        /**
         * Reads the folder's own delta time column. Returns 0 when there is no row or the value is
         * missing.
         */
        public long getFolderDeltaTimeSync(int containerItemId) {
            String where = KnowledgeFolderTable.COLUMN_ITEM_ID.COLUMN_NAME +
                    " IS " + createColumnValueString(String.valueOf(containerItemId));

            Long result = (Long) getValueFromDb(TalsatraUriMatcher.URI_KNOWLEDGE_FOLDER_TABLE, where, KnowledgeFolderTable.COLUMN_DELTA_TIME, Long.class);

            return result != null ? result : 0;
        }


        /**
         * Reads the delta time from the base entity table rather than a type-specific table.
         * Returns 0 when there is no row or the value is missing.
         */
        public long getLinkedItemsDeltaTimeSync(int containerItemId) {
            String qStr = createColumnQueryString(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, String.valueOf(containerItemId));
            Long deltaTime = (Long) getValueFromDb(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, qStr, KnowledgeBaseEntityTable.COLUMN_DELTA_TIME, Long.class);
            return deltaTime != null ? deltaTime : 0;
        }

        /**
         * Returns 0 when the query throws or gives no cursor.
         */
        public long getOldestContainersDeltaTime(List<Integer> containerItemIds) {
            // the oldest delta time among the snippets and procedures of the given containers
            String snippetColumnName = "min_delta_time";
            String snippetQuery = "SELECT " + "MIN(" + KnowledgeSnippetTable.COLUMN_DELTA_TIME.getColumnName() + ") as " + snippetColumnName +
                    " FROM " + KnowledgeSnippetTable.getTableName() + " WHERE " + createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeSnippetTable.COLUMN_ITEM_ID, containerItemIds);

            String procedureQuery = "SELECT " + "MIN(" + KnowledgeProceduresTable.COLUMN_DELTA_TIME.getColumnName() + ") as " + snippetColumnName +
                    " FROM " + KnowledgeProceduresTable.getTableName() + " WHERE " + createColumnQueryStringForMultiValuesWithoutSeparator(KnowledgeProceduresTable.COLUMN_ITEM_ID, containerItemIds);

            // Both inner queries use the same alias, so UNION ALL stacks their two minimums into
            // one column and the outer MIN picks the smaller. MIN skips NULL, so a table with no
            // matching rows does not hide the other. Example: snippet minimum 100, procedure
            // minimum 250, result 100.
            String query = "SELECT MIN(" + snippetColumnName + ") as " + snippetColumnName + " FROM ( " + snippetQuery + " UNION ALL " + procedureQuery + ")";

            ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
            Cursor cursor = null;
            try {
                // The whole SELECT is passed as the selection argument on the snippet table URI;
                // the query reads both tables regardless of the URI.
                cursor = contentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE, null, query, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long deltaTime = 0;

            if (cursor == null) {
                return deltaTime;
            }

            if (cursor.moveToFirst()) {
                // The column is looked up by its alias, not by a table column index, because this
                // result set has only the aggregate column.
                deltaTime = cursor.getLong(cursor.getColumnIndex(snippetColumnName));
            }

            if (!cursor.isClosed())
                cursor.close();

            return deltaTime;
        }


        /**
         * Returns 0 when the query throws, gives no cursor or matches no row.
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
            // Every matching row is visited and each overwrites deltaTime, so with several rows
            // for one item id the last row's value is returned. The procedure variant below reads
            // only the first row.
            if (cursor.moveToFirst()) {
                do {

                    // The fixed COLUMN_INDEX works only because the projection is null, so the
                    // cursor holds all table columns in table order.
                    deltaTime = cursor.getLong(KnowledgeSnippetTable.COLUMN_DELTA_TIME.COLUMN_INDEX);

                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed())
                cursor.close();

            return deltaTime;
        }

        /**
         * Returns 0 when the query throws, gives no cursor or matches no row. Only the first
         * matching row is read.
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
         * Picks the type-specific loader from the entity's type string. The unchecked casts
         * require the entity's class to match that string, otherwise a ClassCastException is
         * thrown. For a type not listed here, nothing is queried and the listener is never called.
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
         * Queries the audio table for itemId. A null cursor posts null. No matching row posts the
         * given entityDB unchanged. Otherwise only the first row is mapped onto entityDB. The
         * image, document, snippet, video, asset and procedure loaders below follow the same rule.
         */
        void getAudioEntityDB(final KnowledgeAudioEntityDB entityDB, int itemId, final IOnQueryComplete<KnowledgeAudioEntityDB> listener) {
            queryTableByColumn(15, TalsatraUriMatcher.URI_KNOWLEDGE_AUDIO_TABLE, KnowledgeAudioTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
                @Override
                public void onQueryComplete(Cursor returnObj) {

                    if (returnObj == null) {
                        postResultOnHandler(null, listener);
                        return;
                    }

                    KnowledgeAudioEntityDB entity = entityDB;

                    // Only the first matching row is used; extra rows for the same item id are
                    // ignored.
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

            queryTableByColumn(17, TalsatraUriMatcher.URI_KNOWLEDGE_DOCUMENT_TABLE, KnowledgeDocumentTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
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

            queryTableByColumn(19, TalsatraUriMatcher.URI_KNOWLEDGE_IMAGE_TABLE, KnowledgeImageTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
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
            queryTableByColumn(21, TalsatraUriMatcher.URI_KNOWLEDGE_SNIPPET_TABLE, KnowledgeSnippetTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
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
            queryTableByColumn(23, TalsatraUriMatcher.URI_KNOWLEDGE_VIDEO_TABLE, KnowledgeVideoTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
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
            queryTableByColumn(32, TalsatraUriMatcher.URI_KNOWLEDGE_ASSET_TABLE, KnowledgeAssetTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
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

        /**
         * Like the other loaders, it then loads the procedure's steps synchronously inside the
         * query callback and attaches them before posting.
         */
        void getProcedureEntityDB(final KnowledgeProcedureEntityDB entityDB, final int itemId, final IOnQueryComplete<KnowledgeProcedureEntityDB> listener) {
            queryTableByColumn(29, TalsatraUriMatcher.URI_KNOWLEDGE_PROCEDURES_TABLE, KnowledgeProceduresTable.COLUMN_ITEM_ID, String.valueOf(itemId), new IOnQueryComplete<Cursor>() {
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
                    // Steps are attached even when no procedure row matched, in which case they go
                    // onto the passed-in entity.
                    result.setProcedureSteps(getProcedureSteps(itemId));
                    postResultOnHandler(result, listener);
                }
            });
        }


        /**
         * Loads the steps whose parent is itemId, then for each step collects its child items. The
         * order is fixed: actions, then images, documents, audio, video and text items. Callers
         * that show stepItems in list order get that grouping. Each step costs one join query plus
         * five sync lookups, so a procedure with 10 steps issues 61 queries.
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
    }
}
