package com.talsatra.baseclient.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * The zoomable image of the full screen image view. Besides zooming and panning it tells its
 * screen when to hide or show the views over the image: zooming in hides them, a tap toggles
 * them, and a vertical fling while the image is not zoomed asks to leave the screen.
 */
public class CustomTouchImageView extends SubsamplingScaleImageView {

    public interface ICustomEventsCallback {
        void dismissActionView();

        void showActionView();

        void toggleActionViewVisibility();

        void onExitAsScrollVertical();
    }

    private ICustomEventsCallback mCustomEventsCallback;
    private final GestureDetector mGestureDetector;

    public CustomTouchImageView(Context context) {
        this(context, null);
    }

    public CustomTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mCustomEventsCallback != null) {
                    mCustomEventsCallback.toggleActionViewVisibility();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only an image shown whole can be flung away; a zoomed image pans instead.
                if (mCustomEventsCallback != null && e1 != null && isReady() && getScale() <= getMinScale()
                        && Math.abs(velocityY) > Math.abs(velocityX)) {
                    mCustomEventsCallback.onExitAsScrollVertical();
                    return true;
                }
                return false;
            }
        });
    }

    public void setCustomEventsCallback(ICustomEventsCallback customEventsCallback) {
        mCustomEventsCallback = customEventsCallback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        float scaleBefore = getScale();
        boolean result = super.onTouchEvent(event) || handled;
        if (mCustomEventsCallback != null && isReady() && scaleBefore != getScale()) {
            // Zooming in hides the views over the image; back at the whole image they return.
            if (getScale() > getMinScale()) {
                mCustomEventsCallback.dismissActionView();
            } else {
                mCustomEventsCallback.showActionView();
            }
        }
        return result;
    }
}
