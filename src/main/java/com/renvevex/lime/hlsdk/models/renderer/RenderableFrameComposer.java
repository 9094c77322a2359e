/*
 * Declares a composer that is set up and rendered with a nullable Renderable, resized with a
 * boolean result, torn down, and reports its texture id and size.
 */
package com.renvevex.lime.hlsdk.models.renderer;

import android.util.Size;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RenderableFrameComposer {
    void setup(@Nullable Renderable videoRenderable);
    boolean updateTexture(int width, int height);
    void render(@Nullable Renderable videoRenderable);

    @NotNull Size getTextureSize();

    int getTextureId();

    void tearDown();
}
