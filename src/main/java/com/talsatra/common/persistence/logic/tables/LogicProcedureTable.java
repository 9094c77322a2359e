/*
 * Declares the logic procedure table as a name and five typed columns with indexes, returned in
 * index order.
 */
package com.talsatra.common.persistence.logic.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Logic procedures, their body stored as JSON.
 */
public class LogicProcedureTable {
    private static final String TABLE_NAME = "LogicProcedureTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    /**
     * procedure_id, not _id, carries both flags.
     */
    public static final TableColumnWithIdx COLUMN_PROCEDURE_ID = new TableColumnWithIdx("procedure_id", "INTEGER", true, true, 1);
    public static final TableColumnWithIdx COLUMN_NAME = new TableColumnWithIdx("name", "TEXT", 2);
    /**
     * LogicProcedureFactory.createLogicProcedure parses this text into a ProcedureData.
     */
    public static final TableColumnWithIdx COLUMN_BODY = new TableColumnWithIdx("body", "TEXT", 3);
    public static final TableColumnWithIdx COLUMN_UPDATED = new TableColumnWithIdx("updated", "INTEGER", 4);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // A new array on each call, listing the five columns in index order.
        return new TableColumn[]{COLUMN_ID, COLUMN_PROCEDURE_ID, COLUMN_NAME, COLUMN_BODY, COLUMN_UPDATED};
    }
}
