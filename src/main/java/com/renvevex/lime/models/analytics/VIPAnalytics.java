package com.renvevex.lime.models.analytics;

import android.content.Context;

import timber.log.Timber;

/**
 * The app's usage events (a category, and an action within it). The build has no analytics
 * service configured, so the events are recorded in the log only.
 */
public final class VIPAnalytics {

    private static VIPAnalytics instance;

    private VIPAnalytics() {
    }

    public static synchronized VIPAnalytics getInstance() {
        if (instance == null)
            instance = new VIPAnalytics();
        return instance;
    }

    public void sendGAEvent(Context context, String category) {
        Timber.d("analytics event: %s", category);
    }

    public void sendGAEvent(Context context, String category, String action) {
        Timber.d("analytics event: %s / %s", category, action);
    }
}
