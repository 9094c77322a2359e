/*
 * Loads every FOLDER-type knowledge entity whose favorite column is "1" by giving the base loader
 * a fixed selection; the base adds filters, the spatial-type exclusion and sorting.
 */
package com.talsatra.baseclient.knowledge.model.loader.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talsatra.baseclient.knowledge.model.loader.base.AbsKnowledgeBaseEntitiesLoader;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;

public class KnowledgeFavoriteFoldersEntitiesLoader extends AbsKnowledgeBaseEntitiesLoader {

    /**
     * Both values are double-quoted, giving a type IS "FOLDER" AND favorite IS "1" style
     * condition.
     */
    private static final String SELECTION = KnowledgeBaseEntityTable.COLUMN_TYPE.COLUMN_NAME + " IS " +
            createColumnValueString("FOLDER") + " AND " +
            KnowledgeBaseEntityTable.COLUMN_IS_FAVORITE.COLUMN_NAME + " IS " +
            createColumnValueString("1");

    /**
     * Favorites folders loader will return all folders that are marked as favorite
     *
     * @param context the context used by the loader
     */
    public KnowledgeFavoriteFoldersEntitiesLoader(Context context) {
        super(context);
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
