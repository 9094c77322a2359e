/*
 * Keeps the geometry of a telestration drawn in an ARCore scene and ties it to an ARCore anchor so
 * that it follows tracking updates. Placing it (updateTransform/applyPose) stores the world matrix
 * and the inverse of the placement pose and creates an anchor. Each anchor update
 * (onAnchorsUpdated/updateAnchor) turns the anchor's new pose into a correction matrix, which
 * sendCorrectionMatrix queues as a GSS command. A ReentrantReadWriteLock with timed tryLock guards
 * the vertices and matrices, and the camera is reached only through a weak reference. Helpers
 * unproject screen points onto a plane, hit-test frames and draw the indexed vertex buffer with
 * GLES20.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ar.core.Anchor;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Point;
import com.google.ar.core.Pose;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;
import com.renvevex.libballyhooj.gss.TelestrationCommandGenerator;
import com.renvevex.libballyhooj.gss.models.WorldPoint;
import com.renvevex.lime.hlsdk.misc.MatrixPoseUtil;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.locks.TimedPhotoLock;
import com.renvevex.lime.hlsdk.models.gss.locks.TelestrationLock;
import com.renvevex.lime.hlsdk.models.renderer.Shader;
import com.renvevex.lime.hlsdk.models.renderer.camera.ARCamera;
import com.renvevex.lime.hlsdk.models.renderer.camera.ARMetaData;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import timber.log.Timber;

/**
 * Base class for telestrations that are placed in the AR world, anchored with ARCore and
 * guarded by a read-write lock.
 */
public abstract class ARTelestration extends TelestrationDrawable {

    /**
     * Used as DIMENSION_COUNT + 1, so the first three components (x, y, z) of each vertex count as
     * coordinates.
     */
    public static final int DIMENSION_COUNT = 2;
    /**
     * FLOATS_PER_VERTEX floats of Float.BYTES each: 4 × 4 = 16 bytes.
     */
    public static final int BYTES_PER_VERTEX = 16;
    public static final float HALF_UNIT = 0.5F;
    public static final int FLOATS_PER_VERTEX = 4;
    /**
     * Milliseconds to wait for the read lock before giving up; the write lock waits
     * WRITE_LOCK_TIMEOUT milliseconds.
     */
    public static final long READ_LOCK_TIMEOUT = 100L;
    public static final int REQUIRED_ANDROID_API = 24;
    public static final long WRITE_LOCK_TIMEOUT = 500L;
    /**
     * Multiplying a 4x4 matrix by this homogeneous point gives the matrix's translation column,
     * which is how positions are read out of matrices below.
     */
    public static final float[] HOMOGENEOUS_ORIGIN = new float[] {0, 0, 0, 1};


    /**
     * When non-null, addWorldPoint calls onWorldPointAdded, and the delayed task in
     * setFinishedReceivingNewTouchPoints completes this session.
     */
    @Nullable public TelestrationLock lockSession;

    public final boolean persistent;
    public boolean useLocalCamera = false;
    /**
     * Weak, so this drawable does not keep the camera alive; getCamera returns null once it is
     * collected or after tearDown.
     */
    public WeakReference<ARCamera> cameraRef;

    /**
     * Direct, native-order buffer of FLOATS_PER_VERTEX floats per vertex; getVertices and
     * drawVertices return early while verticesReady is false.
     */
    public FloatBuffer vertices;
    public ShortBuffer vertexIndices;
    public boolean verticesReady;

    public final ArrayList<WorldPoint> worldPoints = new ArrayList<>();
    public ArrayList<PointF> imagePoints = new ArrayList<>();
    public ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    public boolean drawingCompleted = false;

    public Anchor anchor;
    /**
     * World matrix from the last applyPose; computePose reads its translation and rotation.
     */
    public float[] worldMatrix = new float[16];
    public boolean hasPose = false;

    /**
     * Current anchor pose times inverseMatrix; identity until a tracking anchor update moves it
     * away from the placement pose.
     */
    public float[] correctionMatrix = new float[16];
    /**
     * Inverse of the pose at placement, set in applyPose and used by updateAnchor.
     */
    public float[] inverseMatrix = new float[16];

    public boolean finishedReceivingTouchPoints;

    /**
     * All three matrices start as identity, so a telestration that has no pose yet draws with no
     * transform and sends no correction.
     */
    public ARTelestration(String uid, String type, int color, String symbol, boolean persistent) {
        super(uid, type, color, symbol);
        this.persistent = persistent;
        Matrix.setIdentityM(worldMatrix, 0);
        Matrix.setIdentityM(this.inverseMatrix, 0);
        Matrix.setIdentityM(this.correctionMatrix, 0);
    }

    /**
     * Updates the world transform from the given GL matrix and pose under the write lock.
     * @param glMatrix - world matrix of the telestration
     */
    public void updateTransform(float[] glMatrix, Pose pose) {
        // A null matrix leaves the state untouched, without taking the lock.
        if (glMatrix == null)
            return;

        Lock writeLock = readWriteLock.writeLock();
        boolean locked = false;
        try {
            // If another thread holds the lock for more than WRITE_LOCK_TIMEOUT ms, the pose
            // update is dropped without any signal to the caller.
            locked = writeLock.tryLock(WRITE_LOCK_TIMEOUT, TimeUnit.MILLISECONDS);
            if (locked) {
                applyPose(glMatrix, pose);
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked)
                writeLock.unlock();
        }
    }

    /**
     * Null when the camera has been released, so callers such as hitTest have to check the result.
     */
    public final Frame getFrame() {
        ARCamera camera = getCamera();
        if (camera == null)
            return null;
        return camera.getCurrentFrame();
    }

    /**
     * Scales a normalized point to the video size of the camera.
     */
    public PointF convertNormalizedPointToImagePoint(PointF normalizedPoint) {
        if (normalizedPoint == null)
            return null;
        ARCamera camera = getCamera();
        if (camera == null)
            return null;
        float width = camera.getVideoWidth();
        float height = camera.getVideoHeight();
        // Example: normalized (0.5, 0.25) with a 1920x1080 video gives (960, 270).
        return new PointF(normalizedPoint.x * width, normalizedPoint.y * height);
    }

    @Nullable
    public TelestrationLock getLockSession() {
        return lockSession;
    }

    /**
     * Returns a heap copy, so the caller can read it without the lock; null means the lock timed
     * out, the vertices are not ready or the thread was interrupted.
     */
    public FloatBuffer getVertices(@NonNull ByteOrder order) {
        FloatBuffer verticesCopy;
        Lock readLock = readWriteLock.readLock();
        boolean locked = false;
        try {
            locked = readLock.tryLock(READ_LOCK_TIMEOUT, TimeUnit.MILLISECONDS);
            if (!locked)
                return null;
            if (!verticesReady)
                return null;
            // Rewinds first so that the whole buffer is copied, whatever position a previous
            // reader left it at.
            vertices.position(0);
            ByteBuffer byteBuffer = ByteBuffer.allocate(vertices.remaining() * Float.BYTES);
            // With a null order the copy keeps ByteBuffer's default big-endian order.
            if (order != null) {
                byteBuffer.order(order);
            }
            verticesCopy = byteBuffer.asFloatBuffer();
            verticesCopy.put(vertices);
            verticesCopy.position(0);
            // put advanced the shared buffer to its limit; resetting it keeps drawVertices and
            // other readers starting from 0.
            vertices.position(0);
        } catch (InterruptedException e) {
            Timber.v(e);
            return null;
        } finally {
            if (locked)
                readLock.unlock();
        }
        return verticesCopy;
    }

    /**
     * Unlike getVertices, this only checks that the buffer exists, not verticesReady, and it
     * converts the floats from the buffer's current position.
     */
    public Double[] getVerticesForGSS() {
        Double[] vertices;
        Lock readLock = readWriteLock.readLock();
        boolean locked = false;
        try {
            locked = readLock.tryLock(READ_LOCK_TIMEOUT, TimeUnit.MILLISECONDS);
            if (!locked || this.vertices == null)
                return null;
            vertices = toXyzDoubles(this.vertices);
        } catch (InterruptedException e) {
            Timber.v(e);
            return null;
        } finally {
            if (locked)
                readLock.unlock();
        }
        return vertices;
    }

    /**
     * Keeps x, y and z of every vertex, dropping the fourth component.
     */
    public static Double[] toXyzDoubles(FloatBuffer vertices) {
        // duplicate() reads through a separate position, so the source buffer's position is left
        // unchanged.
        float[] sFloats = new float[vertices.remaining()];
        vertices.duplicate().get(sFloats);
        // The remaining float count has to be a multiple of FLOATS_PER_VERTEX for the indices to
        // fit: 8 floats (2 vertices) give 3 × 8 / 4 = 6 doubles.
        Double[] dXyz = new Double[3 * sFloats.length / FLOATS_PER_VERTEX];
        int xyzCount = 0;
        for (int i = 0; i < sFloats.length; i++) {
            // i % 4 is 0, 1 or 2 for x, y and z, which are kept; 3 is w, which is skipped.
            if (i % FLOATS_PER_VERTEX < DIMENSION_COUNT + 1) {
                dXyz[xyzCount++] = (double) sFloats[i];
            }
        }
        return dXyz;
    }

    public boolean isEmptyVertexIndices() {
        return vertexIndices == null || vertexIndices.limit() == 0;
    }

    public boolean isEmptyVertices() {
        return vertices == null || vertices.limit() == 0;
    }

    /**
     * @return - whether the telestration is set up for the local camera.
     */
    public boolean isUseLocalCamera() {
        return useLocalCamera;
    }

    /**
     * Updates the correction matrix from the given anchors under the write lock.
     * @return - if anything changed
     */
    public boolean onAnchorsUpdated(ARCamera camera, Collection<Anchor> anchors) {
        // Takes the write lock because updateAnchor may replace correctionMatrix and clear the
        // anchor.
        Lock writeLock = readWriteLock.writeLock();
        boolean locked = false;
        try {
            locked = writeLock.tryLock(WRITE_LOCK_TIMEOUT, TimeUnit.MILLISECONDS);
            if (!locked)
                return false;
            // The finally block still unlocks after this return.
            return updateAnchor(anchors);
        } catch (InterruptedException e) {
            Timber.v(e);
            return false;
        } finally {
            if (locked)
                writeLock.unlock();
        }
    }

    public void sendCorrectionMatrix(TelestrationQueue queue) {
        if (queue == null)
            return;
        Lock readLock = readWriteLock.readLock();
        boolean locked = false;
        try {
            locked = readLock.tryLock(READ_LOCK_TIMEOUT, TimeUnit.MILLISECONDS);
            if (locked) {
                // The float matrix is widened to Double values for TelestrationCommandGenerator,
                // under the read lock so that a concurrent anchor update cannot leave it half
                // written.
                Double [] dCorrectionMatrix = new Double[16];
                for (int i = 0; i < this.correctionMatrix.length; i++) {
                    dCorrectionMatrix[i] = (double) this.correctionMatrix[i];
                }
                // Queued with the REPLACE operation type, keyed by this drawable's type and uid.
                queue.addToQueue(TelestrationCommandGenerator.INSTANCE.updateCorrectionMatrix(
                        getDrawableType(),
                        getUid(),
                        dCorrectionMatrix
                ), TelestrationQueue.OperationType.REPLACE);
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked)
                readLock.unlock();
        }
    }

    /**
     * Copies vertices of FLOATS_PER_VERTEX floats each (as GSS state gives them, padded with w = 1)
     * into the vertex buffer, growing it when needed. The caller holds the write lock.
     */
    public void loadVertices(float[] packedVertices) {
        // The buffer is reused when it is large enough and reallocated only to grow; it is direct
        // and in native order because glVertexAttribPointer reads it as a client array.
        if (vertices == null || vertices.capacity() < packedVertices.length) {
            vertices = ByteBuffer.allocateDirect(packedVertices.length * Float.BYTES)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        vertices.clear();
        vertices.put(packedVertices);
        // flip sets the limit to the number of floats just written: loading 24 floats into a
        // buffer of capacity 40 leaves position 0 and limit 24. verticesReady is not changed here.
        vertices.flip();
    }

    /**
     * Adds a world point to the given list, like addWorldPoint but without onWorldPointAdded.
     */
    public void addWorldPointToList(WorldPoint worldPoint, List<WorldPoint> worldPoints) {
        if (worldPoints == null)
            return;

        worldPoints.add(worldPoint);
    }

    public void setCorrectionMatrix(float[] correctionMatrix) {
        // Arrays shorter than 16 are ignored; only the first 16 elements of a longer array are
        // copied.
        if (correctionMatrix == null || correctionMatrix.length < this.correctionMatrix.length)
            return;
        Lock writeLock = readWriteLock.writeLock();
        boolean locked = false;
        try {
            locked = writeLock.tryLock(WRITE_LOCK_TIMEOUT, TimeUnit.MILLISECONDS);
            if (locked) {
                System.arraycopy(correctionMatrix, 0, this.correctionMatrix, 0, this.correctionMatrix.length);
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked)
                writeLock.unlock();
        }
    }

    public void setDrawingCompleted(boolean drawingCompleted) {
        this.drawingCompleted = drawingCompleted;
    }

    /**
     * A Handler built with no arguments posts to the calling thread's Looper, so this has to be
     * called on a thread that has one.
     */
    public void setFinishedReceivingNewTouchPoints(boolean finishedReceivingTouchPoints) {
        this.finishedReceivingTouchPoints = finishedReceivingTouchPoints;

        // After 2000 ms the runnable reads lockSession as it is at that time, not when it was
        // posted, completes it if present and closes the telestration stream for this uid.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.d(">>>andrsdk-342 close the stream and complete lock session: %s", lockSession);
                TimedPhotoLock session = lockSession;
                if (session != null) {
                    session.complete();
                }
                HLGssVideoManager.INSTANCE.getTelestrationCommunicator().closeStream(getUid());
            }
        }, 2000L);
    }

    /**
     * A null camera leaves the drawable unchanged and uninitialized.
     */
    public void setupForLocalCamera(ARCamera camera) {
        if (camera == null)
            return;
        this.cameraRef = new WeakReference<>(camera);
        this.useLocalCamera = true;
        // Resets the pose and matrices so that no transform from an earlier camera is applied to
        // the new one.
        Matrix.setIdentityM(worldMatrix, 0);
        hasPose = false;
        Matrix.setIdentityM(this.inverseMatrix, 0);
        Matrix.setIdentityM(this.correctionMatrix, 0);
        this.initialized = true;
    }

    /**
     * Remote mode keeps no camera reference, so methods that need getCamera return null or false
     * until setupForLocalCamera is called.
     */
    public void setupForRemoteCamera() {
        this.useLocalCamera = false;
        this.initialized = true;
        Matrix.setIdentityM(worldMatrix, 0);
        hasPose = false;
        Matrix.setIdentityM(this.inverseMatrix, 0);
        Matrix.setIdentityM(this.correctionMatrix, 0);
    }

    /**
     * Detaches the anchor and resets the camera and transform state.
     */
    @Override
    public void tearDown() {
        super.tearDown();
        ARCamera camera = getCamera();

        // The anchor is detached only while the camera is still reachable; without a camera the
        // anchor field is kept.
        if (camera != null) {
            if (anchor != null) {
                final Anchor anchorToRemove = anchor;
                // Detach runs on the camera's own task runner, and the field is cleared at once so
                // that nothing here uses the anchor again.
                camera.executeAsyncTask(anchorToRemove::detach);
                anchor = null;
            }
        }

        this.cameraRef = null;

        useLocalCamera = false;
        Matrix.setIdentityM(worldMatrix, 0);
        hasPose = false;
        Matrix.setIdentityM(this.inverseMatrix, 0);
        Matrix.setIdentityM(this.correctionMatrix, 0);

        // Synchronizes on the list itself, which acts as the monitor for worldPoints.
        synchronized (worldPoints) {
            worldPoints.clear();
        }
    }

    /**
     * Stores the world matrix, resets the correction matrix and re-creates the anchor at the
     * given pose (or at the pose computed from glMatrix).
     * @param glMatrix - world matrix of the telestration
     * @param pose - pose for the anchor, may be null
     */
    public void applyPose(float [] glMatrix, Pose pose) {
        // Requires glMatrix to hold at least 16 floats; updateTransform calls this under the write
        // lock.
        System.arraycopy(glMatrix, 0, this.worldMatrix, 0, this.worldMatrix.length);
        hasPose = true;

        // A new placement starts with no correction, because the new anchor has not moved yet.
        Matrix.setIdentityM(this.correctionMatrix, 0);

        // Without an explicit pose, both the anchor pose and the inverse come from glMatrix, and
        // computePose reads worldMatrix, which was just copied from it.
        if (pose == null) {
            pose = computePose(glMatrix);
            Matrix.invertM(this.inverseMatrix, 0, glMatrix, 0);
        }
        else {
            float [] poseMatrix = new float[16];
            pose.toMatrix(poseMatrix, 0);
            // With an explicit pose, the inverse is taken from the pose rather than from glMatrix,
            // so updateAnchor later measures movement against the anchor's own starting pose.
            Matrix.invertM(this.inverseMatrix, 0, poseMatrix, 0);
        }

        ARCamera camera = getCamera();
        if (camera != null) {
            // Only one anchor is kept: the old one is detached on this thread before the new one
            // is created. With no camera, the old anchor stays.
            if (anchor != null) {
                anchor.detach();
                anchor = null;
            }
            anchor = camera.createAnchor(pose);
        }
    }

    /**
     * Removes the translation of glMatrix, leaving its rotation in offsetMatrix.
     * @param glMatrix - source matrix
     */
    public void buildOffsetMatrix(float [] offsetMatrix, float [] glMatrix) {
        float [] translation = new float[4];
        float [] translationMatrix = new float[16];
        float [] translationMatrixInv = new float[16];
        // For M = T·R, M times the origin gives the translation t; T(t)⁻¹·M then leaves R.
        // Example: a translation of (1, 2, 3) becomes (0, 0, 0) while the rotation is kept.
        Matrix.multiplyMV(translation, 0, glMatrix, 0,  HOMOGENEOUS_ORIGIN, 0);
        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.translateM(translationMatrix, 0, translation[0], translation[1], translation[2]);
        Matrix.invertM(translationMatrixInv, 0, translationMatrix, 0);
        Matrix.multiplyMM(offsetMatrix, 0, translationMatrixInv, 0, glMatrix, 0);
    }

    public ARCamera getCamera() {
        return cameraRef != null ? cameraRef.get() : null;
    }

    /**
     * Builds a pose from the translation and rotation of the stored world matrix.
     */
    public Pose computePose(float [] glMatrix) {
        // Only the length of glMatrix is checked; the pose is built from this.worldMatrix.
        if (glMatrix == null || glMatrix.length < 16)
            return null;
        float [] translation = new float[4];
        float [] translationMatrix = new float[16];
        float [] translationMatrixInv = new float[16];
        float [] offsetMatrix = new float[16];
        Matrix.multiplyMV(translation, 0, this.worldMatrix, 0,  HOMOGENEOUS_ORIGIN, 0);
        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.translateM(translationMatrix, 0, translation[0], translation[1], translation[2]);
        Matrix.invertM(translationMatrixInv, 0, translationMatrix, 0);
        Matrix.multiplyMM(offsetMatrix, 0, translationMatrixInv, 0, this.worldMatrix, 0);

        float [] rotation = new float[4];
        // The same translation stripping as buildOffsetMatrix, after which the rotation part is
        // turned into a quaternion for the Pose.
        MatrixPoseUtil.matrixToQuaternion(rotation, offsetMatrix);
        return new Pose(translation, rotation);
    }

    /**
     * Rotates the y axis by the rotation of worldMatrix; used as the plane normal when
     * unprojecting points.
     */
    public void computeUpVector(float [] upVector, float [] worldMatrix) {
        float [] offsetMatrix = new float[16];
        buildOffsetMatrix(offsetMatrix, worldMatrix);
        // w is 1, but the offset matrix has no translation, so the result is just the rotated y
        // axis: identity rotation gives (0, 1, 0).
        float [] upVectorOrigin = new float[] {0, 1, 0, 1};
        Matrix.multiplyMV(upVector, 0, offsetMatrix, 0,  upVectorOrigin, 0);

    }

    /**
     * Determine if the point is in the cameraFrame.
     */
    public boolean isPointInCamera(ControlPoint controlPoint) {
        ARCamera camera = getCamera();
        if (camera == null)
            return false;
        PointF imagePoint = controlPoint.getImagePoint();
        // Bounds are inclusive, so a point at x equal to the video width counts as inside.
        return (imagePoint.x >= 0 && imagePoint.x <= camera.getVideoWidth()) &&
                (imagePoint.y >= 0 && imagePoint.y <= camera.getVideoHeight());

    }

    /**
     * Expects a length that is a multiple of FLOATS_PER_VERTEX: 12 floats give 3 vertices and 48
     * bytes, exactly room for 12 floats. It takes no lock and does not set verticesReady.
     */
    public void setVertices(float [] vertices) {
        // Each vertex takes BYTES_PER_VERTEX bytes.
        ByteBuffer bbVertices =
                ByteBuffer.allocateDirect(vertices.length / FLOATS_PER_VERTEX * BYTES_PER_VERTEX);
        bbVertices.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bbVertices.asFloatBuffer();
        buffer.position(0);
        buffer.put(vertices);
        buffer.position(0);
        this.vertices = buffer;
    }

    /**
     * Hit-tests the point against the current frame, preferring planes over feature points.
     * @param normalizedPoint - point to test
     */
    public HitResult hitTest(PointF normalizedPoint) {
        if (normalizedPoint == null) {
            return null;
        }

        Frame frame = getFrame();
        if (frame == null)
            return null;
        HitResult screenHitResult = null;

        // The point's coordinates are passed to ARCore as given; the results are scanned in the
        // order ARCore returns them.
        List<HitResult> hitResults = frame.hitTest(normalizedPoint.x, normalizedPoint.y);

        for (HitResult hit : hitResults) {
            Trackable trackable = hit.getTrackable();

            if (trackable == null) {
                continue;
            }

            // If a plane was hit, check that it was hit inside the plane extents or polygon.
            if (trackable instanceof Plane &&
                    (((Plane) trackable).isPoseInExtents(hit.getHitPose()) ||
                            ((Plane) trackable).isPoseInPolygon(hit.getHitPose()))) {
                Timber.d("Found a hit result on a physical plane");
                // The first plane hit inside its extents or polygon wins, so the second pass only
                // runs when no such plane hit exists.
                screenHitResult = hit;
                break;
            }
        }


        if (screenHitResult != null) {
            return screenHitResult;
        }

        // If there was no hit yet, check for hits on a feature point.
        for (HitResult hit : hitResults) {
            Trackable trackable = hit.getTrackable();
            if (trackable instanceof Point) {
                // Skip feature points that are too close to the camera.
                Pose cameraPose = frame.getCamera().getPose();
                Pose objectPose = ((Point) trackable).getPose();
                float [] cameraToOrigin = cameraPose.transformPoint(HOMOGENEOUS_ORIGIN);
                float [] objectToOrigin = objectPose.transformPoint(HOMOGENEOUS_ORIGIN);
                // Distance between the camera position and the feature point position; ARCore
                // poses are in meters, so 0.02 is 2 cm.
                float distance = arrayDistance(objectToOrigin, cameraToOrigin);

                // Hits on a feature point are only looked at when no plane was hit.
                if (distance > 0.02) {
                    Timber.d("Found a hit result on a feature point");
                    screenHitResult = hit;
                    break;
                }
            }
        }

        return screenHitResult;
    }

    /**
     * Computes a view matrix half a unit in front of the current camera pose, rotated to face
     * forward.
     * @param viewMatrixOut - receives the matrix
     *
     * @return whether the matrix was computed
     */
    public boolean computeViewMatrix(float [] viewMatrixOut) {
        if (viewMatrixOut == null)
            return false;

        ARCamera camera = getCamera();
        if (camera == null)
            return false;

        ARMetaData data = camera.getCurrentMetaData();
        if (data == null)
            return false;

        float [] poseMatrix = new float[16];
        try {
            // The pose is copied inside read so that it is taken consistently with the metadata's
            // own guard; an interruption makes the method return false.
            data.read(() -> {
                System.arraycopy(
                        data.getPoseMatrix(), 0, poseMatrix, 0, poseMatrix.length
                );
            });
        } catch (InterruptedException e) {
            Timber.d(e);
            return false;
        }

        // Rotates from portrait to landscape.
        float [] forwardRotation = new float[16];
        Matrix.setIdentityM(forwardRotation, 0);
        Matrix.rotateM(forwardRotation, 0, 90f, -1, 0, 0);


        float [] backOut = new float[16];
        Matrix.setIdentityM(backOut, 0);
        // The camera looks down −z, so moving −0.5 along z puts the origin half a unit in front of
        // the camera.
        Matrix.translateM(backOut, 0, 0, 0, -HALF_UNIT);

        float [] localMatrix = new float[16];
        // backOut·rotation applies the rotation first and then the offset, both in camera space;
        // the camera pose on the left then moves the result into world space.
        Matrix.multiplyMM(localMatrix, 0, backOut, 0, forwardRotation, 0);
        Matrix.multiplyMM(viewMatrixOut, 0, poseMatrix, 0, localMatrix, 0);

        return true;
    }

    /**
     * Places a matrix at the anchor's position, as seen from the current camera pose, with either
     * the anchor's own rotation (mirrorProjection) or a fixed 90° tilt about −x.
     */
    public boolean computeAnchorMatrix(float [] anchorMatrix, Pose anchorPose, boolean mirrorProjection) {
        if (anchorPose == null || anchorMatrix == null)
            return false;

        ARCamera camera = getCamera();
        if (camera == null)
            return false;

        ARMetaData data = camera.getCurrentMetaData();
        if (data == null)
            return false;

        float [] poseMatrix = new float[16];
        try {
            data.read(() -> {
                System.arraycopy(
                        data.getPoseMatrix(), 0, poseMatrix, 0, poseMatrix.length
                );
            });
        } catch (InterruptedException e) {
            Timber.d(e);
            return false;
        }

        float [] worldMatrix = new float[16];
        float [] worldMatrixInv = new float[16];
        float [] anchorMatrix2 = new float[16];
        Matrix.invertM(worldMatrixInv, 0, poseMatrix, 0);
        anchorPose.toMatrix(worldMatrix, 0);
        // cameraPose⁻¹·anchorWorld expresses the anchor in camera space; its translation column is
        // read next.
        Matrix.multiplyMM(anchorMatrix2, 0, worldMatrixInv, 0, worldMatrix, 0);


        float [] translatedPosition = new float[4];
        Matrix.multiplyMV(translatedPosition, 0, anchorMatrix2, 0, HOMOGENEOUS_ORIGIN, 0);

        float [] forwardRotation = new float[16];
        if (mirrorProjection) {
            // The local worldMatrix here shadows the field and holds the anchor pose, so the
            // anchor's rotation is kept without its translation.
            buildOffsetMatrix(forwardRotation, worldMatrix);
        }
        else {
            Matrix.setIdentityM(forwardRotation, 0);
            Matrix.rotateM(forwardRotation, 0, 90f, -1, 0, 0);
        }

        float [] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, translatedPosition[0], translatedPosition[1], translatedPosition[2]);
        float [] localMatrix = new float[16];
        Matrix.multiplyMM(localMatrix, 0, modelMatrix, 0, forwardRotation, 0);
        // poseMatrix·translate·rotation moves the camera-space placement back into world space,
        // giving the anchor's world position with the chosen rotation.
        Matrix.multiplyMM(anchorMatrix, 0, poseMatrix, 0, localMatrix, 0);
        return true;
    }

    /**
     * Returns pose2 relative to pose1: pose1^-1 * pose2.
     */
    public Pose diffPose(Pose pose1, Pose pose2) {
        Pose pose1Inv = pose1.inverse();
        return pose1Inv.compose(pose2);
    }


    /**
     * Computes modelMatrix⁻¹·transformation and writes the origin of that product, which is the
     * origin of transformation expressed in model space. translatedPosition needs at least four
     * floats.
     */
    public void transformToLocal(float [] translatedPosition, final float [] modelMatrix, float [] transformation) {
        float [] modelMatrixInv = new float[16];
        float [] localPoint = new float[16];
        Matrix.invertM(modelMatrixInv, 0, modelMatrix, 0);
        Matrix.multiplyMM(localPoint, 0, modelMatrixInv, 0, transformation, 0);
        Matrix.multiplyMV(translatedPosition, 0, localPoint, 0, HOMOGENEOUS_ORIGIN, 0);
    }

    /**
     * Intersects the ray through the image point with the plane that passes through the
     * origin of modelMatrix, with its y axis as normal.
     * @param out - receives the world point
     * @param nearWorldPoint - image point, y measured from the top
     * @return whether an intersection was found
     */
    public boolean unprojectPoint(float [] out, float [] modelMatrix, PointF nearWorldPoint) {
        if (out == null || nearWorldPoint == null || modelMatrix == null)
            return false;

        ARCamera camera = getCamera();
        if (camera == null)
            return false;

        ARMetaData data = camera.getCurrentMetaData();
        if (data == null)
            return false;

        final float [] projectionMatrix = new float[16];
        final float [] poseMatrix = new float[16];
        // Viewport in video pixels; gluUnProject maps window coordinates in this rectangle back
        // through the projection.
        final int [] view = new int[] {0, 0, camera.getVideoWidth(), camera.getVideoHeight()};
        try {
            data.read(() -> {
                System.arraycopy(
                        data.getProjectionMatrix(), 0, projectionMatrix, 0, projectionMatrix.length
                );
                System.arraycopy(
                        data.getPoseMatrix(), 0, poseMatrix, 0, poseMatrix.length
                );
            });
        } catch (InterruptedException e) {
            Timber.d(e);
            return false;
        }

        float [] translatedPosition = new float[4];
        Matrix.multiplyMV(translatedPosition, 0, modelMatrix, 0, HOMOGENEOUS_ORIGIN, 0);

        float [] upVector = new float[4];

        // The plane normal is modelMatrix's rotated y axis, and translatedPosition is a point on
        // the plane.
        computeUpVector(upVector, modelMatrix);

        //d of the plane ax + by + cz + d = 0
        float const_from_origin = (translatedPosition[0] * upVector[0] + translatedPosition[1] * upVector[1] + translatedPosition[2] * upVector[2]);
        // With normal n and point p on the plane, n·x + d = 0 gives d = −n·p.
        float d = - const_from_origin;


        float [] mvMatrix = new float[16];
        // The modelview is identity, so the unprojected points are in camera space; poseMatrix
        // moves them to world space below.
        Matrix.setIdentityM(mvMatrix, 0);

        float [] near=new float[4];
        float [] far=new float[4];
        float [] y_near_world=new float[4];
        float [] y_far_world=new float[4];
        float rawx = nearWorldPoint.x;
        float rawy = nearWorldPoint.y;

        // view[3] − rawy flips y from top-origin image coordinates to OpenGL's bottom-origin
        // window coordinates. gluUnProject returns 1 on success and any other value when the
        // matrices cannot be inverted.
        if(1!= GLU.gluUnProject(rawx, view[3] -rawy, 1.0f, mvMatrix, 0, projectionMatrix, 0, view, 0, near, 0) )
            return false;
        // Dividing by w turns the homogeneous result into a 3D point before the pose is applied.
        near[0] /= near[3];
        near[1] /= near[3];
        near[2] /= near[3];
        near[3] = 1;
        if(1!= GLU.gluUnProject(rawx, view[3] -rawy, 100.0f, mvMatrix, 0, projectionMatrix, 0, view, 0, far, 0) )
            return false;
        far[0] /= far[3];
        far[1] /= far[3];
        far[2] /= far[3];
        far[3] = 1;

        Matrix.multiplyMV(y_near_world, 0, poseMatrix, 0, near, 0);
        Matrix.multiplyMV(y_far_world, 0, poseMatrix, 0, far, 0);

        float x0 = y_near_world[0];
        float y0 = y_near_world[1];
        float z0 = y_near_world[2];
        // The ray runs from the near point toward the far point; its length does not matter,
        // because t is scaled by it.
        float[] dir = {y_far_world[0] - x0, y_far_world[1] - y0, y_far_world[2] - z0};
        float denom = upVector[0] * dir[0] + upVector[1] * dir[1] + upVector[2] * dir[2];

        // A zero dot product means the ray is parallel to the plane, so there is no single
        // intersection.
        if (denom == 0) {
            return false;
        }
        // Solving n·(x0 + t·dir) + d = 0. Example: n = (0, 1, 0), d = 0, x0 = (0, 2, 0), dir = (0,
        // −4, 1) gives t = 0.5 and out = (0, 0, 0.5). t is not limited in sign or range.
        float t = -(x0 * upVector[0] + y0 * upVector[1] + z0 * upVector[2] + d) / denom;
        out[0] = x0 + t * dir[0];
        out[1] = y0 + t * dir[1];
        out[2] = z0 + t * dir[2];
        out[3] = 1f;
        return true;
    }

    public float [] transformOrigin(Pose pose) {
        if (pose == null)
            return null;
        return pose.transformPoint(HOMOGENEOUS_ORIGIN);
    }

    /**
     * Converts the vertex to a WorldPoint and adds it to the list.
     * @param vertex - x, y, z of the point
     */
    @Nullable
    public WorldPoint addWorldPointFromArray(float[] vertex, ArrayList<WorldPoint> worldPoints) {
        // A null conversion result skips the list and returns null.
        WorldPoint worldPoint = TelestrationUtil.getWorldPointFromArray(vertex);
        if (worldPoint != null) {
            return addWorldPoint(worldPoint, worldPoints);
        }
        return null;
    }

    /**
     * The caller supplies the list, and no lock or synchronization is taken here.
     */
    @Nullable
    public WorldPoint addWorldPoint(WorldPoint worldPoint, ArrayList<WorldPoint> worldPoints) {
        if (worldPoints == null)
            return null;

        worldPoints.add(worldPoint);

        // The hook only runs while a lock session exists; addWorldPointToList never calls it.
        if (lockSession != null) {
            onWorldPointAdded(worldPoint);
        }

        return worldPoint;
    }

    /**
     * Empty hook; subclasses override it to react to each point added while a lock session is
     * active.
     */
    public void onWorldPointAdded(WorldPoint worldPoint) {

    }


    /**
     * Draws the indexed triangles of the vertex buffer with the given shader.
     *
     * @param shader
     * @param cameraPixelRectangle
     */
    public void drawVertices(
            @NonNull Shader shader,
            Rect cameraPixelRectangle
    ) {
        // Does not take the read lock; it has to run on the GL thread with the shader's program
        // already in use.
        if (!verticesReady)
            return;
        if (vertices == null)
            return;
        if (vertexIndices == null)
            return;

        // Both buffers are rewound because GL reads client arrays from their current position and
        // getVertices or earlier draws may have moved them.
        vertices.position(0);
        vertexIndices.position(0);
        int count = vertexIndices.remaining();
        int mPositionAttribute = shader.getAttribLocation("a_Position");
        int mColorUniform = shader.getUniformLocation("u_Color");
        // colorBuffer is passed as one vec3 color for the whole draw.
        GLES20.glUniform3fv(mColorUniform, 1, colorBuffer);
        // A stride of 0 means the vertices are packed tightly, FLOATS_PER_VERTEX floats each,
        // matching the layout of vertices.
        GLES20.glVertexAttribPointer(
                mPositionAttribute,
                FLOATS_PER_VERTEX,
                GLES20.GL_FLOAT,
                false,
                0,
                vertices
        );
        GLES20.glEnableVertexAttribArray(mPositionAttribute);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, vertexIndices);
        GLES20.glDisableVertexAttribArray(mPositionAttribute);

    }

    /**
     * Euclidean distance in x, y, z: (0, 0, 0) and (3, 4, 0) are 5 apart.
     */
    public float worldDistance(WorldPoint worldPoint, WorldPoint ptWorld) {
        float dx = worldPoint.x - ptWorld.x;
        float dy = worldPoint.y - ptWorld.y;
        float dz = worldPoint.z - ptWorld.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Uses only the first three elements, so homogeneous w values do not affect the distance.
     */
    public float arrayDistance(float [] ptv0, float [] ptv1) {
        float dx = ptv0[0] - ptv1[0];
        float dy = ptv0[1] - ptv1[1];
        float dz = ptv0[2] - ptv1[2];
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Set the indices to be drawn.
     * @param indices - vertex indices
     * @param count - number of vertex floats
     */
    public void setVertexIndices(short [] indices, int count) {
        // count is a float count: count/4 vertices give count/4 − 2 triangles of 3 shorts (6
        // bytes) each. Example: count 24 → 6 vertices → 4 triangles → 24 bytes = 12 shorts, which
        // indices must not exceed.
        ByteBuffer bbVertexIndices =
                ByteBuffer.allocateDirect((count / FLOATS_PER_VERTEX - 2) * 6);
        bbVertexIndices.order(ByteOrder.nativeOrder());
        ShortBuffer buffer = bbVertexIndices.asShortBuffer();
        buffer.position(0);
        buffer.put(indices);
        buffer.position(0);
        this.vertexIndices = buffer;
    }



    /**
     * Empty hook for subclasses that handle each incoming control point.
     */
    public void processImagePoint(ControlPoint controlPoint) {}

    /**
     * Update the correction matrix from the tracking state of the anchor.
     *
     * @param anchors - updated anchors
     * @return whether the pose was updated
     */
    public boolean updateAnchor(Collection<Anchor> anchors) {

        // The checks stop early in this order: no anchors, no anchor of our own, our anchor not
        // among the updated ones, drawing not yet completed.
        if (anchors == null) {
            return false;
        }

        if (this.anchor == null)
            return false;

        if (!anchors.contains(this.anchor))
            return false;

        if (!drawingCompleted)
            return false;

        // A stopped anchor will not track again, so it is dropped and the correction goes back to
        // identity; a later applyPose has to create a new one.
        if (anchor.getTrackingState() == TrackingState.STOPPED) {
            anchor.detach();
            this.anchor = null;
            Matrix.setIdentityM(this.correctionMatrix, 0);
            Timber.d("Anchor stopped and removed");
            return false;
        }

        // Paused keeps the anchor and the last correction, so the drawing stays where it was until
        // tracking resumes.
        if (anchor.getTrackingState() == TrackingState.PAUSED) {
            Timber.d("Anchor paused");
            return false;
        }

        if (anchor.getTrackingState() == TrackingState.TRACKING) {

            // correction = current anchor pose * inverse of the pose at placement
            float [] anchorMatrix = new float[16];
            anchor.getPose().toMatrix(anchorMatrix, 0);
            // Right after placement the anchor pose equals the placement pose, so the result is
            // identity; after that it carries the drift that ARCore has applied to the anchor. The
            // caller holds the write lock.
            Matrix.multiplyMM(this.correctionMatrix, 0, anchorMatrix, 0, this.inverseMatrix, 0);

            Timber.d(
                    "%s - %s: Pose Updated: %s",
                    getDrawableType(), getUid(), Arrays.toString(correctionMatrix)
            );
            // true is returned only here, which tells onAnchorsUpdated's caller that
            // correctionMatrix has changed.
            return true;
        }

        return false;
    }
}
