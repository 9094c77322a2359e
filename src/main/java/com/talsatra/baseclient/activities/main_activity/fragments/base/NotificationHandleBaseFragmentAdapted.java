package com.talsatra.baseclient.activities.main_activity.fragments.base;

/**
 * NotificationHandleBaseFragment for a screen that draws its own toolbar (the main knowledge
 * screen inside the app's main activity) instead of driving a ToolbarActivity's action bar.
 */
public abstract class NotificationHandleBaseFragmentAdapted extends NotificationHandleBaseFragment {

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    protected int getActionBarMenuID() {
        return 0;
    }

    @Override
    protected String getAnalyticsCategory() {
        return "Main Screen";
    }
}
