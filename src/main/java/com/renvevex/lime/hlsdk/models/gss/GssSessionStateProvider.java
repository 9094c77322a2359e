package com.renvevex.lime.hlsdk.models.gss;

import com.renvevex.libballyhooj.gss.models.state.GssSessionState;

import org.jetbrains.annotations.NotNull;

/**
 * Never returns null, per the annotation.
 */
public interface GssSessionStateProvider {
    /**
     * Get the current GSS session state.
     *
     * @return the GssSessionState instance
     */
    @NotNull
    GssSessionState getGssSessionState();
}
