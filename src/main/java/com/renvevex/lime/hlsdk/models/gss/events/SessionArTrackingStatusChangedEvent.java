/*
 * Carries one nullable AR tracking status to listeners. The value is fixed at construction and
 * exposed both as a public final field and through the getter, so it cannot change afterwards.
 */
package com.renvevex.lime.hlsdk.models.gss.events;

import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus;

import org.jetbrains.annotations.Nullable;

public final class SessionArTrackingStatusChangedEvent {
    @Nullable
    public final SessionArTrackingStatus sessionArTrackingStatus;

    public SessionArTrackingStatusChangedEvent(@Nullable SessionArTrackingStatus sessionArTrackingStatus) {
        this.sessionArTrackingStatus = sessionArTrackingStatus;
    }

    @Nullable
    public final SessionArTrackingStatus getSessionArTrackingStatus() {
        return sessionArTrackingStatus;
    }
}
