/*
 * Describes the table that stores AR scene rows for assets: scene and QR links, image, health,
 * counts and alert state. Column definitions and the fixed table name live in the companion. Each
 * instance fetches its own column array from the TalsatraContentProvider singleton at
 * construction. Callers read the columns through getTableColumns and the name through the
 * tableName property, which forwards to the companion value.
 */
package com.talsatra.common.persistence.knowledge.tables

import com.talsatra.common.persistence.TalsatraContentProvider
import com.talsatra.common.persistence.TableColumn
import com.talsatra.common.persistence.TableColumnWithIdx

open class KnowledgeAssetArSceneTable {
    /**
     * Evaluated once per instance, so the provider singleton must already be obtainable when this
     * class is created; the provider's list is copied into a new array that the instance keeps for
     * its lifetime.
     */
    private val tableColumns = TalsatraContentProvider.getInstance().getColumnsForArSceneTable().toTypedArray()

    /**
     * Returns the stored field rather than a fresh copy, so every call on one instance returns the
     * same array.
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
        val COLUMN_URI =  TableColumnWithIdx("url", "TEXT")
        @JvmStatic
        val COLUMN_CORE_SCENE_URL =  TableColumnWithIdx("core_scene_url", "TEXT")

        @JvmStatic
        val COLUMN_HEALTH_LEVEL =  TableColumnWithIdx("health_level", "INTEGER")
        @JvmStatic
        val COLUMN_HEALTH_STATUS = TableColumnWithIdx("health_status", "TEXT")
        @JvmStatic
        val COLUMN_QR_DATA = TableColumnWithIdx("qr_data", "TEXT")

        @JvmStatic
        val COLUMN_QR_URL =  TableColumnWithIdx("qr_url", "TEXT")
        @JvmStatic
        val COLUMN_IMAGE_URL =  TableColumnWithIdx("image_url", "TEXT")
        @JvmStatic
        val COLUMN_MOBILE_IDENTIFIER = TableColumnWithIdx("mobile_identifier", "TEXT", true, true)
        @JvmStatic
        val COLUMN_NODES_COUNT = TableColumnWithIdx("nodes_count", "INTEGER")
        @JvmStatic
        val COLUMN_COMMENTS_COUNT = TableColumnWithIdx("comments_count", "INTEGER")
        /**
         * Declared as TEXT rather than INTEGER, so values in this column come back from queries as
         * strings.
         */
        @JvmStatic
        val COLUMN_MIGRATION_NEEDED = TableColumnWithIdx("migration_needed", "TEXT")
        @JvmStatic
        val COLUMN_ALERT = TableColumnWithIdx("alert", "INTEGER")


        private const val ITEM_ID = "item_id"
        private const val HEALTH_LEVEL = "health_level"
        private const val HEALTH_STATUS = "health_status"
        private const val URI = "url"

        private const val CORE_SCENE_URL =  "core_scene_url"
        private const val QR_DATA = "qr_data"
        private const val QR_URL = "qr_url"
        private const val IMAGE_URL = "image_url"
        private const val MOBILE_IDENTIFIER = "mobile_identifier"
        private const val MIGRATION_NEEDED = "migration_needed"
        private const val NODES_COUNT  = "nodes_count"
        private const val COMMENTS_COUNT  = "comments_count"
        private const val ALERT  = "alert"


        /**
         * The physical table name is "KnowledgeAssetSceneTable", and both this getter and the
         * instance property return it on every call.
         */
        val tableName: String
            get() {
                return "KnowledgeAssetSceneTable"
            }
    }
}
