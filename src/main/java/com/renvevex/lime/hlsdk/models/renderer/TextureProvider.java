/*
 * Declares a provider that creates, exposes (possibly null) and releases a Texture.
 */
package com.renvevex.lime.hlsdk.models.renderer;

import org.jetbrains.annotations.Nullable;

public interface TextureProvider {
    void createTexture();
    @Nullable
    Texture getTexture();
    void release();
}
