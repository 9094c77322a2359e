package com.talsatra.common.analytics;

/**
 * Process-wide analytics entry point. The application installs the tracker of its app type with
 * init; events sent before that are dropped.
 */
public abstract class AnalyticsTracker {

    private static AnalyticsTracker sTracker;

    public static void init(AnalyticsTracker tracker) {
        sTracker = tracker;
    }

    public static void sendEvent(String category, String action) {
        AnalyticsTracker tracker = sTracker;
        if (tracker != null) {
            tracker.trackEvent(category, action);
        }
    }

    protected abstract void trackEvent(String category, String action);
}
