/*
 * Builds the ContentValues for one row of the linking table, pairing an item id with the id it
 * links to. The constructor is private, so the one stateless instance is reached through INSTANCE.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;

import com.talsatra.common.persistence.knowledge.KnowledgeLinkingTable;

import org.jetbrains.annotations.NotNull;

public final class KnowledgeLinkingMapper {
    private KnowledgeLinkingMapper() {
    }

    @NotNull
    public final ContentValues getContentValues(int id, int linkedId) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeLinkingTable.COLUMN_ITEM_ID.COLUMN_NAME, id);
        values.put(KnowledgeLinkingTable.COLUMN_LINKED_ITEM_ID.COLUMN_NAME, linkedId);
        return values;
    }
    @NotNull
    public final static KnowledgeLinkingMapper INSTANCE = new KnowledgeLinkingMapper();
}
