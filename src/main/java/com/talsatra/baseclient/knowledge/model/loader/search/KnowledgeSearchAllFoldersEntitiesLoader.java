/*
 * Searches knowledge entities whose type is FOLDER, matching on name and description only.
 */
package com.talsatra.baseclient.knowledge.model.loader.search;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;

public class KnowledgeSearchAllFoldersEntitiesLoader extends AbsKnowledgeSearchEntitiesLoader {

    /**
     * The %s receives the whole base search condition, parenthesised so its ORs stay inside the
     * type filter.
     */
    private static final String FOLDER_TYPE_SELECTION = KnowledgeBaseEntityTable.COLUMN_TYPE.COLUMN_NAME + " IS " + createColumnValueString("FOLDER") + " AND (%s)";

    public KnowledgeSearchAllFoldersEntitiesLoader(Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected String getSelectionString() {
        return String.format(FOLDER_TYPE_SELECTION, getBaseSearchSelectionString());
    }

    @Override
    protected boolean isCustomFieldsSearchRequired() {
        // Folders are never matched on custom field values.
        return false;
    }
}
