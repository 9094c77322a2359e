package com.talsatra.baseclient.activities.base.fragments;

import androidx.fragment.app.Fragment;

import com.talsatra.common.analytics.AnalyticsTracker;

/**
 * A fragment whose user actions are sent as analytics events under its own category.
 */
public abstract class BaseAnalyticsFragment extends Fragment {

    /**
     * Permissions the knowledge screens ask for before saving items; set by the list screens.
     */
    public static String[] REQUIRED_PERMISSIONS = new String[0];

    protected abstract String getAnalyticsCategory();

    /**
     * Whether the fragment still has a live host, so late callbacks may touch it.
     */
    public boolean isFragmentIsAlive() {
        return isAdded() && !isRemoving() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }

    protected void sendAnalyticsEvent(String action) {
        AnalyticsTracker.sendEvent(getAnalyticsCategory(), action);
    }
}
