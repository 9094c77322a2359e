/*
 * Wraps a destination intent in a pending intent that also brings in the app's main screen, for
 * use in notifications.
 */
package com.renvevex.lime.misc.field_bit

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.talsatra.common.help_lightning.TorvaTorNotificationHelper
import com.renvevex.lime.misc.NotificationUtil

object HLNotificationHelper : TorvaTorNotificationHelper {

    override fun createNotificationWrapperIntent(context: Context, destination: Intent, requestCode: Int): PendingIntent {
        return NotificationUtil.addAppMainScreenToPendingIntent(
            context,
            destination,
            requestCode,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
