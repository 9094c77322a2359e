/*
 * Declares a frame buffer owner that resizes with a boolean result, can be enabled, deleted and
 * reset, and reports its texture id and size.
 */
package com.renvevex.lime.hlsdk.models.renderer;

import android.util.Size;

import org.jetbrains.annotations.NotNull;

public interface FrameBufferHolder {
    boolean updateFrameBuffer(int width, int height);

    void enableFrameBuffer();

    void deleteBuffers();

    int getTextureId();

    @NotNull
    Size getTextureSize();

    void resetTexture();
}
