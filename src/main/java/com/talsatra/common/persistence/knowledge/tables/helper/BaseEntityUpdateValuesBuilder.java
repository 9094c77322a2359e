/*
 * Collects column values for an update of one knowledge base entity row. The constructor hands the
 * key column and item id to AbsUpdateValuesBuilder, and each setter adds one or two column values
 * through the inherited put, so a column gets a value from this class only when its setter was
 * called.
 */
package com.talsatra.common.persistence.knowledge.tables.helper;

import com.talsatra.common.persistence.AbsUpdateValuesBuilder;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;

/**
 * Update values of one knowledge base entity row, keyed by its item id.
 */
public class BaseEntityUpdateValuesBuilder extends AbsUpdateValuesBuilder {

    public BaseEntityUpdateValuesBuilder(int itemId) {
        super(KnowledgeBaseEntityTable.COLUMN_ITEM_ID, itemId);
    }

    public void setIsSavedOffline(boolean isSavedOffline) {
        // Stored as an integer, true as 1 and false as 0.
        put(KnowledgeBaseEntityTable.COLUMN_IS_SAVE_OFFLINE.COLUMN_NAME, isSavedOffline ? 1 : 0);
    }

    public void setOfflineDownloadStatus(int status) {
        put(KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_STATUS.COLUMN_NAME, status);
    }

    public void setOfflineDownloadRefId(long refId) {
        put(KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_REF_ID.COLUMN_NAME, refId);
    }

    public void setLinkedItemsDeltaTime(long deltaTime) {
        // The value lands in the base entity table's COLUMN_DELTA_TIME.
        put(KnowledgeBaseEntityTable.COLUMN_DELTA_TIME.COLUMN_NAME, deltaTime);
    }

    public void setItemDescription(String description) {
        put(KnowledgeBaseEntityTable.COLUMN_DESCRIPTION.COLUMN_NAME, description);
    }

    /**
     * One call sets two columns, so owner id and owner name always change together.
     */
    public void setItemOwner(int ownerId, String ownerName) {
        put(KnowledgeBaseEntityTable.COLUMN_OWNER_ID.COLUMN_NAME, ownerId);
        put(KnowledgeBaseEntityTable.COLUMN_IS_OWNER.COLUMN_NAME, ownerName);
    }

    public void setUpdateTimestamp(long timestamp) {
        put(KnowledgeBaseEntityTable.COLUMN_UPDATED.COLUMN_NAME, timestamp);
    }

    public void setParentName(String parentName) {
        put(KnowledgeBaseEntityTable.COLUMN_PARENT_NAME.COLUMN_NAME, parentName);
    }

    public void setItemName(String name) {
        put(KnowledgeBaseEntityTable.COLUMN_NAME.COLUMN_NAME, name);
    }
}
