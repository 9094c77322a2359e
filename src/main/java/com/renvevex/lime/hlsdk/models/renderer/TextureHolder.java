/*
 * Declares a keyed texture store: create a Texture from a Bitmap under a String key, look one up
 * with a possibly null result, and tear all down.
 */
package com.renvevex.lime.hlsdk.models.renderer;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TextureHolder {
    @NotNull Texture createTexture(@NotNull String key, @NotNull Bitmap bitmap);
    @Nullable Texture getTextureByKey(@NotNull String key);
    void tearDown();
}
