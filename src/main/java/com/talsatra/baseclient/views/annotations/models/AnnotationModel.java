/*
 * Base class for annotation shapes. It holds per-model color, layer and focus flags plus static
 * boundary rectangles shared by every model. setOriginalBoundaries stores the source rectangle,
 * updateBoundaries maps it through a matrix into msBoundaries and captures the image boundaries
 * only at zoom 1, and isAnchorVisible tests points against those image boundaries. Subclasses skip
 * the visibility test while msBoundaries is empty.
 */
package com.talsatra.baseclient.views.annotations.models;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talsatra.baseclient.views.annotations.AnnotationView.Anchor;
import com.talsatra.common.utils.MatrixUtils;

public abstract class AnnotationModel {
	protected static RectF msOriginalBoundaries;
	protected static RectF msBoundaries = new RectF();
	protected static RectF msImageOriginalBoundaries;
	/**
	 * Boxed, and unboxed in updateBoundaries, so it must not be set to null.
	 */
	protected static Float mZoomScale = 1F;

	private int mColor;
	private int mLayer;
	private boolean mIsFocused = false;
	private boolean mIsFocusable = true;

	public abstract float getWidth();
	public abstract float getHeight();

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getLayer() {
		return mLayer;
	}

	public void setLayer(int layer) {
		mLayer = layer;
	}

	public boolean isFocusable() {
		return mIsFocusable;
	}

	public void setFocusable(boolean isFocusable) {
		mIsFocusable = isFocusable;
	}

	public boolean isFocused() {
		return mIsFocused;
	}

	public void setFocused(boolean focused) {
		mIsFocused = focused;
	}

	public static void setZoomScale(Float scale) {
		mZoomScale = scale;
	}

	/**
	 * Bounds are strict and inset by the unscaled anchor radius: for an image spanning 0 to 1000,
	 * x must lie strictly between RADIUS and 1000 - RADIUS. This returns false when no image
	 * boundaries are set.
	 */
	public boolean isAnchorVisible(float x, float y) {
		if (msImageOriginalBoundaries == null) return false;

		boolean isXInBoundaries = x < msImageOriginalBoundaries.right - Anchor.RADIUS
				&& x > msImageOriginalBoundaries.left + Anchor.RADIUS;
		boolean isYInBoundaries = y < msImageOriginalBoundaries.bottom - Anchor.RADIUS
				&& y > msImageOriginalBoundaries.top + Anchor.RADIUS;

		return isXInBoundaries && isYInBoundaries;
	}

	/**
	 * Only layer and color are copied; focus state is not.
	 */
	protected void cloneFrom(AnnotationModel center) {
		setLayer(center.getLayer());
		setColor(center.getColor());
	}

	public static RectF getBoundaries() {
		return msBoundaries;
	}

	/**
	 * Never returns null; when unset, callers get a new empty rectangle that is detached from the
	 * shared state.
	 */
	public static RectF getImageOriginalBoundaries() {
		if (msImageOriginalBoundaries != null)
			return msImageOriginalBoundaries;
		else
			return new RectF();
	}

	public static RectF getOriginalBoundaries() {
		if (msOriginalBoundaries != null)
			return msOriginalBoundaries;
		else
			return new RectF();
	}

	/**
	 * Both fields reference the same object until updateBoundaries replaces the image boundaries.
	 */
	public static void setOriginalBoundaries(RectF originalBoundaries) {
		msOriginalBoundaries = originalBoundaries;
		msImageOriginalBoundaries = originalBoundaries;
	}

	/**
	 * Does nothing until original boundaries are set. Only the top-left and bottom-right corners
	 * are mapped, and msBoundaries is edited in place, so references returned by getBoundaries see
	 * the update.
	 */
	public static void updateBoundaries(Matrix matrix) {
		if (msOriginalBoundaries != null) {
			PointF zoomedTopLeft = MatrixUtils.toOriginalPoint(matrix, msOriginalBoundaries.left, msOriginalBoundaries.top);
			PointF zoomedBottomRight = MatrixUtils.toOriginalPoint(matrix, msOriginalBoundaries.right, msOriginalBoundaries.bottom);

			msBoundaries.left = zoomedTopLeft.x;
			msBoundaries.top = zoomedTopLeft.y;
			msBoundaries.right = zoomedBottomRight.x;
			msBoundaries.bottom = zoomedBottomRight.y;

			// The image boundaries are only captured while the zoom scale is 1
			if (mZoomScale == 1.0F) {
				msImageOriginalBoundaries = new RectF(msBoundaries);
			}
		}
	}

	/**
	 * msBoundaries gets a new object, so references obtained earlier through getBoundaries stop
	 * tracking it.
	 */
	public static void resetBoundries() {
		msOriginalBoundaries = null;
		msImageOriginalBoundaries = null;
		msBoundaries = new RectF();
	}

	public abstract AnnotationModel cloneModel();
	public abstract PointF[] getAnchors();
}
