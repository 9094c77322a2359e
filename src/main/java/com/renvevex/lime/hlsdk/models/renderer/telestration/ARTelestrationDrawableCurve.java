/*
 * Represents an AR telestration curve as a thin tube mesh built from points in world space. Touch
 * points become ControlPoints. With a remote camera, convertClick sends them to the receiver as
 * normalized image points. With a local camera, it hit-tests them on the camera's executor through
 * hitTestWorldPointAsync: while no pose is set, the hit binds the transform to a plane, a feature
 * point or a view-based virtual plane, and each point is then unprojected against that transform
 * into worldPoints. buildTriangleBuffers turns the xyz translated point buffer into three-vertex
 * rings joined by triangles, and render draws them with the correction matrix as the model matrix.
 * readWriteLock guards the mesh and point replacement: render takes the read lock, while update
 * and buildTriangleBuffers take the write lock, and each skips its work when the lock is not
 * acquired within its timeout.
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
import com.renvevex.libballyhooj.gss.models.ARCurve;
import com.renvevex.libballyhooj.gss.models.WorldPoint;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.locks.TelestrationLock;
import com.renvevex.lime.hlsdk.models.renderer.Shader;
import com.renvevex.lime.hlsdk.models.renderer.camera.ARCamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import timber.log.Timber;

public class ARTelestrationDrawableCurve extends ARTelestration implements SmoothableCurve {

    /**
     * Vertices per ring around the tube, so the cross section is a triangle; the ring rotation
     * steps by 360 / 3 = 120 degrees.
     */
    public static final int SEGMENT_SIDES = 3;
    public static final float SMOOTHING_EPSILON = 0.004f;

    /**
     * Read and written by the SmoothableCurve side through get/setPointsIndex; update resets it to
     * 0 only when the model says all points are new.
     */
    public int pointsIndex;

    /**
     * The radius of the line in world space.
     */
    public float lineRadius = 0.002f;

    /**
     * Control points of the curve being drawn.
     */
    public CopyOnWriteArrayList<ControlPoint> controlPoints = new CopyOnWriteArrayList<>();

    /**
     * Translated points (xyz per point) from which the triangle buffers are built.
     */
    public volatile FloatBuffer translatedPointsBuffer = null;

    /**
     * Flag to signify the model needs to be updated
     */
    public boolean needsUpdate = false;

    // Buffer sizes in bytes per translated point
    public static final int FLOAT_BYTES_PER_POINT = 4 * 4 * SEGMENT_SIDES;
    /**
     * Per point the mesh gets one ring of 3 vertices of 4 floats (4 * 4 * 3 = 48 bytes), and 3 * 3
     * edge pairs of 6 indices each, so 54 shorts (108 bytes), matching what addSegmentVertices
     * writes.
     */
    public static final int SHORT_BYTES_PER_POINT = 2 * 6 * SEGMENT_SIDES * SEGMENT_SIDES;

    public ARTelestrationDrawableCurve(String uid, String workerId, int overlapPriority, String color) {
        this(uid, workerId, null, overlapPriority, color);
    }

    public ARTelestrationDrawableCurve(String uid, String workerId, @Nullable List<WorldPoint> points, int overlapPriority, String color) {
        this(uid, workerId, points, overlapPriority, color, null, false);
    }

    /**
     * The initial points are added before lockSession is assigned, and addWorldPoints never calls
     * onWorldPointAdded, so constructor points are not queued for sending.
     */
    public ARTelestrationDrawableCurve(String uid, String workerId, @Nullable List<WorldPoint> points, int overlapPriority, String color, @Nullable TelestrationLock lockSession, boolean locked) {
        super(uid, workerId, overlapPriority, color, locked);
        if (points != null) {
            addWorldPoints(points);
        }
        this.lockSession = lockSession;
        drawableType = TelestrationType.AR_CURVES;
    }

    public final void addWorldPoints(List<WorldPoint> points) {
        synchronized (this) {
            worldPoints.addAll(points);
            setNeedsUpdate(true);
        }
    }

    /**
     * A null control point is ignored without marking the curve for update.
     */
    public void addControlPoint(ControlPoint controlPoint) {
        if (controlPoint == null) {
            return;
        }
        synchronized (this) {
            controlPoints.add(controlPoint);
            setNeedsUpdate(true);
        }
    }

    /**
     * All touch points are added under one monitor and the update flag is set once, even for an
     * empty list.
     */
    public void addPoints(List<PointF> touchPoints) {
        synchronized (this) {
            for (PointF touchPoint : touchPoints) {
                controlPoints.add(new ControlPoint(touchPoint));
            }
            setNeedsUpdate(true);
        }
    }

    /**
     * Adds a world point and, when a lock session is set, queues it for sending.
     */
    public void addWorldPoint(WorldPoint point) {
        synchronized (this) {
            this.worldPoints.add(point);
            if (lockSession != null) {
                onWorldPointAdded(point);
            }
            this.setNeedsUpdate(true);
        }
    }

    /**
     * Add point without triggering {@link #onWorldPointAdded(WorldPoint)}
     */
    public void addWorldPointFromReceiver(WorldPoint point) {
        // Unlike addWorldPoint, this path never calls onWorldPointAdded, so points that arrive
        // from the other side are not queued back to the lock session.
        addWorldPointToList(point, worldPoints);
        this.setNeedsUpdate(true);
    }

    @Override
    public void onWorldPointAdded(WorldPoint point) {
        if (lockSession != null) {
            // The point is sent as a single subpath of three doubles [x, y, z] and queued with the
            // ADD operation, which appends rather than replacing the remote list.
            List<Double> coordinates = new ArrayList<>();
            coordinates.add((double) point.x);
            coordinates.add((double) point.y);
            coordinates.add((double) point.z);
            List<List<Double>> subpaths = new ArrayList<>();
            subpaths.add(coordinates);
            lockSession.queueCommand(TelestrationCommandGenerator.INSTANCE.appendWorldPoints(getDrawableType(), getUid(), subpaths),
                    TelestrationQueue.OperationType.ADD);
        }
    }

    /**
     * Translates an image point of the curve into the world space of the current transform.
     * The resulting point is added to the world points list.
     */
    @Nullable
    public Future<WorldPoint> hitTestWorldPointAsync(final PointF imagePoint) {
        ARCamera camera = getCamera();
        // Returns null instead of a future when there is no camera, so callers must check before
        // calling get.
        if (camera == null) return null;

        FutureTask<WorldPoint> p = new FutureTask<>(() -> {
            // The hit test runs only while no pose is set. After the transform is bound, later
            // points skip it and are unprojected against the same worldMatrix.
            if (!hasPose) {
                float[] modelMatrix = new float[16];
                HitResult hit = hitTest(imagePoint);

                // Bind our entity to the currently tested plane
                if (hit != null && hit.getTrackable() != null) {
                    Trackable trackable = hit.getTrackable();

                    if (trackable instanceof Plane) {
                        ((Plane) trackable).getCenterPose().toMatrix(modelMatrix, 0);
                        updateTransform(modelMatrix, hit.getHitPose());
                    } else if (trackable instanceof Point) {
                        // A feature point only yields a transform when computeAnchorMatrix
                        // succeeds; otherwise no point is produced.
                        if (!computeAnchorMatrix(modelMatrix, ((Point) trackable).getPose(), false)) {
                            return null;
                        }
                        updateTransform(modelMatrix, hit.getHitPose());
                    } else {
                        // Trackables other than planes and points are rejected and the future
                        // resolves to null.
                        return null;
                    }
                } else {
                    // Draw the 3D curve on a virtual plane
                    Timber.d("Draw the 3D curve on a virtual plane");
                    // With no hit at all, a matrix from computeViewMatrix stands in as a virtual
                    // plane, and updateTransform gets no hit pose.
                    if (!computeViewMatrix(modelMatrix)) {
                        return null;
                    }
                    updateTransform(modelMatrix, (Pose) null);
                }
            }
            // This is checked again instead of using else, so the unprojection also runs in the
            // same task that just set the transform, if hasPose is true by then.
            if (hasPose) {
                float[] normal = unprojectImagePoint(imagePoint);
                if (normal != null) {
                    // The unprojected point is appended to worldPoints here, on the camera's
                    // executor thread, not on the caller's thread.
                    WorldPoint worldPoint = addWorldPointFromArray(normal, worldPoints);
                    setNeedsUpdate(true);
                    return worldPoint;
                }
                // Unprojection failed. Return null to the caller
            }

            return null;
        });

        // Run it on the camera's task executor
        camera.executeAsyncTask(p::run);
        // FutureTask runs the callable once on the camera's executor; get on the returned future
        // blocks until then.
        return p;
    }

    @Nullable
    public final float[] unprojectImagePoint(PointF imagePoint) {
        // Without a bound transform there is nothing to unproject against, so null is returned.
        if (!hasPose) return null;

        float[] modelMatrix = this.worldMatrix;
        float[] normal = new float[4];
        // unprojectPoint fills the 4-float array; it is returned only when that call reports
        // success.
        if (unprojectPoint(normal, modelMatrix, imagePoint)) {
            return normal;
        }
        return null;
    }

    /**
     * Converts a normalized image point into a {@link WorldPoint}, waiting for the result.
     *
     * @param normalizedImagePoint (0..1, 0..1)
     * @return The point in world space. Might be null on error.
     */
    @Nullable
    public WorldPoint convertNormalizedImagePoint(PointF normalizedImagePoint) {
        // The input point is in 0-1 normalized points. Convert.
        PointF cameraPoint = convertNormalizedPointToImagePoint(normalizedImagePoint);

        if (cameraPoint == null) {
            return null;
        }

        // When there is no camera the future is null and the get below fails into the same catch,
        // so the method returns null.
        Future<WorldPoint> p = hitTestWorldPointAsync(cameraPoint);
        try {
            // wait a bit for the transform task to finish
            return p.get(1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Timber.w(e);
        }
        return null;
    }

    /**
     * Broadcast an update to the telestration communicator with all local world points.
     *
     * @see #addWorldPoint(WorldPoint)
     */
    public final void sendWorldPointsUpdate() {
        // Unlike onWorldPointAdded, this flattens every point into one subpath [x0, y0, z0, x1,
        // y1, z1, ...] and sends it straight to the communicator as an update command instead of
        // queuing it.
        List<List<Double>> subpaths = new ArrayList<>();
        List<Double> subpath = new ArrayList<>();
        //Squashes the curves into one big sub path
        for (WorldPoint p : worldPoints) {
            subpath.add((double) p.x);
            subpath.add((double) p.y);
            subpath.add((double) p.z);
        }
        subpaths.add(subpath);
        HLGssVideoManager.INSTANCE.getTelestrationCommunicator().sendTelestrationCommands(Collections.singletonList(
                TelestrationCommandGenerator.INSTANCE.updateWorldPoints(getDrawableType(), getUid(), subpaths)));
    }

    @Override
    public void generateTriangles(boolean force) {
        // The force flag is not used; the buffers are rebuilt on every call.
        buildTriangleBuffers();
    }

    @Override
    public CopyOnWriteArrayList<ControlPoint> getControlPoints() {
        return controlPoints;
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

    /**
     * This primary task of this method is to raycast the given image point into world space and
     * write the results into the ControlPoint.
     */
    @Override
    public void processImagePoint(ControlPoint pair) {
        Timber.v("processImagePoint: %s - %s - %s", pair, pair.getImagePoint(), pair.getTouchPoint());

        // Failed points are not processed again.
        if (pair.getState() == ControlPoint.State.FAILED) {
            return;
        }

        // Check to see if it was in the camera space and short-circuit early since we won't render
        // anyway.
        if (!isPointInCamera(pair)) {
            // Points outside the camera are marked FAILED at once, with no hit-test task started.
            pair.setState(ControlPoint.State.FAILED);
            return;
        }

        pair.setState(ControlPoint.State.TRANSLATING);

        Future<WorldPoint> worldPointFuture = hitTestWorldPointAsync(pair.getImagePoint());
        WorldPoint point = null;

        try {
            // This blocks the caller for up to 500 ms. A timeout leaves the point FAILED, even
            // though the task may still add a world point later.
            point = worldPointFuture.get(500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Timber.w(e);
        }

        if (point != null) {
            pair.setTranslatedPoint(point);
        } else {
            // Else, the raycast missed and we failed. Mark it as such.
            pair.setState(ControlPoint.State.FAILED);
        }
    }

    @Override
    public void putNewPointsInTargetSpace(Rect cameraImageBounds, ControlPoint pair) {
        convertClick(cameraImageBounds, pair);
    }

    /**
     * Converts the screen point of the control point into an image point. On the receiver side the
     * normalized image point is sent to the communicator, otherwise it is processed locally.
     */
    public final void convertClick(Rect cameraImageBounds, ControlPoint pair) {
        // On a remote camera the receiver places the point: it is only sent, never added locally. It goes from
        // TRANSLATING to DRAWN once sent.
        if (!useLocalCamera) {
            // Remote camera: the screen point is normalized against the receiver's video size and
            // only the normalized image point is sent, so the point is never raycast locally.
            RectF bounds = new RectF(cameraImageBounds);
            HLGssVideoManager manager = HLGssVideoManager.INSTANCE;
            TelestrationUtil.convertScreenPointToNormalizedImagePoint(pair, bounds,
                    TelestrationUtil.getReceiverVideoSize(manager));
            pair.setState(ControlPoint.State.TRANSLATING);
            manager.getTelestrationCommunicator().sendImagePoint(getUid(), pair.getImagePoint());
            pair.setState(ControlPoint.State.DRAWN);
        } else {
            ARCamera camera = getCamera();
            if (camera == null) {
                // Without a camera the point cannot be raycast, so it is marked FAILED.
                pair.setState(ControlPoint.State.FAILED);
                return;
            }
            float videoWidth = camera.getVideoWidth();
            float videoHeight = camera.getVideoHeight();
            // Local camera: the screen point is mapped into pixel coordinates of the camera video,
            // and then raycast synchronously by processImagePoint.
            TelestrationUtil.convertScreenPointToImagePoint(pair, new RectF(cameraImageBounds),
                    new SizeF(videoWidth, videoHeight));
            processImagePoint(pair);
        }
    }

    @Override
    public void render(@NonNull Shader shader, Rect cameraImageBounds) {
        setupGL();

        Lock l = readWriteLock.readLock();
        boolean acquired = false;
        try {
            // If a writer holds the lock for more than 100 ms, this frame draws nothing for the
            // curve instead of blocking the GL thread.
            acquired = l.tryLock(100, TimeUnit.MILLISECONDS);
            if (acquired) {
                // The correction matrix is uploaded as the model matrix, so the mesh vertices are
                // already in the curve's own world coordinates.
                FloatBuffer api = FloatBuffer.wrap(correctionMatrix);
                int matUniform = shader.getUniformLocation("u_ModelMatrix");
                GLES20.glUniformMatrix4fv(matUniform, 1, false, api);

                drawVertices(shader, cameraImageBounds);
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (acquired) {
                l.unlock();
            }
        }
    }

    @Override
    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    @Override
    public void setPointsIndex(int pointsIndex) {
        this.pointsIndex = pointsIndex;
    }

    @Override
    public void setTranslatedPointsBuffer(FloatBuffer translatedPointsBuffer) {
        this.translatedPointsBuffer = translatedPointsBuffer;
    }

    public boolean update(ARCurve model) {
        boolean needsUpdate = false;
        Lock writeLock = readWriteLock.writeLock();
        boolean acquired = false;
        try {
            // If the write lock is not acquired within 500 ms, nothing in the model is applied and
            // false is returned.
            acquired = writeLock.tryLock(500, TimeUnit.MILLISECONDS);
            if (!acquired) {
                return needsUpdate;
            }

            // A full replacement resets the model's flag and pointsIndex, and discards the control
            // points together with the old world points.
            if (model.isAllNewPoints()) {
                model.setIsAllNewPoints(false);
                this.worldPoints.clear();
                this.controlPoints.clear();
                this.setPointsIndex(0);

                addWorldPoints(model.getPoints());

                needsUpdate = true;
            } else if (model.getPoints().size() != worldPoints.size()) {
                // The points are copied before worldPoints is cleared, so the re-added list stays
                // intact even if it shares storage with worldPoints.
                ArrayList<WorldPoint> copy = new ArrayList<>(model.getPoints());

                this.worldPoints.clear();
                this.controlPoints.clear();

                // addWorldPoints synchronizes on this while the write lock is held, so the lock
                // order here is write lock first, then monitor.
                addWorldPoints(copy);

                needsUpdate = true;
            }

            if (!TextUtils.equals(model.getColor(), hexColor)) {
                setColorHex(model.getColor());
                setNeedsUpdate(true);
                needsUpdate = true;
            }

            // Only the first correctionMatrix.length values are copied; a shorter or null model
            // matrix leaves the current one in place. This change does not affect the return
            // value.
            if (model.getCorrectionMatrix() != null && model.getCorrectionMatrix().length >= this.correctionMatrix.length) {
                System.arraycopy(model.getCorrectionMatrix(), 0, this.correctionMatrix, 0, this.correctionMatrix.length);
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (acquired) {
                writeLock.unlock();
            }
        }

        return needsUpdate;
    }

    /**
     * Builds the triangle vertex and index buffers from the translated points.
     */
    public final void buildTriangleBuffers() {
        // The mesh size comes from the world point count, but the vertex data is read from
        // translatedPointsBuffer. That buffer must hold xyz for at least sz * 10 points; for
        // example 5 world points give 50 points, 150 floats.
        int sz = worldPoints.size();
        // Ten translated points per world point
        int pointCount = sz * 10;
        int indexBytes = pointCount * SHORT_BYTES_PER_POINT;
        int coordBytes = pointCount * FLOAT_BYTES_PER_POINT;

        // Both buffers are allocated outside the lock and sized for the maximum; they replace the
        // current mesh only if the lock is acquired.
        FloatBuffer cacheCoords = ByteBuffer.allocateDirect(coordBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ShortBuffer cacheIndices = ByteBuffer.allocateDirect(indexBytes).order(ByteOrder.nativeOrder()).asShortBuffer();

        // The w components are set to 1 once; the relative get calls below fill only xyz.
        float[] f0 = new float[4];
        f0[3] = 1;

        float[] f1 = new float[4];
        f1[3] = 1;

        Lock l = readWriteLock.writeLock();
        boolean acquired = false;
        try {
            acquired = l.tryLock(500, TimeUnit.MILLISECONDS);
            if (acquired) {
                for (int i = 0; i < pointCount; ++i) {

                    if (i < pointCount - 1) {
                        // Two consecutive relative gets read point i into f0 and point i + 1 into
                        // f1, a segment whose ring is placed at point i.
                        translatedPointsBuffer.position(i * 3);
                        translatedPointsBuffer.get(f0, 0, 3);
                        translatedPointsBuffer.get(f1, 0, 3);
                    } else {
                        // end section -> build final segment for curves
                        float[] temp = new float[4];
                        // On the last point, f0 and f1 from the previous pass are swapped, so the
                        // final ring sits at the last point and is oriented from the reversed last
                        // segment.
                        System.arraycopy(f0, 0, temp, 0, 4);
                        System.arraycopy(f1, 0, f0, 0, 4);
                        System.arraycopy(temp, 0, f1, 0, 4);
                    }

                    addSegmentVertices(f0, f1, cacheCoords, cacheIndices);
                }
                // The first ring writes no indices, so the index buffer ends short of its
                // capacity. The limits trim both buffers to what was written, and the positions
                // rewind for reading.
                cacheCoords.limit(cacheCoords.position());
                cacheIndices.limit(cacheIndices.position());

                cacheCoords.position(0);
                cacheIndices.position(0);

                vertices = cacheCoords;
                vertexIndices = cacheIndices;

                // With no world points, the buffers are empty but still installed, and the mesh is
                // still marked ready.
                this.verticesReady = true;
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (acquired) {
                l.unlock();
            }
        }
    }

    /**
     * Add vertices and indices for an arbitrary line segment.
     */
    public final void addSegmentVertices(float[] point0, float[] point1, FloatBuffer coordSink, ShortBuffer indexSink) {
        // Vertex count before this ring is added
        int index = coordSink.position() / 4;

        // The segment direction sets the ring orientation; only the ring at point0 is added here.
        float dx = point1[0] - point0[0];
        float dy = point1[1] - point0[1];
        float dz = point1[2] - point0[2];

        // len is the horizontal (xz) length. Example: dx = 1, dy = 0, dz = 1 gives len = 1.414,
        // angleXZ = -45 degrees and angleXY = 0 degrees.
        float len = (float) Math.sqrt(dz * dz + dx * dx);
        float angleXZ = (float) -Math.atan2(dz, dx);
        float angleXY = (float) Math.atan2(dy, len);

        addRingVertices(point0, lineRadius, angleXZ, angleXY, coordSink);

        // The first ring has no previous ring to connect to.
        if (index < SEGMENT_SIDES) {
            return;
        }
        // The previous ring's vertices are the 3 written just before this one. For the second
        // ring, index = 3 and prev = 0.
        int prev = index - SEGMENT_SIDES;

        short[] previousRingIndices = new short[SEGMENT_SIDES];
        for (int i = 0; i < SEGMENT_SIDES; ++i) {
            previousRingIndices[i] = (short) (prev + i);
        }

        short[] currentRingIndices = new short[SEGMENT_SIDES];
        for (int i = 0; i < SEGMENT_SIDES; ++i) {
            currentRingIndices[i] = (short) (index + i);
        }

        // Every edge of the previous ring is paired with every edge of the current ring, giving 3
        // * 3 pairs of two triangles, or 54 indices. For the second ring, i = 0 and j = 0 give (0,
        // 1, 3) and (3, 4, 1).
        for (int i = 0; i < SEGMENT_SIDES; ++i) {
            int ni = (i + 1) % SEGMENT_SIDES;
            for (int j = 0; j < SEGMENT_SIDES; ++j) {
                int nj = (j + 1) % SEGMENT_SIDES;

                // Two triangles connecting the previous ring to the current one
                indexSink.put(previousRingIndices[i]);
                indexSink.put(previousRingIndices[ni]);
                indexSink.put(currentRingIndices[j]);

                indexSink.put(currentRingIndices[j]);
                indexSink.put(currentRingIndices[nj]);
                indexSink.put(previousRingIndices[ni]);
            }
        }
    }

    /**
     * Adds a ring of vertices with radius r around the given point.
     */
    public final void addRingVertices(float[] point, float r, float angleXZ, float angleXY, FloatBuffer ringVertices) {
        // The offset is r along z; rotating about x keeps it at distance r from the x axis, which
        // the y and z rotations then align with the segment direction.
        float[] unitTranslate = new float[16];
        Matrix.setIdentityM(unitTranslate, 0);
        Matrix.translateM(unitTranslate, 0, 0, 0, r);

        float[] unitRotateY = new float[16];
        Matrix.setIdentityM(unitRotateY, 0);
        // Yaw by angleXZ around the y axis, converted from radians because Matrix.setRotateM takes
        // degrees.
        Matrix.setRotateM(unitRotateY, 0, (float) Math.toDegrees(angleXZ), 0, 1, 0);

        float[] unitRotateZ = new float[16];
        Matrix.setIdentityM(unitRotateZ, 0);
        Matrix.setRotateM(unitRotateZ, 0, (float) Math.toDegrees(angleXY), 0, 0, 1);

        float[] unitParent = new float[16];
        Matrix.setIdentityM(unitParent, 0);
        // Only xyz of the point are used; the w component does not affect the translation.
        Matrix.translateM(unitParent, 0, point[0], point[1], point[2]);

        float[] v = new float[4];
        float[] temp = new float[16];
        float[] unitRotateX = new float[16];
        for (int j = 0; j < SEGMENT_SIDES; ++j) {
            // Parent * RotateY * RotateZ * RotateX * Translate * Origin
            Matrix.setIdentityM(unitRotateX, 0);
            // Side j is rotated by 120 * j degrees around x, giving 0, 120 and 240 degrees for
            // three sides.
            Matrix.setRotateM(unitRotateX, 0, (360.f / SEGMENT_SIDES) * j, 1, 0, 0);

            Matrix.multiplyMM(temp, 0, unitRotateX, 0, unitTranslate, 0);
            // The clone keeps the input separate from the output array, since Matrix.multiplyMM
            // does not allow them to overlap.
            Matrix.multiplyMM(temp, 0, unitRotateZ, 0, temp.clone(), 0);
            Matrix.multiplyMM(temp, 0, unitRotateY, 0, temp.clone(), 0);
            Matrix.multiplyMM(temp, 0, unitParent, 0, temp.clone(), 0);

            // All 4 components of the transformed HOMOGENEOUS_ORIGIN are written, matching the 4
            // floats per vertex that FLOAT_BYTES_PER_POINT assumes.
            Matrix.multiplyMV(v, 0, temp, 0, HOMOGENEOUS_ORIGIN, 0);

            // Copy into final buffer
            ringVertices.put(v);
        }
    }

}
