/*
 * Callback for an action bar being expanded or collapsed.
 */
package com.renvevex.lime.hlsdk.views.actionbar;

public interface ActionBarListener {
    void onExpanded();

    void onCollapsed();
}
