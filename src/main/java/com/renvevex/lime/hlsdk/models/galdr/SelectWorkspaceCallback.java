/*
 * Chain step that receives the user's workspaces, rejects an empty list, and hands the list with
 * the saved workspace id to the workspace manager to store and switch.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.client.models.Workspace;
import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.exceptions.NoWorkspacesException;

import java.util.List;

public class SelectWorkspaceCallback implements Callback<List<Workspace>> {
    public final PostAuthCallback postAuthCallback;

    public SelectWorkspaceCallback(PostAuthCallback postAuthCallback) {
        this.postAuthCallback = postAuthCallback;
    }

    @NonNull
    @Override
    public Object cb(List<Workspace> workspaces) throws Exception {
        // Throwing fails the chain, so the later AUTHENTICATED step is skipped for a user with no
        // workspaces.
        if (workspaces.size() == 0) {
            throw new NoWorkspacesException("User must belong to at least 1 workspace to login.");
        }
        int i = postAuthCallback.authManager.workspaceManager.readSavedWorkspaceId(postAuthCallback.authManager.client.getContext());
        return postAuthCallback.authManager.workspaceManager.setWorkspacesAndSwitch(workspaces, i);

    }
}
