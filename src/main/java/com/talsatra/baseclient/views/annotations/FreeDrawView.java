/*
 * Shows a freehand drawing as an annotation that is first captured from touches and then moved or
 * scaled. The nested Builder maps touch points through a matrix into a FreeDrawModel while the
 * view is in preview mode; build then hands that model to the view and leaves preview mode. After
 * that, mModel holds the committed drawing and mTempModel the one being dragged. Dragging the body
 * offsets the whole path, dragging a corner anchor scales it around the opposite corner, and
 * onTouchUp commits mTempModel into mModel. A touch hits the drawing when it lands within a scaled
 * distance of any recorded point.
 */
package com.talsatra.baseclient.views.annotations;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talsatra.baseclient.enums.UndoRedoActions;
import com.talsatra.baseclient.views.annotations.models.AnnotationModel;
import com.talsatra.baseclient.views.annotations.models.FreeDrawModel;
import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;
import com.talsatra.common.utils.MatrixUtils;
import com.talsatra.common.views.annotations.FreeDrawAnnotationCanvasDrawer;

public class FreeDrawView extends AnnotationView<FreeDrawModel, FreeDrawAnnotationCanvasDrawer> {
    /**
     * While true the drawing is still being captured: rendering reads mModel and placeAnnotation
     * does nothing.
     */
    private boolean mIsPreviewMode = false;

    public FreeDrawView(Context context) {
        super(context);
    }

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        mIsPlacedRandomly = false;
        mModel = new FreeDrawModel();
        mTempModel = new FreeDrawModel();
    }

    @Override
    protected FreeDrawAnnotationCanvasDrawer createCanvasDrawer() {
        return new FreeDrawAnnotationCanvasDrawer();
    }

    @Override
    protected void updateCanvasDrawerModel(FreeDrawAnnotationCanvasDrawer canvasDrawer) {
        super.updateCanvasDrawerModel(canvasDrawer);
        // In preview the Builder writes points straight into mModel, which initModel shares with
        // it, so that model is drawn; otherwise mTempModel shows drags in progress.
        FreeDrawModel model = mIsPreviewMode ? mModel : mTempModel;
        canvasDrawer.updateProperties(model.getDrawingPath(), mIsPreviewMode);
    }

    @Override
    public void setModel(AnnotationModel model) {
        // Keeps the passed object itself as mModel, and copies it into mTempModel.
        mModel = (FreeDrawModel)model;
        mTempModel.cloneFrom(mModel);
        invalidate();
    }

    public void initModel(AnnotationModel model) {
        // Replaces only mModel and leaves mTempModel unchanged; the Builder uses this during
        // preview.
        mModel = (FreeDrawModel)model;
    }

    @Override
    public void placeAnnotation(PointF targetSize) {
        // Does nothing in preview mode. A null target keeps the drawing where it is but still
        // focuses it and reports Insert.
        if (!mIsPreviewMode) {
            if (targetSize != null) {
                mModel.moveTo(targetSize);
                mTempModel.cloneFrom(mModel);
            }

            setFocus(true);
            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onChange(UndoRedoActions.Insert);
            }
        }
    }

    public void setPreviewMode(boolean isPreviewMode) {
        mIsPreviewMode = isPreviewMode;
    }

    public boolean isPreviewMode(){
        return mIsPreviewMode;
    }

    @Override
    protected boolean onTouchDown() {
        // Anchors are only tested while the drawing is focused; any other touch falls through to
        // the hit test on the path.
        if (mModel.isFocused()){
            if(isTouchInAnchor(mTempModel.topLeftAnchor)) {
                return true;
            }
            else if (isTouchInAnchor(mTempModel.topRightAnchor)) {
                return true;
            }
            else if (isTouchInAnchor(mTempModel.bottomRightAnchor)) {
                return true;
            }
            else if (isTouchInAnchor(mTempModel.bottomLeftAnchor)) {
                return true;
            }
            else {
                return isTouchOnDrawing();
            }
        } else {
            return isTouchOnDrawing();
        }
    }

    @Override
    protected void onTouchMove(PointF point) {
        // The width change comes only from diffX. Left-side anchors negate it, so dragging them
        // outward (to the left) also enlarges the drawing.
        float diffX = point.x - mDownX;
        float diffY = point.y - mDownY;

        if(mTempModel.topLeftAnchor.isActive) {
            // Example: dragging the top-left anchor 30 px left gives diffX -30, a widthMargins
            // value of 30, and a factor above 1.
            float resizeFactor = calcResizeFactor(-diffX);
            resize(resizeFactor,
                    calcOffsetFactorX(Anchor.AnchorPositions.BottomRight, resizeFactor),
                    calcOffsetFactorY(Anchor.AnchorPositions.BottomRight, resizeFactor));

        }
        else if(mTempModel.topRightAnchor.isActive) {
            float resizeFactor = calcResizeFactor(diffX);
            resize(resizeFactor,
                    calcOffsetFactorX(Anchor.AnchorPositions.BottomLeft, resizeFactor),
                    calcOffsetFactorY(Anchor.AnchorPositions.BottomLeft, resizeFactor));
        }
        else if(mTempModel.bottomRightAnchor.isActive){
            float resizeFactor = calcResizeFactor(diffX);
            resize(resizeFactor,
                    calcOffsetFactorX(Anchor.AnchorPositions.TopLeft, resizeFactor),
                    calcOffsetFactorY(Anchor.AnchorPositions.TopLeft, resizeFactor));
        }
        else if(mTempModel.bottomLeftAnchor.isActive){
            float resizeFactor = calcResizeFactor(-diffX);
            resize(resizeFactor,
                    calcOffsetFactorX(Anchor.AnchorPositions.TopRight, resizeFactor),
                    calcOffsetFactorY(Anchor.AnchorPositions.TopRight, resizeFactor));
        }
        else {
            // Each event builds a new offset path from mModel, so offsets are measured from the
            // committed drawing and never add up.
            mTempModel.setFreeDraw(mModel.getDrawingPath().createOffsettedDrawing(diffX, diffY));
        }
    }

    /**
     * Example: committed width 100, current temp width 100, widthMargins 20 gives 120 / 100 = 1.2.
     * The divisor is the temp path's current width, not the committed one.
     */
    private float calcResizeFactor(float widthMargins) {
        return (mModel.getDrawingPath().getWidth() + widthMargins) /
                mTempModel.getDrawingPath().getWidth();
    }

    private float calcOffsetFactorX(Anchor.AnchorPositions pos, float resizeFactor) {
        float xFactor;
        float xWidthFactor;

        switch (pos)
        {
            case BottomRight:
            case TopRight:
                xFactor = mModel.getDrawingPath().getRight().getX();
                xWidthFactor = mModel.getDrawingPath().getRight().getX();
                break;
            case BottomLeft:
            case TopLeft:
            default:
                xFactor = mModel.getDrawingPath().getLeft().getX();
                xWidthFactor = mModel.getDrawingPath().getLeft().getX();
                break;
        }

        // Setting offset = edge - edge * factor makes edge * factor + offset equal the edge, which
        // keeps that side fixed. Example: right edge 200, factor 1.5 gives offset -100, and 200 *
        // 1.5 - 100 = 200.
        float offsetX = xFactor  - xWidthFactor * resizeFactor;
        return offsetX;
    }

    private float calcOffsetFactorY(Anchor.AnchorPositions pos, float resizeFactor) {
        float yFactor;
        float yHeightFactor;

        switch (pos)
        {
            case BottomRight:
            case BottomLeft:
                yFactor = mModel.getDrawingPath().getBottom().getY();
                yHeightFactor = mModel.getDrawingPath().getBottom().getY();
                break;
            case TopLeft:
            case TopRight:
            default:
                yFactor = mModel.getDrawingPath().getTop().getY();
                yHeightFactor = mModel.getDrawingPath().getTop().getY();
                break;
        }

        // Same arithmetic as calcOffsetFactorX, applied to the chosen top or bottom edge.
        float offsetY = yFactor  - yHeightFactor * resizeFactor;
        return offsetY;
    }

    private void resize(float resizeFactor, float offsetX, float offsetY) {
        // Only mTempModel is scaled; mModel stays as the base for the next move event.
        mTempModel.resize(resizeFactor, offsetX, offsetY);
        invalidate();
    }

    @Override
    protected void onTouchUp() {
        mTempModel.topLeftAnchor.isActive = false;
        mTempModel.topRightAnchor.isActive = false;
        mTempModel.bottomRightAnchor.isActive = false;
        mTempModel.bottomLeftAnchor.isActive = false;


        // The edges of the bounding box are compared with a one-pixel tolerance. The preview check
        // applies only to the left-edge comparison, so the other three edges are compared in any
        // mode.
        if ((!mIsPreviewMode &&
                Math.abs(mTempModel.getDrawingPath().getLeft().getX()
                        - mModel.getDrawingPath().getLeft().getX()) > 1f)
                        || Math.abs(mTempModel.getDrawingPath().getTop().getY()
                        - mModel.getDrawingPath().getTop().getY()) > 1f
                        || Math.abs(mTempModel.getDrawingPath().getRight().getX()
                        - mModel.getDrawingPath().getRight().getX()) > 1f
                        || Math.abs(mTempModel.getDrawingPath().getBottom().getY()
                        - mModel.getDrawingPath().getBottom().getY()) > 1f) {

            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onChange(UndoRedoActions.ShapeChange);
            }
        }
        // The commit happens whether or not a change was reported.
        mModel.cloneFrom(mTempModel);
    }

    private boolean isTouchOnDrawing() {
        // Tests the down point rather than the current one.
        PointF touchPoint = new PointF(mDownX, mDownY);
        if (isTouchNearDrawing(touchPoint)){
            onGainedFocus();
            return true;
        }
        else {
            mModel.setFocused(false);
            invalidate();
            return false;
        }
    }

    private boolean isTouchNearDrawing(PointF point) {
        // Stops at the first point in range; an empty path never counts as a hit.
        for(AnnotationsInfo.DrawPoint drawPoint : mTempModel.getDrawingPath().getDrawPoints())
        {
            PointF fbPoint = new PointF(drawPoint.getX(), drawPoint.getY());
            if (isTouchNearPoint(fbPoint, point)) {
                return true;
            }
        }

        return false;
    }

    private boolean isTouchNearPoint(PointF point, PointF touchPoint) {
        double distBetweenPoints = Math.sqrt(Math.pow(point.x - touchPoint.x, 2)
                + Math.pow(point.y - touchPoint.y, 2));
        // The hit distance is 70 scaled by mScaleFactor, so 105 px at scale 1.5; a touch exactly
        // at that distance misses.
        float maxDist = mScaleFactor * 70f;

        return distBetweenPoints < maxDist;
    }

    @Override
    public AnnotationView cloneAnnotation() {
        FreeDrawView cloneView = new FreeDrawView(getContext());
        cloneModelToView(cloneView);
        return cloneView;
    }

    @Override
    public boolean isInPoint(PointF position) {
        // Always false, so a freehand drawing never matches a point lookup.
        return false;
    }

    public static class Builder {
        private FreeDrawView mDrawView;
        private FreeDrawModel mDrawModel;

        public Builder(Context context) {
            // Starts in preview mode with a new model shared with the view, so recorded points
            // show up right away.
            mDrawView = new FreeDrawView(context);
            mDrawView.setPreviewMode(true);
            initModel();
        }

        private void initModel() {
            mDrawModel = new FreeDrawModel();
            mDrawView.initModel(mDrawModel);
        }

        public void registerTouchDown(MotionEvent event, Matrix matrix) {
            // The down point is added with flag true; move and up points pass false.
            PointF position = MatrixUtils.toOriginalPoint(matrix, event.getX(), event.getY());
            mDrawModel.getDrawingPath().addDrawPoint(position.x, position.y, true);
            mDrawView.invalidate();
        }

        public void registerTouchMove(MotionEvent event, Matrix matrix) {
            // The batched historical samples are added first, then the event's own current
            // position.
            int historicalSize = event.getHistorySize();
            for (int i = 0; i < historicalSize; i++) {
                PointF position = MatrixUtils.toOriginalPoint(matrix,
                        event.getHistoricalX(i), event.getHistoricalY(i));
                mDrawModel.getDrawingPath().addDrawPoint(position.x, position.y, false);
            }
            PointF current = MatrixUtils.toOriginalPoint(matrix, event.getX(), event.getY());
            mDrawModel.getDrawingPath().addDrawPoint(current.x, current.y, false);
            mDrawView.invalidate();
        }

        public void registerTouchUp(MotionEvent event, Matrix matrix) {
            // Handled the same way as a move, so the lift-off position is also added to the path.
            int historicalSize = event.getHistorySize();
            for (int i = 0; i < historicalSize; i++) {
                PointF position = MatrixUtils.toOriginalPoint(matrix,
                        event.getHistoricalX(i), event.getHistoricalY(i));
                mDrawModel.getDrawingPath().addDrawPoint(position.x, position.y, false);
            }
            PointF current = MatrixUtils.toOriginalPoint(matrix, event.getX(), event.getY());
            mDrawModel.getDrawingPath().addDrawPoint(current.x, current.y, false);
            mDrawView.invalidate();
        }

        public boolean isEmpty() {
            return mDrawModel.isEmpty();
        }

        public boolean isViewBigEnoughForDrawing() {
            return mDrawModel.isBigEnoughForDraw(1);
        }

        public void reset() {
            // Clears the shared model; the view stays in whatever mode it is in.
            mDrawModel.reset();
            mDrawView.invalidate();
        }

        public FreeDrawView getDrawForPreview() {
            // Returns the same view instance that build later returns.
            return mDrawView;
        }

        public FreeDrawView build() {
            // setModel keeps the builder's model as mModel and copies it into mTempModel before
            // preview mode is turned off, so drawing then switches to mTempModel and
            // placeAnnotation starts working.
            mDrawView.setModel(mDrawModel);
            mDrawView.setPreviewMode(false);
            return mDrawView;
        }
    }
}
