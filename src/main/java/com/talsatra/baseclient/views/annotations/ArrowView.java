/*
 * Draws a movable and resizable arrow between a tail point and a head point. A touch down selects
 * either an end anchor or the whole line, and it records the choice in the anchor flags. Each move
 * recomputes mTempModel from mModel plus the offset from the touch-down point. The touch up
 * reports a shape change to the listener and commits mTempModel to mModel.
 */
package com.talsatra.baseclient.views.annotations;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.enums.UndoRedoActions;
import com.talsatra.baseclient.views.annotations.models.AnnotationModel;
import com.talsatra.baseclient.views.annotations.models.ArrowModel;
import com.talsatra.common.views.annotations.ArrowAnnotationCanvasDrawer;

public class ArrowView extends AnnotationView<ArrowModel, ArrowAnnotationCanvasDrawer>
{
	private static final int ARROW_HEAD_LENGTH = mResources.getDimensionPixelSize(R.dimen.arrow_head_length);

	//region ---------- constructor -------
	public ArrowView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public ArrowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ArrowView(Context context)
	{
		super(context);
	}

	//endregion

	//region -------- drawing methods -------

	@Override
	protected ArrowAnnotationCanvasDrawer createCanvasDrawer()
	{
		return new ArrowAnnotationCanvasDrawer();
	}

	@Override
	protected void init()
	{
		mModel = new ArrowModel();
		mTempModel = new ArrowModel();
	}


	@Override
	protected void initScaledParams()
	{
		super.initScaledParams();
		// The head length is scaled like the other thicknesses, so it stays constant on screen.
		getAnnotationCanvasDrawer().setArrowHeadSize(ARROW_HEAD_LENGTH*mScaleFactor);
	}

	@Override
	protected void updateCanvasDrawerModel(ArrowAnnotationCanvasDrawer annotationCanvasDrawer)
	{
		super.updateCanvasDrawerModel(annotationCanvasDrawer);

		annotationCanvasDrawer.updateProperties(mTempModel.head, mTempModel.tail);
	}
	//endregion

	//region ------- tool functions --------

	@Override
	public void setModel(AnnotationModel pModel)
	{
		// The passed model is cloned, so later edits do not touch the caller's object.
		mModel = (ArrowModel) pModel.cloneModel();
		mTempModel.cloneFrom(mModel);
		invalidate();
	}

	@Override
	public void placeAnnotation(PointF point)
	{
		// A width of 0 means a new arrow. For example, a default size of 40 at point (100,100)
		// gives tail (80,80) and head (120,120), so the point is the middle of the arrow. A placed
		// arrow is moved instead.
		if (mModel.getWidth() == 0)
		{
			mModel.setTail(getStartTail(point));
			mModel.setHead(getStartHead(mModel.tail));
		}
		else
			mModel.moveTo(point);

		mTempModel.cloneFrom(mModel);

		if (mOnStateChangeListener != null)
			mOnStateChangeListener.onChange(UndoRedoActions.Insert);
	}

	private PointF getStartTail(PointF point)
	{
		return new PointF(point.x - getDefaultWidth() / 2, point.y - getDefaultHeight() / 2);
	}

	private PointF getStartHead(PointF pTail)
	{
		return new PointF(pTail.x + getDefaultWidth(), pTail.y + getDefaultHeight());
	}

	@Override
	public boolean isInPoint(PointF point)
	{
		return isTouchNearLine(mModel.tail, mModel.head, point);
	}

	@Override
	protected boolean onTouchDown()
	{
		//When focused, touching an anchor activates it; otherwise checks whether the line was touched.
		if (mModel.isFocused())
		{
			// The head is checked first, so when both anchors overlap the touch, the head wins.
			if (isTouchInAnchor(mTempModel.headAnchor))
				return true;

			if (isTouchInAnchor(mTempModel.tailAnchor))
				return true;

			return isTouchInLine();
		}
		return isTouchInLine();
	}

	@Override
	protected void onTouchMove(PointF point)
	{
		// Offsets are added to the committed mModel, not to mTempModel. Each move is therefore
		// relative to the shape at touch down, and mDownX/mDownY do not change during the drag.
		float newHeadX = mModel.head.x + point.x - mDownX;
		float newHeadY = mModel.head.y + point.y - mDownY;
		float newTailX = mModel.tail.x + point.x - mDownX;
		float newTailY = mModel.tail.y + point.y - mDownY;

		if (mTempModel.headAnchor.isActive)
		{
			PointF newHeadPointF = new PointF(newHeadX, newHeadY);
			PointF tailAsPointF = new PointF(mTempModel.tail.x, mTempModel.tail.y);

			// Dragging an end is refused when the arrow would become no longer than two head
			// lengths.
			if (distance(newHeadPointF, tailAsPointF) > getAnnotationCanvasDrawer().getArrowHeadSize()*2f)
				mTempModel.setHead(newHeadX, newHeadY);
		}
		else if (mTempModel.tailAnchor.isActive)
		{
			PointF newTailPointF = new PointF(newTailX, newTailY);
			PointF headAsPointF = new PointF(mTempModel.head.x, mTempModel.head.y);
			if (distance(newTailPointF, headAsPointF) > getAnnotationCanvasDrawer().getArrowHeadSize()*2f)
				mTempModel.setTail(newTailX, newTailY);
		}
		else
		{
			mTempModel.setHeadAndTail(newHeadX, newHeadY, newTailX, newTailY);
		}
	}

	@Override
	protected void onTouchUp()
	{
		mTempModel.headAnchor.isActive = false;
		mTempModel.tailAnchor.isActive = false;

		// Reports a change only when some end moved by more than MOVE_DISTANCE (1 unit) on either
		// axis.
		if (Math.abs(mTempModel.tail.x - mModel.tail.x) > MOVE_DISTANCE ||
				Math.abs(mTempModel.tail.y - mModel.tail.y) > MOVE_DISTANCE ||
				Math.abs(mTempModel.head.x - mModel.head.x) > MOVE_DISTANCE ||
				Math.abs(mTempModel.head.y - mModel.head.y) > MOVE_DISTANCE)
		{
			mOnStateChangeListener.onChange(UndoRedoActions.ShapeChange);
		}
		mModel.cloneFrom(mTempModel);
	}

	private boolean isTouchInLine()
	{
		if (isTouchNearLine(mTempModel.tail, mTempModel.head, new PointF(mDownX, mDownY)))
		{
			onGainedFocus();
			return true;
		}
		else
		{
			// A touch that misses the line unfocuses the arrow.
			mModel.setFocused(false);
			invalidate();
		}
		return false;
	}

	@Override
	public AnnotationView cloneAnnotation()
	{
		ArrowView view = new ArrowView(getContext());
		cloneModelToView(view);
		return view;
	}
	//endregion
}
