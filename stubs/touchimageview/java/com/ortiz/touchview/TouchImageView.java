// Stand-in for com.ortiz.touchview.TouchImageView (MikeOrtiz TouchImageView, served only by
// JitPack): an ImageView the user can pinch-zoom and pan. Here it is a plain ImageView; it keeps
// no zoom of its own, so resetZoom only puts the image matrix back to identity.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the whole image again, unzoomed and unpanned. */
    public void resetZoom() {
        setImageMatrix(new Matrix());
    }
}
