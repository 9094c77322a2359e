/*
 * Cancels one video request as a step in a deferred chain. Each instance holds the manager,
 * session id and request id it was built with. GaldrSessionManager.cancelVideoRequests adds one
 * instance per request id to a chain, so the cancels run as successive steps.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.deferred.Callback;

/**
 * A callback in a deferred chain that cancels a single video request.
 */
public class CancelVideoRequestCallback implements Callback<Object> {

    // region Member Variables --------------------------------------------------------------------

    @NonNull final GaldrSessionManager sessionManager;
    @NonNull final String sessionId;
    @NonNull final String requestId;

    // endregion

    // region Constructor -------------------------------------------------------------------------

    public CancelVideoRequestCallback(
            @NonNull final GaldrSessionManager sessionManager,
            @NonNull final String sessionId,
            @NonNull final String requestId
    ) {
        this.sessionManager = sessionManager;
        this.sessionId = sessionId;
        this.requestId = requestId;
    }

    // endregion

    // region Callback Functions ------------------------------------------------------------------

    @NonNull
    @Override
    public Object cb(Object value) throws Exception {
        // The value from the previous step is ignored. The result is the Deferred of the cancel
        // request, built from the stored ids.
        return sessionManager.client.getClient().sessionCancelVideoRequest(sessionId, requestId);
    }

    // endregion
}
