/*
 * Converts procedure steps between the in-memory step, a steps-table row and the step DB entity,
 * covering the item id and the mandatory and conditional flags. Reading sets the two flags on an
 * entity the caller supplies. fromRawEntityToDB copies the same flags onto the entity built by the
 * shared base-entity mapper.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProcedureStepsTable;

import org.jetbrains.annotations.NotNull;

public class KnowledgeProcedureStepsMapper extends AbsKnowledgeMapper<KnowledgeProcedureStep, KnowledgeProcedureStepEntityDB> {
    @Override
    public ContentValues getContentValues(@NotNull KnowledgeProcedureStep entity) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeProcedureStepsTable.COLUMN_ITEM_ID.COLUMN_NAME, entity.getId());
        // The flags go in as Boolean values, which SQLite stores as integers. createEntity turns
        // them back into booleans with getBooleanColumn on the same two columns.
        values.put(KnowledgeProcedureStepsTable.COLUMN_MANDATORY.COLUMN_NAME, entity.isMandatoryStep());
        values.put(KnowledgeProcedureStepsTable.COLUMN_CONDITIONAL.COLUMN_NAME, entity.isConditional());
        return values;
    }


    @Override
    public KnowledgeProcedureStepEntityDB createEntity(Cursor cursor, KnowledgeProcedureStepEntityDB entity) {
        entity.setMandatory(getBooleanColumn(cursor, KnowledgeProcedureStepsTable.COLUMN_MANDATORY));
        entity.setConditional(getBooleanColumn(cursor, KnowledgeProcedureStepsTable.COLUMN_CONDITIONAL));
        return entity;
    }

    @Override
    public KnowledgeProcedureStepEntityDB fromRawEntityToDB(KnowledgeProcedureStep knowledgeProcedure) {
        // Throws ClassCastException if the base mapper's result is not a step entity.
        KnowledgeProcedureStepEntityDB knowledgeProcedureStepEntityDB = (KnowledgeProcedureStepEntityDB)DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper().fromRawEntityToDB(knowledgeProcedure);
        knowledgeProcedureStepEntityDB.setMandatory(knowledgeProcedure.isMandatoryStep());
        knowledgeProcedureStepEntityDB.setConditional(knowledgeProcedure.isConditional());
        return knowledgeProcedureStepEntityDB;
    }
}
