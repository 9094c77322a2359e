/*
 * Contract for moving an object along a drag from start to end point, or scaling it by a delta,
 * both returning the updated selected model.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration.selection;

import android.graphics.PointF;
import android.graphics.Rect;

import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectedModel;

import org.jetbrains.annotations.NotNull;

public interface Transformable {
    @NotNull
    QkoSelectedModel translate(@NotNull PointF start, @NotNull PointF end, @NotNull Rect viewport);

    @NotNull
    QkoSelectedModel scaleWithDelta(float delta, @NotNull Rect viewport);
}
