/*
 * Client application base class: it marks the app as a client, runs the shared startup, then
 * installs client analytics and notification channels, and supplies client branding, job creators
 * and notification icons.
 */
package com.talsatra.baseclient.application;

import com.evernote.android.job.JobManager;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.analytics.ClientAnalyticsTracker;
import com.talsatra.baseclient.job.core.FBClientJobCreator;
import com.talsatra.baseclient.utils.ClientBrandingManager;
import com.talsatra.baseclient.utils.fcm.NotificationsHelper;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.analytics.AnalyticsTracker;
import com.talsatra.common.utils.BrandingManager;

public abstract class TalsaTraBaseClientApplication extends BaseTalsaTraApplication {

    @Override
    public void onCreate() {
        // Set before super.onCreate() so any shared startup code reading msAppType already sees
        // CLIENT.
        msAppType = AppType.CLIENT;
        super.onCreate();
        AnalyticsTracker.init(new ClientAnalyticsTracker());
        NotificationsHelper.createFBNotificationChannels();
    }

    @Override
    public BrandingManager getBrandingManager() {
        return ClientBrandingManager.getInstance();
    }

    @Override
    protected void addEvernoteJobCreator() {
        // Keeps the parent's job creators and adds the client creator next to them.
        super.addEvernoteJobCreator();
        JobManager.instance().addJobCreator(new FBClientJobCreator());
    }

    /**
     * Small and large push icons are drawable ids; subclasses can override either.
     */
    public int getPushNotificationIcon() {
        return R.drawable.ic_notification_b;
    }

    public int getPushNotificationLargeIcon() {
        return R.drawable.ic_launcher_client;
    }

}
