/*
 * Base for knowledge searches that keeps the current search key and turns it into a SQL LIKE
 * condition over entity name and description, optionally also over the serialized custom field
 * values. Subclasses pick the form through isCustomFieldsSearchRequired and wrap
 * getBaseSearchSelectionString in their own getSelectionString.
 */
package com.talsatra.baseclient.knowledge.model.loader.search;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talsatra.baseclient.knowledge.model.loader.base.AbsKnowledgeBaseEntitiesLoader;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.tables.TicketFieldsValuesTable;

public abstract class AbsKnowledgeSearchEntitiesLoader extends AbsKnowledgeBaseEntitiesLoader {

    protected static final int MIN_SEARCH_CHARACTERS_AMOUNT = 3;
    /**
     * Sentinel key used when no valid search is set; it is itself formatted into the patterns,
     * giving a match on '%NULL%'.
     */
    protected static final String DEF_VALUE = "NULL";

    /**
     * Each %% becomes a literal %, so the key abc yields the contains-match '%abc%' on both
     * columns.
     */
    private static final String SELECTION = KnowledgeBaseEntityTable.COLUMN_NAME.COLUMN_NAME + " LIKE '%%%s%%' OR "
            + KnowledgeBaseEntityTable.COLUMN_DESCRIPTION.COLUMN_NAME + " LIKE '%%%s%%'";

    // the last clause matches a "name":"<key>..." pair inside the serialized field values
    private static final String CUSTOM_FIELDS_SELECTION = KnowledgeBaseEntityTable.COLUMN_NAME.COLUMN_NAME + " LIKE '%%%s%%' OR "
            + KnowledgeBaseEntityTable.COLUMN_DESCRIPTION.COLUMN_NAME + " LIKE '%%%s%%' OR "
            + TicketFieldsValuesTable.COLUMN_FIELD_VALUES.COLUMN_NAME + " LIKE '%%%s%%' OR "
            + TicketFieldsValuesTable.COLUMN_FIELD_VALUES.COLUMN_NAME + " LIKE '%%" + KnowledgeBaseEntityTable.COLUMN_NAME.COLUMN_NAME + "\":\"%s%%'";

    protected String mSearchKey;
    
    public AbsKnowledgeSearchEntitiesLoader(Context context) {
        super(context);

        mSearchKey = DEF_VALUE;
    }

    @NonNull
    protected final String getBaseSearchSelectionString() {
        // quotes are doubled so the key stays inside the SQL string literal
        String searchKey = mSearchKey == null ? null : mSearchKey.replace("'", "''");
        // The custom fields form has four placeholders and the plain form two, so the escaped key
        // is passed that many times.
        return isCustomFieldsSearchRequired() ? String.format(CUSTOM_FIELDS_SELECTION, searchKey, searchKey, searchKey, searchKey)
                :String.format(SELECTION, searchKey, searchKey);
    }

    @Override
    public void setSearchKey(String searchKey) {
        // Null, empty and short keys such as ab fall back to DEF_VALUE instead of running a search
        // on fewer than three characters.
        if (TextUtils.isEmpty(searchKey) || searchKey.length() < MIN_SEARCH_CHARACTERS_AMOUNT) {
            resetSearchKey();
        } else {
            mSearchKey = searchKey;
        }
    }

    private void resetSearchKey() {
        mSearchKey = DEF_VALUE;
    }

}
