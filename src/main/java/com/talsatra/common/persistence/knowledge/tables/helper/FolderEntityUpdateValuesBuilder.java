/*
 * Collects update values for one folder row: the item id keys it, and each setter adds one of the
 * folder's two delta time columns through the inherited put.
 */
package com.talsatra.common.persistence.knowledge.tables.helper;

import com.talsatra.common.persistence.AbsUpdateValuesBuilder;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeFolderTable;

/**
 * Update values of one folder row, keyed by its item id.
 */
public class FolderEntityUpdateValuesBuilder extends AbsUpdateValuesBuilder {

    public FolderEntityUpdateValuesBuilder(int itemId) {
        super(KnowledgeFolderTable.COLUMN_ITEM_ID, itemId);
    }

    public void setDeltaTime(long deltaTime) {
        put(KnowledgeFolderTable.COLUMN_DELTA_TIME.COLUMN_NAME, deltaTime);
    }

    public void setDeltaTimeForContainers(long deltaTime) {
        // Goes into COLUMN_DELTA_TIME_FOR_CONTAINERS, kept apart from the plain delta time.
        put(KnowledgeFolderTable.COLUMN_DELTA_TIME_FOR_CONTAINERS.COLUMN_NAME, deltaTime);
    }
}
