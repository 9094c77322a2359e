/*
 * Lets the user place, move and resize a circle annotation drawn over its parent view. Two models
 * are kept: mModel holds the committed circle and mTempModel the one being dragged. Touch moves
 * edit only mTempModel, always computed as offsets from mModel, and onTouchUp copies mTempModel
 * back into mModel after reporting any change larger than one pixel. A touch is taken when it hits
 * one of the four anchors of a focused circle or a ring around the circle's outline. Drawing reads
 * mTempModel through updateCanvasDrawerModel, so a drag is shown before it is committed.
 */
package com.talsatra.baseclient.views.annotations;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.talsatra.baseclient.enums.UndoRedoActions;
import com.talsatra.baseclient.views.annotations.models.AnnotationModel;
import com.talsatra.baseclient.views.annotations.models.CircleModel;
import com.talsatra.common.views.annotations.CircleAnnotationCanvasDrawer;

public class CircleView extends AnnotationView<CircleModel, CircleAnnotationCanvasDrawer> {

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The stroke thickness is the default ANNOTATION_THICKNESS multiplied by strokeWidthFactor, so
     * a factor of 2 draws a line twice as thick.
     */
    public CircleView(Context context, boolean isAnnotation, int color, PointF imageSize,
                      float scaleFactor, float strokeWidthFactor) {
        super(context, isAnnotation, color, imageSize, scaleFactor);
        getAnnotationCanvasDrawer().setAnnotationThicknessSize(strokeWidthFactor *
                ANNOTATION_THICKNESS);
    }

    @Override
    protected void init(float scaleFactor) {
        // init() must run first so both models exist before their default radius is scaled.
        init();
        mModel.setRadius(mModel.radius * scaleFactor);
        mTempModel.setRadius(mTempModel.radius * scaleFactor);
    }

    @Override
    protected void init() {
        mModel = new CircleModel();
        mTempModel = new CircleModel();
    }

    @Override
    protected CircleAnnotationCanvasDrawer createCanvasDrawer() {
        return new CircleAnnotationCanvasDrawer();
    }

    @Override
    protected void updateCanvasDrawerModel(CircleAnnotationCanvasDrawer canvasDrawer) {
        super.updateCanvasDrawerModel(canvasDrawer);
        // Reads mTempModel so the circle follows the finger during a drag.
        canvasDrawer.updateProperties(mTempModel.radius, mTempModel.center);
    }

    @Override
    public void placeAnnotation(PointF targetSize) {
        // targetSize is used as the center point. Both models get the same circle so a following
        // drag starts from it.
        mModel.setCenter(targetSize.x, targetSize.y);
        mTempModel.cloneFrom(mModel);

        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onChange(UndoRedoActions.Insert);
        }
        invalidate();
    }

    @Override
    public boolean isInPoint(PointF position) {
        // Uses exact float equality, so this is true only when the center matches the point and
        // the radius is still the minimum size.
        return position.x == mModel.center.x
                && position.y == mModel.center.y
                && mModel.radius == CircleModel.getMinSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent must be a View that has already been measured; this view takes its full size
        // so touches anywhere over the parent reach it.
        View parentView = (View) getParent();
        setMeasuredDimension(parentView.getMeasuredWidth(), parentView.getMeasuredHeight());
    }

    @Override
    protected boolean onTouchDown() {
        // Anchors are only tested while the circle is focused; an anchor hit returns true without
        // going through the ring test.
        if (mModel.isFocused()){
            if(isTouchInAnchor(mTempModel.leftAnchor)) {
                return true;
            }
            else if (isTouchInAnchor(mTempModel.topAnchor)) {
                return true;
            }
            else if (isTouchInAnchor(mTempModel.rightAnchor)) {
                return true;
            }
            else if (isTouchInAnchor(mTempModel.bottomAnchor)) {
                return true;
            }
            else {
                return isTouchInCircle();
            }
        } else {
            return isTouchInCircle();
        }
    }

    @Override
    protected void onTouchMove(PointF point) {
        // Deltas come from the down point and are applied to mModel, so each move event recomputes
        // from the committed circle instead of piling up. Example: with radius 50, dragging the
        // left anchor 20 px left gives diffX -20 and radius 70; dragging the right anchor 20 px
        // left gives 30.
        float diffX = point.x - mDownX;
        float diffY = point.y - mDownY;

        if(mTempModel.leftAnchor.isActive) {
            mTempModel.setRadius(mModel.radius - diffX);
        }
        else if(mTempModel.topAnchor.isActive) {
            mTempModel.setRadius(mModel.radius - diffY);
        }
        else if(mTempModel.rightAnchor.isActive){
            mTempModel.setRadius(mModel.radius + diffX);
        }
        else if(mTempModel.bottomAnchor.isActive){
            mTempModel.setRadius(mModel.radius + diffY);
        }
        else {
            mTempModel.setCenter(mModel.center.x + diffX,
                    mModel.center.y + diffY);
        }
    }

    @Override
    protected void onTouchUp() {
        // Clearing every anchor keeps none of them active for the next gesture.
        mTempModel.leftAnchor.isActive = false;
        mTempModel.topAnchor.isActive = false;
        mTempModel.rightAnchor.isActive = false;
        mTempModel.bottomAnchor.isActive = false;
        // Changes of one pixel or less, such as finger jitter, are committed without a ShapeChange
        // notification.
        if (Math.abs(mTempModel.radius - mModel.radius) > 1f
                || Math.abs(mTempModel.center.x - mModel.center.x) > 1f
                || Math.abs(mTempModel.center.y - mModel.center.y) > 1f){
            if (mOnStateChangeListener != null){
                mOnStateChangeListener.onChange(UndoRedoActions.ShapeChange);
            }
        }
        mModel.cloneFrom(mTempModel);
    }

    private boolean isTouchInCircle() {
        // Squared distances avoid a square root. With radius 100, Anchor.RADIUS 10 and scale 1,
        // the ring runs from 80 to 120, so dist must fall between 6400 and 14400.
        double dist = Math.pow(mDownX - mTempModel.center.x, 2) +
                Math.pow(mDownY - mTempModel.center.y, 2);

        double maxDominatorRadiusSquared = Math.pow(mTempModel.radius
                + Anchor.RADIUS * 2 * mScaleFactor, 2);
        double minDominatorRadiusSquared = Math.pow(mTempModel.radius
                - Anchor.RADIUS * 2 * mScaleFactor, 2);
        if (dist <= maxDominatorRadiusSquared
                && dist >= minDominatorRadiusSquared) {
            onGainedFocus();
            return true;
        }
        else {
            // A miss drops focus and redraws so the anchors disappear.
            mModel.setFocused(false);
            invalidate();
            return false;
        }
    }

    @Override
    public void setModel(AnnotationModel model) {
        // Stores the result of cloneModel rather than the argument itself, then brings mTempModel
        // in line with it.
        mModel = (CircleModel) model.cloneModel();
        mTempModel.cloneFrom(mModel);
        invalidate();
    }

    public PointF getCenter(){
        // Returns mTempModel's own center object, so it reflects a drag that is not yet committed.
        return mTempModel.center;
    }

    @Override
    public AnnotationView cloneAnnotation() {
        // The context-only constructor leaves default state; cloneModelToView supplies the rest.
        CircleView annotationView = new CircleView(getContext());
        cloneModelToView(annotationView);
        return annotationView;
    }
}
