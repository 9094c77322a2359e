/*
 * Maps knowledge documents between the raw server entity, the database entity and the document
 * table's columns. The base entity mapper, reached through DataBaseManager, handles the shared
 * knowledge fields, and this class adds the URI, size and subtype.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeDocumentTable;

import org.jetbrains.annotations.NotNull;

public class KnowledgeDocumentMapper extends AbsKnowledgeMapper<KnowledgeDocument, KnowledgeDocumentEntityDB> {
    @Override
    public ContentValues getContentValues(@NotNull KnowledgeDocument knowledgeDocument) {
        // Unlike the audio mapper, nothing here is skipped or special-cased: all four columns are
        // written straight from the entity's getters.
        ContentValues contentValues = new ContentValues();

        contentValues.put(KnowledgeDocumentTable.COLUMN_ITEM_ID.COLUMN_NAME, knowledgeDocument.getId());
        contentValues.put(KnowledgeDocumentTable.COLUMN_URI.COLUMN_NAME, knowledgeDocument.getUri());
        contentValues.put(KnowledgeDocumentTable.COLUMN_SIZE.COLUMN_NAME, knowledgeDocument.getSize());
        contentValues.put(KnowledgeDocumentTable.COLUMN_SUB_TYPE.COLUMN_NAME, knowledgeDocument.getSubType());
        return contentValues;
    }

    @Override
    public KnowledgeDocumentEntityDB createEntity(Cursor cursor, KnowledgeDocumentEntityDB entityDB) {
        // Copies the document columns onto the given entity and returns that same instance.
        entityDB.setUri(getStringColumn(cursor, KnowledgeDocumentTable.COLUMN_URI));

        // Size is set only when the column holds a value, so a NULL size leaves the entity's
        // existing value untouched.
        if (!cursor.isNull(KnowledgeDocumentTable.COLUMN_SIZE.COLUMN_INDEX)) {
            entityDB.setSize(getLongColumn(cursor, KnowledgeDocumentTable.COLUMN_SIZE));
        }

        entityDB.setSubType(getStringColumn(cursor, KnowledgeDocumentTable.COLUMN_SUB_TYPE));
        return entityDB;
    }

    @Override
    public KnowledgeDocumentEntityDB fromRawEntityToDB(KnowledgeDocument knowledgeDocument) {
        // The cast relies on the base mapper returning a KnowledgeDocumentEntityDB for a document.
        KnowledgeDocumentEntityDB document = (KnowledgeDocumentEntityDB) DataBaseManager.getInstance()
                .getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper().fromRawEntityToDB(knowledgeDocument);
        document.setUri(knowledgeDocument.getUri());
        document.setSize(knowledgeDocument.getSize());
        document.setSubType(knowledgeDocument.getSubType());

        return document;
    }

    /**
     * Holds only the item id column; the other document columns are left out.
     */
    public ContentValues getContentValuesForItemIdInsert(int itemId) {
        ContentValues values = new ContentValues();
        putInt(values, KnowledgeDocumentTable.COLUMN_ITEM_ID, itemId);

        return values;
    }
}
