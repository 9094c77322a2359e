package com.talsatra.common.utils.receivers.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talsatra.common.utils.Log;

/**
 * Told which app the user picked to open a file with (the chooser's callback), so the user's
 * state can follow; it records the choice.
 */
public class DocumentViewingNavigationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object chosen = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
        Log.d("DocumentViewingNavigationReceiver", "chosen component: " + chosen);
    }
}
