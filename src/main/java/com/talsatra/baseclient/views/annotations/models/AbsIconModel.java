/*
 * Models a bitmap icon placed in a rectangle that can be rotated around Z, with its four corner
 * anchors sitting on the rotated corners while mRect itself stays axis-aligned. setRect rotates
 * each corner about the requested rectangle's center, accepts the change only if some corner is
 * visible, and then ranks the anchors into left-, top-, right- and bottom-most roles. setRotationZ
 * applies a new angle through setRect and rolls it back when no corner would stay visible.
 * Rotations around X and Y are only normalised to 0 or 180 and do not move the anchors.
 */
package com.talsatra.baseclient.views.annotations.models;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talsatra.baseclient.views.annotations.AnnotationView.Anchor;
import com.talsatra.common.entities.Rotation;
import com.talsatra.common.utils.CanvasUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AbsIconModel extends AbsRectModel {
	private Bitmap mIcon;
	private float mAspectRatio;
	private Rotation mRotation;

	private Anchor mLeftMostAnchor;
	private Anchor mRightMostAnchor;
	private Anchor mTopMostAnchor;
	private Anchor mBottomMostAnchor;

	public AbsIconModel() {
		mRotation = new Rotation();
	}

	public AbsIconModel(Bitmap icon, Rotation rotation) {
		mRotation = rotation;
		fixRotation();
		setIcon(icon);
	}

	/**
	 * Any value other than exactly 0 or 180 becomes 180, so 90 becomes 180 and so does 360.
	 */
	private void fixRotation() {
		// Only 0 or 180 degrees are allowed around the X and Y axes
		if (mRotation.getX() != 0.0f && mRotation.getX() != 180.0f) {
			mRotation.setX(180.0f);
		}

		if (mRotation.getY() != 0.0f && mRotation.getY() != 180.0f) {
			mRotation.setY(180.0f);
		}
	}

	public void setIcon(Bitmap icon) {
		mIcon = icon;
		// The cast avoids integer division: a 200x100 icon gives 2.0, while a null icon gives 1.
		mAspectRatio = icon == null ? 1f : (float) mIcon.getWidth() / mIcon.getHeight();
	}

	/**
	 * Overrides the base setRect without calling it, so the base minimum-edge check is not applied
	 * here.
	 */
	@Override
	public boolean setRect(float left, float top, float right, float bottom) {
		// Corners are rotated about the center of the requested rectangle, not the stored one, so
		// a move or resize rotates around the new center.
		PointF topLeft  = getRotatedPoint(new PointF(left,  top),    new RectF(left, top, right, bottom));
		PointF topRight = getRotatedPoint(new PointF(right, top),    new RectF(left, top, right, bottom));
		PointF bottomLeft   = getRotatedPoint(new PointF(left, bottom),   new RectF(left, top, right, bottom));
		PointF bottomRight = getRotatedPoint(new PointF(right, bottom), new RectF(left, top, right, bottom));

		// When no rotated corner is visible, nothing is stored and false is returned, which
		// setRotationZ uses to undo an angle.
		boolean atLeastOneAnchorVisible = atLeastOneAnchorVisible(topLeft, topRight, bottomLeft, bottomRight);

		if (atLeastOneAnchorVisible) {
			mRect.set(left, top, right, bottom);
			mTopLeftAnchor.center.set(topLeft);
			mTopRightAnchor.center.set(topRight);
			mBottomLeftAnchor.center.set(bottomLeft);
			mBottomRightAnchor.center.set(bottomRight);
			// This must run after the anchor centers are set, because the ranking reads those
			// centers.
			findEdgeAnchors();
		}

		return atLeastOneAnchorVisible;
	}

	/**
	 * The fields are cleared first because each finder compares against its current field. Roles
	 * are picked in the order left, top, right, bottom, and each pick is removed from the list, so
	 * the four anchors get one role each. Strict comparisons keep the earlier anchor on ties. At
	 * Z=0, left is topLeft (it comes before bottomLeft), top is topRight, right is bottomRight and
	 * bottom is bottomLeft.
	 */
	private void findEdgeAnchors() {
		mBottomMostAnchor = null;
		mRightMostAnchor = null;
		mTopMostAnchor = null;
		mLeftMostAnchor = null;
		List<Anchor> anchors = new ArrayList<>(Arrays.asList(mTopLeftAnchor, mTopRightAnchor, mBottomRightAnchor, mBottomLeftAnchor));

		findLeftMostAnchor(anchors);
		findTopMostAnchor(anchors);
		findRightMostAnchor(anchors);
		findBottomMostAnchor(anchors);
	}

	private void findLeftMostAnchor(List<Anchor> anchors) {
		for (Anchor anchor : anchors) {
			if (mLeftMostAnchor == null || anchor.center.x < mLeftMostAnchor.center.x) {
				mLeftMostAnchor = anchor;
			}
		}
		anchors.remove(mLeftMostAnchor);
	}

	private void findTopMostAnchor(List<Anchor> anchors) {
		for (Anchor anchor : anchors) {
			if (mTopMostAnchor == null || anchor.center.y < mTopMostAnchor.center.y) {
				mTopMostAnchor = anchor;
			}
		}
		anchors.remove(mTopMostAnchor);
	}

	private void findRightMostAnchor(List<Anchor> anchors) {
		for (Anchor anchor : anchors) {
			if (mRightMostAnchor == null || anchor.center.x > mRightMostAnchor.center.x) {
				mRightMostAnchor = anchor;
			}
		}
		anchors.remove(mRightMostAnchor);
	}

	private void findBottomMostAnchor(List<Anchor> anchors) {
		for (Anchor anchor : anchors) {
			if (mBottomMostAnchor == null || anchor.center.y > mBottomMostAnchor.center.y) {
				mBottomMostAnchor = anchor;
			}
		}
		anchors.remove(mBottomMostAnchor);
	}

	/**
	 * Re-runs setRect on the current rectangle so the anchors follow a rotation change; returns
	 * whether any corner is visible.
	 */
	private boolean invalidateAnchors() {
		return setRect(mRect);
	}

	private PointF getRotatedPoint(PointF point, RectF rect) {
		return CanvasUtils.getRotatedPoint(point, mRotation.getZ(), rect.centerX(), rect.centerY());
	}

	/**
	 * While msBoundaries is empty, every placement is accepted. After that, each point is tested
	 * against the image boundaries through isAnchorVisible.
	 */
	protected boolean atLeastOneAnchorVisible(PointF ... anchors) {
		if (msBoundaries.isEmpty()) return true;

		for (PointF anchor : anchors) {
			if(isAnchorVisible(anchor.x, anchor.y)) {
				return true;
			}
		}

		return false;
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public float getAspectRatio() {
		return mAspectRatio;
	}

	@Override
	public RectF getRect() {
		return super.getRect();
	}

	/**
	 * Anchors are checked in a fixed order and the first active one wins; null means none is
	 * active.
	 */
	public Anchor getActiveAnchor() {
		if (mTopLeftAnchor.isActive) return mTopLeftAnchor;
		if (mTopRightAnchor.isActive) return mTopRightAnchor;
		if (mBottomLeftAnchor.isActive) return mBottomLeftAnchor;
		if (mBottomRightAnchor.isActive) return mBottomRightAnchor;
		return null;
	}

	public Anchor getLeftMostAnchor() {
		return mLeftMostAnchor;
	}

	public Anchor getRightMostAnchor() {
		return mRightMostAnchor;
	}

	public Anchor getTopMostAnchor() {
		return mTopMostAnchor;
	}

	public Anchor getBottomMostAnchor() {
		return mBottomMostAnchor;
	}

	/**
	 * Rotation is copied into a new object so later rotation changes on the clone leave the source
	 * alone, while the bitmap is shared. It must be set before super.cloneFrom, which calls the
	 * overriding setRect, and that reads the rotation.
	 */
	public void cloneFrom(AbsIconModel center) {
		mIcon = center.getIcon();
		mAspectRatio = center.getAspectRatio();
		mRotation = new Rotation(center.getRotation());
		super.cloneFrom(center);
	}

	@Override
	public AnnotationModel cloneModel() {
		AbsIconModel model = new AbsIconModel();
		model.cloneFrom(this);
		return model;
	}

	public Rotation getRotation() {
		return mRotation;
	}

	/**
	 * For example, if turning to 45 leaves every corner outside the image, the old angle is
	 * restored and the anchors are recomputed for it.
	 */
	public void setRotationZ(float value) {
		float prevRotation = mRotation.getZ();
		mRotation.setZ(value);

		if (!invalidateAnchors()) {
			mRotation.setZ(prevRotation);
			invalidateAnchors();
		}
	}

	public void setRotationX(float value) {
		mRotation.setX(value);
		fixRotation();
	}

	public void setRotationY(float value) {
		mRotation.setY(value);
		fixRotation();
	}

	/**
	 * Both half-sizes use scaleX and are truncated to int, so a 101-pixel width at scale 1 gives
	 * halfWidth 50 and a 100-wide rectangle. Without an icon the call does nothing.
	 */
	public void setCenter(float x, float y, float scaleX) {
		int halfWidth;
		int halfHeight;

		if (mIcon != null) {
			halfWidth = (int)(mIcon.getWidth() / 2f * scaleX);
			halfHeight = (int)(mIcon.getHeight() / 2f * scaleX);
			setRect(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
		}
	}
}
