/*
 * Callback with one method, which takes a GssSessionState marked not null.
 */
package com.renvevex.libballyhooj.gss.models.state;

import org.jetbrains.annotations.NotNull;

public interface FlashlightStateChangedListener {

    void onGssSessionStateUpdated(@NotNull GssSessionState gssSessionState);

}
