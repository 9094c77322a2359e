/*
 * Models a circle as a center and radius, with four anchors at its left, top, right and bottom
 * points. Both setters go through okToReshape and only refresh the anchors on success. A static
 * default radius, which can be rescaled, seeds new models.
 */
package com.talsatra.baseclient.views.annotations.models;

import android.graphics.PointF;

import com.talsatra.baseclient.views.annotations.AnnotationView;
import com.talsatra.baseclient.views.annotations.AnnotationView.Anchor;
import com.talsatra.baseclient.views.annotations.AnnotationView.Anchor.AnchorPositions;

public class CircleModel extends AnnotationModel {
	/**
	 * The default radius is half the minimum annotation size; calcMinSize scales it for models
	 * created afterwards.
	 */
	private static final float DEFAULT_RADIUS_SIZE = AnnotationView.MIN_ANNOTATION_SIZE / 2f;

	private static float msDefaultRadiusSize = DEFAULT_RADIUS_SIZE;

	public Anchor leftAnchor;
	public Anchor topAnchor;
	public Anchor rightAnchor;
	public Anchor bottomAnchor;

	public PointF center;
	public float radius;

	public CircleModel() {
		leftAnchor   = new Anchor(AnchorPositions.Left);
		topAnchor    = new Anchor(AnchorPositions.Top);
		rightAnchor  = new Anchor(AnchorPositions.Right);
		bottomAnchor = new Anchor(AnchorPositions.Bottom);

		center = new PointF();
		// Uses the default in effect now; later calcMinSize calls do not resize existing circles.
		radius = msDefaultRadiusSize;
	}

	public static void calcMinSize(float scale) {
		msDefaultRadiusSize = DEFAULT_RADIUS_SIZE * scale;
	}

	public static float getMinSize() {
		return msDefaultRadiusSize;
	}

	@Override
	public float getWidth() {
		return radius * 2;
	}

	@Override
	public float getHeight() {
		return radius * 2;
	}

	public void setCenter(float x, float y) {
		if(okToReshape(x, y, radius)) {
			center.set(x, y);
			updateAnchors();
		}
	}

	public void setRadius(float radius) {
		if(okToReshape(center.x, center.y, radius)) {
			this.radius = radius;
			updateAnchors();
		}
	}

	/**
	 * Always accepts while boundaries are unset, or while the current center is still the origin,
	 * as on a fresh model. Otherwise one of the four cardinal points must be visible and the
	 * radius must exceed two anchor radii times msSizeFactor.
	 */
	private boolean okToReshape(float x, float y, float r) {
		if (msBoundaries.isEmpty())	return true;

		if (center.x == 0 && center.y == 0) return true;

		return ((isAnchorVisible(x - r,	y))	||
				(isAnchorVisible(x,		y - r))	||
				(isAnchorVisible(x + r,	y))		||
				(isAnchorVisible(x,		y + r))) &&
				( r > (Anchor.RADIUS * 2) * AnnotationView.msSizeFactor);
	}

	private void updateAnchors() {
		leftAnchor.center.set(center.x - radius, center.y);
		topAnchor.center.set(center.x, center.y - radius);
		rightAnchor.center.set(center.x + radius, center.y);
		bottomAnchor.center.set(center.x, center.y + radius);
	}

	/**
	 * The radius is set first, while the new model's center is still the origin, so that step
	 * skips the checks. setCenter is then checked with the copied radius.
	 */
	public void cloneFrom(CircleModel center) {
		super.cloneFrom(center);
		setRadius(center.radius);
		setCenter(center.center.x, center.center.y);
	}

	@Override
	public AnnotationModel cloneModel() {
		CircleModel model = new CircleModel();
		model.cloneFrom(this);
		return model;
	}

	@Override
	public PointF[] getAnchors() {
		// The order is left, right, top, bottom.
		return new PointF[]{leftAnchor.center, rightAnchor.center, topAnchor.center, bottomAnchor.center};
	}
}
