/*
 * Builds SQLite DDL and copy statements as plain strings from a table name and TableColumn
 * descriptors; nothing here runs them. Column definitions are written as name, type and optional
 * not null and unique flags. getRecreateTableStatement combines the create, drop and copy builders
 * into a six-step script that rebuilds a table through a temporary copy.
 */
package com.talsatra.common.persistence.util;

import com.talsatra.common.persistence.TableColumn;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SQLiteStatementsHelper {


    private static final String FROM = "FROM";

    private static final String SELECT = "SELECT";

    private static final String INSERT_INTO = "INSERT INTO";

    private static final String TEMP_PREFIX = "temp_";

    private static final String CREATE_TEMPORARY_TABLE_STATEMENT_FORMATTED = "CREATE TEMPORARY TABLE %s(";

    private static final String CREATE_TABLE_STATEMENT_FORMATTED = "CREATE TABLE IF NOT EXISTS %s(";

    private static final String DROP_TABLE_FORMATTED = "DROP TABLE IF EXISTS %s;";


    /**
     * Produces "alter table T add column name type" plus the not null, unique and default clauses.
     * The default value is appended exactly as its string form, with no quoting added.
     */
    public static String getAlterTableStringForColumnAdd(String tableName, TableColumn column) {
        StringBuilder alterTableStringBuilder = new StringBuilder("alter table ");
        alterTableStringBuilder.append(tableName);
        alterTableStringBuilder.append(" add column ");

        alterTableStringBuilder.append(column.getColumnName());
        alterTableStringBuilder.append(" ");
        alterTableStringBuilder.append(column.getColumnType());

        if (column.isNotNullable()) {
            alterTableStringBuilder.append(" not null");
        }

        if (column.isUnique()) {
            alterTableStringBuilder.append(" unique");
        }


        if (column.getDefaultValue() != null) {
            alterTableStringBuilder.append(" default ");
            alterTableStringBuilder.append(column.getDefaultValue());
        }

        alterTableStringBuilder.append(";");

        return alterTableStringBuilder.toString();
    }


    /**
     * Same as the three-argument form with isTemporaryTable false, so the statement carries IF NOT
     * EXISTS.
     */
    public static String getCreateTableString(String tableName, TableColumn[] columns) {
        return getCreateTableString(tableName, columns, false);
    }

    /**
     * Columns become a comma-separated list, e.g. a INTEGER not null and b TEXT give "CREATE TABLE
     * IF NOT EXISTS t(a INTEGER not null, b TEXT);". Defaults are not written here, unlike the
     * alter form. An empty array gives "t();".
     */
    public static String getCreateTableString(String tableName, TableColumn[] columns, boolean isTemporaryTable) {
        String createTableFormatted = isTemporaryTable ? CREATE_TEMPORARY_TABLE_STATEMENT_FORMATTED :
                CREATE_TABLE_STATEMENT_FORMATTED;

        String createTableString = String.format(createTableFormatted, tableName);

        StringBuilder builder = new StringBuilder(createTableString);
        TableColumn tableColumn;

        for (int i = 0; i < columns.length; i++) {
            tableColumn = columns[i];

            builder.append(tableColumn.getColumnName());
            builder.append(" ");
            builder.append(tableColumn.getColumnType());

            if (tableColumn.isNotNullable()) {
                builder.append(" not null");
            }

            if (tableColumn.isUnique()) {
                builder.append(" unique");
            }

            // A separator is added only between columns, so the last column sits directly before
            // ");".
            if (i < (columns.length - 1)) {
                builder.append(", ");
            }
        }

        builder.append(");");

        return builder.toString();
    }

    public static String getDropTableStatement(String tableName) {
        return String.format(DROP_TABLE_FORMATTED, tableName);
    }

    /**
     * StringUtils.join uses each element's toString(), so the copy statements depend on
     * TableColumn's string form being its column name.
     */
    private static String getTableColumnsNamesString(TableColumn[] allColumns) {
        return StringUtils.join(allColumns, ",");
    }

    /**
     * Returns six statements that must run in list order. For table "ticket" they create
     * temp_ticket, copy the listed columns into it, drop ticket, create ticket again, copy the
     * rows back and drop temp_ticket. Only columns in allColumns are copied, so each of them must
     * already exist in the old table.
     */
    public static List<String> getRecreateTableStatement(String tableName, TableColumn[] allColumns) {
        // The temporary form has no IF NOT EXISTS clause, unlike the permanent create.
        String tempCreate = getCreateTableString(TEMP_PREFIX + tableName, allColumns, true);


        String temporaryCopyStatement = INSERT_INTO + " " + TEMP_PREFIX + tableName + " " + SELECT + " " + getTableColumnsNamesString(allColumns) + " " + FROM + " " + tableName + ";";

        String dropTableStatement = getDropTableStatement(tableName);

        String createTableNewStatement = getCreateTableString(tableName, allColumns);

        String returnCopyStatement = INSERT_INTO + " " + tableName + " " + SELECT + " " + getTableColumnsNamesString(allColumns) + " " + FROM + " " + TEMP_PREFIX + tableName + ";";

        String removeTemporary = getDropTableStatement(TEMP_PREFIX + tableName);


        return Arrays.asList(tempCreate, temporaryCopyStatement, dropTableStatement, createTableNewStatement, returnCopyStatement, removeTemporary);
    }
}
