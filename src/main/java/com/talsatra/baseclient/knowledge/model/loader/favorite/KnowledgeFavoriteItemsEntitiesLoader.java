/*
 * Loads every knowledge entity that is not a FOLDER and whose favorite column is "1", giving the
 * base loader a fixed selection to which it adds filters, the spatial-type exclusion and sorting.
 * Custom-field search is off, so the results are not collapsed into containers.
 */
package com.talsatra.baseclient.knowledge.model.loader.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talsatra.baseclient.knowledge.model.loader.base.AbsKnowledgeBaseEntitiesLoader;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;

public class KnowledgeFavoriteItemsEntitiesLoader extends AbsKnowledgeBaseEntitiesLoader {

    private static final String SELECTION = KnowledgeBaseEntityTable.COLUMN_TYPE.COLUMN_NAME + " IS NOT " +
            createColumnValueString("FOLDER") + " AND " +
            KnowledgeBaseEntityTable.COLUMN_IS_FAVORITE.COLUMN_NAME + " IS " +
            createColumnValueString("1");


    /**
     * Favorites items loader will return all non-folder entities that are marked as favorite
     *
     * @param context the context used by the loader
     */
    public KnowledgeFavoriteItemsEntitiesLoader(Context context) {
        super(context);
        // Adds a second action to the inherited mIntentFilter, next to the entities-update action
        // the base constructor registers.
        mIntentFilter.addAction("com.talsatra.common.ACTION_KNOWLEDGE_FOLDER_FILES_LIST_UPDATE");
    }

    @NonNull
    @Override
    protected String getSelectionString() {
        return SELECTION;
    }

    @Override
    protected boolean isCustomFieldsSearchRequired() {
        return false;
    }
}
