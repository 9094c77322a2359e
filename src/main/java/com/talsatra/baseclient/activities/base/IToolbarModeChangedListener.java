package com.talsatra.baseclient.activities.base;

/**
 * Told when a fragment switches the toolbar between modes: 0 normal, 1 search, 2 action mode.
 */
public interface IToolbarModeChangedListener {
    void onToolbarModeChanged(int oldMode, int newMode);
}
