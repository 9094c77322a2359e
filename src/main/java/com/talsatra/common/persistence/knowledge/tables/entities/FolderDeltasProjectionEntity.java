package com.talsatra.common.persistence.knowledge.tables.entities;

/**
 * A folder's item id and its two delta times, as read from the folder table.
 */
public class FolderDeltasProjectionEntity {
    public final int itemId;
    public final long deltaTime;
    public final long deltaTimeForSnippets;

    public FolderDeltasProjectionEntity(int itemId, long deltaTime, long deltaTimeForSnippets) {
        this.itemId = itemId;
        this.deltaTime = deltaTime;
        this.deltaTimeForSnippets = deltaTimeForSnippets;
    }
}
