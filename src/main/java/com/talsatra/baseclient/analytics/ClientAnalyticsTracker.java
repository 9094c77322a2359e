package com.talsatra.baseclient.analytics;

import com.talsatra.common.analytics.AnalyticsTracker;

import timber.log.Timber;

/**
 * The client app's analytics tracker: events are written to the log, no analytics service is
 * contacted.
 */
public class ClientAnalyticsTracker extends AnalyticsTracker {

    @Override
    protected void trackEvent(String category, String action) {
        Timber.d("analytics event: %s / %s", category, action);
    }
}
