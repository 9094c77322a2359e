/*
 * Collects update values for one snippet row, its item id passed to AbsUpdateValuesBuilder as the
 * key and its delta time the only value this class can set.
 */
package com.talsatra.common.persistence.knowledge.tables.helper;

import com.talsatra.common.persistence.AbsUpdateValuesBuilder;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeSnippetTable;

/**
 * Update values of one snippet row, keyed by its item id.
 */
public class SnippetEntityUpdateValuesBuilder extends AbsUpdateValuesBuilder {

    public SnippetEntityUpdateValuesBuilder(int itemId) {
        super(KnowledgeSnippetTable.COLUMN_ITEM_ID, itemId);
    }

    public void setDeltaTime(long deltaTime) {
        put(KnowledgeSnippetTable.COLUMN_DELTA_TIME.COLUMN_NAME, deltaTime);
    }
}
