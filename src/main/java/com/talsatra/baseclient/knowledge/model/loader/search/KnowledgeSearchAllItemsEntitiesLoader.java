/*
 * Searches knowledge entities of every type except FOLDER, also matching custom field values
 * whenever a key is present.
 */
package com.talsatra.baseclient.knowledge.model.loader.search;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;

public class KnowledgeSearchAllItemsEntitiesLoader extends AbsKnowledgeSearchEntitiesLoader {

    /**
     * Selects every type but FOLDER; the base condition sits in parentheses behind AND so its ORs
     * cannot bypass the type filter.
     */
    private static final String FOLDER_TYPE_SELECTION = KnowledgeBaseEntityTable.COLUMN_TYPE.COLUMN_NAME + " IS NOT " + createColumnValueString("FOLDER") + " AND (%s)";

    public KnowledgeSearchAllItemsEntitiesLoader(Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected String getSelectionString() {
        return String.format(FOLDER_TYPE_SELECTION, getBaseSearchSelectionString());
    }

    @Override
    protected boolean isCustomFieldsSearchRequired() {
        final String searchKey = mSearchKey;
        // The default key NULL has four characters, so this also holds for the sentinel;
        // setSearchKey never stores a shorter key.
        return searchKey != null && searchKey.length() >= MIN_SEARCH_CHARACTERS_AMOUNT;
    }

}
