package com.talsatra.baseclient.activities.main_activity.fragments;

/**
 * A parent fragment told when a child list starts or ends its action (selection) mode.
 */
public interface ActionModeListener {
    void onActionModeStarted();

    void onActionModeEnded();
}
