/*
 * Callback contract for code that wants each MotionEvent passed to it.
 */
package com.renvevex.lime.hlsdk.views;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouchEvent(MotionEvent event);
}
