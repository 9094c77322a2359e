/*
 * Declares the thirty-four columns of the shared knowledge item table, indices 0 to 33, and
 * returns them in that order. Several constants carry a different SQL name from their Java name.
 * Some column names also recur in the per-type tables, which matters once rows are joined by
 * item_id.
 */
package com.talsatra.common.persistence.knowledge.tables;

import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.TableColumnWithIdx;

/**
 * The fields every knowledge item shares, one row per item id. The other knowledge tables hold the type-specific fields of the same item id; each column's index is its position in its own table's rows (as read with a null projection).
 */
public class KnowledgeBaseEntityTable {
    private static final String TABLE_NAME = "KnowledgeBaseEntityTable";

    public static final TableColumnWithIdx COLUMN_ID = new TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT", 0);
    /**
     * item_id is the key the per-type tables share. It is distinct from _id, which is the local
     * autoincrement row id.
     */
    public static final TableColumnWithIdx COLUMN_ITEM_ID = new TableColumnWithIdx("item_id", "INTEGER", true, true, 1);
    public static final TableColumnWithIdx COLUMN_PARENT_ID = new TableColumnWithIdx("parent_id", "INTEGER", 2);
    public static final TableColumnWithIdx COLUMN_TYPE = new TableColumnWithIdx("type", "TEXT", 3);
    /**
     * sub_type recurs in the document and image tables. In a join over item_id, an unqualified
     * sub_type is ambiguous and SQLite rejects the query.
     */
    public static final TableColumnWithIdx COLUMN_SUB_TYPE = new TableColumnWithIdx("sub_type", "TEXT", 4);
    public static final TableColumnWithIdx COLUMN_NAME = new TableColumnWithIdx("name", "TEXT", 5);
    public static final TableColumnWithIdx COLUMN_DESCRIPTION = new TableColumnWithIdx("description", "TEXT", 6);
    public static final TableColumnWithIdx COLUMN_PARENT_NAME = new TableColumnWithIdx("parent_name", "TEXT", 7);
    public static final TableColumnWithIdx COLUMN_SHARING_MODE = new TableColumnWithIdx("sharing_mode", "TEXT", 8);
    public static final TableColumnWithIdx COLUMN_THUMBNAIL = new TableColumnWithIdx("thumbnail", "TEXT", 9);
    /**
     * The only REAL column here; reading it with getDouble keeps its full 8-byte value.
     */
    public static final TableColumnWithIdx COLUMN_LENGTH = new TableColumnWithIdx("length", "REAL", 10);
    public static final TableColumnWithIdx COLUMN_LIKES = new TableColumnWithIdx("likes", "INTEGER", 11);
    public static final TableColumnWithIdx COLUMN_VIEWS = new TableColumnWithIdx("views", "INTEGER", 12);
    /**
     * The SQL name is owner, not is_owner, and the column is TEXT, unlike the INTEGER is_* flags
     * below.
     */
    public static final TableColumnWithIdx COLUMN_IS_OWNER = new TableColumnWithIdx("owner", "TEXT", 13);
    /**
     * Stored under the SQL name editing_mode as TEXT, even though the constant's name reads like a
     * flag.
     */
    public static final TableColumnWithIdx COLUMN_IS_EDITABLE = new TableColumnWithIdx("editing_mode", "TEXT", 14);
    public static final TableColumnWithIdx COLUMN_CREATED = new TableColumnWithIdx("created", "INTEGER", 15);
    public static final TableColumnWithIdx COLUMN_UPDATED = new TableColumnWithIdx("updated", "INTEGER", 16);
    public static final TableColumnWithIdx COLUMN_DELETED = new TableColumnWithIdx("deleted", "INTEGER", 17);
    /**
     * The flags from here to is_save_by_default are INTEGER columns, since SQLite has no separate
     * boolean type.
     */
    public static final TableColumnWithIdx COLUMN_IS_LIKED = new TableColumnWithIdx("is_liked", "INTEGER", 18);
    public static final TableColumnWithIdx COLUMN_IS_FAVORITE = new TableColumnWithIdx("is_favorite", "INTEGER", 19);
    public static final TableColumnWithIdx COLUMN_IS_VIEWED = new TableColumnWithIdx("is_viewed", "INTEGER", 20);
    public static final TableColumnWithIdx COLUMN_IS_SAVE_OFFLINE = new TableColumnWithIdx("is_save_offline", "INTEGER", 21);
    public static final TableColumnWithIdx COLUMN_IS_SAVE_BY_DEFAULT = new TableColumnWithIdx("is_save_by_default", "INTEGER", 22);
    /**
     * order_idx is a stored column and has nothing to do with the index argument; this constant's
     * own index is 23.
     */
    public static final TableColumnWithIdx COLUMN_ORDER_IDX = new TableColumnWithIdx("order_idx", "INTEGER", 23);
    public static final TableColumnWithIdx COLUMN_OWNER_ID = new TableColumnWithIdx("owner_id", "INTEGER", 24);
    public static final TableColumnWithIdx COLUMN_OFFLINE_DOWNLOAD_STATUS = new TableColumnWithIdx("offline_download_status", "INTEGER", 25);
    public static final TableColumnWithIdx COLUMN_OFFLINE_DOWNLOAD_REF_ID = new TableColumnWithIdx("offline_download_ref_id", "INTEGER", 26);
    public static final TableColumnWithIdx COLUMN_IS_VERIFIED = new TableColumnWithIdx("is_verified", "INTEGER", 27);
    public static final TableColumnWithIdx COLUMN_VERIFIED_BY_ID = new TableColumnWithIdx("verified_by_id", "INTEGER", 28);
    public static final TableColumnWithIdx COLUMN_VERIFIED_BY_NAME = new TableColumnWithIdx("verified_by_name", "TEXT", 29);
    public static final TableColumnWithIdx COLUMN_GROUPS_SHARED = new TableColumnWithIdx("groups_shared", "TEXT", 30);
    public static final TableColumnWithIdx COLUMN_ORGANIZATIONS_SHARED = new TableColumnWithIdx("organizations_shared", "TEXT", 31);
    public static final TableColumnWithIdx COLUMN_BODY_IS_URL = new TableColumnWithIdx("body_is_url", "INTEGER", 32);
    /**
     * delta_time also exists in the folder, procedure and snippet tables, at indices 10, 5 and 2.
     * Its index must therefore come from this table's own constant, which here is 33.
     */
    public static final TableColumnWithIdx COLUMN_DELTA_TIME = new TableColumnWithIdx("delta_time", "INTEGER", 33);

    public static String getTableName() {
        return TABLE_NAME;
    }

    public static TableColumn[] getTableColumns() {
        // Returns a new array on every call, its order matching the indices 0-33. A column added
        // above needs the next index, 34, and a place at the end of this array to keep positions
        // and indices equal.
        return new TableColumn[]{COLUMN_ID, COLUMN_ITEM_ID, COLUMN_PARENT_ID, COLUMN_TYPE, COLUMN_SUB_TYPE, COLUMN_NAME, COLUMN_DESCRIPTION, COLUMN_PARENT_NAME, COLUMN_SHARING_MODE, COLUMN_THUMBNAIL, COLUMN_LENGTH, COLUMN_LIKES, COLUMN_VIEWS, COLUMN_IS_OWNER, COLUMN_IS_EDITABLE, COLUMN_CREATED, COLUMN_UPDATED, COLUMN_DELETED, COLUMN_IS_LIKED, COLUMN_IS_FAVORITE, COLUMN_IS_VIEWED, COLUMN_IS_SAVE_OFFLINE, COLUMN_IS_SAVE_BY_DEFAULT, COLUMN_ORDER_IDX, COLUMN_OWNER_ID, COLUMN_OFFLINE_DOWNLOAD_STATUS, COLUMN_OFFLINE_DOWNLOAD_REF_ID, COLUMN_IS_VERIFIED, COLUMN_VERIFIED_BY_ID, COLUMN_VERIFIED_BY_NAME, COLUMN_GROUPS_SHARED, COLUMN_ORGANIZATIONS_SHARED, COLUMN_BODY_IS_URL, COLUMN_DELTA_TIME};
    }
}
