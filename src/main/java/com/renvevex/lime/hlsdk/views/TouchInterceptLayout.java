/*
 * Lets one listener observe the touch events passing down to this layout's children, while leaving
 * their delivery unchanged.
 */
package com.renvevex.lime.hlsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Passes intercepted touch events to a listener without consuming them.
 */

public class TouchInterceptLayout extends RelativeLayout {

    /**
     * When null, events are only passed on to the children.
     */
    public TouchListener interceptListener;

    public TouchInterceptLayout(Context context) {
        super(context);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If a child calls requestDisallowInterceptTouchEvent, the framework skips this method, so
        // the listener misses those events.
        if (null != interceptListener) this.interceptListener.onTouchEvent(ev);
        return false;  // never intercept, children still receive the events
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnInterceptTouchEventListener(TouchListener onInterceptTouchEventListener) {
        this.interceptListener = onInterceptTouchEventListener;
    }
}
