/*
 * Constraint layout that forwards window attach and detach to a GiverCameraControlLiveView bound
 * to the merged_view_container id, so those LiveViewLayout callbacks follow this view's lifetime.
 */
package com.renvevex.lime.hlsdk.controllers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvevex.lime.hlsdk.R;

public class MergeDialogLayout extends ConstraintLayout {

    public MergeDialogLayout(Context context) {
        super(context);
    }

    public MergeDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MergeDialogLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Built at field initialisation and kept for the view's life, so repeated attaches reuse one
     * instance and its blend script.
     */
    private final LiveViewLayout liveViewLayout = new GiverCameraControlLiveView(R.id.merged_view_container);

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        liveViewLayout.onAttachedToWindow(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        liveViewLayout.onDetachedFromWindow();
    }
}
