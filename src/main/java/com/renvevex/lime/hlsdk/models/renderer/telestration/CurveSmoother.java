package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.gss.models.WorldPoint;
import com.renvevex.lime.hlsdk.core.android_util.UIConstants;
import com.renvevex.tinysplinej.TinySplineJ;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

@SuppressWarnings("WeakerAccess")
class CurveSmoother {

    public static final int MIN_BSPLINE_POINT_SIZE = 4;
    /**
     * The last BEZIER_LOOKBACK world points before pointsIndex are fed to the spline again so the
     * new tail joins smoothly. The final BEZIER_SEGMENT_OVERLAP of them are rewritten. Each world
     * point yields SEGMENTS_PER_UNIT vertices of 3 floats.
     */
    public static final int BEZIER_LOOKBACK = 5;
    public static final int BEZIER_SEGMENT_OVERLAP = 4;
    public static final int SEGMENTS_PER_UNIT = 10;

    /**
     * Smooths out the non-translated control points in the curve.
     *
     * @param drawableCurve the curve to smooth
     * @param screenSize Rect object representing the size of the image
     */
    public static void smoothCurve(SmoothableCurve drawableCurve, Rect screenSize) {
        if (drawableCurve == null) return;

        // Locks the curve first, then its world point list. Code taking both must use the same
        // order.
        synchronized (drawableCurve) {
            // Translate all control points and add them to update the curve
            ListIterator<ControlPoint> controlPointIterator = drawableCurve.getControlPoints().listIterator(0);
            while (controlPointIterator.hasNext()) {
                ControlPoint controlPoint = controlPointIterator.next();
                switch (controlPoint.getState()) {
                    case ADDED:
                        // Only ADDED points are sent for mapping. Points in other states have
                        // already been handled.
                        drawableCurve.putNewPointsInTargetSpace(screenSize, controlPoint);
                        break;
                }
            }

            // Only update when all points are present in world points
            synchronized (drawableCurve.getWorldPoints()) {

                // Allocate enough room for all points in the curve
                allocateTranslatedBuffer(drawableCurve);

                // Update the buffer with the new Bezier curve points
                updateBezierBuffer(drawableCurve);

                // Generate shader points for drawing
                drawableCurve.generateTriangles(UIConstants.INSTANCE.isScreenSmall(screenSize));

                // Mark the leading translated points as drawn
                ListIterator<ControlPoint> controlIterator = drawableCurve.getControlPoints().listIterator(0);
                // Only the leading run of TRANSLATED points, after any DRAWN ones, becomes DRAWN.
                // It stops at the first point in any other state, so a later point is never drawn
                // ahead of an earlier one.
                while (controlIterator.hasNext()) {
                    ControlPoint controlPoint = controlIterator.next();
                    if (controlPoint.getState() == ControlPoint.State.DRAWN)
                        continue;
                    if (controlPoint.getState() != ControlPoint.State.TRANSLATED)
                        break;
                    controlPoint.setState(ControlPoint.State.DRAWN);
                }
            }
        }

    }

    @Nullable
    public static ControlPoint firstPoint(LinkedList<ControlPoint> controlPoints) {
        if (controlPoints.size() > 0)
            return controlPoints.getFirst();
        else return null;
    }

    /**
     * Example: 4 world points give 12 input floats and 4 × 3 × 10 = 120 output floats, i.e. 40
     * vertices sampled at step 1/40.
     */
    public static float[] toBezierPoints(List<WorldPoint> worldPoints) {
        float[] numericPointsList = new float[worldPoints.size() * 3];
        for (int i = 0; i < worldPoints.size(); ++i) {
            WorldPoint point = worldPoints.get(i);
            int j = 3 * i;
            numericPointsList[j] = point.x;
            numericPointsList[j + 1] = point.y;
            numericPointsList[j + 2] = point.z;
        }

        int pointCount = numericPointsList.length / 3;
        float[] bezierPoints = new float[pointCount * 3 * SEGMENTS_PER_UNIT];
        TinySplineJ.createBezierCurve(3, 3,
                numericPointsList,
                pointCount,
                1.0f / (pointCount * SEGMENTS_PER_UNIT), bezierPoints);
        return bezierPoints;
    }

    /**
     * Same sampling as toBezierPoints, into a heap buffer. Throws when the spline call returns a
     * negative code.
     */
    public static FloatBuffer bezierToBuffer(float[] numericPointsList) throws Exception {
        int pointCount = numericPointsList.length / 3;
        FloatBuffer bufFloat = FloatBuffer.allocate(pointCount * 3 * SEGMENTS_PER_UNIT);
        int code = TinySplineJ.createBezierCurve(3, 3, numericPointsList,
                numericPointsList.length / 3, 1.0f / (pointCount * SEGMENTS_PER_UNIT),
                bufFloat.array());
        if (code < 0) {
            throw new Exception("error evaluating curve: " + code);
        }
        return bufFloat;
    }

    /**
     * Capacity is worldPoints × 3 × SEGMENTS_PER_UNIT floats; for example 8 points give 240 floats
     * (960 bytes). Existing vertices are copied over. If they don't fit, the new buffer starts
     * empty.
     */
    public static void allocateTranslatedBuffer(SmoothableCurve drawableCurve) {

        // Allocate SEGMENTS_PER_UNIT interpolated vertices of 3 floats for every world point
        ByteBuffer bufByte = ByteBuffer.allocateDirect(drawableCurve.getWorldPoints().size() *
                3 * Float.BYTES * SEGMENTS_PER_UNIT);
        bufByte.order(ByteOrder.nativeOrder());
        if (drawableCurve.getTranslatedPointsBuffer() != null) {
            // The point buffer already exists, so create a copy
            try {
                FloatBuffer newBufFloat = bufByte.asFloatBuffer();
                drawableCurve.getTranslatedPointsBuffer().position(0);
                newBufFloat.put(drawableCurve.getTranslatedPointsBuffer()).position(0);
                drawableCurve.setTranslatedPointsBuffer(newBufFloat);
            } catch (BufferOverflowException e) {
                drawableCurve.setTranslatedPointsBuffer(bufByte.asFloatBuffer());
            }
        } else {
            // The point buffer does not exist, so create it ex-nihilo
            drawableCurve.setTranslatedPointsBuffer(bufByte.asFloatBuffer());
        }
    }

    public static void updateBezierBuffer(SmoothableCurve drawableCurve) {
        // Example: pointsIndex 10 and 14 world points. beginIndex is 5, so 9 points give 270
        // floats. Then bezierPoint is 1, i is 30 and j is 180, so 240 floats are written ending at
        // 420 = 14 × 30. When pointsIndex is 0, the whole curve is written from the start.
        int beginIndex = drawableCurve.getPointsIndex() - BEZIER_LOOKBACK;
        if (beginIndex < 0)
            beginIndex = 0;

        ArrayList<WorldPoint> interpolationList =
                new ArrayList<>(drawableCurve.getWorldPoints().subList((beginIndex),
                        drawableCurve.getWorldPoints().size()));

        float[] bezierPoints = toBezierPoints(interpolationList);

        // Find the point from which we will copy to the new buffer. This is assured to
        // be a point that is not going to change as the curve expands
        int bezierPoint = drawableCurve.getPointsIndex() - beginIndex - BEZIER_SEGMENT_OVERLAP;
        int i = 0;
        if (bezierPoint > 0) {
            i = bezierPoint * 3 * SEGMENTS_PER_UNIT;
        }

        // Assure that we overwrite these points in the drawing buffer by finding the control
        // point at which we should start copying and backing up BEZIER_SEGMENT_OVERLAP points to
        // re-draw the curve.
        int j = 0;
        if (drawableCurve.getPointsIndex() > 0) {
            j = 3 * SEGMENTS_PER_UNIT * ((drawableCurve.getPointsIndex() - BEZIER_SEGMENT_OVERLAP));
        }
        if (j < 0)
            j = 0;

        drawableCurve.getTranslatedPointsBuffer().position(j);
        drawableCurve.getTranslatedPointsBuffer()
                .put(bezierPoints, i, bezierPoints.length - i).position(0);
        // The next call resumes from the current point count.
        drawableCurve.setPointsIndex(drawableCurve.getWorldPoints().size());
    }
}
