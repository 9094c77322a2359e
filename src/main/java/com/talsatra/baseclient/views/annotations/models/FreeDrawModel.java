/*
 * Holds a freehand drawing path and four corner anchors that frame its bounding box. Moving,
 * resizing and cloning each build a new DrawingPath and pass it to setFreeDraw. setFreeDraw pads a
 * very thin bounding box, rejects a closed path whose corners are all outside the shared
 * boundaries, and otherwise stores the path and places the anchors. getWidth, getHeight and
 * getCenter read the stored path's extreme points, not the padded anchors.
 */
package com.talsatra.baseclient.views.annotations.models;

import android.graphics.PointF;

import com.talsatra.baseclient.views.annotations.AnnotationView;
import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;
import com.talsatra.common.views.annotations.models.DrawingPath;

public class FreeDrawModel extends AnnotationModel {

    /**
     * Padding added to each side of a bounding-box span shorter than two anchor radii, so the
     * corner anchors of a thin stroke are pushed apart.
     */
    private static final float ANCHORS_OFFSET = AnnotationView.Anchor.INNER_RADIUS * 1.5f;
    /**
     * Threshold that isBigEnoughForDraw compares each scaled dimension against.
     */
    private static final float MIN_DRAW_SIZE = AnnotationView.Anchor.RADIUS * 0.5f;

    /**
     * Only setFreeDraw positions these corners, using the possibly padded bounding box.
     */
    public AnnotationView.Anchor topLeftAnchor = new AnnotationView.Anchor(AnnotationView.Anchor.AnchorPositions.TopLeft);
    public AnnotationView.Anchor topRightAnchor = new AnnotationView.Anchor(AnnotationView.Anchor.AnchorPositions.TopRight);
    public AnnotationView.Anchor bottomRightAnchor = new AnnotationView.Anchor(AnnotationView.Anchor.AnchorPositions.BottomRight);
    public AnnotationView.Anchor bottomLeftAnchor = new AnnotationView.Anchor(AnnotationView.Anchor.AnchorPositions.BottomLeft);

    /**
     * getDrawingPath returns this same object, and reset and close change it without repositioning
     * the anchors.
     */
    private DrawingPath mDrawing = new DrawingPath();



    //--[ Public methods ]----------------------------------------------------------------------------------------------

    public void moveTo(PointF pos) {
        // Offset from the current center to the target. For example, center (50,50) and pos
        // (60,40) give dX=10 and dY=-10, so a point at (45,55) moves to (55,45).
        float dX = pos.x - mDrawing.centerX();
        float dY = pos.y - mDrawing.centerY();

        DrawingPath newPath = new DrawingPath();
        for (AnnotationsInfo.DrawPoint annotation : mDrawing.getDrawPoints()) {
            // Each point keeps its start-point flag, so separate strokes stay separate after the
            // shift.
            newPath.addDrawPoint(annotation.getX() + dX, annotation.getY() + dY, annotation.isStartPoint());
        }

        if (mDrawing.isClosed()) {
            newPath.close();
        }

        // Because the move goes through setFreeDraw, a closed drawing moved entirely out of view
        // keeps its old position.
        setFreeDraw(newPath);
    }

    @Override
    public float getWidth() {
        return mDrawing.getRight().getX() - mDrawing.getLeft().getX();
    }

    @Override
    public float getHeight() {
        return mDrawing.getBottom().getY() - mDrawing.getTop().getY();
    }

    public boolean isEmpty() {
        return mDrawing.isEmpty();
    }

    public void setFreeDraw(DrawingPath drawingPath) {
        float left = drawingPath.getLeft().getX();
        float right = drawingPath.getRight().getX();
        float top = drawingPath.getTop().getY();
        float bottom = drawingPath.getBottom().getY();

        // Padding changes only where the anchors go; the stored path and getWidth are unaffected.
        if (isEdgeTooSmallToDrawAnchors(left, right)) {
            left -= ANCHORS_OFFSET;
            right += ANCHORS_OFFSET;
        }

        if (isEdgeTooSmallToDrawAnchors(top, bottom)) {
            top -= ANCHORS_OFFSET;
            bottom += ANCHORS_OFFSET;
        }

        // An open path is always accepted. A closed path is accepted only if at least one padded
        // corner is visible; otherwise the previous path and anchors stay as they were.
        if (!drawingPath.isClosed() || atLeastOneAnchorVisible(left, top, right, bottom)) {
            mDrawing.copyFrom(drawingPath);

            topLeftAnchor.center.set(left, top);
            topRightAnchor.center.set(right, top);
            bottomRightAnchor.center.set(right, bottom);
            bottomLeftAnchor.center.set(left, bottom);
        }
    }

    public DrawingPath getDrawingPath() {
        return mDrawing;
    }

    public void reset() {
        mDrawing.reset();
    }

    public void close() {
        mDrawing.close();
    }

    //--[ Private methods ]---------------------------------------------------------------------------------------------

    private boolean isEdgeTooSmall(float edge) {
        // An empty drawing never counts as too small.
        return (edge < MIN_DRAW_SIZE) && !mDrawing.isEmpty();
    }

    public boolean isBigEnoughForDraw(float scale) {
        // True when either scaled dimension reaches MIN_DRAW_SIZE. For example, width 10 and
        // height 4 at scale 0.5 give 5 and 2, and only one of the two needs to pass.
        return !isEdgeTooSmall((mDrawing.getRight().getX() - mDrawing.getLeft().getX()) * scale) ||
                !isEdgeTooSmall((mDrawing.getBottom().getY() - mDrawing.getTop().getY()) * scale);
    }

    private boolean isEdgeTooSmallToDrawAnchors(float start, float end) {
        return Math.abs(start-end) < AnnotationView.Anchor.RADIUS * 2;
    }

    private boolean atLeastOneAnchorVisible(float left, float top, float right, float bottom) {
        // If no boundaries are set yet, every corner counts as visible.
        if (AnnotationModel.msBoundaries.isEmpty()) {
            return true;
        } else {
            return isAnchorVisible(left, top) ||
                    isAnchorVisible(right, top) ||
                    isAnchorVisible(right, bottom) ||
                    isAnchorVisible(left, bottom);
        }
    }




    //--[ AnnotationModel override ]------------------------------------------------------------------------------------

    @Override
    public PointF[] getAnchors() {
        // The order is top-left, top-right, bottom-left, bottom-right, which is not the field
        // order. The entries are the anchors' own center objects, so changing an entry moves its
        // anchor.
        PointF[] points = new PointF[4];
        points[0] = topLeftAnchor.center;
        points[1] = topRightAnchor.center;
        points[2] = bottomLeftAnchor.center;
        points[3] = bottomRightAnchor.center;
        return points;
    }



    //--[ Clone ]-- ----------------------------------------------------------------------------------------------------

    public void cloneFrom(FreeDrawModel model) {
        super.cloneFrom(model);
        // Going through setFreeDraw recomputes this model's anchors from the source path instead
        // of copying the source's anchors.
        setFreeDraw(model.mDrawing);
    }

    @Override
    public AnnotationModel cloneModel() {
        FreeDrawModel m = new FreeDrawModel();
        m.cloneFrom(this);
        return m;
    }

    public PointF getCenter () {
        return new PointF(mDrawing.centerX(), mDrawing.centerY());
    }

    public void resize(float sizeFactor, float screenCenterX, float screenCenterY) {
        // Shrinking stops once both scaled dimensions would fall below MIN_DRAW_SIZE. The resized
        // path is still subject to setFreeDraw's visibility check.
        if(isBigEnoughForDraw(sizeFactor)) {
            DrawingPath drawingPath = mDrawing.createResizedDrawing(sizeFactor, screenCenterX, screenCenterY);
            setFreeDraw(drawingPath);
        }
    }
}
