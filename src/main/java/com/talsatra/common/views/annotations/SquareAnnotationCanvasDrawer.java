/*
 * Stores a rectangle and strokes it in the annotation color at the annotation thickness. When the
 * annotation is selected, a thinner white rectangle is stroked with each edge moved outward. The
 * layer number box sits at the rectangle's top-left, offset outward by the given border.
 */
package com.talsatra.common.views.annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class SquareAnnotationCanvasDrawer extends AbsAnnotationCanvasDrawer {

    /**
     * Set through updateProperties, which must run before draw or getLayerNumberBoxLocation
     * because both read it.
     */
    private RectF mRect;


    public void updateProperties(int color, RectF rect) {
        setColor(color);
        updateProperties(rect);
    }

    public void updateProperties(RectF rect) {
        mRect = rect;
    }

    @Override
    protected PointF getLayerNumberBoxLocation(int border) {
        // With border 8, a rect whose top-left is (40, 30) puts the box at (32, 22).
        return new PointF(mRect.left - border, mRect.top - border);
    }

    @Override
    protected void draw(Canvas canvas, boolean selected) {
        drawRect(canvas,selected,mRect );
    }

    private void drawRect(Canvas canvas, boolean selected, RectF rect) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mAnnotationThickness);
        canvas.drawRect(rect, mPaint);

        // This way the rectangle will have a white rim
        if (selected) {
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(mAnnotationsBorderThickness);
            // Each edge moves outward by (int) thickness − (int) border − 0.5, with fractional
            // parts dropped by the casts. With thickness 6 and border 2 the offset is 3.5, so a
            // rect from 10 to 110 becomes 6.5 to 113.5.
            canvas.drawRect(
                    rect.left - (int) mAnnotationThickness +
                            (int) mAnnotationsBorderThickness + 0.5f,
                    rect.top - (int) mAnnotationThickness +
                            (int) mAnnotationsBorderThickness + 0.5f,
                    rect.right + (int) mAnnotationThickness -
                            (int) mAnnotationsBorderThickness - 0.5f,
                    rect.bottom + (int) mAnnotationThickness -
                            (int) mAnnotationsBorderThickness - 0.5f, mPaint);
        }
    }

}
