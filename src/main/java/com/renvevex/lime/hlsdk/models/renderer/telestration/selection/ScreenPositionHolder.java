/*
 * Contract for objects that report their place within a given viewport as a selected model, or
 * null when none applies.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration.selection;

import android.graphics.Rect;

import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectedModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScreenPositionHolder {
    @Nullable
    QkoSelectedModel getScreenPosition(@NotNull Rect viewport);
}
