/*
 * Keeps AR telestration drawables (curves, arrows and push pins) in maps keyed by uid, creates
 * them as local or remote items, and draws them with OpenGL ES 2.0 using camera matrices from AR
 * metadata. setup() must run before anything else: it creates the shaders, registers this object
 * on the EventBus and allocates every matrix as identity, and tearDown() undoes this. On each
 * frame, renderARTelestrations(Rect) refreshes the photo-transform MVP matrix when flagged, copies
 * new projection, view and pose matrices when the metadata timestamp advances, smooths curves
 * marked as changed, then draws curves and arrows followed by lit push-pin models. A local item
 * locks the current ARCore frame while its drawing is unfinished, and finishing or removing items
 * recomputes whether the lock can be released. Anchor updates collect the drawables that report a
 * change and send their correction commands in one batch.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.content.res.Resources;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ar.core.Anchor;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.WorldPoint;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.events.TelestrationCreatedEvent;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.events.PhotoTransformationMatrixChangedEvent;
import com.renvevex.lime.hlsdk.models.gss.locks.TelestrationLock;
import com.renvevex.lime.hlsdk.models.renderer.RenderModel;
import com.renvevex.lime.hlsdk.models.renderer.Shader;
import com.renvevex.lime.hlsdk.models.renderer.camera.ARCamera;
import com.renvevex.lime.hlsdk.models.renderer.camera.ARMetaData;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import java8.util.Objects;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Renders and manages AR telestrations; map access is synchronized on this instance, but
 * onAnchorsUpdated, renderARPushPins and the one-argument renderARTelestrations read the maps
 * without taking that lock themselves.
 */
@SuppressWarnings({"WeakerAccess", "CheckStyle", "unused"})
public class TelestrationModelAR {

    // Camera Scene
    @Nullable public WeakReference<ARCamera> arCameraRef;
    // Set in updateMatricesFromMetaData to the metadata projection, scaled on x to fit the photo
    // rectangle; allocated by setup() and set to null by tearDown().
    public float[] projectionMatrix;
    // Set to identity in setup() and not written anywhere else in this class; it is uploaded as
    // u_ModelMatrix for curves and arrows.
    public float[] modelMatrix;
    // Receives a 16-float copy of the metadata view matrix each time new metadata is applied.
    public float[] viewMatrix;
    // Copy of the metadata pose matrix; it gives the eye position for lighting and is passed to
    // the push-pin collision check.
    public float[] poseMatrix;
    // Metadata pose pre-multiplied by a fixed (0.2, 0.2, 0) translation; the push-pin light
    // position is derived from it.
    public float[] overlayMatrix;

    // MVP Camera Scene (updated on photo transform event)
    public float[] mvpMatrix;
    // Starts true so the first render computes the MVP matrix; photo transform events set it
    // again, and updateTelestrationCoordinates clears it after recomputing.
    public boolean needsMvpUpdate = true;
    // Time of the last metadata update that was applied; zero means none, so any later positive
    // update time from the manager is applied.
    public long lastMatrixUpdateTime;

    // Shaders
    public Shader telestrationShader = null;
    // Both shader references stay null until createShaders() runs and are set back to null by
    // pause(), releaseShaders() and tearDown().
    public Shader pushPinShader = null;

    // Models
    public ARPushPinGLModel pushPinModel;

    // Telestration
    public HashMap<String, ARTelestrationDrawableCurve> curves = new HashMap<>();
    // Each map holds at most one drawable per uid; a put with an existing uid replaces the old
    // entry without tearing it down.
    public HashMap<String, ARTelestrationDrawableArrow> arrows = new HashMap<>();
    public HashMap<String, ARTelestrationDrawablePushPin> pushPins = new HashMap<>();

    // All matrices and shaders remain null until setup() is called.
    public TelestrationModelAR() {}

    // Binds the program directly with glUseProgram and uploads the matrices and fixed lighting
    // terms. The light position is overlayMatrix applied to ARTelestration.HOMOGENEOUS_ORIGIN, and
    // the eye position is poseMatrix applied to the same vector. glUniform3fv reads only the first
    // three of the four computed components. setup() must have allocated both matrices, or
    // multiplyMV fails.
    public void applyLightingUniforms(@NonNull final Shader shader,
                                      final float[] viewMatrix,
                                      final float[] projectionMatrix,
                                      final float[] transformationMatrix) {
        GLES20.glUseProgram(shader.program());
        GLES20.glUniformMatrix4fv(shader.getUniformLocation("u_ViewMatrix"),
                1, false, FloatBuffer.wrap(viewMatrix));
        GLES20.glUniformMatrix4fv(shader.getUniformLocation("u_ProjectionMatrix"),
                1, false, FloatBuffer.wrap(projectionMatrix));
        GLES20.glUniformMatrix4fv(shader.getUniformLocation("u_TransformationMatrix"),
                1, false, FloatBuffer.wrap(transformationMatrix));

        final float[] lightPosInModelSpace = new float[4];
        final float[] eye = new float[4];
        Matrix.multiplyMV(lightPosInModelSpace, 0,
                overlayMatrix, 0, ARTelestration.HOMOGENEOUS_ORIGIN, 0);
        Matrix.multiplyMV(eye, 0, poseMatrix, 0, ARTelestration.HOMOGENEOUS_ORIGIN, 0);
        GLES20.glUniform3fv(shader.getUniformLocation("u_LightPos"),
                1, FloatBuffer.wrap(lightPosInModelSpace));
        GLES20.glUniform3fv(shader.getUniformLocation("u_ViewPos"),
                1, FloatBuffer.wrap(eye));

        // The lighting constants are fixed here: ambient 0.4, diffuse 1.0, specular 1.0 and
        // shininess 32, with colors taken from ARPushPinGLModel.
        GLES20.glUniform1f(shader.getUniformLocation("u_AmbientCoefficient"), 0.4f);
        GLES20.glUniform3fv(shader.getUniformLocation("u_AmbientColor"),
                1, FloatBuffer.wrap(ARPushPinGLModel.AMBIENT_COLOR));
        GLES20.glUniform1f(shader.getUniformLocation("u_DiffuseCoefficient"), 1.0f);
        GLES20.glUniform1f(shader.getUniformLocation("u_SpecularCoefficient"), 1.0f);
        GLES20.glUniform3fv(shader.getUniformLocation("u_SpecularColor"),
                1, FloatBuffer.wrap(ARPushPinGLModel.SPECULAR_COLOR));
        GLES20.glUniform1f(shader.getUniformLocation("u_Shininess"), 32.0f);
    }

    // A null shader is ignored. Otherwise the program is activated through the shared shader
    // manager before its four matrix uniforms are set, because glUniform calls affect only the
    // program in use.
    public void applyMatrixUniforms(final Shader shader,
                                    final float[] modelMatrix,
                                    final float[] viewMatrix,
                                    final float[] projectionMatrix,
                                    final float[] transformationMatrix) {
        if (shader == null) {
            return;
        }

        RenderModel.INSTANCE.getShaderManager().activateShader(shader, false);

        GLES20.glUniformMatrix4fv(shader.getUniformLocation("u_ModelMatrix"),
                1, false, FloatBuffer.wrap(modelMatrix));
        GLES20.glUniformMatrix4fv(shader.getUniformLocation("u_ViewMatrix"),
                1, false, FloatBuffer.wrap(viewMatrix));
        GLES20.glUniformMatrix4fv(shader.getUniformLocation("u_ProjectionMatrix"),
                1, false, FloatBuffer.wrap(projectionMatrix));
        GLES20.glUniformMatrix4fv(shader.getUniformLocation("u_TransformationMatrix"),
                1, false, FloatBuffer.wrap(transformationMatrix));
    }

    // Locks only while the item is still being drawn; a completed item or a missing camera leaves
    // the frame lock as it is.
    public void beginDrawingARTelestration(final ARTelestration telestration) {
        if (telestration == null) {
            return;
        }

        if (!telestration.drawingCompleted) {
            // lock the current ARCore frame
            ARCamera cam = getARCamera();
            if (cam == null) {
                return;
            }
            cam.lockCurrentFrame();
        }
    }

    // Builds the solid-color telestration program and the push-pin program from raw resources;
    // setup() and resume() both call it.
    public final void createShaders() {
        RenderModel renderModel = RenderModel.INSTANCE;
        telestrationShader = renderModel.getShaderManager().createShader(
                "ar_telestration",
                R.raw.ar_telestration_solidcolor_vert,
                R.raw.ar_telestration_solidcolor_frag);
        pushPinShader = renderModel.getShaderManager().createShader(
                "ar_push_pin",
                R.raw.ar_push_pin_vert,
                R.raw.ar_push_pin_frag);
    }

    // Only raises the flag; the matrix is rebuilt on the next updateTelestrationCoordinates call,
    // which runs as part of rendering.
    public void requestMvpUpdate() {
        needsMvpUpdate = true;
    }

    // Drops only the Java references; no GL call is made here.
    public final void releaseShaders() {
        telestrationShader = null;
        pushPinShader = null;
    }

    // Calls tearDown on every non-null drawable in each map, then empties that map. The frame lock
    // is not recomputed here.
    public synchronized void clear() {
        StreamSupport.stream(curves.values())
                .filter(Objects::nonNull)
                .forEach(TelestrationDrawable::tearDown);
        curves.clear();

        StreamSupport.stream(arrows.values())
                .filter(Objects::nonNull)
                .forEach(TelestrationDrawable::tearDown);
        arrows.clear();

        StreamSupport.stream(pushPins.values())
                .filter(Objects::nonNull)
                .forEach(TelestrationDrawable::tearDown);
        pushPins.clear();
    }

    // The completion flag must be set before the lock check, because
    // updateARCameraCurrentFrameLock looks for unfinished items.
    public synchronized void finishDrawingARTelestration(final ARTelestration telestration) {
        if (telestration == null) {
            return;
        }

        telestration.drawingCompleted = true;
        updateARCameraCurrentFrameLock();
    }

    public synchronized ARTelestrationDrawableArrow getARArrow(final String uid) {
        return arrows.get(uid);
    }

    // Returns a snapshot copy, so the caller can iterate it while items are added or removed.
    @NonNull
    public synchronized Collection<ARTelestrationDrawableArrow> getARArrows() {
        return new ArrayList<>(arrows.values());
    }

    // Returns null if no camera was set, if it was cleared, or if the weakly held camera has been
    // garbage collected.
    public ARCamera getARCamera() {
        WeakReference<ARCamera> ref = arCameraRef;
        return ref == null ? null : ref.get();
    }

    public synchronized ARTelestrationDrawableCurve getARCurve(final String uid) {
        return curves.get(uid);
    }

    @NonNull
    public synchronized Collection<ARTelestrationDrawableCurve> getARCurves() {
        return new ArrayList<>(curves.values());
    }

    public synchronized ARTelestrationDrawablePushPin getARPushPin(final String uid) {
        return pushPins.get(uid);
    }

    @NonNull
    public synchronized Collection<ARTelestrationDrawablePushPin> getARPushPins() {
        return new ArrayList<>(pushPins.values());
    }

    // Runs on the thread EventBus uses for delivery and only flips the flag, so the matrix work
    // stays on the render path.
    @SuppressWarnings("unused")
    @Subscribe
    public void handlePhotoTransformationMatrixChangedEvent(final
                                                            PhotoTransformationMatrixChangedEvent event) {
        requestMvpUpdate();
    }

    public synchronized boolean hasTelestration() {
        return curves.size() > 0 || arrows.size() > 0 || pushPins.size() > 0;
    }

    // Stores the arrow, calls setup() on it, then posts TelestrationCreatedEvent. This is the
    // shared base that both the local and the remote arrow paths use.
    public synchronized ARTelestrationDrawableArrow newARArrow(
            final String participantId,
            final String uid,
            final int priority,
            final String color,
            @Nullable final TelestrationLock lock,
            final boolean isRemote) {
        final ARTelestrationDrawableArrow arrow = new ARTelestrationDrawableArrow(
                participantId, uid, priority, color, lock, isRemote);
        arrows.put(arrow.getUid(), arrow);
        arrow.setup();
        EventBus.getDefault().post(new TelestrationCreatedEvent());
        return arrow;
    }

    // Convenience overload that passes null for the world points.
    public synchronized ARTelestrationDrawableCurve newARCurve(final String participantId,
                                                               final String uid,
                                                               final int priority,
                                                               final String color,
                                                               final TelestrationLock lock,
                                                               final boolean isRemote) {
        return newARCurve(participantId, uid, null,
                priority, color, lock, isRemote);
    }

    public synchronized ARTelestrationDrawableCurve newARCurve(final String participantId,
                                                               final String uid,
                                                               @Nullable
                                                               final List<WorldPoint> worldPoints,
                                                               final int priority,
                                                               final String color,
                                                               @Nullable
                                                               final TelestrationLock lock,
                                                               final boolean isRemote) {
        // Same order as for arrows: store, setup(), then announce.
        final ARTelestrationDrawableCurve curve = new ARTelestrationDrawableCurve(
                participantId, uid, worldPoints, priority, color, lock, isRemote);
        curves.put(curve.getUid(), curve);
        curve.setup();
        EventBus.getDefault().post(new TelestrationCreatedEvent());
        return curve;
    }

    public synchronized ARTelestrationDrawablePushPin newARPushPin(
            final String participantId,
            final String uid,
            final int priority,
            final String color,
            @Nullable final TelestrationLock lock,
            final boolean isRemote) {
        // Unlike curves and arrows, the push pin runs setup() before it is put into the map.
        final ARTelestrationDrawablePushPin pushPin = new ARTelestrationDrawablePushPin(
                participantId, uid, priority, color, lock, isRemote);
        pushPin.setup();
        pushPins.put(pushPin.getUid(), pushPin);
        EventBus.getDefault().post(new TelestrationCreatedEvent());
        return pushPin;
    }

    // Uses the local participant's id, a null uid and priority 1.
    public synchronized ARTelestrationDrawableCurve newLocalARCurve(final String color,
                                                               final TelestrationLock lock) {
        return newLocalARCurve(
                HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(),
                null,
                1,
                color,
                lock);
    }

    // Same defaults as newLocalARCurve: local participant id, null uid, priority 1.
    public synchronized ARTelestrationDrawableArrow newLocalARArrow(final String color,
                                                               final TelestrationLock lock) {
        return newLocalARArrow(
                HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(),
                null,
                1,
                color,
                lock
        );
    }

    public synchronized ARTelestrationDrawablePushPin newLocalARPushPin(final String color,
                                                               final TelestrationLock lock) {
        return newLocalARPushPin(
                HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(),
                null,
                1,
                color,
                lock
        );
    }

    // Creates a non-remote arrow, prepares it with the current camera (which may be null), then
    // locks the ARCore frame if drawing has not completed.
    public synchronized ARTelestrationDrawableArrow newLocalARArrow(
            final String participantId,
            final String uid,
            final int priority,
            final String color,
            @Nullable final TelestrationLock lock) {
        final ARTelestrationDrawableArrow arrow = newARArrow(
                participantId, uid, priority, color, lock, false);
        arrow.setupForLocalCamera(getARCamera());
        beginDrawingARTelestration(arrow);
        return arrow;
    }

    // Same sequence as newLocalARArrow, for curves.
    public synchronized ARTelestrationDrawableCurve newLocalARCurve(final String participantId,
                                                               final String uid,
                                                               final int priority,
                                                               final String color,
                                                               final TelestrationLock lock) {
        final ARTelestrationDrawableCurve curve = newARCurve(participantId, uid,
                priority, color, lock, false);
        curve.setupForLocalCamera(getARCamera());
        beginDrawingARTelestration(curve);
        return curve;
    }

    // Same sequence as newLocalARArrow, for push pins.
    public synchronized ARTelestrationDrawablePushPin newLocalARPushPin(
            final String participantId,
            final String uid,
            final int priority,
            final String color,
            @Nullable final TelestrationLock lock) {
        final ARTelestrationDrawablePushPin pushPin = newARPushPin(
                participantId, uid, priority, color, lock, false);
        pushPin.setupForLocalCamera(getARCamera());
        beginDrawingARTelestration(pushPin);
        return pushPin;
    }

    // Passes the local participant's id, a null uid and priority 1, like the local shortcuts, but
    // creates a remote arrow.
    public synchronized ARTelestrationDrawableArrow newRemoteARArrow(final String color,
                                                                     final TelestrationLock lock) {
        return newRemoteARArrow(
                HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(),
                null,
                1,
                color,
                lock
        );
    }

    public synchronized ARTelestrationDrawableCurve newRemoteARCurve(final String color,
                                                                     final TelestrationLock lock) {
        return newRemoteARCurve(
                HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(),
                null,
                1,
                color,
                lock
        );
    }

    public synchronized ARTelestrationDrawablePushPin newRemoteARPushPin(final String color,
                                                                         final TelestrationLock lock) {
        return newRemoteARPushPin(
                HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(),
                null,
                1,
                color,
                lock
        );
    }


    // Remote items are marked isRemote and set up for the remote camera; they never lock the local
    // ARCore frame.
    public synchronized ARTelestrationDrawableArrow newRemoteARArrow(
            final String participantId,
            final String uid,
            final int priority,
            final String color,
            final TelestrationLock lock) {
        final ARTelestrationDrawableArrow arrow = newARArrow(
                participantId, uid, priority, color, lock, true);
        arrow.setupForRemoteCamera();
        return arrow;
    }

    public synchronized ARTelestrationDrawableCurve newRemoteARCurve(final String participantId,
                                                                     final String uid,
                                                                     final int priority,
                                                                     final String color,
                                                                     final TelestrationLock lock) {
        final ARTelestrationDrawableCurve curve = newARCurve(participantId, uid,
                priority, color, lock, true);
        curve.setupForRemoteCamera();
        return curve;
    }

    public synchronized ARTelestrationDrawablePushPin newRemoteARPushPin(
            final String participantId,
            final String uid,
            final int priority,
            final String color,
            final TelestrationLock lock) {
        final ARTelestrationDrawablePushPin pushPin = newARPushPin(
                participantId, uid, priority, color, lock, true);
        pushPin.setupForRemoteCamera();
        return pushPin;
    }

    // Asks every curve, arrow and push pin to react to the new anchors, keeping those that return
    // true. All of them write their correction into one TelestrationQueue, so the communicator
    // receives a single command list. If no item reports a change, nothing is sent.
    public void onAnchorsUpdated(final ARCamera cam, final Collection<Anchor> anchors) {
        final ArrayList<ARTelestration> updates = new ArrayList<>();

        StreamSupport.stream(curves.values()).forEach(c -> {
            if (c.onAnchorsUpdated(cam, anchors)) {
                updates.add(c);
            }
        });

        StreamSupport.stream(arrows.values()).forEach(a -> {
            if (a.onAnchorsUpdated(cam, anchors)) {
                updates.add(a);
            }
        });

        StreamSupport.stream(pushPins.values()).forEach(p -> {
            if (p.onAnchorsUpdated(cam, anchors)) {
                updates.add(p);
            }
        });

        if (!updates.isEmpty()) {
            final TelestrationQueue queue = new TelestrationQueue();
            StreamSupport.stream(updates).forEach(u -> u.sendCorrectionMatrix(queue));
            final List<GssStateCommand> commands = queue.getCommandQueue();
            HLGssVideoManager.INSTANCE.getTelestrationCommunicator().sendTelestrationCommands(commands);
        }
    }

    // Releases only the shader references; resume() creates them again through createShaders().
    public void pause() {
        Timber.v("pause");
        telestrationShader = null;
        pushPinShader = null;
    }

    // Returns the removed arrow, or null if none matched; the frame lock is recomputed only when
    // something was removed. This method does not call tearDown on the removed arrow.
    public synchronized ARTelestrationDrawableArrow removeARArrow(final String uid) {
        final ARTelestrationDrawableArrow arrow = arrows.remove(uid);
        if (arrow != null) {
            updateARCameraCurrentFrameLock();
        }
        return arrow;
    }

    // Same contract as removeARArrow, for curves.
    public synchronized ARTelestrationDrawableCurve removeARCurve(final String uid) {
        final ARTelestrationDrawableCurve curve = curves.remove(uid);
        if (curve != null) {
            updateARCameraCurrentFrameLock();
        }
        return curve;
    }

    // Same contract as removeARArrow; push pins are not counted when deciding the lock, but
    // removal still triggers the recheck.
    public synchronized ARTelestrationDrawablePushPin removeARPushPin(final String uid) {
        final ARTelestrationDrawablePushPin pushPin = pushPins.remove(uid);
        if (pushPin != null) {
            updateARCameraCurrentFrameLock();
        }
        return pushPin;
    }

    // Searches curves, then arrows, then push pins and removes from the first map that holds the
    // uid. It returns null if no map holds it. Each lookup and removal is a separate synchronized
    // call.
    public TelestrationDrawable removeDrawable(final String uid) {
        if (getARCurve(uid) != null) {
            return removeARCurve(uid);
        }

        if (getARArrow(uid) != null) {
            return removeARArrow(uid);
        }

        if (getARPushPin(uid) != null) {
            return removeARPushPin(uid);
        }

        return null;
    }

    // Loads the thumbtack model the first time it is needed. A failed load is logged and leaves
    // pushPinModel null, so the load is retried on the next frame and nothing is drawn until it
    // succeeds.
    public void renderARPushPins(final android.graphics.Rect photoTransformationRect,
                                 final float[] viewMatrix,
                                 final float[] projectionMatrix,
                                 final float[] mvpMatrix) {
        if (pushPinModel == null) {
            final Resources res = HLGssVideoManager.INSTANCE.getContext().getResources();
            try (final InputStream inputStream = res.openRawResource(R.raw.thumbtack)) {
                pushPinModel = ARPushPinGLModel.load(inputStream);
            } catch (final Exception e) {
                Timber.e(e, "Cannot load the push pin model");
            }
        }

        if (pushPinModel == null) {
            return;
        }

        final Shader shader = pushPinShader;
        // The push-pin program takes the lighting uniforms, and mvpMatrix is uploaded as its
        // transformation matrix.
        applyLightingUniforms(shader, viewMatrix, projectionMatrix, mvpMatrix);

        final int positionAttributeLocation = shader.getAttribLocation("a_Position");
        final int normalAttributeLocation = shader.getAttribLocation("a_Normal");
        // Vertex attributes are bound once for all pins and unbound after the loop.
        pushPinModel.bind(positionAttributeLocation, normalAttributeLocation);

        // A pin is drawn only if it can render and detectCollision against the current pose
        // returns false; the return only skips that pin.
        StreamSupport.stream(pushPins.values()).forEach(pushPin -> {
            if (pushPin.canRender()) {
                if (pushPin.detectCollision(poseMatrix)) {
                    return;
                }
                pushPinModel.render(pushPin, shader, photoTransformationRect);
            }
        });

        pushPinModel.unbind(positionAttributeLocation, normalAttributeLocation);
    }

    // Per-frame entry point. Coordinates are refreshed first so smoothing and drawing use the
    // current matrices. Curves are smoothed only when flagged, and the flag is then cleared so
    // unchanged curves are not smoothed again.
    public void renderARTelestrations(final android.graphics.Rect photoTransformationRect) {
        updateTelestrationCoordinates(photoTransformationRect);

        StreamSupport.stream(curves.values()).forEach(c -> {
            if (c.isNeedsUpdate()) {
                CurveSmoother.smoothCurve(c, photoTransformationRect);
                c.setNeedsUpdate(false);
            }
        });

        renderARTelestrations(photoTransformationRect, viewMatrix, projectionMatrix, mvpMatrix);
    }

    // Recreates the shaders released by pause().
    public void resume() {
        Timber.v("resume");
        createShaders();
    }

    // Holds the camera weakly, so this model does not keep it alive; a null camera clears the
    // reference.
    public void setARCamera(final ARCamera camera) {
        if (camera == null) {
            arCameraRef = null;
        } else {
            arCameraRef = new WeakReference<>(camera);
        }
    }

    // Every matrix starts as identity, so rendering before any metadata arrives uses identity
    // transforms. lastMatrixUpdateTime is reset so the next available metadata is applied.
    public synchronized void setup() {
        Timber.v("setup");
        createShaders();
        EventBus.getDefault().register(this);

        projectionMatrix = new float[16];
        Matrix.setIdentityM(projectionMatrix, 0);

        modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);

        viewMatrix = new float[16];
        Matrix.setIdentityM(viewMatrix, 0);

        poseMatrix = new float[16];
        Matrix.setIdentityM(poseMatrix, 0);

        overlayMatrix = new float[16];
        Matrix.setIdentityM(overlayMatrix, 0);

        mvpMatrix = new float[16];
        Matrix.setIdentityM(mvpMatrix, 0);

        lastMatrixUpdateTime = 0;
    }

    // Tears down all drawables and the push-pin model, then unregisters from the EventBus. Only
    // projectionMatrix and mvpMatrix are set to null, so setup() must run again before the next
    // render.
    public synchronized void tearDown() {
        Timber.v("tearDown");
        clear();

        if (pushPinModel != null) {
            pushPinModel.tearDown();
            pushPinModel = null;
        }

        telestrationShader = null;
        pushPinShader = null;
        EventBus.getDefault().unregister(this);
        projectionMatrix = null;
        mvpMatrix = null;
        lastMatrixUpdateTime = 0;
    }

    // Only ever unlocks; locking happens in beginDrawingARTelestration. Curves are checked first
    // and arrows only if no unfinished curve was found. For example, one curve with
    // drawingCompleted false keeps the frame locked, while all curves and arrows completed
    // releases it. Push pins are not checked.
    public synchronized void updateARCameraCurrentFrameLock() {
        boolean shouldLockCurrentFrame = false;

        for (final ARTelestrationDrawableCurve curve: curves.values()) {
            if (curve != null && !curve.drawingCompleted) {
                shouldLockCurrentFrame = true;
                break;
            }
        }

        if (!shouldLockCurrentFrame) {
            for (final ARTelestrationDrawableArrow arrow: arrows.values()) {
                if (arrow != null && !arrow.drawingCompleted) {
                    shouldLockCurrentFrame = true;
                    break;
                }
            }
        }

        final ARCamera cam = getARCamera();
        if (cam == null) {
            return;
        }

        if (!shouldLockCurrentFrame) {
            cam.unlockCurrentFrame();
        }
    }

    // Builds mvpMatrix = S(2) × T(-0.5) × photo × T(0.5) × S(0.5). Each multiplyMM pre-multiplies,
    // so a vertex is scaled first and the final 2x scale is applied last. With an identity photo
    // matrix, x = 1 goes 0.5, 1, 1, 0.5, 1, giving an identity result. When AR telestration is
    // disabled the matrix is left unchanged.
    public synchronized void updateMVPMatrix(final Rect photoTransformationRect) {
        if (HLGssVideoManager.INSTANCE.isArTelestrationEnabled()) {
            float[] photoMatrix = TelestrationUtil.updatePhotoTransformMatrix(photoTransformationRect);

            float[] matrix = mvpMatrix;
            float[] temp = new float[16];
            Matrix.setIdentityM(matrix, 0);
            Matrix.setIdentityM(temp, 0);
            Matrix.scaleM(temp, 0, 0.5f, 0.5f, 1f);
            // The clone is needed because android.opengl.Matrix.multiplyMM gives undefined results
            // when the output array overlaps an input.
            Matrix.multiplyMM(matrix, 0, temp, 0, matrix.clone(), 0);
            Matrix.setIdentityM(temp, 0);
            // Together with the 0.5 scale, this maps clip coordinates from [-1, 1] into [0, 1]
            // before the photo transform. For example, x = -1 becomes -0.5 after scaling and 0
            // after the shift, and x = 1 becomes 1. The later -0.5 shift and 2x scale map the result back
            // to [-1, 1].
            Matrix.translateM(temp, 0, 0.5f, 0.5f, 0);
            Matrix.multiplyMM(matrix, 0, temp, 0, matrix.clone(), 0);
            Matrix.multiplyMM(matrix, 0, photoMatrix, 0, matrix.clone(), 0);
            Matrix.setIdentityM(temp, 0);
            Matrix.translateM(temp, 0, -0.5f, -0.5f, 0);
            Matrix.multiplyMM(matrix, 0, temp, 0, matrix.clone(), 0);
            Matrix.setIdentityM(temp, 0);
            Matrix.scaleM(temp, 0, 2f, 2f, 1f);
            Matrix.multiplyMM(matrix, 0, temp, 0, matrix.clone(), 0);

            Timber.d("AR Matrix: " +  Arrays.toString(photoMatrix) + ", " + Arrays.toString(mvpMatrix));
        }
    }

    // Applies metadata only when the manager's update time is newer than the last one applied. For
    // example, stored 0 and manager 1500 means the metadata is applied and 1500 stored; a second
    // frame at 1500 skips it.
    public synchronized void updateTelestrationCoordinates(final Rect photoTransformationRect) {
        if (needsMvpUpdate) {
            updateMVPMatrix(photoTransformationRect);
            needsMvpUpdate = false;
        }

        HLGssVideoManager hlGssVideoManager = HLGssVideoManager.INSTANCE;
        if (hlGssVideoManager.isArTelestrationEnabled()) {
            long updatedTime = hlGssVideoManager.getArMatrixUpdateTime();
            if (lastMatrixUpdateTime < updatedTime) {
                ARMetaData metaData = hlGssVideoManager.getArMetaData();
                updateMatricesFromMetaData(metaData, photoTransformationRect);
                lastMatrixUpdateTime = updatedTime;
            }
        }
    }

    // Fits the sender's projection to the on-screen photo rectangle by scaling x with
    // receiverAspect / rectAspect. For example, a receiver ratio of 1.778 and a 1200×900 rectangle
    // (1.333) give an x scale of about 1.333. A null rectangle or null metadata leaves all
    // matrices unchanged.
    public final void updateMatricesFromMetaData(ARMetaData metaData, Rect photoTransformationRect) {
        if (photoTransformationRect == null || metaData == null) {
            return;
        }

        float photoTransformationRatio = (float) photoTransformationRect.width() / (float) photoTransformationRect.height();
        float receiverAspectRatio = TelestrationUtil.getReceiverAspectRatio();
        float projectionScale = receiverAspectRatio / photoTransformationRatio;
        float[] projectionMatrixScale = new float[16];
        Matrix.setIdentityM(projectionMatrixScale, 0);
        Matrix.scaleM(projectionMatrixScale, 0, projectionScale, 1, 1);
        float[] overlayTranslation = new float[16];
        Matrix.setIdentityM(overlayTranslation, 0);
        Matrix.translateM(overlayTranslation, 0, 0.2f, 0.2f, 0);

        try {
            // All four matrices are written inside metaData.read so they come from one consistent
            // set of metadata. If the wait is interrupted, the error is logged and the previous
            // matrices are kept.
            metaData.read(() -> {
                Matrix.multiplyMM(projectionMatrix, 0, projectionMatrixScale, 0, metaData.getProjectionMatrix(), 0);
                System.arraycopy(metaData.getViewMatrix(), 0, viewMatrix, 0, viewMatrix.length);
                System.arraycopy(metaData.getPoseMatrix(), 0, poseMatrix, 0, poseMatrix.length);
                Matrix.multiplyMM(overlayMatrix, 0, overlayTranslation, 0, metaData.getPoseMatrix(), 0);
            });
        } catch (InterruptedException e) {
            Timber.e(e, "Cannot update the AR meta data");
        }
    }

    // Returns without drawing if the telestration shader is missing. Depth testing with GL_LESS is
    // on only while curves, arrows and push pins are drawn, then turned off so drawing done after
    // this call is not depth tested. Push pins come last because they switch to their own program.
    public synchronized void renderARTelestrations(final Rect photoTransformationRect,
                                                   final float[] viewMatrix,
                                                   final float[] projectionMatrix,
                                                   final float[] mvpMatrix) {
        final Shader shader = telestrationShader;
        if (shader == null) {
            return;
        }

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LESS);
        applyMatrixUniforms(shader, modelMatrix, viewMatrix, projectionMatrix, mvpMatrix);

        StreamSupport.stream(curves.values()).forEach(c -> c.render(shader, photoTransformationRect));
        StreamSupport.stream(arrows.values()).forEach(a -> a.render(shader, photoTransformationRect));
        renderARPushPins(photoTransformationRect, viewMatrix, projectionMatrix, mvpMatrix);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }
}
