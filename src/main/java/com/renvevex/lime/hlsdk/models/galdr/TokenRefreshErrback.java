/*
 * Errback attached by GuardedCallable that recovers from an expired auth token. It asks the
 * authentication manager to refresh the user's tokens, hands the new tokens to the client and
 * reruns the original action, so the chain continues with the retried action's result. Any other
 * error is rethrown unchanged.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.hlsdk.models.UserInterface;

import java.util.concurrent.Callable;

import timber.log.Timber;

public class TokenRefreshErrback implements Errback {
    public final HLGaldrClient client;
    public final Callable<Deferred> retryAction;
    public final UserInterface user;

    public TokenRefreshErrback(HLGaldrClient client,
                               Callable<Deferred> retryAction,
                               UserInterface user) {
        this.client = client;
        this.retryAction = retryAction;
        this.user = user;
    }

    @Override
    public Object eb(Throwable t) throws Exception {
        if (BallyhooExceptionDB.isAuthTokenExpiredException(t)) {
            Timber.d("Token needs to be refreshed.");
            // Uses refreshUserToken, so a refresh that the server reports as impossible also posts
            // a LogoutEvent before the errback below logs and rethrows it.
            Deferred tokenRefreshRequest = client.getAuthenticationManager().refreshUserToken(user.getAuthToken(),
                    user.getRefreshToken());
            tokenRefreshRequest.addCallback(new Callback<Object[]>() {
                @NonNull
                @Override
                public Object cb(Object[] tokens) throws Exception {
                    Timber.d("Trying again with a fresh token.");
                    // The refresh token passed here is read from the user after the refresh
                    // completes, alongside the returned tokens array.
                    client.updateTokens(tokens, user.getRefreshToken());
                    return retryAction.call();
                }
            });

            // Errors after the refresh are logged and passed on without another retry.
            tokenRefreshRequest.addErrback(new Errback() {
                @Override
                public Object eb(Throwable error) throws Exception {
                    Timber.e(error, "refreshing token failed");
                    throw (Exception) error;
                }
            });
            return tokenRefreshRequest;
        }
        // All errors other than auth token expirations are rethrown
        throw (Exception) t;
    }
}
