/*
 * Carries the user id, Galdr session id and request id of an accepted video request in public
 * final fields. States compare galdrSessionId with the active call's session id and ignore accepts
 * for any other session.
 */
package com.renvevex.lime.hlsdk.models.galdr.events;

import java.io.Serializable;

/**
 * Galdr reports that the other side accepted our video request.
 */
public class SessionVideoRequestAcceptedEvent {
    public final Serializable userId;
    public final String galdrSessionId;
    public final String requestId;

    public SessionVideoRequestAcceptedEvent(Serializable userId, String galdrSessionId, String requestId) {
        this.userId = userId;
        this.galdrSessionId = galdrSessionId;
        this.requestId = requestId;
    }

    public Serializable getUserId() {
        return userId;
    }

    public String getGaldrSessionId() {
        return galdrSessionId;
    }

    public String getRequestId() {
        return requestId;
    }
}
