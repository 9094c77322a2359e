/*
 * Describes the table that stores AR scene node rows. The companion holds the column definitions
 * and the fixed table name. Each instance takes its own column array from the
 * TalsatraContentProvider singleton when it is built. Callers read the columns through
 * getTableColumns and the name through the tableName property, which forwards to the companion
 * value.
 */
package com.talsatra.common.persistence.knowledge.tables

import com.talsatra.common.persistence.TalsatraContentProvider
import com.talsatra.common.persistence.TableColumn
import com.talsatra.common.persistence.TableColumnWithIdx

open class KnowledgeArSceneNodeTable {
    /**
     * This runs once at construction, so the provider singleton must be reachable before the class
     * is instantiated; toTypedArray copies the provider's list into a new array that the instance
     * keeps.
     */
    private val tableColumns = TalsatraContentProvider.getInstance().getColumnsForArSceneNodeTable().toTypedArray()

    /**
     * Returns the stored field itself, so every call on one instance hands back the same array
     * object.
     */
    fun getTableColumns() : Array<TableColumn> {
        return tableColumns
    }

    val tableName : String
        get() = Companion.tableName

    companion object{
        @JvmStatic
        val COLUMN_ID = TableColumnWithIdx("_id", "INTEGER PRIMARY KEY AUTOINCREMENT")
        @JvmStatic
        val COLUMN_ITEM_ID = TableColumnWithIdx("item_id", "INTEGER", true, true)
        @JvmStatic
        val COLUMN_HEALTH_LEVEL = TableColumnWithIdx("health_level", "INTEGER")
        @JvmStatic
        val COLUMN_HEALTH_STATUS = TableColumnWithIdx("health_status", "TEXT")
        @JvmStatic
        val COLUMN_MOBILE_IDENTIFIER = TableColumnWithIdx("mobile_identifier", "TEXT")
        @JvmStatic
        val COLUMN_COLOR = TableColumnWithIdx("color", "TEXT")
        @JvmStatic
        val COLUMN_ASSET_PARENT = TableColumnWithIdx("asset_parent", "INTEGER")
        @JvmStatic
        val COLUMN_URL = TableColumnWithIdx("url", "TEXT")
        @JvmStatic
        val COLUMN_ALERT = TableColumnWithIdx("alert", "INTEGER")

        @JvmStatic
        val COLUMN_COMMENTS_ID = TableColumnWithIdx("comments_id", "INTEGER")

        @JvmStatic
        val COLUMN_REALTIME_TAGS_IDS = TableColumnWithIdx("realtime_tags_ids", "TEXT")
        private const val ITEM_ID = "item_id"
        private const val HEALTH_LEVEL = "health_level"
        private const val HEALTH_STATUS = "health_status"
        private const val MOBILE_IDENTIFIER = "mobile_identifier"
        private const val COLOR = "color"
        private const val ASSET_PARENT = "asset_parent"
        private const val URL = "url"
        private const val ALERT = "alert"
        private const val COMMENTS_ID = "comments_id"
        private const val REALTIME_TAGS_IDS = "realtime_tags_ids"
        /**
         * The physical table name is "KnowledgeAssetNodeTable", and both this getter and the
         * instance property return that string on every call.
         */
        val tableName: String
            get() {
                return "KnowledgeAssetNodeTable"
            }
    }


}
