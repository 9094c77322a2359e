/*
 * Names the asset table and its eight columns with fixed indices 0 to 7, but takes the column list
 * itself from the content provider singleton.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;
import com.talsatra.common.persistence.TalsatraContentProvider;

/**
 * Asset fields: address, coordinates, external identifier, image url and the scenes update time. The column list comes from the content provider, which numbers the columns in table order.
 */
public class KnowledgeAssetTable {
    private static final String TABLE_NAME = "KnowledgeAssetTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    public static final TableColumnWithIdx COLUMN_ADDRESS = new TableColumnWithIdx("address", "TEXT", 2);
    /**
     * Latitude and longitude are REAL, SQLite's 8-byte floating type, so reading them with
     * getDouble keeps their full precision.
     */
    public static final TableColumnWithIdx COLUMN_LATITUDE = new TableColumnWithIdx("latitude", "REAL", 3);
    public static final TableColumnWithIdx COLUMN_LONGITUDE = new TableColumnWithIdx("longitude", "REAL", 4);
    public static final TableColumnWithIdx COLUMN_EXTERNAL_IDENTIFIER = new TableColumnWithIdx("external_identifier", "TEXT", 5);
    public static final TableColumnWithIdx COLUMN_IMAGE_URL = new TableColumnWithIdx("image_url", "TEXT", 6);
    public static final TableColumnWithIdx COLUMN_SCENES_UPDATE_TIME = new TableColumnWithIdx("scenes_update_time", "INTEGER", 7);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // toArray with a zero-length array allocates a new array sized to the list. If the
        // provider's list is ever ordered differently, the indices on the constants above no
        // longer match the positions in this array.
        return TalsatraContentProvider.getInstance().getColumnsForAssetTable().toArray(new TableColumn[0]);
    }
}
