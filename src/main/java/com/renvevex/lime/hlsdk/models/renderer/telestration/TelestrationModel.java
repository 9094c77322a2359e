/*
 * Keeps a registry of telestration drawables (push pins, arrows and curves) and draws them with
 * OpenGL ES 2.0 shaders. initialize builds a texture shader and an arrow shader, and release drops
 * both, so initialize has to run before any rendering. The newArrow, newCurve and newPushPin
 * overloads narrow down to one synchronized creator per kind, which registers the drawable and
 * announces it. render goes through the registry and picks a shader for each drawable by its
 * runtime type.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.events.TelestrationCreatedEvent;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.RenderModel;
import com.renvevex.lime.hlsdk.models.renderer.Shader;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class TelestrationModel extends TelestrationModelBase2D {
    public Shader arrowShader = null;
    public Shader textureShader = null;

    @Override
    public void initialize() {
        if (RenderModel.INSTANCE.getShaderManager() != null) {
            textureShader = RenderModel.INSTANCE.getShaderManager().createShader(
                    "texture",
                    R.raw.texture_vert, R.raw.texture_frag
            );
            arrowShader = RenderModel.INSTANCE.getShaderManager().createShader(
                    "arrow",
                    R.raw.arrow_vert, R.raw.arrow_frag
            );
        } else {
            Timber.log(10, "ShaderManager is null");
        }
    }

    @Override
    public void release() {
        textureShader = null;
        arrowShader = null;
    }

    /**
     * Returns null both for an unknown id and for an id that belongs to a drawable of another
     * kind.
     */
    public TelestrationDrawablePushPin getPushPin(String id) {
        TelestrationDrawable drawable = drawablesById.get(id);
        if (drawable instanceof TelestrationDrawablePushPin) {
            return (TelestrationDrawablePushPin) drawable;
        }
        return null;
    }

    public synchronized TelestrationDrawableArrow getArrow(String id) {
        TelestrationDrawable drawable = drawablesById.get(id);
        if (drawable instanceof TelestrationDrawableArrow) {
            return (TelestrationDrawableArrow) drawable;
        }
        return null;
    }

    public synchronized TelestrationDrawableCurve getCurve(String id) {
        TelestrationDrawable drawable = drawablesById.get(id);
        if (drawable instanceof TelestrationDrawableCurve) {
            return (TelestrationDrawableCurve) drawable;
        }
        return null;
    }

    /**
     * Checks for a curve first and falls back to an arrow, so the result is null when the id names
     * neither (for example a push pin).
     */
    public TelestrationDrawable getCurveOrArrowById(String id) {

        if (getCurve(id) != null) {
            return getCurve(id);
        }
        else {
            return getArrow(id);
        }
    }

    /**
     * Creates a new arrow without an explicit id.
     * @param start start position
     * @param end end position
     * @return new arrow
     */
    public TelestrationDrawableArrow newArrow(PointF start, PointF end, String telestrationId) {
        // Fills in a null id and Integer.MAX_VALUE as the z-index, then goes through the
        // five-argument overload.
        return newArrow(null, start, end, Integer.MAX_VALUE, telestrationId);
    }

    public TelestrationDrawableCurve newCurve(ArrayList<PointF> points, String telestrationId) {
        // Same pattern as the arrow overload above: null id, Integer.MAX_VALUE z-index.
        return newCurve(null, points, Integer.MAX_VALUE,telestrationId);
    }

    /**
     * Create a new pushPin without an explicit id.
     * @param position position to place the new pushPin at
     * @return the newly created pushPin
     */
    public TelestrationDrawablePushPin newPushPin(PointF position, String telestrationId) {
        return newPushPin(null, position, Integer.MAX_VALUE, telestrationId);
    }

    /**
     * Takes the participant id from the local participant of the video manager, so this overload
     * and those above always create drawables owned by the local user.
     */
    public TelestrationDrawableArrow newArrow(String id, PointF start, PointF end, int zIndex, String color) {
        return newArrow(
                HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(),
                id,
                start,
                end,
                zIndex,
                color
        );
    }

    public TelestrationDrawableCurve newCurve(String id, List<PointF> points, int zIndex, String color) {
        return newCurve(
                HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(),
                id,
                points,
                zIndex,
                color
        );
    }
    public TelestrationDrawablePushPin newPushPin(String id, PointF position, int zIndex, String color) {
        return newPushPin(
                HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(),
                id,
                position,
                zIndex,
                color
        );
    }

    /**
     * Final creator for arrows, where all overloads end. The order is register under its uid,
     * setup, apply the line-width scale, post TelestrationCreatedEvent, then invalidate the
     * z-order. Subscribers to the event therefore get a drawable that is already set up and
     * scaled. Being synchronized, it cannot interleave with render or the other creators.
     */
    public synchronized TelestrationDrawableArrow newArrow(String participantId, String id, PointF start, PointF end, int zIndex, String color) {
        TelestrationDrawableArrow arrow = new TelestrationDrawableArrow(participantId, id, start, end, zIndex, color);
        addTelestration(arrow.getUid(), arrow);
        arrow.setup();
        arrow.setScale(TelestrationUtil.getTelestrationLineWidthScaleFactor());
        EventBus.getDefault().post(new TelestrationCreatedEvent());
        invalidateOpenGLZIndex();
        return arrow;
    }

    /**
     * Does the same steps in the same order as newArrow, for a curve built from the given list of
     * points.
     */
    public synchronized TelestrationDrawableCurve newCurve(String participantId, String id, List<PointF> points, int zIndex, String color) {
        TelestrationDrawableCurve curve = new TelestrationDrawableCurve(participantId, id, points, zIndex, color);
        addTelestration(curve.getUid(), curve);
        curve.setup();
        curve.setScale(TelestrationUtil.getTelestrationLineWidthScaleFactor());
        EventBus.getDefault().post(new TelestrationCreatedEvent());
        invalidateOpenGLZIndex();
        return curve;

    }

    /**
     * Create a new pushPin with specified uuid.
     * @param participantId ParticipantId owning the PushPin
     * @param position position to place the new pushPin at
     * @param zIndex z-index of the pushPin
     * @param color color of the pushPin
     * @return the newly created pushPin
     */
    public synchronized TelestrationDrawablePushPin newPushPin(
        String participantId, String id, PointF position, int zIndex, String color
    ) {
        // Does the same steps in the same order as newArrow and newCurve, for a single position.
        TelestrationDrawablePushPin pushPin = new TelestrationDrawablePushPin(
            participantId, id, position, zIndex, color);
        addTelestration(pushPin.getUid(), pushPin);
        pushPin.setup();
        pushPin.setScale(TelestrationUtil.getTelestrationLineWidthScaleFactor());
        EventBus.getDefault().post(new TelestrationCreatedEvent());
        invalidateOpenGLZIndex();
        return pushPin;
    }

    /**
     * @param rect                  texture rectangle
     * @param telestrationDrawable  pushPin to render
     */
    public final void renderPushPin(Rect rect, TelestrationDrawable telestrationDrawable) {
        // Activates the texture shader and then uploads the two matrices. The uniforms belong to
        // the active program, so uploading before activation would set them on whatever shader was
        // active before.
        RenderModel.INSTANCE.getShaderManager().activateShader(textureShader, false);
        // mvpMatrix goes to the shader's own matrix handle, and scaleMatrix goes to the uniform
        // named transformationMatrix.
        GLES20.glUniformMatrix4fv(textureShader.getMatrixHandle(), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(
                textureShader.getUniformLocation("transformationMatrix"),
                1,
                false,
                scaleMatrix,
                0);
        // The drawable draws itself with the shader whose uniforms were just set.
        telestrationDrawable.render(textureShader, rect);
    }

    /**
     * @param rect                  texture rectangle
     * @param arrowOrCurve          arrowOrCurve to render
     */
    public final void renderArrowOrCurve(Rect rect, TelestrationDrawable arrowOrCurve) {
        // Mirrors renderPushPin step by step, but uses the arrow shader, which both arrows and
        // curves share.
        RenderModel.INSTANCE.getShaderManager().activateShader(arrowShader, false);
        GLES20.glUniformMatrix4fv(arrowShader.getMatrixHandle(), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(
            arrowShader.getUniformLocation("transformationMatrix"),
            1,
            false,
            scaleMatrix,
            0);
        arrowOrCurve.render(arrowShader, rect);
    }

    /**
     * Builds a new list on each call by filtering the registry on type, so changing the returned
     * list does not change the registry.
     */
    public List<TelestrationDrawableArrow> getArrows() {
        return StreamSupport
            .stream(drawablesById.values())
            .filter(telestration -> telestration instanceof TelestrationDrawableArrow)
            .map(telestration -> (TelestrationDrawableArrow)telestration)
            .collect(Collectors.toList());
    }

    /**
     * Same filtering approach as getArrows, for curves.
     */
    public List<TelestrationDrawableCurve> getCurves() {
        return StreamSupport
                .stream(drawablesById.values())
                .filter(telestration -> telestration instanceof TelestrationDrawableCurve)
                .map(telestration -> (TelestrationDrawableCurve)telestration)
                .collect(Collectors.toList());
    }

    /**
     * Same filtering approach as getArrows, for push pins.
     */
    public List<TelestrationDrawablePushPin> getPushPins() {
        return StreamSupport
            .stream(drawablesById.values())
            .filter(telestration -> telestration instanceof TelestrationDrawablePushPin)
            .map(telestration -> (TelestrationDrawablePushPin)telestration)
            .collect(Collectors.toList());
    }

    @Override
    public synchronized void render(Rect rect)
    {
        // The base class renders first, and the drawables are then drawn on top of it.
        super.render(rect);
        // Draws in the order of the registry's values. Any drawable that is not a push pin, curve
        // or arrow is skipped without error.
        for (TelestrationDrawable drawable: drawablesById.values()) {
            if(drawable instanceof TelestrationDrawablePushPin) {
                // Push pins use the texture shader, and arrows and curves use the arrow shader, so
                // the active shader may switch once per drawable.
                renderPushPin(rect, drawable);
            }
            else if(drawable instanceof TelestrationDrawableCurve || drawable instanceof TelestrationDrawableArrow) //Curve and Arrow Drawable
            {
                renderArrowOrCurve(rect, drawable);
            }
        }
    }
}
