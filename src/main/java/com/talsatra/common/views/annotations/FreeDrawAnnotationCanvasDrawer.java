package com.talsatra.common.views.annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;
import com.talsatra.common.views.annotations.models.DrawingPath;

/**
 * Draws a free drawing as round-capped strokes through its points; each start point begins a new
 * stroke.
 */
public class FreeDrawAnnotationCanvasDrawer extends AbsAnnotationCanvasDrawer {

    private DrawingPath mDrawingPath = new DrawingPath();
    private boolean mIsPreviewMode;

    public void updateProperties(int color, DrawingPath drawingPath) {
        setColor(color);
        updateProperties(drawingPath, false);
    }

    /**
     * In preview mode (while the drawing is being drawn) it is never drawn as selected.
     */
    public void updateProperties(DrawingPath drawingPath, boolean isPreviewMode) {
        mDrawingPath = drawingPath;
        mIsPreviewMode = isPreviewMode;
    }

    @Override
    protected PointF getLayerNumberBoxLocation(int border) {
        return new PointF(mDrawingPath.getLeft().getX() - border, mDrawingPath.getTop().getY() - border);
    }

    @Override
    protected void draw(Canvas canvas, boolean selected) {
        if (mDrawingPath.isEmpty()) {
            return;
        }
        Path path = createPath();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        if (selected && !mIsPreviewMode) {
            // A white rim: the white stroke is drawn wider, under the coloured one.
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(mAnnotationThickness + 2 * mAnnotationsBorderThickness);
            canvas.drawPath(path, mPaint);
        }
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mAnnotationThickness);
        canvas.drawPath(path, mPaint);
    }

    private Path createPath() {
        Path path = new Path();
        boolean first = true;
        for (AnnotationsInfo.DrawPoint point : mDrawingPath.getDrawPoints()) {
            if (first || point.isStartPoint()) {
                path.moveTo(point.getX(), point.getY());
                // A lone point still leaves a dot.
                path.lineTo(point.getX(), point.getY());
            } else {
                path.lineTo(point.getX(), point.getY());
            }
            first = false;
        }
        return path;
    }
}
