/*
 * Base for a view that draws one editable annotation over a scaled image and lets the user select,
 * drag and reshape it by touch. Each view keeps two models: mModel holds the committed shape, and
 * mTempModel holds the shape being edited during a gesture. Touch points are mapped into
 * original-image coordinates through the inverse of mMatrix. Subclasses update mTempModel in the
 * touch hooks, and the drawer renders color and layer from mModel and anchors from mTempModel.
 * Static fields hold sizes that are shared by every annotation and scaled by
 * calcMinAnnotationSize.
 */
package com.talsatra.baseclient.views.annotations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.enums.UndoRedoActions;
import com.talsatra.baseclient.views.annotations.models.AnnotationModel;
import com.talsatra.baseclient.views.annotations.models.CircleModel;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.utils.MatrixUtils;
import com.talsatra.common.views.annotations.AbsAnnotationCanvasDrawer;

import java.util.Random;

public abstract class AnnotationView<T extends AnnotationModel, S extends AbsAnnotationCanvasDrawer> extends View
{
	private static final String TAG = "AnnotationView";
	static protected final Resources mResources = BaseTalsaTraApplication.getContext().getResources();
	static protected final int ANNOTATION_THICKNESS = mResources.getDimensionPixelSize(R.dimen.annotations_thickness);
	static protected final int BORDER_THICKNESS = mResources.getDimensionPixelSize(R.dimen.border_thickness);
	static protected final float MAX_DISTANCE_TOUCH_AREA = mResources.getDimensionPixelSize(R.dimen.max_distance_touch_area);
	static protected final float MOVE_DISTANCE = 1;
	public static final float RANDOM_PLACING_PADDING_FACTOR = 0.15f;    //The actual size is actually smaller, because of padding

	/**
	 * The unscaled minimum annotation size.
	 * The current minimum size is kept in msMinAnnotationSize and scaled by calcMinAnnotationSize.
	 * It is a static value shared for all annotations.
	 */
	public static final int MIN_ANNOTATION_SIZE = mResources.getDimensionPixelSize(R.dimen.annotation_size);
	/**
	 * Scaled minimum size that getDefaultWidth and getDefaultHeight return; it is shared by every
	 * annotation.
	 */
	private static int msMinAnnotationSize = MIN_ANNOTATION_SIZE;      //Initially equal to the unscaled minimum size
	/**
	 * The last factor passed to calcMinAnnotationSize; resetMinAnnotationSize sets it back to 1.
	 */
	public static float msSizeFactor = 1;


	public static class Anchor
	{
		public static final int RADIUS = mResources.getDimensionPixelSize(R.dimen.anchor_radius);
		public static final int INNER_RADIUS = mResources.getDimensionPixelSize(R.dimen.anchor_inner_radius);

		public AnchorPositions position;
		public PointF center = new PointF();
		public boolean isActive;

		public Anchor(AnchorPositions pPosition)
		{
			position = pPosition;
		}

		public Anchor cloneAnchor()
		{
			Anchor newAnchor = new Anchor(position);
			newAnchor.center = new PointF(center.x, center.y);
			//isActive - no clone
			return newAnchor;
		}

		public enum AnchorPositions
		{
			Head, Tail, TopLeft, TopRight, BottomRight, BottomLeft, Left, Top, Right, Bottom
		}
	}

	/**
	 * Maps original-image coordinates to view coordinates. onDraw concatenates it, and touch
	 * handling inverts it through MatrixUtils.toOriginalPoint.
	 */
	protected Matrix mMatrix = new Matrix();
	protected float[] mMatrixValues = new float[9];

	/**
	 * mModel is the committed state and mTempModel is the in-progress state during a drag.
	 * Subclasses copy mTempModel into mModel when the touch ends.
	 */
	protected T mModel, mTempModel;
	/**
	 * Stored in original-image coordinates, not screen pixels. onSecondFingerTouchUp sets the
	 * second pair to -1 to mean there is no second finger.
	 */
	protected float mDownX, mDownY, mSecondDownX, mSecondDownY;
	protected boolean mIsDragging;

	private final static long FLICKERING_DURATION_MILLIS = 200;
	private AlphaAnimation mFlickeringAnimation;

	protected int mImageWidth, mImageHeight;
	protected float mScaleFactor;
	protected boolean mIsPlacedRandomly = true;

	/**
	 * The gesture detector instance
	 * Used only for detecting double tap.
	 */

	final GestureDetector mGestureDetector = new GestureDetector(getContext(), new TapGestureDetector(this::onDoubleTapNoteView));
	protected OnStateChangedListener mOnStateChangeListener;
	/**
	 * Runs during field initialization, before any constructor body, so an override of
	 * createCanvasDrawer must not depend on subclass fields.
	 */
	private S mAnnotationCanvasDrawer = createCanvasDrawer();

	protected abstract S createCanvasDrawer();

	protected abstract void init();

	protected abstract boolean onTouchDown();

	protected abstract void onTouchMove(PointF point);

	protected abstract void onTouchUp();



	//region ----- Constructors ----------


	public AnnotationView(Context context)
	{
		this(context, null);
	}

	public AnnotationView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initFlickeringAnimation();
		init();
	}


	/**
	 * setColor and placeAnnotation dereference both models, so init(pDrawHeight) must have created
	 * them before these calls.
	 */
	public AnnotationView(Context pContext, boolean pIsFocusable, int pColor, PointF point, float pDrawHeight)
	{
		super(pContext, null, 0);
		init(pDrawHeight);
		initFlickeringAnimation();
		setFocusable(pIsFocusable);
		setColor(pColor);
		placeAnnotation(point);
	}

	protected void init(float pDrawHeight)
	{
	}

	public PointF getStartPoint()
	{
		// Center of the drawable in original-image coordinates, as set by setDrawableSize.
		return new PointF(mImageWidth/2f,mImageHeight/2f);
	}


	//endregion Constructors

	//region -------- Drawing functions ----------
	@Override
	final protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// After this, the drawer works in original-image coordinates, the same space the models
		// use.
		if (mMatrix != null)
			canvas.concat(mMatrix);

		updateCanvasDrawerModel(mAnnotationCanvasDrawer);
		mAnnotationCanvasDrawer.drawOnCanvas(canvas, mModel.isFocused());
	}

	public static void setShowLayerNumber(boolean showLayerNumbers)
	{
		AbsAnnotationCanvasDrawer.setDrawLayerNumber(showLayerNumbers);
	}

	/**
	 * Subclasses might override to add properties to be drawn.
	 * @param annotationCanvasDrawer
	 */
	protected void updateCanvasDrawerModel(S annotationCanvasDrawer)
	{
		mAnnotationCanvasDrawer.updateProperties(mModel.getColor(), mModel.getLayer(), mTempModel.getAnchors());
	}

	protected final S getAnnotationCanvasDrawer()
	{
		return mAnnotationCanvasDrawer;
	}

	public void updateMatrix(Matrix matrix)
	{
		mMatrix = matrix;
		matrix.getValues(mMatrixValues);

		initScaledParams();
		invalidate();
	}

	/**
	 * Called when matrix is updated - meaning image scale is changed.
	 * Subclasses should override to set scaled params the same way
	 */
	protected void initScaledParams()
	{
		// Inverse of the horizontal scale, so sizes given in screen pixels stay constant on
		// screen. For example, a scale of 2 gives mScaleFactor 0.5, a 4 px thickness is drawn as 2
		// units, and the canvas scales it back to 4 px.
		mScaleFactor = 1 / mMatrixValues[Matrix.MSCALE_X];
		mAnnotationCanvasDrawer.setThicknessSizes(ANNOTATION_THICKNESS*mScaleFactor, BORDER_THICKNESS*mScaleFactor, Anchor.RADIUS*mScaleFactor, Anchor.INNER_RADIUS*mScaleFactor);
	}

	/**
	 * Whether the annotation is placed randomly on the screen.
	 * @return
	 */
	public boolean isPlacedRandomly()
	{
		return mIsPlacedRandomly;
	}

	public void setDrawableSize(int width, int height)
	{
		mImageWidth = width;
		mImageHeight = height;
	}

	/**
	 * Sets the original image boundaries that annotation models are mapped to.
	 *
	 * @param mapToOriginalImageBounds
	 */
	public static void setBoundaries(RectF mapToOriginalImageBounds)
	{
		AnnotationModel.setOriginalBoundaries(mapToOriginalImageBounds);
	}

	public void setOnStateChangeListener(OnStateChangedListener pOnStateChangeListener)
	{
		mOnStateChangeListener = pOnStateChangeListener;
	}

	public OnStateChangedListener getOnStateChangeListener()
	{
		return mOnStateChangeListener;
	}

	public void setFocus(boolean focus)
	{
		// Only a real change triggers afterFocusChanged, so repeated calls do not redraw.
		if (mModel.isFocused() != focus)
		{
			mModel.setFocused(focus);
			afterFocusChanged();
		}
	}

	@Override
	public void setFocusable(boolean focusable)
	{
		// Stores focusability in the model rather than calling the View implementation.
		// onTouchEvent reads it from the model.
		if (mModel.isFocusable() != focusable)
		{
			mModel.setFocusable(focusable);
		}
	}

	protected void afterFocusChanged()
	{
		invalidate();
	}

	public boolean isAnnotationFocused()
	{
		return mModel.isFocused();
	}
	//endregion

	//region --------- interface and utility function ----------

	private float dotProduct(PointF a, PointF b, PointF c)
	{
		PointF AB = new PointF(b.x - a.x, b.y - a.y);
		PointF BC = new PointF(c.x - b.x, c.y - b.y);
		float dot = (AB.x * BC.x + AB.y * BC.y);
		return dot;
	}

	private float crossProduct(PointF a, PointF b, PointF c)
	{
		PointF AB = new PointF(b.x - a.x, b.y - a.y);
		PointF AC = new PointF(c.x - a.x, c.y - a.y);
		float cross = (AB.x * AC.y - AB.y * AC.x);
		return cross;
	}

	protected float distance(PointF a, PointF b)
	{
		float distX = a.x - b.x;
		float distY = a.y - b.y;
		return (float) Math.sqrt((distX * distX) + (distY * distY));
	}

	protected boolean isTouchNearLine(PointF a, PointF b, PointF c)
	{
		return lineToPointDistance2D(a, b, c) < getFactoredMaxTouchArea();
	}

	/**
	 * The rectangle is grown by the touch tolerance on every side, so a touch just outside an edge
	 * still counts.
	 */
	protected boolean isPointInRect(PointF point, RectF rect)
	{
		float area=getFactoredMaxTouchArea();
		return point.x >= (rect.left- area)
				&& point.x <= (rect.right + area)
				&& point.y >= (rect.top- area)
				&& point.y <= (rect.bottom+ area);
	}

	private float getFactoredMaxTouchArea()
	{
		// Tolerance in original-image units. Multiplying by mScaleFactor keeps it the same number
		// of screen pixels at any zoom.
		return MAX_DISTANCE_TOUCH_AREA*mScaleFactor;
	}

	// Distance from pointC to the segment between pointA and pointB
	private float lineToPointDistance2D(PointF pointA, PointF pointB, PointF pointC)
	{
		// AB·BC > 0 means C lies beyond B, so the distance to B is used. BA·AC > 0 means C lies
		// before A, so the distance to A is used. Otherwise the perpendicular distance
		// |AB×AC|/|AB| applies. Example: A(0,0), B(10,0), C(5,3) gives both dot products -50, so
		// the result is |30/10| = 3.
		float distance = crossProduct(pointA, pointB, pointC) / distance(pointA, pointB);
		if (dotProduct(pointA, pointB, pointC) > 0)
		{
			return distance(pointB, pointC);
		}
		if (dotProduct(pointB, pointA, pointC) > 0)
		{
			return distance(pointA, pointC);
		}
		return Math.abs(distance);
	}

	abstract public boolean isInPoint(PointF point);

	protected boolean isTouchInAnchor(Anchor anchor)
	{
		// Compares squared distances from the touch-down point, so no square root is needed. The
		// hit radius is twice the anchor radius scaled to image units.
		boolean activated = (Math.pow(mDownX - anchor.center.x,2) + Math.pow(mDownY - anchor.center.y,2) <= Math.pow(Anchor.RADIUS*2*mScaleFactor,2));
		// The anchor is also deactivated on a miss, so only the anchor hit by this touch stays
		// active.
		anchor.isActive = activated;
		return activated;
	}


	protected void onGainedFocus()
	{
		// The listener is told before the model is marked focused.
		if (mOnStateChangeListener != null)
			mOnStateChangeListener.onGainFocus();
		mModel.setFocused(true);
		invalidate();
	}

	public T getModel()
	{
		return mModel;
	}

	public T getTempModel()
	{
		return mTempModel;
	}

	public void setColor(int pColor)
	{
		mModel.setColor(pColor);
		// Both models are updated so that the color survives when mTempModel is copied back into
		// mModel, or mModel into mTempModel.
		mTempModel.setColor(pColor);
		invalidate();
	}

	public boolean isDragging()
	{
		return mIsDragging;
	}

	abstract public void placeAnnotation(PointF point);

	//endregion

	//region ------- touch events --------------
	@Override
	final public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);

		// The gesture detector is fed before the focus check, so a double tap is detected even on
		// a view that ignores the rest of the touch.
		mGestureDetector.onTouchEvent(event);


		if(!mModel.isFocused() && !mModel.isFocusable()) //Not drawing
		{
			return false;
		}

		// The masked action is needed for pointer events, because their action codes carry the
		// pointer index in the upper bits.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				// While another annotation is dragged, the second finger is not registered here.
				if (mOnStateChangeListener != null && mOnStateChangeListener.isAnotherAnnotationBeingDragged())
					break; //Continue on to case move, or up
				PointF touchPoint= MatrixUtils.toOriginalPoint(mMatrix, event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
				mSecondDownX = touchPoint.x;
				mSecondDownY = touchPoint.y;
				return onSecondFingerTouchDown();

			case MotionEvent.ACTION_POINTER_UP:
				onSecondFingerTouchUp();
				return true;

			}


		// Uses the unmasked action, which matches DOWN, MOVE, UP and CANCEL because those codes
		// carry no pointer index.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:

				//Ignoring the touch while another annotation is being dragged
				if (mOnStateChangeListener != null && mOnStateChangeListener.isAnotherAnnotationBeingDragged())
					return false;

				PointF touchPoint= MatrixUtils.toOriginalPoint(mMatrix, event.getX(), event.getY());
				mDownX = touchPoint.x;
				mDownY = touchPoint.y;

				return onTouchDown();

			case MotionEvent.ACTION_MOVE:
				// Set on any move, single or multi-finger, and cleared only on ACTION_UP or ACTION_CANCEL.
				mIsDragging = true;
				PointF touchMatrixPoint = MatrixUtils.toOriginalPoint(mMatrix, event.getX(0), event.getY(0));

				if (event.getPointerCount() > 1)
				{
					PointF secondMatrixPoint = MatrixUtils.toOriginalPoint(mMatrix, event.getX(1), event.getY(1));
					// -1 is what onSecondFingerTouchUp leaves, so a second pointer that appears
					// after that is treated as a fresh second-finger down before the multi-finger
					// move.
					if (mSecondDownX==-1)
						{
						mSecondDownX=secondMatrixPoint.x;
						mSecondDownY=secondMatrixPoint.y;
						onSecondFingerTouchDown();
						}

					onMultipleFingersTouchMove(touchMatrixPoint,secondMatrixPoint);
				}
				else
				{
					onTouchMove(touchMatrixPoint);
				}

				invalidate();
				return true;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mIsDragging = false;
				onTouchUp();
				return true;
		}
		return false;
	}

	protected void onMultipleFingersTouchMove(PointF touchPointF, PointF secondPointF)
	{
	}

	protected boolean onSecondFingerTouchDown()
	{
		return false;
	}

	protected void onSecondFingerTouchUp()
	{
		// Marks the second finger as absent; ACTION_MOVE checks for this value.
		mSecondDownX=-1;
		mSecondDownY=-1;
	}
	//endregion

	//region ------ model manipulaiton --------

	public abstract void setModel(AnnotationModel pModel);


	public interface OnStateChangedListener
	{
		void onGainFocus();

		void onChange(UndoRedoActions pActionType);

		boolean isAnotherAnnotationBeingDragged();
	}

	public abstract AnnotationView cloneAnnotation();

	public interface ICustomEventsCallback
	{
		void onDoubleTap();
	}


	/**
	 * Only onDoubleTap has behavior; it forwards to the callback, which in this class is
	 * onDoubleTapNoteView.
	 */
	static class TapGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		private ICustomEventsCallback mEventsCallback;

		TapGestureDetector(ICustomEventsCallback pEventsCallback)
		{
			mEventsCallback = pEventsCallback;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			if (mEventsCallback != null)
				mEventsCallback.onDoubleTap();

			return super.onDoubleTap(e);

		}
	}

	public void onDoubleTapNoteView()
	{
	}

	protected float getDefaultWidth()
	{
		return msMinAnnotationSize;
	}

	protected float getDefaultHeight()
	{
		return msMinAnnotationSize;
	}

	/**
	 * If it was already placed - will use the current size, otherwise will use default width.
	 * @return annotation width for placing it on screen
	 */
	protected float getWidthForPlacing()
	{
		float width=mModel.getWidth();
		// A width of exactly 0 means the model has not been placed yet.
		return (width==0F)? getDefaultWidth():width;
	}

	/**
	 * If it was already placed - will use the current size, otherwise will use default height.
	 * @return annotation height for placing it on screen and to know the maximum placing y point
	 */
	protected float getHeightForPlacing()
	{
		float height=mModel.getHeight();
		return (height==0F)? getDefaultHeight():height;
	}

	public void placeRandom()
	{
		placeAnnotation(getRandomPointForPlacing(getHeightForPlacing()));
	}

	protected float correctStartY(float randomStartY, float viewHeight, RectF boundaries)
	{
		return randomStartY;
	}

	private PointF getRandomPointForPlacing(float viewHeight)
	{
		// The shared boundaries are copied, so the shrinking below does not change them.
		RectF boundaries=new RectF(AnnotationModel.getBoundaries());

		Log.d(TAG, "getRandomPointForPlacing() called with: viewHeight = [" + viewHeight + "] boundaries = [" + boundaries.toString() + "]");

		//Shrinking the boundaries by a padding on each side.
		float topBottomPadding=boundaries.width()* RANDOM_PLACING_PADDING_FACTOR;
		float leftRightPadding=boundaries.height()* RANDOM_PLACING_PADDING_FACTOR;

		boundaries.left+=topBottomPadding;
		boundaries.top+=leftRightPadding;
		boundaries.right-=topBottomPadding;
		boundaries.bottom-=leftRightPadding;

		Random random=new Random();

		// Random.nextInt throws IllegalArgumentException if the shrunk width or height truncates
		// to zero or less.
		float randomPointX=random.nextInt((int)boundaries.width())+boundaries.left;
		float randomStartY=random.nextInt((int)boundaries.height())+boundaries.top;

		randomStartY=correctStartY(randomStartY, viewHeight, boundaries);

		return new PointF(randomPointX,randomStartY);
	}

	public static void calcMinAnnotationSize(float fullCrinklyCoverBoundsRatioFactor)
	{
		// Truncated to int. For example, a base size of 40 with a factor of 1.5 gives 60.
		msMinAnnotationSize = (int)(MIN_ANNOTATION_SIZE * fullCrinklyCoverBoundsRatioFactor);
		msSizeFactor = fullCrinklyCoverBoundsRatioFactor;
		NoteView.calcMinNoteSize(fullCrinklyCoverBoundsRatioFactor);
		CircleModel.calcMinSize(fullCrinklyCoverBoundsRatioFactor);
	}

	public static void resetMinAnnotationSize()
	{
		calcMinAnnotationSize(1);
	}

	public static int getMinAnnotationSize()
	{
		return msMinAnnotationSize;
	}
	//endregion

	public void startFlickering()
	{
		startAnimation(mFlickeringAnimation);
	}


	public void stopFlickering()
	{
		// Because the animation uses fill-after, cancelling alone could leave the last alpha
		// frame, so the animation is detached and alpha is forced back to 1.
		mFlickeringAnimation.cancel();
		setAnimation(null);
		setAlpha(1.0f); //Returning back to full alpha.
	}

	private void initFlickeringAnimation()
	{
		// Fades from opaque to invisible in 200 ms and reverses without end, so one full blink
		// takes 400 ms.
		mFlickeringAnimation = new AlphaAnimation(1.0f, 0.0f);
		mFlickeringAnimation.setDuration(FLICKERING_DURATION_MILLIS);
		mFlickeringAnimation.setFillAfter(true);
		mFlickeringAnimation.setRepeatCount(AlphaAnimation.INFINITE);
		mFlickeringAnimation.setRepeatMode(AlphaAnimation.REVERSE);
	}

	protected void cloneModelToView(AnnotationView annotationView)
	{
		AnnotationModel newModel=mModel.cloneModel();
		// The copy starts unfocused, so it does not take focus from the source view.
		newModel.setFocused(false);
		annotationView.setModel(newModel);
	}

	public void setLayer(int layer)
	{
		// Both models are set so that the layer survives the next copy between them.
		mTempModel.setLayer(layer);
		mModel.setLayer(layer);
		invalidate();
	}

	public int getLayer()
	{
		return mModel.getLayer();
	}
}
