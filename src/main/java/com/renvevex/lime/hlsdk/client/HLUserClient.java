/*
 * Gives the current user's id and name, the workspace and enterprise ids as observable LiveData,
 * and the workspace id again as a plain int.
 */
package com.renvevex.lime.hlsdk.client;

import androidx.lifecycle.LiveData;

import org.jetbrains.annotations.NotNull;

public interface HLUserClient {

    int getCurrentUserId();
    @NotNull String getCurrentUserName();

    @NotNull LiveData<Integer> getCurrentWorkspaceId();

    @NotNull LiveData<Integer> getCurrentEnterpriseId();

    int getWorkspaceId();
}
