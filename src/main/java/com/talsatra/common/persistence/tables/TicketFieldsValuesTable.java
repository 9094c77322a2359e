/*
 * Declares the field values table as a name and six typed columns with indexes, plus a source-only
 * string annotation for the holder kind. The holder is named by two columns, an id and a type, so
 * the id alone does not tell which kind of holder a row belongs to.
 */
package com.talsatra.common.persistence.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Custom field values of tickets and knowledge items (snippets), one row per holder and field.
 */
public class TicketFieldsValuesTable {
    private static final String TABLE_NAME = "TicketFieldsValuesTable";

    /**
     * Unlike the _id of the other tables, this one has no AUTOINCREMENT, so SQLite may reuse the
     * id of a deleted row.
     */
    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY", 0);
    public static final TableColumnWithIdx COLUMN_TICKET_OR_KNOWLEDGE_ID = new TableColumnWithIdx("ticket_or_knowledge_id", "INTEGER", 1);
    /**
     * Holds one of the strings allowed by ColumnEntityType.
     */
    public static final TableColumnWithIdx COLUMN_TICKET_OR_KNOWLEDGE_TYPE = new TableColumnWithIdx("ticket_or_knowledge_type", "TEXT", 2);
    public static final TableColumnWithIdx COLUMN_FIELD_ID = new TableColumnWithIdx("field_id", "INTEGER", 3);
    public static final TableColumnWithIdx COLUMN_FIELD_TYPE = new TableColumnWithIdx("field_type", "TEXT", 4);
    public static final TableColumnWithIdx COLUMN_FIELD_VALUES = new TableColumnWithIdx("field_values", "TEXT", 5);

    /**
     * Kind of holder a field row belongs to.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"ticket", "snippet"})
    public @interface ColumnEntityType {
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        return new TableColumn[]{COLUMN_ID, COLUMN_TICKET_OR_KNOWLEDGE_ID, COLUMN_TICKET_OR_KNOWLEDGE_TYPE, COLUMN_FIELD_ID, COLUMN_FIELD_TYPE, COLUMN_FIELD_VALUES};
    }
}
