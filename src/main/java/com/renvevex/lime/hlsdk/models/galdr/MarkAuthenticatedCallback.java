/*
 * Last step of PostAuthCallback's chain: sets the status to AUTHENTICATED, then returns a
 * disclaimer check with user refresh. Because the status is now AUTHENTICATED, that check can
 * advance it to PASSED_DISCLAIMER_CHECK.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import static com.renvevex.lime.hlsdk.models.galdr.AuthenticationStatus.AUTHENTICATED;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.deferred.Callback;

public class MarkAuthenticatedCallback implements Callback<Object> {
    public final PostAuthCallback postAuthCallback;

    public MarkAuthenticatedCallback(PostAuthCallback postAuthCallback) {
        this.postAuthCallback = postAuthCallback;
    }

    @NonNull
    @Override
    public Object cb(Object o) throws Exception {
        postAuthCallback.authManager.setAuthenticationStatus(AUTHENTICATED);
        return postAuthCallback.authManager.checkDisclaimer(false);
    }
}
