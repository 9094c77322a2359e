/*
 * Room entity for the workbox_settings table, with one row per workbox because workboxId is the
 * primary key, holding that workbox's notification setting as a string. The companion constants
 * supply the table and column names to the annotations.
 */
package com.renvevex.lime.data.database.entities.workboxSettings

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = WorkboxSettingsDbEntity.TABLE_NAME)
data class WorkboxSettingsDbEntity(
    @PrimaryKey @ColumnInfo(name = WorkboxSettingsDbEntity.COLUMN_WORKBOX_ID) val workboxId: Int,
    @ColumnInfo(name = WorkboxSettingsDbEntity.COLUMN_NOTIFICATION_SETTING) val notificationSetting: String,
) {
    companion object {
        const val TABLE_NAME = "workbox_settings"
        const val COLUMN_WORKBOX_ID = "workbox_id"
        const val COLUMN_NOTIFICATION_SETTING = "notification_setting"
    }
}
