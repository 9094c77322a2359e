/*
 * Contract for objects whose pose array can be replaced and read back.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration.selection;

import org.jetbrains.annotations.NotNull;

public interface ModelMatrixHolder {
    boolean updatePose(@NotNull float[] pose);

    @NotNull
    float[] getPose();
}
