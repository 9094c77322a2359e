/*
 * Keeps an axis-aligned rectangle and four corner anchors whose centers always match its corners.
 * Every change, including cloning, goes through setRect, which enforces a minimum edge length and
 * requires at least one visible corner before storing anything.
 */
package com.talsatra.baseclient.views.annotations.models;

import android.graphics.PointF;
import android.graphics.RectF;

import com.talsatra.baseclient.views.annotations.AnnotationView;
import com.talsatra.baseclient.views.annotations.AnnotationView.Anchor;
import com.talsatra.baseclient.views.annotations.AnnotationView.Anchor.AnchorPositions;

public abstract class AbsRectModel extends AnnotationModel {
	public Anchor mTopLeftAnchor;
	public Anchor mTopRightAnchor;
	public Anchor mBottomRightAnchor;
	public Anchor mBottomLeftAnchor;

	protected RectF mRect;

	public AbsRectModel() {
		mTopLeftAnchor      = new Anchor(AnchorPositions.TopLeft);
		mTopRightAnchor     = new Anchor(AnchorPositions.TopRight);
		mBottomRightAnchor  = new Anchor(AnchorPositions.BottomRight);
		mBottomLeftAnchor   = new Anchor(AnchorPositions.BottomLeft);

		mRect = new RectF();
	}

	@Override
	public float getWidth() {
		return mRect.width();
	}

	@Override
	public float getHeight() {
		return mRect.height();
	}

	public boolean setRect(RectF rect) {
		return setRect(rect.left, rect.top, rect.right, rect.bottom);
	}

	/**
	 * When an edge is too short, the previous left/right or top/bottom pair is kept for that axis
	 * only, so a too-narrow drag still applies its vertical change.
	 */
	public boolean setRect(float left, float top, float right, float bottom) {
		if (isEdgeTooSmall(right - left)) {
			left = mRect.left;
			right = mRect.right;
		}

		if (isEdgeTooSmall(bottom - top)) {
			top = mRect.top;
			bottom = mRect.bottom;
		}

		RectF rect = new RectF(left, top, right, bottom);

		// Visibility is tested on the values after the minimum-size adjustment; if this fails,
		// mRect and the anchors stay unchanged.
		boolean atLeastOneAnchorVisible = atLeastOneAnchorVisible(rect.left, rect.top, rect.right, rect.bottom);

		if (atLeastOneAnchorVisible) {
			mRect.set(left, top, right, bottom);

			mTopLeftAnchor.center.set(rect.left, rect.top);
			mTopRightAnchor.center.set(rect.right, rect.top);
			mBottomRightAnchor.center.set(rect.right, rect.bottom);
			mBottomLeftAnchor.center.set(rect.left, rect.bottom);
		}

		return atLeastOneAnchorVisible;
	}

	private boolean isEdgeTooSmall(float edge) {
		// The limit is three anchor radii scaled by msSizeFactor. It only applies once mRect is
		// non-empty, so the first placement may be any size.
		if (edge < (Anchor.RADIUS * 3) * AnnotationView.msSizeFactor) {
			return !mRect.isEmpty();
		}
		return false;
	}

	private boolean atLeastOneAnchorVisible(float left, float top, float right, float bottom) {
		if (msBoundaries.isEmpty()) {
			return true;
		}

		return (
				isAnchorVisible(left, top)		||
				isAnchorVisible(right, top)		||
				isAnchorVisible(right, bottom)	||
				isAnchorVisible(left, bottom)
			);
	}

	/**
	 * Copies through setRect, so the copy is subject to the visibility check. The new model's
	 * rectangle is still empty, so the size check does not apply.
	 */
	protected void cloneFrom(AbsRectModel center) {
		super.cloneFrom(center);
		setRect(center.mRect.left, center.mRect.top, center.mRect.right, center.mRect.bottom);
	}

	public PointF getCenter() {
		return new PointF(mRect.centerX(), mRect.centerY());
	}

	public RectF getRect() {
		return mRect;
	}

	@Override
	public abstract AnnotationModel cloneModel();

	@Override
	public PointF[] getAnchors() {
		// The order is TL, TR, BL, BR, which differs from the order used in the constructor.
		return new PointF[]{mTopLeftAnchor.center, mTopRightAnchor.center, mBottomLeftAnchor.center, mBottomRightAnchor.center};
	}
}
