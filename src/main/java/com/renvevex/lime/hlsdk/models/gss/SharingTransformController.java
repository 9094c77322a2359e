package com.renvevex.lime.hlsdk.models.gss;

import com.renvevex.lime.hlsdk.models.renderer.Renderable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * interface for controlling transformations for a content item being shared
 */
public interface SharingTransformController {
    /**
     * @return the initial transform matrix values
     */
    @NotNull
    float[] getInitialTransformMatrix();

    /**
     * Set the initial transform matrix
     * @param matrix the transform matrix
     */
    void setInitialTransformMatrix(@NotNull float[] matrix);

    /**
     * @return the matrix used to transform photo content.
     */
    @NotNull
    float[] getPhotoTransformationMatrix();

    /**
     * Set the photo transformation matrix
     * @param matrix the photo transformation matrix, may be null
     */
    void setPhotoTransformationMatrix(@Nullable float[] matrix);

    /**
     * @return the current photo scale
     */
    float getPhotoScale();

    /**
     * @return the current inverted photo transformation matrix
     */
    @NotNull
    float[] getInvertedPhotoTransformationMatrix();

    /**
     * Called when the letterbox state changes
     * @param letterboxVertical the new letterbox state
     */
    void onLetterboxStateChanged(boolean letterboxVertical);

    /**
     * Called when renderables have been reset
     */
    void onRenderablesReset();

    /**
     * Called when the screen size changes
     * @param width the new screen width
     * @param height the new screen height
     */
    void onScreenSizeChanged(int width, int height);

    /**
     * Called when the shared renderable is updated.
     * @param renderable the updated renderable
     */
    void onSharingRenderableUpdate(@Nullable Renderable renderable);
}
