/*
 * Contract for objects holding a drawable plane that is refreshed from a texture and reports
 * whether it is initialized.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration.selection;

import com.renvevex.lime.hlsdk.models.renderer.DrawablePlane;
import com.renvevex.lime.hlsdk.models.renderer.Texture;

import org.jetbrains.annotations.NotNull;

public interface PlaneHolder {
    @NotNull
    DrawablePlane getPlane();

    boolean isInitialized();

    void updatePlane(@NotNull Texture texture);
}
