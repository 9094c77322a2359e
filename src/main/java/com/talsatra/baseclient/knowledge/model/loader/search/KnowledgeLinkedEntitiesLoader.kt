/*
 * Loads the knowledge entities linked to one owner item, optionally narrowed by the inherited
 * search filter.
 */
package com.talsatra.baseclient.knowledge.model.loader.search

import android.content.Context
import com.talsatra.common.persistence.knowledge.KnowledgeLinkingTable
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable

class KnowledgeLinkedEntitiesLoader(context: Context, private val itemOwnerId: Int) : AbsKnowledgeSearchEntitiesLoader(context) {
    /**
     * Selects rows whose item id appears as a linked id for the owner in the linking table; the
     * search filter is ANDed on only when the key qualifies.
     */
    override fun getSelectionString(): String {
        return KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID + " IN (SELECT " + KnowledgeLinkingTable.COLUMN_LINKED_ITEM_ID + " FROM " + KnowledgeLinkingTable.getTableName() + " WHERE " + KnowledgeLinkingTable.COLUMN_ITEM_ID + "=" + itemOwnerId + ")" + (if (isCustomFieldsSearchRequired()) " AND (${getBaseSearchSelectionString()})" else "")
    }

    override fun isCustomFieldsSearchRequired(): Boolean {
        // A key such as "ab" or the literal text NULL skips the filter, while "abc" applies it.
        return mSearchKey != null && mSearchKey != "NULL" && mSearchKey.length >= 3
    }

    override fun isRawQuery(): Boolean {
        return true
    }
}
