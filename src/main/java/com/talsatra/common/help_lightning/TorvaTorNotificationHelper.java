/*
 * Wraps an Intent in a non-null PendingIntent for a notification, given a Context and the push
 * notification's timestamp as an int.
 */
package com.talsatra.common.help_lightning;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public interface TorvaTorNotificationHelper {
    @NotNull
    PendingIntent createNotificationWrapperIntent(@NotNull Context context, @NotNull Intent intent, int pushNotificationTimestamp);
}
