/*
 * Declares a hit test that maps a screen point inside a viewport to a selected model, or null on a
 * miss.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration.selection;

import android.graphics.PointF;
import android.graphics.Rect;

import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectedModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Hittable {
    @Nullable
    QkoSelectedModel hitTest(@NotNull PointF point, @NotNull Rect viewport);
}
