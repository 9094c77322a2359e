package com.talsatra.common.views.annotations.models;

import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo.DrawPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a free drawing, in the order drawn. A start point begins a new stroke. Once the
 * drawing is finished it is closed.
 */
public class DrawingPath {

    private final List<DrawPoint> mDrawPoints = new ArrayList<>();
    private boolean mClosed;

    public void addDrawPoint(float x, float y, boolean startPoint) {
        mDrawPoints.add(new DrawPoint(x, y, startPoint));
    }

    /**
     * Adds the points with each coordinate divided by the scale of its axis (the first point and
     * every stroke start keep their start flag).
     */
    public void addAllPoints(List<DrawPoint> points, float scaleX, float scaleY) {
        if (points == null) {
            return;
        }
        for (int i = 0; i < points.size(); i++) {
            DrawPoint point = points.get(i);
            addDrawPoint(point.getX() / scaleX, point.getY() / scaleY, i == 0 || point.isStartPoint());
        }
    }

    public List<DrawPoint> getDrawPoints() {
        return mDrawPoints;
    }

    public boolean isEmpty() {
        return mDrawPoints.isEmpty();
    }

    public boolean isClosed() {
        return mClosed;
    }

    /** Marks the drawing finished. */
    public void close() {
        mClosed = true;
    }

    /** Drops every point and opens the drawing again. */
    public void reset() {
        mDrawPoints.clear();
        mClosed = false;
    }

    public void copyFrom(DrawingPath other) {
        if (other == this) {
            return;
        }
        mDrawPoints.clear();
        mDrawPoints.addAll(other.mDrawPoints);
        mClosed = other.mClosed;
    }

    /** The leftmost point ((0, 0) when empty). */
    public DrawPoint getLeft() {
        DrawPoint result = null;
        for (DrawPoint point : mDrawPoints) {
            if (result == null || point.getX() < result.getX()) {
                result = point;
            }
        }
        return result == null ? new DrawPoint(0, 0) : result;
    }

    /** The rightmost point ((0, 0) when empty). */
    public DrawPoint getRight() {
        DrawPoint result = null;
        for (DrawPoint point : mDrawPoints) {
            if (result == null || point.getX() > result.getX()) {
                result = point;
            }
        }
        return result == null ? new DrawPoint(0, 0) : result;
    }

    /** The topmost point ((0, 0) when empty). */
    public DrawPoint getTop() {
        DrawPoint result = null;
        for (DrawPoint point : mDrawPoints) {
            if (result == null || point.getY() < result.getY()) {
                result = point;
            }
        }
        return result == null ? new DrawPoint(0, 0) : result;
    }

    /** The bottommost point ((0, 0) when empty). */
    public DrawPoint getBottom() {
        DrawPoint result = null;
        for (DrawPoint point : mDrawPoints) {
            if (result == null || point.getY() > result.getY()) {
                result = point;
            }
        }
        return result == null ? new DrawPoint(0, 0) : result;
    }

    public float getWidth() {
        return getRight().getX() - getLeft().getX();
    }

    public float centerX() {
        return (getLeft().getX() + getRight().getX()) / 2;
    }

    public float centerY() {
        return (getTop().getY() + getBottom().getY()) / 2;
    }

    /**
     * A copy scaled by the factor about the center: each point moves to
     * center + (point - center) * factor.
     */
    public DrawingPath createResizedDrawing(float factor, float centerX, float centerY) {
        DrawingPath result = new DrawingPath();
        for (DrawPoint point : mDrawPoints) {
            result.addDrawPoint(centerX + (point.getX() - centerX) * factor,
                    centerY + (point.getY() - centerY) * factor, point.isStartPoint());
        }
        result.mClosed = mClosed;
        return result;
    }

    /** A copy moved by (dX, dY). */
    public DrawingPath createOffsettedDrawing(float dX, float dY) {
        DrawingPath result = new DrawingPath();
        for (DrawPoint point : mDrawPoints) {
            result.addDrawPoint(point.getX() + dX, point.getY() + dY, point.isStartPoint());
        }
        result.mClosed = mClosed;
        return result;
    }
}
