package com.renvevex.lime.hlsdk.models.gss;

import org.jetbrains.annotations.Nullable;

/**
 * Callers must handle a missing token.
 */
public interface GssAuthTokenProvider {
    /**
     * Get the current GSS auth token.
     *
     * @return the auth token value, or null if not available
     */
    @Nullable
    String getGssAuthToken();
}
