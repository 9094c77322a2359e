package com.renvevex.lime.workbox

data class WorkboxSettings(val notificationSetting: WorkboxNotificationSetting) {
    companion object {
        /**
         * Each call builds a new instance, but data-class equality makes them equal.
         */
        fun default(): WorkboxSettings {
            return WorkboxSettings(WorkboxNotificationSetting.ALL)
        }
    }
}
