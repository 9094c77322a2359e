/*
 * Carries one nullable telestration mode to listeners. The value is set once in the constructor
 * and never reassigned, and it is readable directly through the public field or through the
 * getter.
 */
package com.renvevex.lime.hlsdk.models.gss.events;

import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode;

import org.jetbrains.annotations.Nullable;

public final class SessionTelestrationModeChangedEvent {
    @Nullable
    public final SessionTelestrationMode sessionTelestrationMode;

    public SessionTelestrationModeChangedEvent(@Nullable SessionTelestrationMode sessionTelestrationMode) {
        this.sessionTelestrationMode = sessionTelestrationMode;
    }

    @Nullable
    public final SessionTelestrationMode getSessionTelestrationMode() {
        return sessionTelestrationMode;
    }
}
