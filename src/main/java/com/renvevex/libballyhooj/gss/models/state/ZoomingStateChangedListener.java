/*
 * Callback contract whose single method receives a non-null GssSessionState.
 */
package com.renvevex.libballyhooj.gss.models.state;

import org.jetbrains.annotations.NotNull;

public interface ZoomingStateChangedListener {
    void onGssSessionStateUpdated(@NotNull GssSessionState gssSessionState);
}
