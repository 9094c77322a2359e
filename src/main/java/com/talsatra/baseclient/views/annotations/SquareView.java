/*
 * Implements a rectangle annotation that can be moved by dragging one of its edges and resized by
 * one of its four corner anchors while focused. mModel holds the committed rectangle and
 * mTempModel the working copy that moves edit; each move applies the offset from the down point to
 * the committed rectangle. The touch-up commits the working copy, reporting ShapeChange to the
 * listener when any edge moved over 1 px, and placement reports Insert. A touch inside the
 * rectangle that is not on an edge is not claimed.
 */
package com.talsatra.baseclient.views.annotations;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.talsatra.baseclient.enums.UndoRedoActions;
import com.talsatra.baseclient.views.annotations.models.AnnotationModel;
import com.talsatra.baseclient.views.annotations.models.SquareModel;
import com.talsatra.common.views.annotations.SquareAnnotationCanvasDrawer;

public class SquareView extends AnnotationView<SquareModel, SquareAnnotationCanvasDrawer>
{
    public SquareView(Context context)
    {
        super(context);
    }

    public SquareView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected SquareAnnotationCanvasDrawer createCanvasDrawer()
    {
        return new SquareAnnotationCanvasDrawer();
    }

    @Override
    protected void init()
    {
        mModel = new SquareModel();
        mTempModel = new SquareModel();
    }

    @Override
    protected void updateCanvasDrawerModel(SquareAnnotationCanvasDrawer squareDrawer)
    {
        super.updateCanvasDrawerModel(squareDrawer);

        RectF rect = mTempModel.getRect();
        squareDrawer.updateProperties(rect);
    }

    @Override
    public void setModel(AnnotationModel model)
    {
        mModel = (SquareModel) model.cloneModel();
        // Cloning keeps the caller's model from being shared; the working copy then starts out
        // equal to it.
        mTempModel.cloneFrom(mModel);
        invalidate();
    }

    @Override
    public void placeAnnotation(PointF p)
    {
        mModel.setRect(getStartPosition(p));
        mTempModel.cloneFrom(mModel);
        if (mOnStateChangeListener != null)
        {
            mOnStateChangeListener.onChange(UndoRedoActions.Insert);
        }
    }

    /**
     * Centres the placing size on p, e.g. p=(400,400) with 200x100 gives (300,350,500,450).
     */
    private RectF getStartPosition(PointF p)
    {
        float width = getWidthForPlacing();
        float height = getHeightForPlacing();

        float left = p.x - width / 2f;
        float top = p.y - height / 2f;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    public boolean isInPoint(PointF p)
    {
        // Matches only when p is within 15 px of the centre on both axes.
        PointF center = mModel.getCenter();
        return arePointsCloseEnoughToBeConsideredSamePoint(p.y, center.y)
        		&& arePointsCloseEnoughToBeConsideredSamePoint(p.x, center.x);
    }

    private boolean arePointsCloseEnoughToBeConsideredSamePoint(float floatX,
			float floatY) {
    	float distance = Math.abs(floatX - floatY);
    	if (distance > 15.0F)
    	{
    		return false;
    	}
    	return true;
	}

	@Override
    protected boolean onTouchDown()
    {
        // Corner anchors are tested only while focused, in the same order onTouchMove checks their
        // isActive flags.
        if (mModel.isFocused())
        {
            if (isTouchInAnchor(mTempModel.mTopLeftAnchor))
            {
                return true;
            }
            if (isTouchInAnchor(mTempModel.mTopRightAnchor))
            {
                return true;
            }
            if (isTouchInAnchor(mTempModel.mBottomRightAnchor))
            {
                return true;
            }
            if (isTouchInAnchor(mTempModel.mBottomLeftAnchor))
            {
                return true;
            }
        }

        // Reached both when unfocused and when no anchor was hit, so a focused square loses focus
        // on a miss.
        return isTouchInLine();
    }

    private boolean isTouchInLine()
    {
        PointF topLeft = new PointF(mTempModel.getRect().left, mTempModel.getRect().top);
        PointF topRight = new PointF(mTempModel.getRect().right, mTempModel.getRect().top);
        PointF bottomRight = new PointF(mTempModel.getRect().right, mTempModel.getRect().bottom);
        PointF bottomLeft = new PointF(mTempModel.getRect().left, mTempModel.getRect().bottom);

        PointF currentPoint = new PointF(mDownX, mDownY);

        // The four edges are tested as line segments against the down point.
        if (isTouchNearLine(topLeft, topRight, currentPoint)
                || isTouchNearLine(bottomRight, topRight, currentPoint)
                || isTouchNearLine(bottomRight, bottomLeft, currentPoint)
                || isTouchNearLine(bottomLeft, topLeft, currentPoint))
        {
            onGainedFocus();
            return true;
        }

        // Clears focus directly and redraws, without going through a lost-focus handler.
        mModel.setFocused(false);
        invalidate();

        return false;
    }

    @Override
    protected void onTouchMove(PointF p)
    {
        // The offset is applied to the committed rectangle, which stays fixed during the drag, so
        // each move sets an absolute result.
        float dX = p.x - mDownX;
        float dY = p.y - mDownY;
        RectF rect = mModel.getRect();
        if (mTempModel.mTopLeftAnchor.isActive)
        {
            // A corner drag moves only the two edges that meet at that corner; the opposite corner
            // stays put.
            mTempModel.setRect(rect.left + dX, rect.top + dY, rect.right, rect.bottom);
        }
        else if (mTempModel.mTopRightAnchor.isActive)
        {
            mTempModel.setRect(rect.left, rect.top + dY, rect.right + dX, rect.bottom);
        }
        else if (mTempModel.mBottomRightAnchor.isActive)
        {
            mTempModel.setRect(rect.left, rect.top, rect.right + dX, rect.bottom + dY);
        }
        else if (mTempModel.mBottomLeftAnchor.isActive)
        {
            mTempModel.setRect(rect.left + dX, rect.top, rect.right, rect.bottom + dY);
        }
        else
        {
            // With no active anchor the whole rectangle is translated.
            mTempModel.setRect(rect.left + dX, rect.top + dY, rect.right + dX, rect.bottom + dY);
        }
    }

    @Override
    protected void onTouchUp()
    {
        // Clears every anchor so the next gesture moves the whole rectangle unless a corner is hit
        // again.
        mTempModel.mTopLeftAnchor.isActive = false;
        mTempModel.mTopRightAnchor.isActive = false;
        mTempModel.mBottomRightAnchor.isActive = false;
        mTempModel.mBottomLeftAnchor.isActive = false;
        // Changes of 1 px or less on every edge are committed without being reported.
        if (Math.abs(mTempModel.getRect().left - mModel.getRect().left) > 1
        		|| Math.abs(mTempModel.getRect().top - mModel.getRect().top) > 1
        		|| Math.abs(mTempModel.getRect().right - mModel.getRect().right) > 1
        		|| Math.abs(mTempModel.getRect().bottom - mModel.getRect().bottom) > 1) {
            if (mOnStateChangeListener != null)
            {
                mOnStateChangeListener.onChange(UndoRedoActions.ShapeChange);
            }
        	
        }
        mModel.cloneFrom(mTempModel);
    }

    @Override
    public AnnotationView cloneAnnotation()
    {
        // The copy gets this view's model through cloneModelToView.
        SquareView square = new SquareView(getContext());
        cloneModelToView(square);
        return square;

    }
}
