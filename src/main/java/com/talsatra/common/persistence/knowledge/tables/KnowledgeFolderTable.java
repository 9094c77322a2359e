/*
 * Declares the folder table's thirteen columns, indices 0 to 12, and returns them in that order;
 * eight of them are per-type child counts.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * Folder fields: the counts of its children by type, its delta times and size.
 */
public class KnowledgeFolderTable {
    private static final String TABLE_NAME = "KnowledgeFolderTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    /**
     * The eight counts fill indices 2 to 9, folders first and procedures last. A count's position
     * is 2 plus its place in this run; images, for example, come seventh and sit at 8.
     */
    public static final TableColumnWithIdx COLUMN_COUNT_FOLDERS = new TableColumnWithIdx("count_folders", "INTEGER", 2);
    public static final TableColumnWithIdx COLUMN_COUNT_VIDEOS = new TableColumnWithIdx("count_videos", "INTEGER", 3);
    public static final TableColumnWithIdx COLUMN_COUNT_SNIPPETS = new TableColumnWithIdx("count_snippets", "INTEGER", 4);
    public static final TableColumnWithIdx COLUMN_COUNT_DOCUMENTS = new TableColumnWithIdx("count_documents", "INTEGER", 5);
    public static final TableColumnWithIdx COLUMN_COUNT_DATAPULSES = new TableColumnWithIdx("count_datapulses", "INTEGER", 6);
    public static final TableColumnWithIdx COLUMN_COUNT_AUDIO = new TableColumnWithIdx("count_audio", "INTEGER", 7);
    public static final TableColumnWithIdx COLUMN_COUNT_IMAGES = new TableColumnWithIdx("count_images", "INTEGER", 8);
    public static final TableColumnWithIdx COLUMN_COUNT_PROCEDURES = new TableColumnWithIdx("count_procedures", "INTEGER", 9);
    /**
     * delta_time sits at index 10 here, but at 33, 5 and 2 in the base entity, procedure and
     * snippet tables.
     */
    public static final TableColumnWithIdx COLUMN_DELTA_TIME = new TableColumnWithIdx("delta_time", "INTEGER", 10);
    public static final TableColumnWithIdx COLUMN_DELTA_TIME_FOR_CONTAINERS = new TableColumnWithIdx("delta_time_for_containers", "INTEGER", 11);
    /**
     * size also names columns in the audio, document, image, procedure and snippet tables, so
     * qualify it by table in a join over item_id.
     */
    public static final TableColumnWithIdx COLUMN_SIZE = new TableColumnWithIdx("size", "INTEGER", 12);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Returns a new array on every call, ordered like the indices 0-12.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_COUNT_FOLDERS, COLUMN_COUNT_VIDEOS, COLUMN_COUNT_SNIPPETS, COLUMN_COUNT_DOCUMENTS, COLUMN_COUNT_DATAPULSES, COLUMN_COUNT_AUDIO, COLUMN_COUNT_IMAGES, COLUMN_COUNT_PROCEDURES, COLUMN_DELTA_TIME, COLUMN_DELTA_TIME_FOR_CONTAINERS, COLUMN_SIZE};
    }
}
