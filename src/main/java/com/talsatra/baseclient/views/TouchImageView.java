package com.talsatra.baseclient.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The client's zoomable image view: the shared TouchImageView, with the listener that annotations
 * implement to follow the image's zoom.
 */
public class TouchImageView extends com.ortiz.touchview.TouchImageView {

    public interface onZoomChangedListener {
        void onZoomChanged(float scale);
    }

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
