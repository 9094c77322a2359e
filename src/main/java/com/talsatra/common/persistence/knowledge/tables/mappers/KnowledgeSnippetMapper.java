/*
 * Converts snippets between the in-memory snippet, a snippet-table row and the snippet DB entity.
 * getContentValues writes only the item id, and size has its own one-column map in
 * getContentValuesForSizeUpdate. No method here writes delta time. Reading restores delta time and
 * size onto an entity the caller supplies.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeSnippet;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeSnippetEntityDB;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeSnippetTable;

import org.jetbrains.annotations.NotNull;

public class KnowledgeSnippetMapper extends AbsKnowledgeMapper<KnowledgeSnippet, KnowledgeSnippetEntityDB> {
    @Override
    public ContentValues getContentValues(@NotNull KnowledgeSnippet entity) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeSnippetTable.COLUMN_ITEM_ID.COLUMN_NAME, entity.getId());
        return values;
    }


    @Override
    public KnowledgeSnippetEntityDB createEntity(Cursor cursor, KnowledgeSnippetEntityDB entity) {
        entity.setDeltaTime(getLongColumn(cursor, KnowledgeSnippetTable.COLUMN_DELTA_TIME));
        // Size is read with Cursor.getLong at the table's fixed index, not through a base-class
        // helper.
        entity.setSize(cursor.getLong(KnowledgeSnippetTable.COLUMN_SIZE.COLUMN_INDEX));
        return entity;
    }

    @Override
    public KnowledgeSnippetEntityDB fromRawEntityToDB(KnowledgeSnippet knowledgeSnippet) {
        // Snippets add no fields to copy, so the base mapper's result is only cast. A result that
        // is not a snippet entity throws ClassCastException.
        return (KnowledgeSnippetEntityDB)DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper().fromRawEntityToDB(knowledgeSnippet);
    }

    public ContentValues getContentValuesForSizeUpdate(long size) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeSnippetTable.COLUMN_SIZE.COLUMN_NAME, size);
        return values;
    }
}
