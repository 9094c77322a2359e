/*
 * Builds a flat arrow in AR space from the first and last image points a user touches, and shares
 * its geometry through a telestration lock session. With a local camera, each point goes through
 * `processImagePoint`; the first point is only stored, and each later one schedules
 * `updateArrowMatrices` on the camera with a copy of the point list. That method hit-tests the
 * last point to place the arrow on a plane, a feature point or a virtual plane, then
 * `buildArrowVertices` writes seven homogeneous vertices under the write lock and queues replace
 * commands for vertices and indices. `render` and `getVertexIndicesForGSS` read the same buffers
 * under the read lock, and `updateFromGss` overwrites them with remote data.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.SizeF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Point;
import com.google.ar.core.Pose;
import com.google.ar.core.Trackable;
import com.renvevex.libballyhooj.gss.TelestrationCommandGenerator;
import com.renvevex.libballyhooj.gss.TelestrationType;
import com.renvevex.libballyhooj.gss.models.ARArrow;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.locks.TelestrationLock;
import com.renvevex.lime.hlsdk.models.renderer.Shader;
import com.renvevex.lime.hlsdk.models.renderer.camera.ARCamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import timber.log.Timber;

/**
 * 3D arrow drawable class.
 */
public class ARTelestrationDrawableArrow extends ARTelestration {
    /** Default width of the arrow head. */
    public static final float DEFAULT_HEAD_WIDTH = 0.03f;

    /** Default length of the arrow head. */
    public static final float DEFAULT_HEAD_LENGTH = 0.024f;

    /** Default width of the center of the arrow. */
    public static final float DEFAULT_TAIL_WIDTH = 0.0067f;

    /**
     * Number of vertices needed to describe an arrow.
     */
    public static final int VERTEX_COUNT = 7;

    /**
     * Vertex indices for creating the arrow components for the default 2D view.
     */
    public static final short [] DEFAULT_2D_VERTEX_INDICES = {
            // first triangle
            0, 1, 2,
            // second triangle
            0, 2, 3,
            // third triangle
            4, 5, 6
    };

    /** Width of the head of the arrow. */
    public float headWidth = DEFAULT_HEAD_WIDTH;

    /** Length of the head of the arrow. */
    public float headLength = DEFAULT_HEAD_LENGTH;

    /**
     * Width of the tail of the arrow.
     */
    public float tailWidth = DEFAULT_TAIL_WIDTH;

    /**
     * Delegates with persistent = false. A null session makes sendUpdateToGSS return without
     * queuing anything.
     */
    public ARTelestrationDrawableArrow(String uid, String owner, int objectId, String color,
                                         @Nullable TelestrationLock session) {
        this(uid, owner, objectId, color, session, false);
    }

    public ARTelestrationDrawableArrow(String uid, String owner, int objectId, String color,
                                         TelestrationLock session, boolean persistent) {
        super(uid, owner, objectId, color, persistent);

        // 7 vertices of 4 floats each
        vertices = ByteBuffer.allocateDirect(112).order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        // Two bytes per short index, so this holds 9 indices.
        vertexIndices = ByteBuffer.allocateDirect(DEFAULT_2D_VERTEX_INDICES.length * 2).order(ByteOrder
                .nativeOrder()).asShortBuffer();

        vertexIndices.put(DEFAULT_2D_VERTEX_INDICES);
        // The position is reset so GL and toIntegerArray read the indices from the start.
        vertexIndices.position(0);

        drawableType = TelestrationType.AR_ARROWS;
        lockSession = session;
    }

    /**
     * Builds the arrow between the first and the last image point, on the hit trackable or,
     * when nothing was hit, on a virtual plane.
     *
     * @param points Points on the image.
     */
    public final void updateArrowMatrices(List<PointF> points) {
        // Only the first and last points are used, and points in between are ignored. The list
        // must be non-empty; processImagePoint only calls this with at least two points.
        PointF secondPoint = points.get(points.size() - 1);

        PointF firstPoint = points.get(0);

        HitResult result = hitTest(secondPoint);
        float[] transformationMatrix = new float[16];
        float[] tempMatrix = new float[16];
        float[] projectedMatrix = new float[16];
        float[] firstPointVec = new float[4];
        float[] secondPointVec = new float[4];
        float[] screenSpaceFirstPointVec = new float[4];
        float[] screenSpaceSecondPointVec = new float[4];

        // No hit: the view matrix becomes the frame, and both points are unprojected. In this
        // branch secondPointVec is built from the first touch and firstPointVec from the last, the
        // same assignment the hit branch produces.
        if (result == null || result.getTrackable() == null) {
            Timber.d("Draw the 3D arrow on a virtual plane");
            if (!computeViewMatrix(transformationMatrix)) return;
            updateTransform(transformationMatrix, (Pose) null);

            if (!unprojectPoint(screenSpaceSecondPointVec, transformationMatrix, secondPoint)) return;
            if (!unprojectPoint(screenSpaceFirstPointVec, transformationMatrix, firstPoint)) return;

            float[] offsetMatrix = new float[16];
            // Each unprojected point is turned into a pose as translation × offset, then
            // transformToLocal expresses it in transformationMatrix's space.
            buildOffsetMatrix(offsetMatrix, transformationMatrix);
            float[] tempMatrix2 = new float[16];
            Matrix.setIdentityM(tempMatrix2, 0);
            Matrix.translateM(tempMatrix2, 0, screenSpaceFirstPointVec[0], screenSpaceFirstPointVec[1], screenSpaceFirstPointVec[2]);
            Matrix.multiplyMM(projectedMatrix, 0, tempMatrix2, 0, offsetMatrix, 0);
            transformToLocal(secondPointVec, transformationMatrix, projectedMatrix);

            tempMatrix2 = new float[16];
            Matrix.setIdentityM(tempMatrix2, 0);
            Matrix.translateM(tempMatrix2, 0, screenSpaceSecondPointVec[0], screenSpaceSecondPointVec[1], screenSpaceSecondPointVec[2]);
            Matrix.multiplyMM(tempMatrix, 0, tempMatrix2, 0, offsetMatrix, 0);
            transformToLocal(firstPointVec, transformationMatrix, tempMatrix);
        }

        // We want to draw the arrow in the real world
        else {
            Trackable trackable = result.getTrackable();
            // On a plane, the plane's center pose is the frame; on a feature point, the frame
            // comes from computeAnchorMatrix. Any other trackable type leaves the arrow unchanged.
            if (trackable instanceof Plane) {
                Plane plane = (Plane)trackable;
                plane.getCenterPose().toMatrix(transformationMatrix, 0);
                updateTransform(transformationMatrix, result.getHitPose());
            } else if (trackable instanceof Point) {
                Point point = (Point)trackable;

                if (!computeAnchorMatrix(transformationMatrix, point.getPose(), false)) return;

                updateTransform(transformationMatrix, result.getHitPose());
            } else return;

            // The hit pose already lies at the last touch, so only the first touch needs
            // unprojecting in this branch.
            result.getHitPose().toMatrix(tempMatrix, 0);
            transformToLocal(firstPointVec, transformationMatrix, tempMatrix);

            if (!unprojectPoint(screenSpaceFirstPointVec, transformationMatrix, firstPoint)) return;

            float[] offsetMatrix = new float[16];
            buildOffsetMatrix(offsetMatrix, transformationMatrix);
            float[] tempMatrix2 = new float[16];
            Matrix.setIdentityM(tempMatrix2, 0);
            Matrix.translateM(tempMatrix2, 0, screenSpaceFirstPointVec[0], screenSpaceFirstPointVec[1], screenSpaceFirstPointVec[2]);
            Matrix.multiplyMM(projectedMatrix, 0, tempMatrix2, 0, offsetMatrix, 0);
            transformToLocal(secondPointVec, transformationMatrix, projectedMatrix);
        }

        // p1 comes from the first touch and p2 from the last, so the tail starts at the first
        // touch and the head tip sits at the last.
        buildArrowVertices(transformationMatrix, secondPointVec, firstPointVec);
    }

    @Override
    public void processImagePoint(ControlPoint touchedPoint) {
        processImagePoint(touchedPoint, false);
    }

    /**
     * Used for points received in normalized form. A point that cannot be mapped to image
     * coordinates is rejected before it reaches imagePoints.
     */
    public boolean processNormalizedImagePoint(PointF normalizedPoint) {
        PointF imagePoint = convertNormalizedPointToImagePoint(normalizedPoint);
        if (imagePoint == null) return false;

        ControlPoint cp = new ControlPoint(normalizedPoint);
        cp.setImagePoint(imagePoint);
        return processImagePoint(cp, true);
    }

    /**
     * With a remote camera, the point is only normalized against the receiver's video size and
     * sent out under this uid, and nothing is stored locally. With a local camera, it is mapped
     * into the camera's video pixels and processed here.
     */
    public void addPoint(PointF touchPoint, RectF surfaceRect) {
        ControlPoint cp = new ControlPoint(touchPoint);

        if (!useLocalCamera) {
            HLGssVideoManager manager = HLGssVideoManager.INSTANCE;
            TelestrationUtil.convertScreenPointToNormalizedImagePoint(cp, surfaceRect,
                    TelestrationUtil.getReceiverVideoSize(manager));

            manager.getTelestrationCommunicator().sendImagePoint(getUid(), cp.getImagePoint());
        } else {
            ARCamera camera = getCamera();
            if (camera == null) {
                // Without a camera there is no image size to map against, so the point is marked
                // FAILED and dropped.
                cp.setState(ControlPoint.State.FAILED);
                return;
            }

            float width = camera.getVideoWidth();
            float height = camera.getVideoHeight();

            SizeF imageSize = new SizeF(width, height);

            TelestrationUtil.convertScreenPointToImagePoint(cp, surfaceRect, imageSize);

            processImagePoint(cp);
        }
    }

    /**
     * Returns null when the read lock is not obtained within 100 ms or the wait is interrupted.
     * Callers such as sendUpdateToGSS treat null as "skip this update".
     */
    public Integer[] getVertexIndicesForGSS() {
        Lock lock = readWriteLock.readLock();
        boolean locked = false;
        try {
            locked = lock.tryLock(100L, TimeUnit.MILLISECONDS);
            if (!locked)
                return null;
            
            return toIntegerArray(vertexIndices);
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked) lock.unlock();
        }

        return null;
    }

    /**
     * Returns true only when a rebuild was scheduled. It returns false for a null point, a point
     * outside the camera, a missing camera, or the first point, which is just recorded.
     */
    public boolean processImagePoint(ControlPoint point, boolean updateGSS) {
        if (point == null) return false;

        if (!isPointInCamera(point)) return false;

        final ARCamera camera = getCamera();
        if (camera == null) return false;

        boolean queueTask = imagePoints.isEmpty();

        imagePoints.add(point.getImagePoint());

        // With a single point there is no direction yet, so no arrow is built.
        if (queueTask) return false;

        // Send a copy to avoid a sudden change of the instance prior to executing the async task.
        final List<PointF> pointsCopy = new ArrayList<>(imagePoints);
        // The GSS path goes through executeSyncTask with a 10000L argument, and the local touch
        // path goes through executeAsyncTask.
        if (updateGSS) camera.executeSyncTask(() -> updateArrowMatrices(pointsCopy), 10000L);
        else camera.executeAsyncTask(() -> updateArrowMatrices(pointsCopy));
        return true;
    }

    /**
     * Reads from index 0 up to the limit. Resetting the position first makes remaining() equal the
     * limit, so the array is exactly filled. The position is restored afterwards so later readers
     * start at 0 again.
     */
    public final Integer[] toIntegerArray(ShortBuffer shortArray) {
        shortArray.position(0);
        int length = shortArray.limit();
        Integer[] integers = new Integer[shortArray.remaining()];

        for (int i = 0; i < length; i++) {
            integers[i] = new Integer(shortArray.get());
        }

        shortArray.position(0);

        return integers;
    }

    /**
     * If the read lock is not obtained within 100 ms, this frame skips the arrow instead of
     * blocking the render thread.
     */
    @Override
    public void render(@NonNull Shader shader, Rect screenSize) {
        Lock lock = readWriteLock.readLock();
        boolean locked = false;
        try {
            locked = lock.tryLock(100L, TimeUnit.MILLISECONDS);
            if (!locked)
                return;
            
            int modelMatrixLocation = shader.getUniformLocation("u_ModelMatrix");

            // correctionMatrix is uploaded as u_ModelMatrix, so a matrix received in updateFromGss
            // moves the arrow without its vertices being rebuilt.
            FloatBuffer modelMatrixBuffer = FloatBuffer.wrap(correctionMatrix);

            GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, modelMatrixBuffer);

            drawVertices(shader, screenSize);
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked) lock.unlock();
        }
    }

    /**
     * Both the vertices and the indices must be available. Each is queued with REPLACE, vertices
     * first and indices second.
     */
    public void sendUpdateToGSS() {
        if (lockSession == null) return;

        Double[] boxedVerts = getVerticesForGSS();
        Integer[] boxedIndices = getVertexIndicesForGSS();

        if (boxedVerts == null || boxedIndices == null) return;

        lockSession.queueCommand(TelestrationCommandGenerator.INSTANCE.updateSurfaceVertices(
                getDrawableType(), getUid(), boxedVerts), TelestrationQueue.OperationType.REPLACE);

        lockSession.queueCommand(TelestrationCommandGenerator.INSTANCE.updateSurfaceVertexIndices(
                getDrawableType(), getUid(), boxedIndices), TelestrationQueue.OperationType.REPLACE);
    }

    /**
     * Set the size of the components of the arrow.
     *
     * @param headWidth Width of the head of the arrow.
     * @param headLength Length of the head of the arrow.
     * @param tailWidth Width of the tail of the arrow.
     */
    public void setArrowShape(float headWidth, float headLength, float tailWidth) {
        this.headWidth = headWidth;
        this.headLength = headLength;
        this.tailWidth = tailWidth;
    }

    /**
     * Update the 3D vertices for this object.
     *
     * @param packedVertices Buffer with 28 values for the vertices of this object.
     */
    public void setVertices(FloatBuffer packedVertices) {
        // Anything other than exactly 28 remaining floats (7 vertices × 4) is ignored. A write
        // lock not obtained within 500 ms also drops the update silently.
        if (packedVertices == null || packedVertices.remaining() != 28) return;

        Lock lock = readWriteLock.writeLock();
        boolean locked = false;
        try {
            locked = lock.tryLock(500L, TimeUnit.MILLISECONDS);
            if (locked) {
                if (vertices == null){
                    vertices = ByteBuffer.allocateDirect(112).order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
                }
                vertices.position(0);
                // The relative bulk put also advances packedVertices' position, so the caller's
                // buffer is consumed.
                vertices.put(packedVertices);
                vertices.position(0);

                verticesReady = true;
                sendUpdateToGSS();
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked) lock.unlock();
        }
    }

    /**
     * Only x and z of p1 and p2 are used, so the arrow lies in the y = 0 plane of modelViewMatrix.
     * angle = -atan2(dz, dx) rotates local +x onto the p1→p2 direction. Example: p1 = (0,0,0), p2
     * = (0.1,0,0) gives angle 0 and, before modelViewMatrix, tail corners at x = 0 and x = 0.1 −
     * 0.024 = 0.076 with z = ±0.00335. The head base is at x = 0.076 with z = ±0.015, and the tip
     * is at x = 0.1.
     */
    public final void buildArrowVertices(float [] modelViewMatrix, float[] p1, float[] p2) {
        float diffZ = p2[2] - p1[2];
        float diffX = p2[0] - p1[0];
        double angle = -Math.atan2(diffZ, diffX);

        float[] translationMatrixArrow1 = new float[16];
        Matrix.setIdentityM(translationMatrixArrow1, 0);
        Matrix.translateM(translationMatrixArrow1, 0, p1[0], 0.0f, p1[2]);
        float[] translationMatrixArrow2 = new float[16];
        Matrix.setIdentityM(translationMatrixArrow2, 0);
        Matrix.translateM(translationMatrixArrow2, 0, p2[0], 0.0f, p2[2]);

        float[] tempMatrix = new float[16];
        float[] tempVector = new float[4];
        Lock lock = readWriteLock.writeLock();
        boolean locked = false;
        try {
            locked = lock.tryLock(500L, TimeUnit.MILLISECONDS);
            if (!locked)
                return;
            
            // Writes run sequentially from position 0, so the order below must match
            // DEFAULT_2D_VERTEX_INDICES.
            vertices.position(0);

            // Define vertices for indices 0, 1, 2, 3 = tail
            Matrix.multiplyMM(tempMatrix, 0, translationMatrixArrow1, 0, createTransformMatrix(0.0f, tailWidth * -0.5f, angle), 0);
            // The clone is needed because multiplyMM's result must not share storage with an
            // input.
            Matrix.multiplyMM(tempMatrix, 0, modelViewMatrix, 0, tempMatrix.clone(), 0);
            Matrix.multiplyMV(tempVector, 0, tempMatrix, 0, HOMOGENEOUS_ORIGIN, 0);
            vertices.put(tempVector);

            Matrix.multiplyMM(tempMatrix, 0, translationMatrixArrow1, 0, createTransformMatrix(0.0f, tailWidth * 0.5f, angle), 0);
            Matrix.multiplyMM(tempMatrix, 0, modelViewMatrix, 0, tempMatrix.clone(), 0);
            Matrix.multiplyMV(tempVector, 0, tempMatrix, 0, HOMOGENEOUS_ORIGIN, 0);
            vertices.put(tempVector);

            // Shaft end corners sit headLength back from p2, where the head triangle's base
            // starts.
            Matrix.multiplyMM(tempMatrix, 0, translationMatrixArrow2, 0, createTransformMatrix(-headLength, tailWidth * 0.5f, angle), 0);
            Matrix.multiplyMM(tempMatrix, 0, modelViewMatrix, 0, tempMatrix.clone(), 0);
            Matrix.multiplyMV(tempVector, 0, tempMatrix, 0, HOMOGENEOUS_ORIGIN, 0);
            vertices.put(tempVector);

            Matrix.multiplyMM(tempMatrix, 0, translationMatrixArrow2, 0, createTransformMatrix(-headLength, tailWidth * -0.5f, angle), 0);
            Matrix.multiplyMM(tempMatrix, 0, modelViewMatrix, 0, tempMatrix.clone(), 0);
            Matrix.multiplyMV(tempVector, 0, tempMatrix, 0, HOMOGENEOUS_ORIGIN, 0);
            vertices.put(tempVector);

            // Define vertices for indices 4, 5, 6 = arrow head
            Matrix.multiplyMM(tempMatrix, 0, translationMatrixArrow2, 0, createTransformMatrix(-headLength, headWidth * 0.5f, angle), 0);
            Matrix.multiplyMM(tempMatrix, 0, modelViewMatrix, 0, tempMatrix.clone(), 0);
            Matrix.multiplyMV(tempVector, 0, tempMatrix, 0, HOMOGENEOUS_ORIGIN, 0);
            vertices.put(tempVector);

            Matrix.multiplyMM(tempMatrix, 0, translationMatrixArrow2, 0, createTransformMatrix(-headLength, headWidth * -0.5f, angle), 0);
            Matrix.multiplyMM(tempMatrix, 0, modelViewMatrix, 0, tempMatrix.clone(), 0);
            Matrix.multiplyMV(tempVector, 0, tempMatrix, 0, HOMOGENEOUS_ORIGIN, 0);
            vertices.put(tempVector);

            // The tip uses zero offset, so it lands exactly on p2.
            Matrix.multiplyMM(tempMatrix, 0, translationMatrixArrow2, 0, createTransformMatrix(0.0f, 0.0f, angle), 0);
            Matrix.multiplyMM(tempMatrix, 0, modelViewMatrix, 0, tempMatrix.clone(), 0);
            Matrix.multiplyMV(tempVector, 0, tempMatrix, 0, HOMOGENEOUS_ORIGIN, 0);
            vertices.put(tempVector);

            // The position is rewound so readers start at vertex 0, and the vertices are marked
            // ready before sharing.
            vertices.position(0);
            verticesReady = true;
            sendUpdateToGSS();
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked) lock.unlock();
        }
    }

    /**
     * Updates the arrow from GSS data.
     * @param data The primitive from GSS.
     *
     * @return true if the color or the vertices were updated.
     */
    public boolean updateFromGss(ARArrow data) {
        boolean updated = false;

        // Color and vertices are handled independently. A color change alone returns true even
        // when the vertex lock is not obtained.
        float[] v = data.getVertices();
        String color = data.getColor();
        float [] correctionMatrix = data.getCorrectionMatrix();

        //change the color
        if (!TextUtils.equals(color, hexColor)) {
            setColorHex(color);
            updated = true;
        }

        if (v.length > 0) {
            // Fill vertices Buffer with arrow vertices
            Lock lock = readWriteLock.writeLock();
            boolean locked = false;
            try {
                locked = lock.tryLock(500L, TimeUnit.MILLISECONDS);
                if (locked) {
                    loadVertices(v);
                    verticesReady = true;

                    // The correction matrix is copied only if it is at least as long as the
                    // current one. Extra trailing values are ignored, and a shorter or null matrix
                    // keeps the previous one.
                    if ((correctionMatrix != null) && (correctionMatrix.length >= this.correctionMatrix.length)) {
                        System.arraycopy(correctionMatrix, 0, this.correctionMatrix, 0, this.correctionMatrix.length);
                    }
                    updated = true;
                }
            } catch (InterruptedException e) {
                Timber.v(e);
            } finally {
                if (locked) lock.unlock();
            }
        }

        return updated;
    }

    /**
     * Returns rotation × translation, so the (tX, 0, tZ) offset is applied in arrow-local axes and
     * then turned about Y. tX runs along the arrow, and tZ runs across it.
     */
    public final float[] createTransformMatrix(float tX, float tZ, double angle) {
        float[] rotationMatrix = new float[16];
        Matrix.setIdentityM(rotationMatrix, 0);
        // setRotateM takes degrees, so the radian angle is converted first.
        Matrix.setRotateM(rotationMatrix, 0, (float) Math.toDegrees(angle), 0, 1, 0);

        float[] translateMatrix = new float[16];
        Matrix.setIdentityM(translateMatrix, 0);
        Matrix.translateM(translateMatrix, 0, tX, 0.0f, tZ);

        float [] result = new float[16];
        Matrix.multiplyMM(result, 0, rotationMatrix, 0, translateMatrix, 0);
        return result;
    }
}
