/*
 * Converts a workbox's notification setting to and from its settings row, storing the enum by its
 * constant name and keying the row by workbox id.
 */
package com.renvevex.lime.workbox.data.mapper

import com.renvevex.lime.data.database.entities.workboxSettings.WorkboxSettingsDbEntity
import com.renvevex.lime.workbox.WorkboxNotificationSetting
import com.renvevex.lime.workbox.WorkboxSettings

object WorkboxSettingsMapper {
    /**
     * enumValueOf throws IllegalArgumentException when the stored name matches no
     * WorkboxNotificationSetting, for example after a constant is renamed.
     */
    fun fromDatabaseEntity(settings: WorkboxSettingsDbEntity): WorkboxSettings {
        return WorkboxSettings(
            enumValueOf<WorkboxNotificationSetting>(settings.notificationSetting)
        )
    }

    fun toDatabaseEntity(
        workboxId: Int,
        settings: WorkboxSettings
    ): WorkboxSettingsDbEntity {
        return WorkboxSettingsDbEntity(
            workboxId,
            settings.notificationSetting.name
        )
    }
}
