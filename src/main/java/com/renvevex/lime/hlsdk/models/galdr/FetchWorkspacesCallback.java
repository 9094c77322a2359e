/*
 * Chain step that ignores its input and asks the client, reached through its PostAuthCallback, for
 * the user's workspaces; the next step receives them as a list.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.deferred.Callback;

public class FetchWorkspacesCallback implements Callback<Object> {
    public final PostAuthCallback postAuthCallback;

    public FetchWorkspacesCallback(PostAuthCallback postAuthCallback) {
        this.postAuthCallback = postAuthCallback;
    }

    @NonNull
    @Override
    public Object cb(Object o) throws Exception {
        return postAuthCallback.authManager.client.getUserWorkspaces();
    }
}
