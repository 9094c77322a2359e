/*
 * Runs after a successful sign-in: takes the result as an Object[] of auth token then refresh
 * token and stores it on the login user. It then chains a user info refresh, a workspace fetch, a
 * workspace selection and the AUTHENTICATED mark, each step holding this callback to reach the
 * manager, and returns that chain as its result.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Deferred;

import timber.log.Timber;

public class PostAuthCallback implements Callback<Object> {
    public final AuthenticationManager authManager;

    public PostAuthCallback (AuthenticationManager authManager) {
        this.authManager = authManager;
    }

    @NonNull
    @Override
    public Object cb(Object o) throws Exception {
        Timber.d("ANDR-2483 Authenticated. Getting info");
        authManager.storeTokens((Object[]) o);

        Deferred dashboard = authManager.client.updateUserInfo(authManager.client.loginUser);
        dashboard.addCallback(new FetchWorkspacesCallback(this));
        dashboard.addCallback(new SelectWorkspaceCallback(this));
        dashboard.addCallback(new MarkAuthenticatedCallback(this));
        return dashboard;
    }

}
