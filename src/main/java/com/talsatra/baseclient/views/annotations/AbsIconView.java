/*
 * A base for annotation views that draw a bitmap icon in a rectangle the user can move, resize
 * from its corners, rotate with two fingers and flip. Two models are kept: mModel is the committed
 * state and mTempModel the working copy that gestures change and the drawer reads. Touch-up and
 * second-finger-up copy the working copy into mModel. When the rect moved or a rotation ended,
 * ShapeChange is reported to the undo/redo listener. mIsRotating is set by the second finger and
 * blocks single-finger handling until the next onTouchUp clears it. Move and resize deltas are
 * always measured from the down point against mModel, so each move recomputes the rect from the
 * start.
 */
package com.talsatra.baseclient.views.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.talsatra.baseclient.enums.UndoRedoActions;
import com.talsatra.baseclient.views.annotations.models.AbsIconModel;
import com.talsatra.baseclient.views.annotations.models.AnnotationModel;
import com.talsatra.common.enums.Direction;
import com.talsatra.common.utils.CanvasUtils;
import com.talsatra.common.utils.Log;
import com.talsatra.common.views.annotations.IconAnnotationCanvasDrawer;

public abstract class AbsIconView<T extends AbsIconModel> extends AnnotationView<T, IconAnnotationCanvasDrawer> {

    private static final String LOG_TAG = "AbsIconView";
    /**
     * The smallest allowed icon width is this share of the drawable width: a 1000 px wide drawable
     * gives 100 px.
     */
    private static final float MIN_WIDTH_RATIO = 0.1f;
    private float mMinIconWidth;


    private float mOriginalRotation;
    private boolean mIsRotating;

    public AbsIconView(Context context) {
        super(context);
    }

    public AbsIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected IconAnnotationCanvasDrawer createCanvasDrawer() {
        return new IconAnnotationCanvasDrawer();
    }

    @Override
    public void setDrawableSize(int width, int height) {
        super.setDrawableSize(width, height);
        mMinIconWidth = MIN_WIDTH_RATIO * width;
    }

    @Override
    protected void updateCanvasDrawerModel(IconAnnotationCanvasDrawer canvasDrawer) {
        super.updateCanvasDrawerModel(canvasDrawer);

        // The drawer gets the working copy, so a drag or rotation in progress is what gets drawn.
        canvasDrawer.updateProperties(mTempModel.getIcon(), mTempModel.getRect(), mTempModel.getRotation());
    }

    @Override
    public void setModel(AnnotationModel model) {
        // Unchecked cast that assumes the model passed in is of this view's type T.
        this.mModel = (T) model.cloneModel(); // do not change the original
        mTempModel.cloneFrom(mModel);
        invalidate();
    }

    @Override
    public void placeAnnotation(PointF targetPoint) {
        // center the touched point inside this bounding rect, in other words, 'locate' the icon on the touched point
        mModel.setRect(getStartPosition(targetPoint));
        //Emulate on touch up in order to save the new icon
        mTempModel.cloneFrom(mModel);
        // mTempModel is synced first so the next gesture starts from the placed rect; the
        // placement is reported as an Insert.
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onChange(UndoRedoActions.Insert);
        }
    }

    private RectF getStartPosition(PointF targetPoint) {
        // These are the top-left corner, not the center: target (200, 300) with a 80 by 40 size
        // gives the rect (160, 280, 240, 320).
        float centerX = targetPoint.x - getWidthForPlacing() / 2;
        float centerY = targetPoint.y - getHeightForPlacing() / 2;

        return new RectF(centerX, centerY, centerX + getWidthForPlacing(), centerY + getHeightForPlacing());
    }

    @Override
    public boolean isInPoint(PointF point) {
        // A hit is within 15 px of the center on each axis, which makes a square zone, not a
        // circle.
        PointF center = mModel.getCenter();
        return arePointsCloseEnoughToBeConsideredSamePoint(point.y, center.y) &&
                arePointsCloseEnoughToBeConsideredSamePoint(point.x, center.x);
    }

    private boolean arePointsCloseEnoughToBeConsideredSamePoint(float num1, float num2) {
        float LEGAL_DIFF = 15;
        return Math.abs(num1 - num2) <= LEGAL_DIFF;
    }

    @Override
    protected boolean onTouchDown() {
        if (mIsRotating) {
            return false;
        }

        // Corner anchors can take a touch only while the icon is focused; otherwise the touch must
        // fall inside the icon.
        if (mModel.isFocused()) { // Was pressed before
            if (isTouchInAnchor(mTempModel.mTopLeftAnchor)) {
                return true;
            } else if (isTouchInAnchor(mTempModel.mTopRightAnchor)) {
                return true;
            } else if (isTouchInAnchor(mTempModel.mBottomRightAnchor)) {
                return true;
            } else if (isTouchInAnchor(mTempModel.mBottomLeftAnchor)) {
                return true;
            }
        }

        // Check if pressed on graphic
        return isTouchInIcon();
    }

    @Override
    protected void onTouchMove(PointF point) {
        if (mIsRotating) {
            return;
        }

        // Deltas are from the down point, not the last move, and are applied to the committed
        // mModel rect.
        float hMove = point.x - mDownX; // positive if touch moved right, negative otherwise
        float vMove = point.y - mDownY; // positive if touch moved down, negative otherwise

        // Checks run in the order left, top, right, bottom, so an anchor that is the extreme on
        // more than one side takes the first match.
        Anchor activeAnchor = mTempModel.getActiveAnchor();
        if (activeAnchor != null) {
            if (activeAnchor == mTempModel.getLeftMostAnchor()) {
                resizeRect(activeAnchor.position, Direction.L, hMove, vMove);
            } else if (activeAnchor == mTempModel.getTopMostAnchor()) {
                resizeRect(activeAnchor.position, Direction.T, hMove, vMove);
            } else if (activeAnchor == mTempModel.getRightMostAnchor()) {
                resizeRect(activeAnchor.position, Direction.R, hMove, vMove);
            } else if (activeAnchor == mTempModel.getBottomMostAnchor()) {
                resizeRect(activeAnchor.position, Direction.B, hMove, vMove);
            }
        } else {
            // With no active anchor the whole rect is moved by the drag.
            mTempModel.setRect(mModel.getRect().left + hMove, mModel.getRect().top + vMove, mModel.getRect().right + hMove, mModel.getRect().bottom + vMove);
        }
    }

    private void resizeRect(Anchor.AnchorPositions position, Direction direction, float hMove, float vMove) {
        // Each axis move gets a partner move on the other axis through the aspect ratio. With
        // ratio 2, dragging the left-most anchor by hMove -10 passes (10, 5). For TopLeft that
        // moves left by 10 and top by 5, so width grows 10 and height 5.
        float hEquivalent = vMove * mModel.getAspectRatio();
        float vEquivalent = hMove / mModel.getAspectRatio();
        RectF newRect = new RectF(mModel.getRect());

        switch (direction) {
            case L:
                resizeRect(position, -hMove, -vEquivalent, newRect);
                break;
            case T:
                resizeRect(position, -hEquivalent, -vMove, newRect);
                break;
            case R:
                resizeRect(position, hMove, vEquivalent, newRect);
                break;
            case B:
                resizeRect(position, hEquivalent, vMove, newRect);
                break;
        }

        // A frame that would be too small, or any frame while there is no icon, is ignored, and
        // the working copy keeps its last rect.
        if (!isResizingLegal(newRect)) {
            return;
        }

        mTempModel.setRect(newRect);
    }

    private void resizeRect(Anchor.AnchorPositions position, float hMove, float vMove, RectF toResize) {
        // Positive values grow the rect outward from the given corner while the opposite corner
        // stays fixed.
        switch (position) {
            case TopLeft:
                toResize.left -= hMove;
                toResize.top -= vMove;
                break;
            case TopRight:
                toResize.right += hMove;
                toResize.top -= vMove;
                break;
            case BottomLeft:
                toResize.left -= hMove;
                toResize.bottom += vMove;
                break;
            case BottomRight:
                toResize.right += hMove;
                toResize.bottom += vMove;
                break;
        }
    }

    private boolean isResizingLegal(RectF newRect) {
        if (mTempModel.getIcon() == null) {
            return false;
        }
        // Only width is checked; height follows it through the aspect ratio.
        return newRect.width() >= mMinIconWidth;
    }

    @Override
    protected void onTouchUp() {
        if (mIsRotating) {
            mIsRotating = false;
            return;
        }

        // Anchors are cleared so the next gesture must pick a corner again.
        mTempModel.mTopLeftAnchor.isActive = false;
        mTempModel.mTopRightAnchor.isActive = false;
        mTempModel.mBottomRightAnchor.isActive = false;
        mTempModel.mBottomLeftAnchor.isActive = false;

        // A 1 px tolerance on each edge keeps a tap without real movement from creating an undo
        // entry.
        if (Math.abs(mTempModel.getRect().left - mModel.getRect().left) > 1
                || Math.abs(mTempModel.getRect().top - mModel.getRect().top) > 1
                || Math.abs(mTempModel.getRect().right - mModel.getRect().right) > 1
                || Math.abs(mTempModel.getRect().bottom - mModel.getRect().bottom) > 1) {

            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onChange(UndoRedoActions.ShapeChange); //Save the shape moved
            }
        }
    
        // Commits the gesture; this runs whether or not a change was reported.
        mModel.cloneFrom(mTempModel); // finish dragging
    }

    private boolean isTouchInIcon() {
        try {
            PointF point = new PointF(mDownX, mDownY);
            // The point counts as inside when it is on the required side of each of the four edges
            // joining the extreme anchor centers. This follows the icon's rotation.
            PointF leftMostPoint = mModel.getLeftMostAnchor().center;
            PointF rightMostPoint = mModel.getRightMostAnchor().center;
            PointF topMostPoint = mModel.getTopMostAnchor().center;
            PointF bottomMostPoint = mModel.getBottomMostAnchor().center;

            boolean touchedPoint = CanvasUtils.isPointToLeftOfLine(point, topMostPoint, rightMostPoint) &&
                    !CanvasUtils.isPointToLeftOfLine(point, leftMostPoint, bottomMostPoint) &&
                    CanvasUtils.isPointToLeftOfLine(point, leftMostPoint, topMostPoint) &&
                    !CanvasUtils.isPointToLeftOfLine(point, bottomMostPoint, rightMostPoint);
            if (touchedPoint) {
                // A hit gives the icon focus; a miss drops focus and redraws so the anchors
                // disappear.
                onGainedFocus();
            } else {
                // lost focus
                mModel.setFocused(false);
                invalidate();
            }

            return touchedPoint;
        } catch (NullPointerException e){
            // A missing anchor or center ends up here; it is logged and treated as a miss.
            Log.e(LOG_TAG, e.getMessage());
        }
        return false;

    }

    @Override
    protected boolean onSecondFingerTouchDown() {
        mIsRotating = true;
        // The baseline is the angle of the line from the second finger to the first at the moment
        // the second finger goes down.
        mOriginalRotation = getRotationInDegrees(new PointF(mDownX, mDownY), new PointF(mSecondDownX, mSecondDownY));
        return true;
    }

    @Override
    protected void onMultipleFingersTouchMove(PointF firstFingerCoordinates, PointF secondFingerCoordinates) {
        // Zero stands for "no baseline", so a real baseline of exactly 0 degrees is also taken
        // again here.
        if (mOriginalRotation == 0) {
            mOriginalRotation = getRotationInDegrees(firstFingerCoordinates, secondFingerCoordinates);
        }
        // A baseline of 30 and a current angle of 75 give a delta of 45, added to the committed Z
        // rotation.
        float rotationDelta = getRotationInDegrees(firstFingerCoordinates, secondFingerCoordinates) - mOriginalRotation;
        mTempModel.setRotationZ(mModel.getRotation().getZ() + rotationDelta);
    }

    private float getRotationInDegrees(PointF first, PointF second) {
        double deltaX = first.x - second.x;
        double deltaY = first.y - second.y;
        // atan2 gives the angle in degrees between -180 and 180.
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    @Override
    protected void onSecondFingerTouchUp() {
        super.onSecondFingerTouchUp();

        // mIsRotating stays true here and is only cleared by onTouchUp, so the remaining finger's
        // moves are still ignored.
        if (mIsRotating) {
            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onChange(UndoRedoActions.ShapeChange);
            }
        }

        // The working copy is committed even when no rotation was reported.
        mModel.cloneFrom(mTempModel);
    }

    public void setIcon(Bitmap bitmap) {
        // Both models are updated, so a gesture in progress does not bring back the old bitmap.
        mModel.setIcon(bitmap);
        mTempModel.setIcon(bitmap);
    }

    public void flipVert() {
        // Mirrors the X rotation about 90: 0 becomes 180 and 180 becomes 0. It is committed at
        // once without notifying the undo/redo listener.
        mTempModel.setRotationX(180 - mTempModel.getRotation().getX());
        mModel.cloneFrom(mTempModel);
    }

    public void flipHorz() {
        // Same mirroring about 90 for the Y rotation, also committed without notifying the
        // listener.
        mTempModel.setRotationY(180 - mTempModel.getRotation().getY());
        mModel.cloneFrom(mTempModel);
    }
}
