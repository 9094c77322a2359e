package com.talsatra.common.views.annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.fieldbitcommon.R;

/**
 * Draws one annotation on a canvas in its colour and thickness; when layer numbers are shown
 * (one switch for all drawers), a numbered box at the annotation's corner says its layer.
 */
public abstract class AbsAnnotationCanvasDrawer {

    private static final float DEFAULT_ANNOTATION_THICKNESS = ResourcesManager.getDimensionPixelSize(R.dimen.annotation_thickness);
    private static final float DEFAULT_ANNOTATIONS_BORDER_THICKNESS = ResourcesManager.getDimensionPixelSize(R.dimen.border_thickness);

    private static boolean sDrawLayerNumber;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mColor;
    protected int mLayer;
    protected float mAnnotationThickness = DEFAULT_ANNOTATION_THICKNESS;
    protected float mAnnotationsBorderThickness = DEFAULT_ANNOTATIONS_BORDER_THICKNESS;
    protected float mAnchorRadius;
    protected float mAnchorInnerRadius;
    protected PointF[] mAnchors;

    public static void setDrawLayerNumber(boolean drawLayerNumber) {
        sDrawLayerNumber = drawLayerNumber;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setLayer(int layer) {
        mLayer = layer;
    }

    /**
     * The colour, the layer and the anchors (the handles shown on a selected annotation).
     */
    public void updateProperties(int color, int layer, PointF[] anchors) {
        mColor = color;
        mLayer = layer;
        mAnchors = anchors;
    }

    public void setAnnotationThicknessSize(float annotationThickness) {
        mAnnotationThickness = annotationThickness;
    }

    /**
     * Scales the default thicknesses, e.g. to draw on an image larger than the screen.
     */
    public void setAnnotationThicknessFactor(float factor) {
        mAnnotationThickness = DEFAULT_ANNOTATION_THICKNESS * factor;
        mAnnotationsBorderThickness = DEFAULT_ANNOTATIONS_BORDER_THICKNESS * factor;
    }

    public void setThicknessSizes(float annotationThickness, float borderThickness, float anchorRadius, float anchorInnerRadius) {
        mAnnotationThickness = annotationThickness;
        mAnnotationsBorderThickness = borderThickness;
        mAnchorRadius = anchorRadius;
        mAnchorInnerRadius = anchorInnerRadius;
    }

    public void drawOnCanvas(Canvas canvas) {
        drawOnCanvas(canvas, false);
    }

    public void drawOnCanvas(Canvas canvas, boolean selected) {
        draw(canvas, selected);
        if (selected && mAnchors != null) {
            drawAnchors(canvas);
        }
        if (sDrawLayerNumber) {
            drawLayerNumber(canvas);
        }
    }

    private void drawLayerNumber(Canvas canvas) {
        int border = (int) mAnnotationsBorderThickness;
        PointF location = getLayerNumberBoxLocation(border);
        String number = String.valueOf(mLayer);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(ResourcesManager.getDimensionPixelSize(R.dimen.layer_number_text_size));
        Rect bounds = new Rect();
        paint.getTextBounds(number, 0, number.length(), bounds);
        float padding = border + mAnnotationThickness;
        paint.setColor(mColor);
        canvas.drawRect(location.x - bounds.width() - 2 * padding, location.y - bounds.height() - 2 * padding,
                location.x, location.y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(number, location.x - bounds.width() - padding, location.y - padding, paint);
    }

    /** Each anchor: a white disc with a disc of the annotation's colour inside. */
    private void drawAnchors(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        for (PointF anchor : mAnchors) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(anchor.x, anchor.y, mAnchorRadius, paint);
            paint.setColor(mColor);
            canvas.drawCircle(anchor.x, anchor.y, mAnchorInnerRadius, paint);
        }
    }

    /** Where the layer number box's bottom-right corner goes, the given border away. */
    protected abstract PointF getLayerNumberBoxLocation(int border);

    protected abstract void draw(Canvas canvas, boolean selected);
}
