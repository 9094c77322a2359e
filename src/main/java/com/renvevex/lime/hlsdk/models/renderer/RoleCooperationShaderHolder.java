/*
 * Declares a shader holder that creates, sets up from two nullable Renderables, activates and
 * clears shaders, and returns a non-null Shader chosen by a boolean flag.
 */
package com.renvevex.lime.hlsdk.models.renderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RoleCooperationShaderHolder {
    @NotNull Shader getShader(boolean renderFrameInternally);

    void setupShader(@Nullable Renderable telestrationRenderable, @Nullable Renderable cameraRenderable);

    void createShader();

    void activateShader(@NotNull Shader shader);

    void clearShader();
}
