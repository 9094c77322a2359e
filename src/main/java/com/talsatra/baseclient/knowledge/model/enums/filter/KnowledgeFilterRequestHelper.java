package com.talsatra.baseclient.knowledge.model.enums.filter;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.talsatra.baseclient.knowledge.model.loader.base.AbsKnowledgeBaseEntitiesLoader;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;

import java.util.ArrayList;

public class KnowledgeFilterRequestHelper {

    /**
     * Get the where string and arguments for specific parent
     *
     * @param parentId ID of current parent of filtered items
     * @param filter   List of string of types that must be base type or one of the follow {@link com.talsatra.baseclient.knowledge.model.enums.filter.KnowledgeFilterType}
     * @return String where condition for query
     */
    public static String getFilterSelectionStringForParent(int parentId, ArrayList<String> filter) {
        // The parent condition comes first because the filter fragment is either empty or starts
        // with " AND ". The returned arguments are dropped here, so values must be inlined with
        // unpackStrings set to true.
        return KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + "=" + parentId +
                getFilterSelectionString(filter, true).first;

    }

    /**
     * Get the where string and arguments for queries
     *
     * @param filter List of string of types that must be base type or one of the follow {@link com.talsatra.baseclient.knowledge.model.enums.filter.KnowledgeFilterType}
     * @return String where condition for query
     */
    public static Pair<String, String[]> getFilterSelectionString(ArrayList<String> filter) {
        return getFilterSelectionString(filter, false);
    }

    /**
     * Get the where string and arguments for queries
     *
     * @param filter        List of string of types that must be base type or one of the follow {@link com.talsatra.baseclient.knowledge.model.enums.filter.KnowledgeFilterType}
     * @param unpackStrings Whether type values are written into the where string instead of being returned as arguments.
     * @return String where condition for query
     */
    @NonNull
    public static Pair<String, String[]> getFilterSelectionString(ArrayList<String> filter, boolean unpackStrings) {
        String where;
        String[] whereArgs = null;

        // A null or empty filter gives an empty where string and null arguments, meaning no extra
        // restriction.
        if (filter == null || filter.isEmpty()) {
            where = "";
        } else {
            // Only the first entry picks the branch. If it is OFFLINE, PRIVATE or FAVORITES, the
            // remaining entries are ignored. Otherwise every entry is matched against the type
            // column.
            switch (filter.get(0)) {
                case "OFFLINE":
                    where = " AND " + KnowledgeBaseEntityTable.COLUMN_IS_SAVE_OFFLINE.COLUMN_NAME + " IS " +
                            AbsKnowledgeBaseEntitiesLoader.createColumnValueString("1");
                    break;
                case "PRIVATE":
                    where = " AND " + KnowledgeBaseEntityTable.COLUMN_SHARING_MODE.COLUMN_NAME + " IS " +
                            AbsKnowledgeBaseEntitiesLoader.createColumnValueString("PRIVATE");
                    break;
                case "FAVORITES":
                    where = " AND " + KnowledgeBaseEntityTable.COLUMN_IS_FAVORITE.COLUMN_NAME + " IS " +
                            AbsKnowledgeBaseEntitiesLoader.createColumnValueString("1");
                    break;
                default:
                    // Inlined values go straight into the SQL text. Otherwise one placeholder is
                    // built per entry, and the arguments keep the list order.
                    if (unpackStrings) {
                        where = " AND " +
                                DataBaseManager.getInstance().createColumnQueryStringForMultiValuesWrappedInQuotesWithoutSeparator(KnowledgeBaseEntityTable.COLUMN_TYPE, filter);
                    } else {
                        where = " AND " +
                                DataBaseManager.getInstance().createSelectQueryStringForMultiValues(KnowledgeBaseEntityTable.COLUMN_TYPE, filter.size());
                        // The arguments array has filter.size() elements, matching the
                        // placeholders built above one to one.
                        whereArgs = filter.toArray(new String[filter.size()]);
                    }
                    break;
            }
        }
        return new Pair<>(where, whereArgs);
    }
}
