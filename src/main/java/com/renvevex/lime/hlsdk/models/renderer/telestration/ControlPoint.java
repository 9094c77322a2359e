package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.gss.models.WorldPoint;

/**
 * Wrapper for a touch point.
 */
public class ControlPoint {
    /**
     * State of this ControlPoint.
     */
    public enum State {
        /**
         * This ControlPoint needs to be drawn.
         */
        ADDED,
        /**
         * This ControlPoint is started to be converted to image space.
         */
        TRANSLATING,
        /**
         * This ControlPoint has been translated to a world point.
         */
        TRANSLATED,
        /**
         * This ControlPoint has been drawn to the OpenGL buffer.
         */
        DRAWN,
        /**
         * The conversion to image space has failed. This ControlPoint should not be drawn.
         */
        FAILED;
    }
    // Screen coordinate motion event point
    public PointF touchPoint;

    // Image coordinate
    public PointF imagePoint;

    // World coordinate
    public WorldPoint translatedPoint;

    // State of this ControlPoint
    public State state;

    /**
     * Built from an existing world point, so it skips image mapping and starts as TRANSLATED.
     */
    public ControlPoint(WorldPoint mappedPoint) {
        this.translatedPoint = mappedPoint;
        this.state = State.TRANSLATED;
    }

    /**
     * Starts as ADDED with no image or world point yet.
     */
    public ControlPoint(PointF touchPoint) {
        this.touchPoint = touchPoint;
        this.state = State.ADDED;
    }

    public PointF getImagePoint() {
        return imagePoint;
    }

    public State getState() {
        return state;
    }

    public PointF getTouchPoint() {
        return touchPoint;
    }

    public WorldPoint getTranslatedPoint() {
        return translatedPoint;
    }

    public void setImagePoint(PointF imagePoint) {
        this.imagePoint = imagePoint;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * A null mapping marks the point FAILED and keeps any earlier translatedPoint.
     */
    public void setTranslatedPoint(@Nullable WorldPoint mappedPoint) {
        if (mappedPoint == null)
            state = State.FAILED;
        else {
            this.translatedPoint = mappedPoint;
            this.state = State.TRANSLATED;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Shows the identity string and state, not the coordinates.
        return super.toString() + " " + state;
    }
}
