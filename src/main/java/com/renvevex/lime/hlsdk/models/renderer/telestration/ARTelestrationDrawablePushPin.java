package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.SizeF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ar.core.Anchor;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Point;
import com.google.ar.core.Pose;
import com.google.ar.core.Trackable;
import com.renvevex.libballyhooj.gss.TelestrationCommandGenerator;
import com.renvevex.libballyhooj.gss.TelestrationType;
import com.renvevex.libballyhooj.gss.models.ARPushPin;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.locks.TelestrationLock;
import com.renvevex.lime.hlsdk.models.renderer.Shader;
import com.renvevex.lime.hlsdk.models.renderer.camera.ARCamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import timber.log.Timber;

/**
 * A class for drawing an AR 3D Push Pin.
 */
public class ARTelestrationDrawablePushPin extends ARTelestration {

    /**
     * Pin cylinder size in meters, in the pin's own space, used by detectCollision. The minimum
     * height sits slightly below zero, so a camera just under the base still counts as inside.
     */
    public static final float PIN_RADIUS = 0.025f; // 2.5 cm
    public static final float PIN_MIN_HEIGHT = -0.005f;
    public static final float PIN_MAX_HEIGHT = 0.05f; // 5 cm

    /**
     * placePin sets this: HORIZONTAL for a horizontal plane hit, VERTICAL for a vertical plane
     * hit, ANY for a feature point or the virtual plane.
     */
    public enum Orientation { ANY, HORIZONTAL,  VERTICAL }

    /**
     * Model matrix (position and rotation) with respect to world coordinates
     */
    public float[] modelMatrix = new float[16];

    /**
     * Normal transformation matrix
     */
    public float[] normalMatrix = new float[16];

    /**
     * Flag indicating how the 3D Push Pin is to be drawn.
     * Possible values: ANY, HORIZONTAL (relative to the plane it was drawn upon),
     * or VERTICAL (relative to the plane it was drawn upon)
     */
    public Orientation orientation = Orientation.ANY;

    /**
     * Non-persistent variant of the full constructor.
     */
    public ARTelestrationDrawablePushPin(String owner, String uid, int gssZIndex, String hexColor,
                                         @Nullable TelestrationLock lockSession) {
        this(owner, uid, gssZIndex, hexColor, lockSession, false);
    }

    /**
     * Constructor
     * @param owner Participant ID of the user who is the owner of the Drawable
     * @param uid The unique identifier assigned to this TelestrationDrawable
     * @param gssZIndex The position of this TelestrationDrawable in the stack for all TelestrationDrawables
     * @param hexColor The hexadecimal representation of the color that this drawable is to be rendered as
     * @param lockSession The lock session object associated with this Drawable
     */
    public ARTelestrationDrawablePushPin(String owner, String uid, int gssZIndex, String hexColor,
                                         @Nullable TelestrationLock lockSession, boolean persistent) {
        super(owner, uid, gssZIndex, hexColor, persistent);
        drawableType = TelestrationType.AR_PUSH_PINS;
        this.lockSession = lockSession;
        // Both matrices start as identity so the uniforms are valid before any pose exists.
        // canRender stays false until hasPose is set.
        Matrix.setIdentityM(normalMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public boolean canRender() {
        return hasPose;
    }

    /**
     * Does nothing before a pose exists or when there is no lock session. Within this class it is
     * called while the read or write lock is held.
     */
    public void updateGssPose() {
        if (!hasPose || lockSession == null)
            return;

        // The command generator takes Double[], so each float is widened. The column-major order
        // of android.opengl.Matrix is kept.
        Double[] pose = new Double[modelMatrix.length];
        for (int i = 0; i < modelMatrix.length; ++i)
            pose[i] = (double)modelMatrix[i];

        lockSession.queueCommand(
                TelestrationCommandGenerator.INSTANCE.updatePose(
                        getDrawableType(),
                        getUid(),
                        pose),
                TelestrationQueue.OperationType.REPLACE);
    }

    /**
     * True when the camera origin lies inside the pin's cylinder in pin space. That means radial
     * distance from local Y below PIN_RADIUS, and Y strictly between the two height limits.
     * Example: local (0.01, 0.02, 0.01) gives radial distance about 0.014, which is below 0.025,
     * so it collides.
     */
    public boolean detectCollision(float[] cameraPose) {
        if (!hasPose) return false;
        float[] modelInverse = new float[16];
        float[] cameraToModelMatrix = new float[16];

        // Camera and push pin are represented relative to world coordinates. Collisions will take
        // place relative to the push pin. Therefore, transform the camera to the push pin view
        Matrix.invertM(modelInverse, 0, modelMatrix, 0);
        // The inverse model times the camera pose maps camera-local coordinates into pin-local
        // ones.
        Matrix.multiplyMM(cameraToModelMatrix, 0, modelInverse, 0, cameraPose, 0);

        // Cylinder Collision Detection: conditions are: ymin < y < ymax, and dist < radius
        float[] cameraPosition = new float[4];
        // Transforming the homogeneous origin gives the camera position in pin space.
        Matrix.multiplyMV(cameraPosition, 0,  cameraToModelMatrix, 0, HOMOGENEOUS_ORIGIN, 0);
        float cameraPositionY = cameraPosition[1];
        // Distance from the pin's local Y axis, ignoring height.
        float radialDistToClosestPointOnYAxis = (float) Math.sqrt(cameraPosition[0]*cameraPosition[0] +
                cameraPosition[2]*cameraPosition[2]);
        if (cameraPositionY > PIN_MIN_HEIGHT && cameraPositionY < PIN_MAX_HEIGHT &&
                radialDistToClosestPointOnYAxis < PIN_RADIUS) {
            return true;
        }
        return false;
    }

    /**
     * Returns a 64-byte big-endian copy of the 16 floats, positioned at 0. Returns null if the
     * read lock isn't obtained within 100 ms or the wait is interrupted.
     */
    public ByteBuffer getModelMatrix(ByteOrder order) {
        Lock readLock = readWriteLock.readLock();
        boolean locked = false;
        try {
            if ((locked = readLock.tryLock(100, TimeUnit.MILLISECONDS))) {
                ByteBuffer buffer = ByteBuffer.allocate(modelMatrix.length * Float.BYTES);
                buffer.order(ByteOrder.BIG_ENDIAN);
                for (int i = 0; i < modelMatrix.length; ++i)
                    buffer.putFloat(modelMatrix[i]);
                buffer.position(0);
                return buffer;
            }
        } catch (InterruptedException ex) {
            Timber.v(ex);
        } finally {
            if (locked)
                readLock.unlock();
        }
        return null;
    }

    /**
     * Returns the Pose Matrix
     * @return The pose matrix
     */
    public Double[] getPoseForGss() {
        // Same 16 values as doubles. Null on a 100 ms lock timeout or an interrupt.
        Lock readLock = readWriteLock.readLock();
        boolean locked = false;
        try {
            if ((locked = readLock.tryLock(100, TimeUnit.MILLISECONDS))) {
                Double[] result = new Double[modelMatrix.length];
                for (int i = 0; i < modelMatrix.length; ++i)
                    result[i] = (double)modelMatrix[i];
                return result;
            }
            else
                return null;
        } catch (InterruptedException e) {
            Timber.v(e);
            return null;
        } finally {
            if (locked)
                readLock.unlock();
        }
    }

    /**
     * Updates the anchor from the tracked anchors and, if it changed, recomputes the model matrix
     * and sends it to GSS.
     *
     * @param collection A vector of all anchors tracked in this library
     */
    @Override
    public boolean onAnchorsUpdated(ARCamera camera, Collection<Anchor> collection) {
        // Waits up to 500 ms for the write lock. On timeout or interrupt the anchors are not
        // applied and false is returned.
        Lock writeLock = readWriteLock.writeLock();
        boolean locked = false;
        try {
            if ((locked = writeLock.tryLock(500, TimeUnit.MILLISECONDS))) {
                boolean changed = updateAnchor(collection);
                if (changed) {
                    // model = correction × world. The order matters because matrix products don't
                    // commute.
                    Matrix.multiplyMM(modelMatrix, 0, correctionMatrix, 0, worldMatrix, 0);
                    sendUpdateToGSS();
                }
                return changed;
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked)
                writeLock.unlock();
        }
        return false;
    }

    /**
     * Places the push pin at the image point of the given control point, asynchronously on the
     * camera.
     * @param controlPoint A ControlPoint object that contains the image point
     */
    @Override
    public void processImagePoint(ControlPoint controlPoint) {
        processImagePoint(controlPoint, false);
    }

    /**
     * False only when the normalized point maps to no image point. True means placement ran
     * synchronously, not that a hit or pose was found.
     */
    public boolean processNormalizedImagePoint(PointF normalizedPoint) {
        PointF imagePoint = convertNormalizedPointToImagePoint(normalizedPoint);
        if (imagePoint == null)
            return false;
        ControlPoint controlPoint = new ControlPoint(normalizedPoint);
        controlPoint.setImagePoint(imagePoint);
        return processImagePoint(controlPoint, true);
    }

    /**
     * Method for drawing/rendering the 3D Push Pin.
     *
     * @param shader GL Shader object
     * @param screenSize   Size of the telestration surface view
     */
    @Override
    public void render(@NonNull Shader shader, Rect screenSize) {
        // Marks the drawable initialized before uniforms are set.
        setupGL();
        // in GL space, draw the 3d push pin
        GLES20.glUniform3fv(shader.getUniformLocation("u_ObjectColor"), 1, colorBuffer);
        int uniformNormalMatrix =
                shader.getUniformLocation("u_NormalMatrix");
        int uniformModelMatrix =
                shader.getUniformLocation("u_ModelMatrix");
        Lock readLock = readWriteLock.readLock();
        boolean locked = false;
        try {
            // Matrices are read under the read lock so a concurrent updateTransform can't hand GL
            // a half-written array.
            if ((locked = readLock.tryLock(100, TimeUnit.MILLISECONDS))) {
                GLES20.glUniformMatrix4fv(uniformNormalMatrix, 1, false,
                        FloatBuffer.wrap(normalMatrix));
                GLES20.glUniformMatrix4fv(uniformModelMatrix, 1, false,
                        FloatBuffer.wrap(modelMatrix));
            }
        } catch (InterruptedException ex) {
            Timber.v(ex);
        } finally {
            if (locked)
                readLock.unlock();
        }
    }

    /**
     * Sends the pose under the read lock, waiting up to 100 ms. On timeout nothing is sent.
     */
    public void sendUpdateToGSS() {
        Lock readLock = readWriteLock.readLock();
        boolean locked = false;
        try {
            if ((locked = readLock.tryLock(100, TimeUnit.MILLISECONDS))) {
                updateGssPose();
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked)
                readLock.unlock();
        }
    }

    /**
     * Sets the system model matrix. This is used by the system only when we wish to directly update
     * the anchor; for example, when updating from GSS
     * @param anchorMatrix An anchor model matrix representing translation, rotation, and scale
     */
    public void setModelMatrix(float[] anchorMatrix) {
        // Null is ignored. A non-null array must hold at least 16 floats.
        if (anchorMatrix == null)
            return;
        Lock writeLock = readWriteLock.writeLock();
        boolean locked = false;
        try {
            if ((locked = writeLock.tryLock(500, TimeUnit.MILLISECONDS))) {
                // Update world matrix that defines the location of the anchor
                System.arraycopy(anchorMatrix, 0, worldMatrix, 0, worldMatrix.length);
                // Apply the anchor matrix directly as the model matrix
                System.arraycopy(anchorMatrix, 0, modelMatrix, 0, modelMatrix.length);
                // The given matrix is used as the final model matrix, so the correction is reset
                // to keep model = correction × world consistent.
                Matrix.setIdentityM(correctionMatrix, 0);
                hasPose = true;
                updateGssPose();
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked)
                writeLock.unlock();
        }
    }

    /**
     * Always returns true. setCorrectionMatrix must run after setModelMatrix, because
     * setModelMatrix resets the correction to identity.
     */
    public boolean updateFromGss(ARPushPin gPin) {
        if (gPin != null && gPin.getPose() != null) {
            setModelMatrix(gPin.getPose());
            setCorrectionMatrix(gPin.getCorrectionMatrix());
        }
        return true;
    }

    /**
     * Persistent pins send the normalized image point to the receiver instead of placing locally.
     * Others map the point to camera image space and place it asynchronously. Without a camera the
     * control point is marked FAILED.
     */
    public void updatePosition(PointF touchPoint, RectF screenSize) {
        ControlPoint controlPoint = new ControlPoint(touchPoint);
        if (persistent) {
            HLGssVideoManager videoManager = HLGssVideoManager.INSTANCE;
            TelestrationUtil.convertScreenPointToNormalizedImagePoint(controlPoint, screenSize,
                    TelestrationUtil.getReceiverVideoSize(videoManager));
            videoManager.getTelestrationCommunicator().sendImagePoint(getUid(), controlPoint.getImagePoint());
        } else {
            ARCamera camera = getCamera();
            if (camera == null) {
                controlPoint.setState(ControlPoint.State.FAILED);
                return;
            }
            float videoWidth = (float) camera.getVideoWidth();
            float videoHeight = (float) camera.getVideoHeight();
            SizeF cameraSize = new SizeF(videoWidth, videoHeight);
            TelestrationUtil.convertScreenPointToImagePoint(controlPoint, screenSize, cameraSize);
            processImagePoint(controlPoint);
        }
    }

    // Takes an image point and places the push pin where a hit test at that point lands, or on a
    // virtual plane if nothing is hit.
    public void placePin(PointF createdPoint) {
        if (createdPoint == null)
            return;
        /*
         * Rotation is set relative to the plane it was drawn upon (i.e. when flag is
         * HORIZONTAL, the push pin is shown as perpendicular to the physical horizontal
         * plane it was drawn upon). Without a hit plane, only a translation is applied.
        */
        HitResult result = hitTest(createdPoint);
        float[] anchorMatrix;

        // Each branch that places the pin goes through updateTransform, so the lock, normal matrix
        // and GSS update are handled the same way.
        if (result != null && result.getTrackable() != null) {
            Trackable trackable = result.getTrackable();
            if (trackable instanceof Plane) {
                Plane plane = (Plane) trackable;
                float[] actualPoint;
                switch (plane.getType()) {
                    case HORIZONTAL_DOWNWARD_FACING:
                    case HORIZONTAL_UPWARD_FACING:
                        // If hit test is done on a horizontal plane, the hit pose is used directly
                        anchorMatrix = new float[16];
                        result.getHitPose().toMatrix(anchorMatrix, 0);
                        updateTransform(anchorMatrix, result.getHitPose());
                        orientation = Orientation.HORIZONTAL;
                        break;
                    // Anchor = T(contact) × R(tilt) × R(plane). The plane rotation applies first,
                    // then the tilt about the axis (1, 0, 0.2), which rotateM normalizes. The
                    // translation comes last, so the rotations happen about the contact point.
                    case VERTICAL:
                        // Set the anchor rotation to be consistent with the plane rotation
                        float[] rotationMatrix = new float [16];
                        plane.getCenterPose().extractRotation().toMatrix(rotationMatrix, 0);

                        // Find the point of contact from the hit pose
                        actualPoint = result.getHitPose().transformPoint(HOMOGENEOUS_ORIGIN);
                        // Set the pose to contact point translation and rotation
                        float[] translationMatrix = new float[16];
                        Matrix.setIdentityM(translationMatrix, 0);
                        Matrix.translateM(translationMatrix, 0,
                                actualPoint[0], actualPoint[1], actualPoint[2]);
                        float[] rotation = new float[16];
                        Matrix.setIdentityM(rotation, 0);
                        // Pins are tilted by 45 degrees relative to the wall
                        Matrix.rotateM(rotation, 0, -45, 1, 0, 0.2f);
                        float[] combinedRotation = new float[16];
                        Matrix.multiplyMM(combinedRotation, 0, rotation, 0, rotationMatrix, 0);
                        anchorMatrix = new float[16];
                        Matrix.multiplyMM(anchorMatrix, 0, translationMatrix, 0, combinedRotation, 0);
                        updateTransform(anchorMatrix, result.getHitPose());
                        orientation = Orientation.VERTICAL;
                        break;
                    // Other plane types leave pose and orientation unchanged.
                    default:
                        // do nothing
                        break;
                }
            } else if (trackable instanceof Point) {
                // Hit on a feature point: translation only
                float[] actualPoint = result.getHitPose().transformPoint(HOMOGENEOUS_ORIGIN);
                // Feature points carry no usable surface orientation, so the pin keeps the
                // identity rotation.
                anchorMatrix = new float[16];
                Matrix.setIdentityM(anchorMatrix, 0);
                Matrix.translateM(anchorMatrix, 0,
                        actualPoint[0], actualPoint[1], actualPoint[2]);
                updateTransform(anchorMatrix, result.getHitPose());
                orientation = Orientation.ANY;
            } else {
                // The pose is left unchanged.
                Timber.e("Unsupported Trackable");
                return;
            }
        } else {

            // Treat it as if the user has drawn on a virtual plane base
            Timber.d("Draw the 3D push pin on a virtual plane");
            // View matrix needed to unproject the screen point
            float[] viewMatrix = new float[16];
            // If the view matrix or the unprojection fails, the pin is left where it was.
            if (!computeViewMatrix(viewMatrix))
                return;

            float[] point = new float[4];
            if (!unprojectPoint(point, viewMatrix, createdPoint))
                return;

            anchorMatrix = new float[16];
            Matrix.setIdentityM(anchorMatrix, 0);
            Matrix.translateM(anchorMatrix, 0, point[0], point[1], point[2]);
            updateTransform(anchorMatrix, null);
            orientation = Orientation.ANY;
        }
    }

    /**
     * Returns false for null, a point outside the camera image, or no camera. With force,
     * placement runs synchronously with a 10 000 ms limit; otherwise it is queued. True only means
     * it was dispatched.
     */
    public boolean processImagePoint(ControlPoint controlPoint, boolean force) {
        if (controlPoint == null)
            return false;
        if (!isPointInCamera(controlPoint))
            return false;
        ARCamera camera = getCamera();
        if (camera == null)
            return false;
        if (force)
            camera.executeSyncTask(() -> placePin(controlPoint.getImagePoint()), 10000L);
        else
            camera.executeAsyncTask(() -> placePin(controlPoint.getImagePoint()));
        return true;
    }


    /**
     * Sets the transformation matrix to pass to the rendering thread to update its OpenGL state
     *
     * @param anchorMatrix Transformation matrix that maps from the room coordinate system
     *                     to OpenGL's world coordinate system.
     */
    @Override
    public void updateTransform(float[] anchorMatrix, Pose cameraPose) {
        if (anchorMatrix == null)
            return;
        Lock writeLock = readWriteLock.writeLock();
        boolean locked = false;
        try {
            if ((locked = writeLock.tryLock(500, TimeUnit.MILLISECONDS))) {
                float[] inverseMatrix = new float[16];
                // Normal matrix = transpose(inverse(anchor)), which keeps normals perpendicular
                // under non-uniform scale. It is built from anchorMatrix, not from the corrected
                // model matrix.
                Matrix.invertM(inverseMatrix, 0, anchorMatrix, 0);
                Matrix.transposeM(normalMatrix, 0, inverseMatrix, 0);
                applyPose(anchorMatrix, cameraPose);
                // Recomputed after applyPose so the model matrix reflects the new world matrix.
                Matrix.multiplyMM(modelMatrix, 0, correctionMatrix, 0, worldMatrix, 0);
                updateGssPose();
            }
        } catch (InterruptedException e) {
            Timber.v(e);
        } finally {
            if (locked)
                writeLock.unlock();
        }
        
    }
}
