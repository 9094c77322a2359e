/*
 * Models an arrow as tail and head points, each mirrored by an anchor center. Every setter accepts
 * a change only if at least one endpoint is visible and silently ignores it otherwise, and moveTo
 * translates both ends in one checked step.
 */
package com.talsatra.baseclient.views.annotations.models;

import android.graphics.PointF;

import com.talsatra.baseclient.views.annotations.AnnotationView.Anchor;
import com.talsatra.baseclient.views.annotations.AnnotationView.Anchor.AnchorPositions;

public class ArrowModel extends AnnotationModel {
	public Anchor tailAnchor;
	public Anchor headAnchor;

	public PointF tail;
	public PointF head;

	public ArrowModel() {
		tailAnchor = new Anchor(AnchorPositions.Tail);
		headAnchor = new Anchor(AnchorPositions.Head);

		tail = new PointF();
		head = new PointF();
	}

	public void moveHeadBy(float dx, float dy) {
		setHead(head.x + dx, head.y + dy);
	}

	/**
	 * Moves the midpoint of the bounding box onto the point. For tail (0,0) and head (10,4), the
	 * center is (5,2), so moveTo(20,20) gives dx 15 and dy 18, head (25,22) and tail (15,18).
	 */
	public void moveTo(PointF point) {
		float dx = point.x - centerX();
		float dy = point.y - centerY();
		setHeadAndTail(head.x + dx, head.y + dy, tail.x + dx, tail.y + dy);
	}

	/**
	 * max + min is just the sum of the two values, so this is their midpoint.
	 */
	private float centerX() {
		return (Math.max(tail.x, head.x) + Math.min(tail.x, head.x))/2;
	}

	private float centerY() {
		return (Math.max(tail.y, head.y) + Math.min(tail.y, head.y))/2;
	}

	@Override
	public float getWidth() {
		return Math.max(tail.x, head.x) - Math.min(tail.x, head.x);
	}

	@Override
	public float getHeight() {
		return Math.max(tail.y, head.y) - Math.min(tail.y, head.y);
	}

	public void setTail(PointF tail) {
		setTail(tail.x, tail.y);
	}

	public void setTail(float tailx, float taily) {
		// The head is read from its anchor center, which the setters keep equal to head.
		if(atLeastOneAnchorVisible(tailx, taily, headAnchor.center.x, headAnchor.center.y)) {
			this.tail.set(tailx, taily);
			tailAnchor.center.set(this.tail);
		}
	}

	public void setHead(PointF head) {
		setHead(head.x, head.y);
	}

	public void setHead(float headx, float heady) {
		if(atLeastOneAnchorVisible(tailAnchor.center.x, tailAnchor.center.y, headx, heady)) {
			head.set(headx, heady);
			headAnchor.center.set(head);
		}
	}

	public void setHeadAndTail(float headx, float heady, float tailx, float taily) {
		if(atLeastOneAnchorVisible(tailx, taily, headx, heady)) {
			tail.set(tailx, taily);
			head.set(headx, heady);
			tailAnchor.center.set(tail);
			headAnchor.center.set(head);
		}
	}

	private boolean atLeastOneAnchorVisible(float tailx, float taily, float headx, float heady) {
		if (msBoundaries.isEmpty()) return true;

		return ((isAnchorVisible(tailx, taily)) ||
				(isAnchorVisible(headx, heady)));
	}

	/**
	 * Euclidean distance, for example 5 for (0,0) to (3,4).
	 */
	public double getLength() {
		return Math.sqrt(Math.pow(head.x - tail.x, 2) + Math.pow(head.y - tail.y, 2));
	}

	public PointF getTail() {
		return tail;
	}

	public PointF getHead() {
		return head;
	}

	/**
	 * The anchors are cloned first so that setTail checks against the source head position already
	 * in the cloned head anchor. The tail and head are then each accepted only if visible.
	 */
	public void cloneFrom(ArrowModel center) {
		super.cloneFrom(center);
		tailAnchor = center.tailAnchor.cloneAnchor();
		headAnchor = center.headAnchor.cloneAnchor();
		setTail(center.tail.x, center.tail.y);
		setHead(center.head.x, center.head.y);
	}

	@Override
	public AnnotationModel cloneModel() {
		ArrowModel model = new ArrowModel();
		model.cloneFrom(this);
		return model;
	}

	@Override
	public PointF[] getAnchors() {
		// Returns the head before the tail.
		return new PointF[]{headAnchor.center, tailAnchor.center};
	}
}
