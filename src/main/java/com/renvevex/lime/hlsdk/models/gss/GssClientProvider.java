package com.renvevex.lime.hlsdk.models.gss;

import com.renvevex.libballyhooj.gss.GssClientInterface;

import org.jetbrains.annotations.NotNull;

/**
 * Never returns null, per the annotation.
 */
public interface GssClientProvider {
    /**
     * Get the GSS client interface.
     *
     * @return the GssClientInterface instance
     */
    @NotNull
    GssClientInterface getGssClient();
}
