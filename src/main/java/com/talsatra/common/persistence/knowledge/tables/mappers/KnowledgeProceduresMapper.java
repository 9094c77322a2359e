/*
 * Converts procedures between the in-memory procedure, a procedures-table row and the procedure DB
 * entity, covering id, size, version and version description. createEntity fills those fields on
 * an entity the caller supplies, and fromRawEntityToDB extends the shared base-entity mapper's
 * result. getContentValuesForSizeUpdate builds a one-column map for changing only the size.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProceduresTable;

import org.jetbrains.annotations.NotNull;

public class KnowledgeProceduresMapper extends AbsKnowledgeMapper<KnowledgeProcedure, KnowledgeProcedureEntityDB> {
    @Override
    public ContentValues getContentValues(@NotNull KnowledgeProcedure entity) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeProceduresTable.COLUMN_ITEM_ID.COLUMN_NAME, entity.getId());
        values.put(KnowledgeProceduresTable.COLUMN_SIZE.COLUMN_NAME, entity.getSize());
        values.put(KnowledgeProceduresTable.COLUMN_VERSION.COLUMN_NAME, entity.getVersion());
        values.put(KnowledgeProceduresTable.COLUMN_VERSION_DESCRIPTION.COLUMN_NAME, entity.getVersionDescription());
        return values;
    }


    @Override
    public KnowledgeProcedureEntityDB createEntity(Cursor cursor, KnowledgeProcedureEntityDB entity) {
        // Version is read unconditionally. Size and description are read only when their columns
        // are not NULL; for a NULL column, the passed entity keeps its existing value.
        entity.setVersion(getIntColumn(cursor, KnowledgeProceduresTable.COLUMN_VERSION));
        if (!cursor.isNull(KnowledgeProceduresTable.COLUMN_SIZE.COLUMN_INDEX)) {
            entity.setSize(getLongColumn(cursor, KnowledgeProceduresTable.COLUMN_SIZE));
        }

        if (!cursor.isNull(KnowledgeProceduresTable.COLUMN_VERSION_DESCRIPTION.COLUMN_INDEX)) {
            entity.setVersionDescription(getStringColumn(cursor, KnowledgeProceduresTable.COLUMN_VERSION_DESCRIPTION));
        }

        return entity;
    }

    @Override
    public KnowledgeProcedureEntityDB fromRawEntityToDB(KnowledgeProcedure knowledgeProcedure) {
        // The cast fails with ClassCastException unless the base mapper built a procedure entity.
        KnowledgeProcedureEntityDB knowledgeProcedureEntityDB = (KnowledgeProcedureEntityDB)DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper().fromRawEntityToDB(knowledgeProcedure);
        knowledgeProcedureEntityDB.setVersion(knowledgeProcedure.getVersion());
        knowledgeProcedureEntityDB.setSize(knowledgeProcedure.getSize());
        knowledgeProcedureEntityDB.setVersionDescription(knowledgeProcedure.getVersionDescription());
        return knowledgeProcedureEntityDB;
    }

    /**
     * Because it holds only the size column, this map changes just that column when used in an
     * update, leaving version and description untouched. For example, size 2048 yields a map with
     * one entry and nothing else.
     */
    public ContentValues getContentValuesForSizeUpdate(long size) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeProceduresTable.COLUMN_SIZE.COLUMN_NAME, size);
        return values;
    }
}
