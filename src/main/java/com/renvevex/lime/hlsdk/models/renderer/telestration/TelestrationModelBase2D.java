package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.Rect;
import android.opengl.Matrix;

import androidx.annotation.Nullable;

import com.renvevex.lime.hlsdk.events.TelestrationClearedEvent;
import com.renvevex.lime.hlsdk.misc.MapValueSorter;
import com.renvevex.lime.hlsdk.models.gss.events.PhotoTransformationMatrixChangedEvent;

import java.util.LinkedHashMap;
import java.util.Map;

import java8.util.Objects;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * The logic applied to drawables, such as the application of matrix transformations.
 */
public abstract class TelestrationModelBase2D {
    /**
     * Iteration order is the order drawables are walked in; sortDrawables reassigns this field to
     * the sorter's result rather than reordering in place.
     */
    public Map<String, TelestrationDrawable> drawablesById; // Hash map that gives the ability to grab individual drawables
    /**
     * Starts true so the first updateIfDirty builds the matrices; triggerUpdate sets it again, and
     * only a completed update clears it.
     */
    public boolean dirty;
    public final float[] mvpMatrix;
    public final float[] scaleMatrix;
    public final float[] annotationToScreenMatrix;

    public TelestrationModelBase2D() {
        drawablesById = new LinkedHashMap<>();
        dirty = true;
        // Each matrix is 16 floats, the 4x4 column-major layout that android.opengl.Matrix works
        // on.
        mvpMatrix = new float[16];
        scaleMatrix = new float[16];
        annotationToScreenMatrix = new float[16];
    }

    /**
     * Scale the line width effectively accounting for the photo scale
     */
    public void updateLineWidths() {
        // This is the reciprocal of the photo scale, so zooming the photo to 2.0 gives every
        // drawable a scale of 0.5.
        float scaleFactor = TelestrationUtil.getTelestrationLineWidthScaleFactor();
        // Null values are skipped, since the map accepts them.
        StreamSupport.stream(drawablesById.values())
                .filter(Objects::nonNull)
                .forEach(drawable -> drawable.setScale(scaleFactor));
    }

    /**
     * Remove and release all of the telestration objects on the screen.
     */
    public synchronized void clear() {
        // Each drawable is torn down before the map is emptied. The cleared event is posted only
        // once the model is empty, so hasTelestration already reports false when subscribers
        // receive it.
        StreamSupport.stream(drawablesById.values())
                .filter(Objects::nonNull)
                .forEach(TelestrationDrawable::tearDown);

        drawablesById.clear();

        EventBus.getDefault().post(new TelestrationClearedEvent());
    }

    /**
     * Re-sort the map of drawables.
     */
    public void sortDrawables() {
        drawablesById = MapValueSorter.INSTANCE.sortByValue(drawablesById);
    }

    /**
     * @param id string to look up a drawable from
     * @return the drawable mapped to the given id
     */
    @Nullable
    public TelestrationDrawable getTelestrationById(final String id) {
        return drawablesById.get(id);
    }

    /**
     * Event callback handler: when the image frame changes, mark the library as dirty so that
     * the matrices can be updated.
     *
     * @param event the event that triggered the callback
     */
    @Subscribe
    public void handlePhotoTransformationMatrixChangedEvent(final PhotoTransformationMatrixChangedEvent event) {
        // This only flags the model; the matrices are rebuilt on the next render or updateIfDirty
        // call, which is where the viewport is known.
        triggerUpdate();
    }

    /**
     * Update the matrices if they've changed since the last update.
     *
     * @param viewport the device's screen viewport
     */
    public synchronized void updateIfDirty(final Rect viewport) {
        if (dirty) {
            // Matrices are updated first, then line widths. The flag is cleared last, so an
            // exception in either step leaves it set and the update is retried on the next call.
            updateMatrices(viewport);
            updateLineWidths();
            dirty = false;
        }
    }

    /**
     * @return true if there are drawables in the model, false otherwise
     */
    public synchronized boolean hasTelestration() {
        return !drawablesById.isEmpty();
    }

    /**
     * - Give each drawable a unique OpenGL depth space (z)
     * - Sort the map of drawables
     */
    public void invalidateOpenGLZIndex() {
        TelestrationDepthManager.INSTANCE.invalidateOpenGLZIndex(drawablesById.values());
        sortDrawables();
    }

    /**
     * Pause each drawable.
     */
    public void pause() {
        Timber.v("pause");
        StreamSupport.stream(drawablesById.values())
                .filter(Objects::nonNull)
                .forEach(TelestrationDrawable::pause);

        // Drawables are paused before the subclass releases its resources.
        release();
    }

    /**
     * Remove a telestration object from the model.
     *
     * @param id the id mapped to the object to remove
     * @return the removed drawable
     */
    public synchronized TelestrationDrawable removeTelestrationDrawableById(final String id) {
        // An unknown id returns null and skips both teardown and re-sorting.
        TelestrationDrawable removed = drawablesById.remove(id);

        if (removed != null) {
            removed.tearDown();
            sortDrawables();
        }

        return removed;
    }

    /**
     * Render telestration objects
     *
     * @param viewport the device's screen viewport
     */
    public synchronized void render(final Rect viewport) {
        updateIfDirty(viewport);
    }

    /**
     * Resume each drawable
     */
    public void resume() {
        Timber.v("resume");
        // The subclass sets up its resources before any drawable resumes.
        initialize();
        StreamSupport.stream(drawablesById.values())
                .filter(Objects::nonNull)
                .forEach(TelestrationDrawable::resume);
    }

    /**
     * Required callback implemented by a renderer to set up its resources; called on setup and resume.
     */
    public abstract void initialize();

    /**
     * Setup any resources that need to be persisted at start-time given
     * an OpenGL context.
     */
    public synchronized void setup() {
        drawablesById.clear();
        initialize();
        // Registers for photo-transform events that mark the model dirty. EventBus throws if setup
        // is called again before tearDown has unregistered.
        EventBus.getDefault().register(this);
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.setIdentityM(annotationToScreenMatrix, 0);
    }

    /**
     * Required callback implemented by a renderer to release its resources; called on pause and tear down.
     */
    public abstract void release();

    /**
     * Release any resources that need to be released at end-time given
     * a valid OpenGL context.
     */
    public synchronized void tearDown() {
        Timber.v("tearDown");
        // Unregistered first so that no matrix-change event arrives while drawables are being torn
        // down.
        EventBus.getDefault().unregister(this);
        clear();
        release();
        Matrix.setIdentityM(scaleMatrix, 0);
    }

    /**
     * Add a telestration object to this renderer model
     *
     * @param id  the id to reference the drawable by
     * @param telestrationDrawable the drawable to add
     */
    public synchronized void addTelestration(String id, final TelestrationDrawable telestrationDrawable) {
        // A repeated id replaces the earlier entry, which is torn down.
        TelestrationDrawable previous = drawablesById.put(id, telestrationDrawable);
        if (previous != null && previous != telestrationDrawable) {
            previous.tearDown();
        }
        sortDrawables();
    }

    /**
     * Set the dirty flag to true
     */
    public synchronized void triggerUpdate() {
        this.dirty = true;
    }

    /**
     * Interpolate & scale a virtual rectangle representing the annotation space to the given
     * dimensions of a viewport.
     *
     * @param viewport the device's screen viewport
     */
    public synchronized void updateAnnotationToScreenSpaceMatrix(final Rect viewport) {
        TelestrationUtil.annotationSpaceToScreenSpace(viewport, annotationToScreenMatrix);
    }

    /**
     * Scale the scale matrix so that a point in viewport-space can be mapped to a point in
     * annotation-space for annotation calculations.
     *
     * @param dimensions the viewport dimensions
     */
    public synchronized void updateScaleMatrix(final Rect dimensions) {
        // Scale matrix to map viewport-space to normal-space
        Matrix.setIdentityM(scaleMatrix, 0);
        // Divides pixels by the viewport size: on a 1080x1920 viewport, x = 540 becomes 0.5.
        Matrix.scaleM(scaleMatrix, 0, 1.0f / dimensions.width(), 1.0f / dimensions.height(), 1.0f);
    }

    /**
     * Update the MVP matrix from the orthographic projection and the photo transformation
     * for the given viewport.
     *
     * @param viewport a rectangle representing the viewport's dimensions
     */
    public void updateMatrices(final Rect viewport) {
        final float[] projectionMatrix = new float[TelestrationUtil.MATRIX_SIZE];
        TelestrationUtil.createProjectionMatrix(projectionMatrix);

        final float[] photoTransformationMatrix = TelestrationUtil.updatePhotoTransformMatrix(viewport);
        Matrix.setIdentityM(mvpMatrix, 0);
        // MVP = projection × photo transform. Vertices get the photo transform first, then the
        // orthographic projection from the unit square to NDC.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, photoTransformationMatrix, 0);
    }
}
