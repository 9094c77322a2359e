/*
 * Converts procedure actions between the in-memory action, a row of ContentValues for the actions
 * table, and the step-action DB entity. Writing stores the id, action type, text input type,
 * multi-select flag and option list, with the list passed to the base class's object helper.
 * Reading restores all but the id onto an entity the caller supplies. fromRawEntityToDB starts
 * from the shared base-entity mapper's result and copies the same four fields.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureAction;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.model.ListOption;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProcedureActionsTable;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class KnowledgeProcedureActionsMapper extends AbsKnowledgeMapper<KnowledgeProcedureAction, KnowledgeProcedureStepActionEntityDB> {
    @Override
    public ContentValues getContentValues(@NotNull KnowledgeProcedureAction entity) {
        ContentValues values = new ContentValues();
        putInt(values, KnowledgeProcedureActionsTable.COLUMN_ITEM_ID, entity.getId());
        putString(values, KnowledgeProcedureActionsTable.COLUMN_ACTION_TYPE, entity.getActionType());
        putString(values, KnowledgeProcedureActionsTable.COLUMN_TEXT_INPUT_TYPE, entity.getTextInputType());
        putBoolean(values, KnowledgeProcedureActionsTable.COLUMN_OPTION_MULTI_SELECT_FLAG, entity.isMultiSelect());
        putObject(values, KnowledgeProcedureActionsTable.COLUMN_OPTIONS_LIST, entity.getListOptions());
        return values;
    }


    @Override
    public KnowledgeProcedureStepActionEntityDB createEntity(Cursor cursor, KnowledgeProcedureStepActionEntityDB entity) {
        entity.setActionType(getStringColumn(cursor, KnowledgeProcedureActionsTable.COLUMN_ACTION_TYPE));
        entity.setTextInputType(getStringColumn(cursor, KnowledgeProcedureActionsTable.COLUMN_TEXT_INPUT_TYPE));
        entity.setMultiSelect(getBooleanColumn(cursor, KnowledgeProcedureActionsTable.COLUMN_OPTION_MULTI_SELECT_FLAG));
        // The anonymous TypeToken subclass carries the full generic type ArrayList<ListOption>. A
        // plain class literal cannot express that type because of erasure, so the token is what
        // lets the stored list come back with ListOption elements.
        entity.setListOptions(getObjectColumn(cursor, KnowledgeProcedureActionsTable.COLUMN_OPTIONS_LIST, new TypeToken<ArrayList<ListOption>>(){}));
        return entity;
    }

    @Override
    public KnowledgeProcedureStepActionEntityDB fromRawEntityToDB(KnowledgeProcedureAction knowledgeProcedureAction) {
        // The cast throws ClassCastException if the shared base mapper returns anything other than
        // a step-action entity for this action.
        KnowledgeProcedureStepActionEntityDB knowledgeProcedureStepActionEntityDB = (KnowledgeProcedureStepActionEntityDB)DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper().fromRawEntityToDB(knowledgeProcedureAction);
        knowledgeProcedureStepActionEntityDB.setActionType(knowledgeProcedureAction.getActionType());
        knowledgeProcedureStepActionEntityDB.setTextInputType(knowledgeProcedureAction.getTextInputType());
        knowledgeProcedureStepActionEntityDB.setMultiSelect(knowledgeProcedureAction.isMultiSelect());
        knowledgeProcedureStepActionEntityDB.setListOptions(knowledgeProcedureAction.getListOptions());
        return knowledgeProcedureStepActionEntityDB;
    }
}
