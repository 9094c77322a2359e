/*
 * Handles a notification-dismiss broadcast by cancelling the notification whose id arrives in the
 * notificationId extra. When that id is 2, it also logs to the call client and declines the
 * incoming call with CALL_DECLINED. A null intent does nothing.
 */
package com.renvevex.lime.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.model.LogLevel;
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason;

public class NotificationDismissReceiver extends BroadcastReceiver {

    public final static String ARG_NOTIFICATION_ID = "notificationId";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            // A missing extra yields 0, so notification 0 is the one cancelled.
            int nfId = intent.getIntExtra(ARG_NOTIFICATION_ID, 0);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(nfId);
            // 2 is the incoming call notification
            if(nfId == 2) {
                HLClient hlClient = HLClient.INSTANCE;
                hlClient.sendUserLogEvent(LogLevel.INFO, "user declined incoming call from notification.");
                hlClient.declineCall(NoAnswerReason.CALL_DECLINED);
            }
        }
    }
}
