/*
 * Keeps the workspaces the user can reach, plus the selected and active workspace ids, each
 * mirrored into LiveData for observers. A switch goes through the client's switchWorkspace
 * deferred. On success the returned tokens are stored on the current user, the selected id is set
 * and, if asked, saved under "workspace_id" in shared preferences. switchToNextWorkspace walks the
 * list from the current workspace, skips ids recorded in workspaceHistory, and posts a logout once
 * none are left. The saved id can be read back to restore the selection or to look up its name.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renvevex.libballyhooj.client.models.Workspace;
import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.hlsdk.client.events.LogoutEvent;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.hlsdk.models.HLUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class WorkspaceManager {

    @NonNull
    public List<Workspace> workspaces = new ArrayList<>();
    /**
     * Ids that switchToNextWorkspace has already left since the last clearHistory; a workspace
     * whose id is listed here is skipped.
     */
    public final List<Integer> workspaceHistory = new ArrayList<>();
    /**
     * setWorkspaceId updates this field and its LiveData together. The field changes at once,
     * while postValue delivers to observers later on the main thread, and quick successive posts
     * may reach them only as the last value.
     */
    public int workspaceId = 0;
    public final MutableLiveData<Integer> workspaceIdData = new MutableLiveData<>(workspaceId);
    public final LiveData<Integer> workspaceIdLive = workspaceIdData;
    /**
     * Separate from workspaceId; setActiveWorkspaceId updates it and its LiveData with the same
     * split between the immediate field and the posted value.
     */
    public int activeWorkspaceId = 0;
    public final MutableLiveData<Integer> activeWorkspaceIdData = new MutableLiveData<>(activeWorkspaceId);
    public final LiveData<Integer> activeWorkspaceIdLive = activeWorkspaceIdData;

    public HLGaldrClient client;
    public final PendingSettingSync switcher;

    public WorkspaceManager(HLGaldrClient client) {
        this.client = client;
        switcher = new PendingSettingSync(this);
    }

    /**
     * Returns 0 when nothing was saved; restoreSavedWorkspace and getSavedWorkspaceName both treat
     * 0 as no saved workspace.
     */
    public int readSavedWorkspaceId(Context context) {
        return SharedPrefsUtil.Companion.readSharedSetting(context, "workspace_id", 0);
    }

    /**
     * Writes nothing when the client has no context.
     */
    public final void persistWorkspaceId(int workspaceId) {
        if (client.getContext() != null) {
            SharedPrefsUtil.Companion.saveSharedSetting(client.getContext(), "workspace_id", workspaceId);
        }
    }

    public void setWorkspaces(@NonNull List<Workspace> workspaces) {
        // Keeps the caller's list itself, not a copy, so later changes the caller makes to that
        // list show through here.
        this.workspaces = workspaces;
    }

    public void setActiveWorkspaceId(int workspaceId) {
        activeWorkspaceId = workspaceId;
        activeWorkspaceIdData.postValue(workspaceId);
    }

    public PendingSettingSync getSwitcher() {
        return switcher;
    }

    @NonNull
    public List<Workspace> getWorkspaces() {
        return workspaces;
    }

    /**
     * The current id is recorded before the search, so the current workspace is never picked
     * again; if it is not in the list the search starts at index 0. With [A, B, C] starting on B,
     * the first call picks C; once C is current, the next call (history B, C) picks A; a third
     * call finds all three tried.
     */
    public void switchToNextWorkspace() {
        workspaceHistory.add(getWorkspaceId());
        int currentIndex = 0;
        for (int i = 0; i < workspaces.size(); i++) {
            if (workspaces.get(i).getId().intValue() == getWorkspaceId()) {
                currentIndex = i;
                break;
            }
        }
        List<Workspace> rotatedWorkspaces = new ArrayList<>(workspaces);
        // Rotating by minus the current index moves element i to (i - index) mod size. For example
        // [A, B, C] with B current (index 1) becomes [B, C, A].
        Collections.rotate(rotatedWorkspaces, -currentIndex);
        for (Workspace w : rotatedWorkspaces) {
            if (!workspaceHistory.contains(w.getId())) {
                // Only the first untried workspace in rotated order is used, switched through the
                // authentication manager rather than through switchWorkspace here.
                client.getAuthenticationManager()
                        .switchToWorkspace(w.getId());
                return;
            }
        }
        // Every workspace has been tried: log out
        EventBus.getDefault().post(new LogoutEvent(false));
        clearHistory();
    }

    /**
     * Returns an empty string when no id is saved or when the saved id is not in the current list.
     */
    public String getSavedWorkspaceName(Context context) {
        int workspaceId = readSavedWorkspaceId(context);
        if (workspaceId != 0) {
            for (Workspace w : getWorkspaces()) {
                if (w.getId() == workspaceId) {
                    return w.getName();
                }
            }
        }
        return "";
    }

    public int getWorkspaceId() {
        return workspaceId;
    }

    public final void setWorkspaceId(int workspaceId) {
        Timber.d("ANDRSDK-388 save workspace %s", workspaceId);
        this.workspaceId = workspaceId;
        workspaceIdData.postValue(workspaceId);
    }

    public void restoreSavedWorkspace(Context context) {
        int savedWorkspaceId = readSavedWorkspaceId(context);
        // Only positive saved ids are applied; the default 0 leaves workspaceId unchanged.
        if (savedWorkspaceId > 0) {
            setWorkspaceId(savedWorkspaceId);
        }
    }

    public boolean containsWorkspace(int id) {
        for (Workspace workspace : workspaces) {
            if (workspace.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the requested id is not in the new list it falls back to the first workspace, so the
     * list must then be non-empty; the switch is always persisted.
     */
    public Deferred setWorkspacesAndSwitch(List<Workspace> workspaces, int workspaceId) {
        setWorkspaces(workspaces);
        return switchWorkspace(containsWorkspace(workspaceId) ? workspaceId : workspaces.get(0).getId(), true);
    }

    /**
     * Each workspace whose name matches starts its own switch and user refresh; no match does
     * nothing.
     */
    public void switchToWorkspaceNamed(String workspaceName, boolean persist) {
        for (Workspace workspace : workspaces) {
            if (workspaceName.equals(workspace.getName())) {
                switchWorkspaceAndFetchUser(workspace.getId(), persist);
            }
        }
    }

    /**
     * On success the result is read as an array whose first two entries are the tokens; they are
     * stored before the id is set and optionally saved. On failure an account-deactivated error
     * also posts a LogoutEvent, and every error is rethrown rather than swallowed.
     */
    public final Deferred switchWorkspace(int workspaceId, boolean persist) {
        Timber.d("ANDRSDK-388 switch to %s", workspaceId);
        Deferred deferred = client.switchWorkspace(workspaceId);
        deferred.addBlocks(t -> {
                    storeAuthTokens((Object[]) t);
                    setWorkspaceId(workspaceId);
                    if (persist) {
                        persistWorkspaceId(workspaceId);
                    }
                    return Boolean.TRUE;
                }, errback -> {
                    if (BallyhooExceptionDB.isAccountDeactivatedException(errback)) {
                        final LogoutEvent logoutEvent = new LogoutEvent();
                        EventBus.getDefault().post(logoutEvent);
                    }
                    throw (Exception) errback;
                });
        return deferred;
    }

    public Deferred switchWorkspaceAndFetchUser(int workspaceId, boolean persist) {
        Deferred deferred = switchWorkspace(workspaceId, persist);
        // The refresh is chained on the same deferred after the blocks from switchWorkspace and
        // passes the current user, whose tokens those blocks update.
        deferred.addCallback(new Callback<Object>() {
            @Override
            @NonNull
            public Object cb(Object o) throws Exception {
                return client.refreshUser(client.getCurrentUser());
            }
        });
        return deferred;
    }

    public void clearHistory() {
        workspaceHistory.clear();
    }

    /**
     * Index 0 is taken as the auth token and index 1 as the refresh token. With no signed-in user
     * a new HLUser is built from them; otherwise only the existing user's two tokens change.
     */
    public final void storeAuthTokens(Object[] result) {
        if (client.getCurrentUser() == HLUser.NULL_USER) {
            client.setCurrentUser(new HLUser((String) result[0], (String) result[1]));
        } else {
            client.getCurrentUser().setAuthToken((String) result[0]);
            client.getCurrentUser().setRefreshToken((String) result[1]);
        }
    }

}
