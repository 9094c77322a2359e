package com.renvevex.lime.hlsdk.views;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.renvevex.lime.hlsdk.models.gss.locks.TimedPhotoLock;

/**
 * Base for photo touch handlers. T is the lock type each gesture passes to onTouch.
 */
public abstract class TouchHandler<T extends TimedPhotoLock> {

    /**
     * Handles a touch event on the photo
     *
     * @param e     touch event
     * @param photo photo destination rect
     * @param lock  lock held for the gesture
     * @param mode  current touch mode
     */
    public abstract boolean onTouch(MotionEvent e, Rect photo, T lock, PhotoTouchController.TouchMode mode);
}
