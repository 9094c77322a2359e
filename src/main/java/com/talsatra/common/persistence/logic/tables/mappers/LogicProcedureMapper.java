/*
 * Converts procedure records to and from rows of the logic procedure table. getContentValues
 * writes the id, update time, name and the whole procedure object. createEntity reads back the id,
 * update time and body text and has the shared LogicProcedureFactory rebuild the ProcedureData, so
 * the name column is written but never read here.
 */
package com.talsatra.common.persistence.logic.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.entities.tools.logic.ProcedureData;
import com.talsatra.common.persistence.DbEntityMapper;
import com.talsatra.common.persistence.logic.factory.LogicProcedureFactory;
import com.talsatra.common.persistence.logic.tables.LogicProcedureTable;

import org.jetbrains.annotations.NotNull;

public class LogicProcedureMapper extends DbEntityMapper<ProcedureData, ProcedureData> {

    @Override
    public ContentValues getContentValues(@NotNull ProcedureData procedure) {
        ContentValues cv = new ContentValues();
        putInt(cv, LogicProcedureTable.COLUMN_PROCEDURE_ID, procedure.getId());
        putLong(cv, LogicProcedureTable.COLUMN_UPDATED, procedure.getUpdated());
        putString(cv, LogicProcedureTable.COLUMN_NAME, procedure.getProcedureName());
        // createEntity reads this column back as a plain string and hands it to the factory, so
        // the stored form and what the factory parses must change together.
        putObject(cv, LogicProcedureTable.COLUMN_BODY, procedure);
        return cv;
    }

    @Override
    public ProcedureData createEntity(Cursor cursor) {
        Integer procedureId = getIntColumn(cursor, LogicProcedureTable.COLUMN_PROCEDURE_ID);
        long updated =  getLongColumn(cursor, LogicProcedureTable.COLUMN_UPDATED);
        String procedureStr = getStringColumn(cursor, LogicProcedureTable.COLUMN_BODY);
        return LogicProcedureFactory.getInstance().createLogicProcedure(procedureId, procedureStr, updated);
    }
}
