/*
 * Declares a telestration rendering surface with an optional ARGB screen texture. It has a
 * composer that is set up and torn down around composing a video Renderable within a preview
 * rectangle. It also binds or unbinds a composition texture on a Shader with a touch region.
 */
package com.renvevex.lime.hlsdk.models.renderer;

import android.graphics.Rect;
import android.graphics.RectF;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RenderableTelestration {
    @Nullable
    RenderableARGB getScreenTexture();

    void setupRenderableComposer(@Nullable Renderable testVideoRenderable);

    void composeRenderableAndQuickKnowledge(
            @Nullable Renderable videoRenderable,
            @NotNull Rect previewRegionOfInterest
    );

    void tearDownRenderableComposer();

    void enableCompositionTexture(@NotNull Shader shader, int textureId, @NotNull RectF touchRegion);

    void disableCompositionTexture(@NotNull Shader shader);
}
