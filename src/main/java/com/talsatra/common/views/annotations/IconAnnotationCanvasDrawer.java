/*
 * Draws an icon annotation: a bitmap scaled to the width of a rectangle and rotated about that
 * rectangle's center. When no bitmap is set, it draws a translucent black placeholder box with a
 * "?" and a border. updateProperties stores the bitmap, rectangle and rotation and derives the
 * scale from them. clear drops the bitmap, so later draws use the placeholder. A selected icon
 * also gets a white outline. The layer number box follows the rotation.
 */
package com.talsatra.common.views.annotations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.talsatra.common.entities.Rotation;
import com.talsatra.common.utils.CanvasUtils;

public class IconAnnotationCanvasDrawer extends AbsAnnotationCanvasDrawer {

    private static final String LOG_TAG = "IconAnnotationCanvasDrawer";

    private static final String MOCK_ICON_TEXT = "?";
    /**
     * Alpha out of 255 used for every part of the placeholder, about 45% opacity.
     */
    private static final int MOCK_ICON_ALPHA = 114;

    private RectF   mRect;
    private float   mScale;
    private Bitmap mIcon;
    private Rotation mRotation;

    public void clear() {
        mIcon = null;
    }

    public void updateProperties(Bitmap icon, RectF rect, Rotation rotation) {
        mIcon = icon;
        mRect = rect;
        // The scale maps the bitmap's width onto the rectangle's width, so a 50-px-wide bitmap in
        // a 150-wide rect gives 3. The same factor is applied to the height, which keeps the
        // aspect ratio. With no bitmap the scale is 1 and the rect is not read; otherwise the rect
        // must not be null.
        mScale = (icon == null ? 1 : (rect.right -rect.left)/icon.getWidth());
        mRotation = rotation;
    }

    @Override
    protected PointF getLayerNumberBoxLocation(int border) {
        // Moves the rect's top-left corner outward by border, then rotates it about the rect
        // center by the z angle so the box sits on the rotated icon's corner.
        return CanvasUtils.getRotatedPoint(
                new PointF(mRect.left -border, mRect.top -border),
                mRotation.getZ(),mRect.centerX(),mRect.centerY());
    }

    @Override
    protected void draw(Canvas canvas, boolean selected) {
        drawIconAnnotation(canvas,selected,mRect);
    }

    private void drawIconAnnotation(Canvas canvas, boolean selected, RectF rect) {
        if (!isMock()) {
            // save/restore keeps the rotation and scale confined to this bitmap. The scale pivots
            // at the rect's top-left, so a bitmap drawn at that corner grows to fill the rect's
            // width.
            canvas.save();
            CanvasUtils.rotateCanvas(canvas,mRotation,rect.centerX(),rect.centerY());
            canvas.scale(mScale,mScale,rect.left,rect.top);
            canvas.drawBitmap(mIcon, rect.left, rect.top, mPaint);
            canvas.restore();

        } else {
            Log.d(LOG_TAG, "draw() Image not found! drawing mock");
            // The paint is shared, so the current alpha is kept here and restored at the end.
            // Color, style, bold and text size stay as this branch leaves them.
            int previousAlpha = mPaint.getAlpha();

            // fill background
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.BLACK);
            // setColor also replaces alpha, so alpha is applied after each color change.
            mPaint.setAlpha(MOCK_ICON_ALPHA);
            canvas.drawRect(rect, mPaint);

            // draw ?
            mPaint.setColor(Color.WHITE);
            mPaint.setFakeBoldText(true);
            // The text size is a quarter of the rect width, so a 200-wide rect gives 50 px.
            mPaint.setTextSize(rect.width() / 4);

            Rect textRect = new Rect();
            // drawText positions by baseline, so subtracting the glyph bounds' exact center from
            // the rect center centers the "?" both horizontally and vertically.
            mPaint.getTextBounds(MOCK_ICON_TEXT, 0, 1, textRect);

            // The setColor to white reset alpha to opaque, so the placeholder alpha is applied
            // again.
            mPaint.setAlpha(MOCK_ICON_ALPHA);
            canvas.drawText(MOCK_ICON_TEXT,
                    (rect.left + rect.right) / 2f - textRect.exactCenterX(),
                    (rect.top + rect.bottom) / 2f - textRect.exactCenterY(),
                    mPaint);

            // draw border
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mAnnotationThickness);
            mPaint.setAlpha(MOCK_ICON_ALPHA);

            canvas.drawRect(rect, mPaint);
            mPaint.setAlpha(previousAlpha);
        }

        // if selected, draw temporary outline
        if (selected) {
            // The outline uses the same stroke width as the annotation border.
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mAnnotationThickness);

            drawFocusedOutline(canvas, rect);
        }
    }

    private void drawFocusedOutline(Canvas canvas, RectF rect) {
        // The placeholder box is drawn unrotated, so its outline is rotated only when a bitmap is
        // shown.
        if (!isMock()){
            canvas.save();
            canvas.rotate(mRotation.getZ(),rect.centerX(),rect.centerY());
        }
        canvas.drawRect(rect, mPaint);
        if (!isMock()){
            canvas.restore();
        }
    }

    private boolean isMock() {
        return mIcon == null;
    }
}
