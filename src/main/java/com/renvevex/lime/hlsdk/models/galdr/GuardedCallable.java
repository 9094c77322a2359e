/*
 * Wraps a Deferred-returning action with sign-in checks and one token-refresh retry. call fails
 * fast with an error Deferred when the user has no auth token, or when anonymous use is blocked
 * and the user is anonymous. Otherwise it runs the action and attaches a TokenRefreshErrback whose
 * retry calls the same action again, reading the action field at retry time.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import android.text.TextUtils;

import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.lime.hlsdk.models.UserInterface;

import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * Manages refreshing the token if it has expired.
 */
public class GuardedCallable implements Callable<Deferred> {
    public final HLGaldrClient client;
    public final UserInterface user;
    public boolean anonymousBlocked;
    public Callable<Deferred> action;

    public GuardedCallable(HLGaldrClient client, Callable<Deferred> action, UserInterface user) {
        this(client,action,user,false);
    }

    public GuardedCallable(
            HLGaldrClient client,
            Callable<Deferred> action,
            UserInterface user,
            boolean anonymousBlocked
    ) {
        this.client = client;
        this.action = action;
        this.anonymousBlocked = anonymousBlocked;
        this.user = user;
    }

    @Override
    public Deferred call() {
        if (TextUtils.isEmpty(user.getAuthToken()) && client.getClient() != null) {
            Timber.d("andr-1336 no auth token!");
            return client.getClient().raiseError(new Exception("user doesn't exist"));
        }

        if (anonymousBlocked && user.isAnonymous()) {
            Timber.d("Anonymous can't use this");
            return client.getClient().raiseError(new Exception("Anonymous can't use this"));
        }
        try {
            Deferred deferred = this.action.call();
            // The retry callable calls the action directly, not this guard, so the retried
            // Deferred carries no further TokenRefreshErrback and a second expiry is not
            // refreshed.
            deferred.addErrback(new TokenRefreshErrback(client, new Callable<Deferred>() {
                @Override
                public Deferred call() throws Exception {
                    return action.call();
                }
            }, user));
            return deferred;
        } catch (Exception e) {
            // An action that throws synchronously is turned into a failed Deferred, so callers
            // receive that rather than the exception.
            e.printStackTrace();
            return client.getClient().raiseError(e);
        }
    }

}
