package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.Rect;

import com.renvevex.libballyhooj.gss.models.WorldPoint;
import com.renvevex.lime.hlsdk.models.renderer.Shader;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A drawn curve that CurveSmoother smooths: its control points are mapped into world points, the
 * world points are sampled along a spline into the translated points buffer, and triangles are
 * built from that buffer. pointsIndex counts the world points already smoothed.
 */
public interface SmoothableCurve {
    CopyOnWriteArrayList<ControlPoint> getControlPoints();

    List<WorldPoint> getWorldPoints();

    void putNewPointsInTargetSpace(Rect screenSize, ControlPoint point);

    FloatBuffer getTranslatedPointsBuffer();

    void setTranslatedPointsBuffer(FloatBuffer translatedPointsBuffer);

    int getPointsIndex();

    void setPointsIndex(int pointsIndex);

    void generateTriangles(boolean isScreenSmall);

    boolean isNeedsUpdate();

    void setNeedsUpdate(boolean needsUpdate);

    void render(Shader shader, Rect screenSize);
}
