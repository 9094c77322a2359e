package com.renvevex.lime.hlsdk.models.galdr;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.deferred.Deferred;

/**
 * Keeps a pending workspace value and switches to it when it differs from the current one.
 */
public class PendingSettingSync {
    // region Constructors ----------------------------------------------------------------------

    public PendingSettingSync(@NonNull WorkspaceManager stateStore) {
        this.stateStore = stateStore;
    }

    // endregion

    // region Member Variables  -----------------------------------------------------------------

    public final WorkspaceManager stateStore;

    /**
     * -1 means no pending workspace; any other value is a workspace id to switch to.
     */
    public int pendingValue = -1;

    // endregion

    // region Accessors  ------------------------------------------------------------------------

    public void setPendingValue(int pendingValue) {
        this.pendingValue = pendingValue;
    }

    // endregion

    // region Methods  --------------------------------------------------------------------------

    /**
     * Switches to the pending workspace if one is set and it differs from the current one.
     * Otherwise returns a Deferred already resolved with {@code true}.
     */
    public Deferred applyPendingValue() {

        Deferred ret = new Deferred();
        boolean allowedOrNoChangeNeeded = true;

        // Resolved up front so it can be returned as is when no switch is needed; it is replaced
        // when a switch starts.
        ret.resolve(allowedOrNoChangeNeeded);
        // pendingValue is not cleared after the switch, so a later call switches again only if the
        // workspace differs once more.
        if (pendingValue != -1 && stateStore.getWorkspaceId() != pendingValue) {
            ret = stateStore.switchWorkspaceAndFetchUser(pendingValue, false);
        }
        return ret;
    }

    // Whether the current workspace id differs from the saved one.
    public boolean hasPendingChange(Context context) {
        // Reads the saved id through the given context on every call, with no caching.
        return stateStore.getWorkspaceId() != stateStore.readSavedWorkspaceId(context);
    }

    // endregion
}
