package com.talsatra.baseclient.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * A scale image view that tells its screen about the touches around the image: a single tap
 * toggles the screen's action views, a pinch hides them until the image is zoomed back out, and a
 * vertical fling on the unzoomed image leaves the screen.
 */
public class CustomTouchImageView extends SubsamplingScaleImageView {

    /**
     * Flings slower than this, in pixels per second, do not leave the screen.
     */
    private static final float EXIT_FLING_MIN_VELOCITY = 2000;

    public interface ICustomEventsCallback {
        void dismissActionView();

        void showActionView();

        void toggleActionViewVisibility();

        void onExitAsScrollVertical();
    }

    private ICustomEventsCallback mCustomEventsCallback;
    private boolean mPinched;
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
                if (mCustomEventsCallback != null && isAtMinimumScale()
                        && Math.abs(velocityY) > Math.abs(velocityX) && Math.abs(velocityY) > EXIT_FLING_MIN_VELOCITY) {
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

    private boolean isAtMinimumScale() {
        return getScale() <= getMinScale();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        if (mCustomEventsCallback != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_POINTER_DOWN && !mPinched) {
                mPinched = true;
                mCustomEventsCallback.dismissActionView();
            } else if (action == MotionEvent.ACTION_UP && mPinched) {
                mPinched = false;
                if (isAtMinimumScale()) {
                    mCustomEventsCallback.showActionView();
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
