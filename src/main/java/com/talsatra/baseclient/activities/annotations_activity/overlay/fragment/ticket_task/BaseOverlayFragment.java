/*
 * Base for the annotation screen's overlay fragments. Each one turns on its own options menu when
 * created and reports one shared analytics category. The nested variant adds a hook to show or
 * hide the live video views.
 */
package com.talsatra.baseclient.activities.annotations_activity.overlay.fragment.ticket_task;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talsatra.baseclient.activities.base.fragments.BaseEventFragment;

public abstract class BaseOverlayFragment extends BaseEventFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    protected String getAnalyticsCategory() {
        return "Annotations_overlay_fragments";
    }

    public abstract static class BaseOverlayVideoControllersFragment extends BaseOverlayFragment {
        public abstract void toggleLiveVideoViewsVisibility(boolean expand, boolean immediate);
    }
}
