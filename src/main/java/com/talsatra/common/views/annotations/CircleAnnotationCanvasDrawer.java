/*
 * Stores a circle's center and radius, set through updateProperties, and strokes that circle on a
 * canvas in the annotation color at the annotation thickness. When the annotation is selected, a
 * second, thinner white ring is stroked at a slightly shifted radius.
 */
package com.talsatra.common.views.annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Draws a circle annotation defined by its center and radius.
 */
public class CircleAnnotationCanvasDrawer extends AbsAnnotationCanvasDrawer {

    private float   mRadius;
    /**
     * Set only through updateProperties, which must run before draw or getLayerNumberBoxLocation
     * because both read the center's coordinates.
     */
    private PointF  mCenter;

    public void updateProperties(int color, float radius, PointF center) {
        setColor(color);
        updateProperties(radius, center);
    }
    public void updateProperties(float radius, PointF center) {
        mRadius = radius;
        mCenter = center;
    }

    @Override
    protected PointF getLayerNumberBoxLocation(int border) {
        // Top-left corner of the circle's bounding square: center (100, 80) and radius 20 give
        // (80, 60). The border argument does not move this point.
        return new PointF(mCenter.x- mRadius,mCenter.y- mRadius);
    }

    @Override
    public void draw(Canvas canvas, boolean selected) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mAnnotationThickness);
        canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mPaint);

        // This way the circle will have a white rim
        if (selected) {
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(mAnnotationsBorderThickness);
            // The ring radius is r + (int) thickness − (int) border − 0.5, with fractional parts
            // dropped by the casts. For r 50, thickness 6.7 and border 2 this gives 50 + 6 − 2 −
            // 0.5 = 53.5.
            canvas.drawCircle(mCenter.x, mCenter.y,
                    mRadius + (int) mAnnotationThickness -
                            (int) mAnnotationsBorderThickness - 0.5f, mPaint);
            // The shared paint is left in FILL style after the selected pass. The next draw sets
            // STROKE again before it paints.
            mPaint.setStyle(Paint.Style.FILL);
        }
    }
}
