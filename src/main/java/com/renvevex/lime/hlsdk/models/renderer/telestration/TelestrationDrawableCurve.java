/*
 * Draws a freehand curve telestration as a triangle strip of constant width. Incoming points are
 * queued as ControlPoint entries; render waits until four exist, then, while needsUpdate is set,
 * hands this object to CurveSmoother.smoothCurve and clears the flag. putNewPointsInTargetSpace
 * turns one control point into a screen-space world point, and generateTriangles turns a buffer of
 * smoothed x,y,z samples, ten per world point, into offset vertex pairs. addPoints, render and
 * update lock this object, while appends to worldPoints lock the list itself.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.renvevex.libballyhooj.gss.TelestrationType;
import com.renvevex.libballyhooj.gss.models.WorldPoint;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.Shader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class TelestrationDrawableCurve extends TelestrationDrawable implements SmoothableCurve {

    /**
     * Raw input points in arrival order; copy-on-write so it can be iterated while addPoints
     * appends.
     */
    public CopyOnWriteArrayList<ControlPoint> controlPointList = new CopyOnWriteArrayList<>();

    public float scale = 1.0f;

    /**
     * Screen-space points built from control points; emptied by setupGL on reinitialisation and by
     * update when the point count changes.
     */
    public final List<WorldPoint> worldPoints = new ArrayList<>();
    /**
     * generateTriangles reads ten triples per world point from it.
     */
    public FloatBuffer translatedPointsBuffer = null; // Expects x,y,z
    public FloatBuffer lineVertexBuffer = null;
    public ShortBuffer lineIndexBuffer = null;

    /**
     * Indices written by generateTriangles, two per vertex pair, and the count drawn by drawCurve.
     */
    public int indexCount = 0;

    /**
     * Starts true so the first render with enough points smooths the curve.
     */
    public volatile boolean needsUpdate = true;

    /**
     * Full width in pixels; generateTriangles halves it to get the offset on each side.
     */
    public int lineWidth;

    public int pointsIndex = 0; // used when smoothing the curve.

    public float transformMatrix[];

    /*
     * Constructor
     */

    public TelestrationDrawableCurve(String uuid, String peerId, List<PointF> worldPointList, int gssZIndex, String hexColor) {
        super(uuid, peerId, gssZIndex, hexColor);
        drawableType = TelestrationType.CURVES;

        Context context = HLGssVideoManager.INSTANCE.getContext();
        Resources resources = context.getResources();
        lineWidth = resources.getDimensionPixelSize(R.dimen.telestration_line_width);

        // Points are only queued here; nothing is translated until render.
        addPoints(worldPointList);

        transformMatrix = new float[16];
        Matrix.setIdentityM(transformMatrix, 0);
    }

    public final void appendPoints(List<PointF> newWorldPoints) {
        addPoints(newWorldPoints);
    }

    /**
     * An empty list returns before the flag is touched.
     */
    synchronized public void addPoints(List<PointF> newWorldPoints) {
        Timber.v("addPoints: %s", newWorldPoints.size());
        if (CollectionUtils.isEmpty(newWorldPoints)) return;

        for (PointF worldPoint : newWorldPoints) {
            controlPointList.add(new ControlPoint(worldPoint));
        }
        setNeedsUpdate(true);
    }

    /**
     * Advances the buffer by three floats and throws BufferUnderflowException when fewer remain.
     */
    public final float[] readTranslatedPoint() {
        // Reads the next x,y,z triple.
        return new float[]{ translatedPointsBuffer.get(), translatedPointsBuffer.get(), translatedPointsBuffer.get() };
    }

    /**
     * All three buffers must be non-null.
     */
    public final void rewindBuffers() {
        ((Buffer) lineVertexBuffer).position(0);
        ((Buffer) lineIndexBuffer).position(0);
        ((Buffer) translatedPointsBuffer).position(0);
    }

    @Override
    public void generateTriangles(boolean isScreenSmall) {
        int totalPoints = worldPoints.size();
        int smoothSize = 1 * 10; // 1= X oversampling of the smoothing algorithm
        int maxPoints = totalPoints * smoothSize;

        indexCount = 0;
        // Holds 120 floats per world point while each sample adds at most 6; e.g. 5 world points
        // give 50 samples and at most 300 of 600 floats. The index buffer holds 40 shorts per
        // world point against at most 20 used.
        lineVertexBuffer = ByteBuffer.allocateDirect(smoothSize * 12 * 4 * totalPoints).order(ByteOrder.nativeOrder()).asFloatBuffer();
        lineIndexBuffer = ByteBuffer.allocateDirect(smoothSize * 2 * 4 * totalPoints).order(ByteOrder.nativeOrder()).asShortBuffer();

        rewindBuffers();

        // Example: an 8 px dimension at scale 1 gives 4 px each side, 2 px on a small screen.
        float lineWidth = (float)this.lineWidth / 2.0f * scale;
        if (isScreenSmall) lineWidth /= 2.0f;

        for (int i = 0; i < maxPoints; i++) {
            float currentPoint[] = readTranslatedPoint();
            // The last sample is still read so the buffer ends after it, but it has no segment of
            // its own.
            if (i == (maxPoints - 1)) continue; // The last point has no successor
            float nextPoint[] = readTranslatedPoint();

            // Unread the next point
            ((Buffer) translatedPointsBuffer).position(translatedPointsBuffer.position() - 3);

            // A repeated sample has no direction, so no vertices are emitted for it.
            if (currentPoint[0] == nextPoint[0] && currentPoint[1] == nextPoint[1]) continue;

            double angle = Math.atan2(nextPoint[1] - currentPoint[1], nextPoint[0] - currentPoint[0]);
            // The first segment emits vertices at its start and end, later ones at their end, so
            // the strip runs from the first sample to the last.
            if (indexCount == 0) {
                addSegmentVertices(currentPoint, angle, lineWidth);
                addSegmentVertices(nextPoint, angle, lineWidth);
            } else {
                addSegmentVertices(nextPoint, angle, lineWidth);
            }
        }

        // Leaves the vertex and index buffers at position 0 for the GL calls and the sample buffer
        // ready to be read again.
        rewindBuffers();
    }

    /*
     * Public methods
     */

    @Override
    public CopyOnWriteArrayList<ControlPoint> getControlPoints() {
        return controlPointList;
    }

    @Override
    public int getPointsIndex() {
        return pointsIndex;
    }

    @Override
    public FloatBuffer getTranslatedPointsBuffer() {
        return translatedPointsBuffer;
    }

    @Override
    public List<WorldPoint> getWorldPoints() {
        return worldPoints;
    }

    @Override
    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void putNewPointsInTargetSpace(Rect screenDimensions, ControlPoint point) {
        // TRANSLATING while the point is converted, TRANSLATED once its world point is set.
        point.setState(ControlPoint.State.TRANSLATING);
        PointF screenPoint = TelestrationUtil.pointToScreenCoordinates(point.getTouchPoint(), screenDimensions);
        // The current openGLZIndex is fixed into the point's z at this moment.
        WorldPoint translatedPoint = new WorldPoint(screenPoint.x, screenPoint.y, openGLZIndex);
        point.setTranslatedPoint(translatedPoint);
        point.setState(ControlPoint.State.TRANSLATED);

        synchronized (worldPoints) {
            worldPoints.add(point.getTranslatedPoint());
        }
    }

    /**
     * Below four control points nothing is smoothed, below four world points nothing is drawn.
     */
    @Override
    public synchronized void render(Shader shader, Rect screenDimensions) {
        setupGL();

        if (controlPointList.size() < 4) {
            return;
        }

        // Without the flag the strip from the last pass is redrawn as is.
        if (needsUpdate) {
            CurveSmoother.smoothCurve(this, screenDimensions);
            setNeedsUpdate(false);
        }

        int vertexes = worldPoints.size();
        if (vertexes < 4) {
            return;
        }
        drawCurve(shader, screenDimensions);
    }

    /**
     * Clearing initialized makes the next setupGL rebuild world points from the control points.
     */
    @Override
    public void resume() {
        super.resume();
        initialized = false;
    }

    @Override
    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    @Override
    public void setOpenGLZIndex(float openGLZIndex) {
        super.setOpenGLZIndex(openGLZIndex);
        needsUpdate = true;
    }

    @Override
    public void setPointsIndex(int pointsIndex) {
        this.pointsIndex = pointsIndex;
    }

    @Override
    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            needsUpdate = true;
        }
    }

    @Override
    public void setTranslatedPointsBuffer(FloatBuffer translatedPointsBuffer) {
        this.translatedPointsBuffer = translatedPointsBuffer;
    }

    /**
     * Marks the drawable initialized, so a following setupGL skips its reset branch.
     */
    @Override
    public void setup() {
        super.setup();
        translatedPointsBuffer = null;
        needsUpdate = true;
        initialized = true;
        pointsIndex = 0;
    }

    @Override
    public void setupGL() {
        // After tearDown or resume, world points are discarded and each control point goes back to
        // ADDED, undoing the TRANSLATED state from putNewPointsInTargetSpace.
        if (!initialized) {
            setPointsIndex(0);

            worldPoints.clear();

            StreamSupport.stream(controlPointList).forEach(networkDrawablePathPoint -> {
                networkDrawablePathPoint.setState(ControlPoint.State.ADDED);
            });

            setNeedsUpdate(true);
        }

        super.setupGL();
    }

    @Override
    public void tearDown() {
        initialized = false;
    }

    /**
     * Rebuilds only when the list length differs from the world point count, so a list of equal
     * length with moved points is ignored. TextUtils.equals lets the color be null.
     */
    public synchronized boolean update(List<PointF> newWorldPoints, int newGssZIndex, String newColorHex) {
        boolean needsUpdate = false;

        int currentAnchorPointCount = worldPoints.size();
        if (newWorldPoints.size() != currentAnchorPointCount) {
            // Copied before both lists are cleared and refilled through addPoints.
            ArrayList<PointF> pointList = new ArrayList<>(newWorldPoints);

            // clear the existing points and then rebuild the list.
            worldPoints.clear();
            controlPointList.clear();
            addPoints(pointList);
            needsUpdate = true;
        }

        if (this.gssZIndex != newGssZIndex) {
            setGssZIndex(newGssZIndex);
            needsUpdate = true;
        }
        if (!TextUtils.equals(newColorHex, hexColor)) {
            setColorHex(newColorHex);
            needsUpdate = true;
        }

        if (!this.needsUpdate && needsUpdate) {
            this.needsUpdate = true;
        }

        return needsUpdate;
    }

    private void drawCurve(Shader shader, Rect screenDimensions) {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        int positionHandle = shader.getAttribLocation("position");
        int colorHandle = shader.getUniformLocation("color");

        GLES20.glUniform3fv(colorHandle, 1, colorBuffer);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, lineVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexCount, GLES20.GL_UNSIGNED_SHORT, lineIndexBuffer);
        GLES20.glDisableVertexAttribArray(positionHandle);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Indices are appended in order, so the index buffer is simply 0, 1, 2 and so on.
     */
    public final void addSegmentVertices(float[] point, double angle, float lineWidth) {
        // (-sin, cos) is the left normal of direction (cos, sin). Example: angle 0 and lineWidth 4
        // give dx1 0, dy1 4, so vertices (x, y+4) and (x, y-4).
        float dx1 = (float)(lineWidth * Math.sin(angle));
        float dy1 = (float)(lineWidth * Math.cos(angle));
        float z = point[2];

        float[] vertex1 = new float[]{point[0] - dx1, point[1] + dy1, z};
        float[] vertex2 = new float[]{point[0] + dx1, point[1] - dy1, z};

        lineVertexBuffer.put(vertex1);
        lineVertexBuffer.put(vertex2);

        // Written as shorts but read as unsigned by glDrawElements, so indices stay correct up to
        // 65535.
        lineIndexBuffer.put((short)indexCount);
        lineIndexBuffer.put((short)(indexCount+1));

        indexCount += 2;
    }
}
