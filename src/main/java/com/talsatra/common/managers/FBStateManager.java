/*
 * Caches the logged-in user's session state in memory on top of PersistenceManager: auth level,
 * user data, username, permissions and camera preview sizes. Getters load from persistence when
 * the cached value is null or empty, and setters write to both the cache and persistence. Role
 * checks such as isRestrictedUser and hasEditAccountPermissions are derived from the auth level
 * string and flags on the user data, and clear wipes persistence along with most cached fields.
 * Only getInstance is synchronized.
 */
package com.talsatra.common.managers;

import android.hardware.Camera;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsatra.common.communication.enums.AppModules;
import com.talsatra.common.communication.ticketServerInterface.responses.ChatCredentials;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.talsatra.common.entities.VideoSettings;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class FBStateManager {

    private static final String LOG_TAG = "FBStateManager";
    private static FBStateManager msInstance;
    private String mAuthLevel;
    private GetUserDataResponse mUserData;
    private String mUsername;
    private List<Camera.Size> mCameraPreviewSizes;
    private List<String> mUserPermissions;

    private FBStateManager() {

    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public synchronized static FBStateManager getInstance() {
        if (msInstance == null) {
            msInstance = new FBStateManager();
        }
        return msInstance;
    }

    public String getAuthLevel() {
        // An empty string also triggers a reload, so an empty auth level is read from persistence
        // on every call.
        if (TextUtils.isEmpty(mAuthLevel)) {
            mAuthLevel = PersistenceManager.getInstance().getAuthLevel();
        }

        return mAuthLevel;
    }

    @NonNull
    public List<String> getUserPermissions() {
        // An empty list counts as missing, so users with no permissions cause a persistence read
        // on every call.
        if (mUserPermissions == null || mUserPermissions.isEmpty()) {
            mUserPermissions = PersistenceManager.getInstance().getUserPermissions();
        }

        return mUserPermissions;
    }

    public boolean isDeviceUserMode() {
        return "DEVICE_USER".equals(getAuthLevel());
    }

    public boolean isRestrictedUser() {
        // Any one of device-user mode, end user or external viewer makes the user restricted.
        return isDeviceUserMode() || isEndUser() || isExternalViewer();
    }

    public boolean isEndUser(){
        GetUserDataResponse userData = getUserData();
        return userData != null && userData.isEndUser();
    }

    public boolean hasEditAccountPermissions() {
        GetUserDataResponse userData = getUserData();
        // Editing also requires loaded user data that is not single sign-on.
        return !isRestrictedUser() && userData != null && !userData.isSingleSignOn();
    }

    public boolean shouldAutoStartSession() {
        return isDeviceUserMode();
    }

    public boolean shouldCheckForLastControlMessage() {
        return ! isDeviceUserMode();
    }

    public boolean isExternalUser() {
        return JavaUtils.equals(getAuthLevel(), "EXTERNAL");
    }

    public boolean isLoggedIn() {
        // Checks persistence directly rather than the cache.
        return PersistenceManager.getInstance().getUserData() != null;
    }

    public void setAuthLevel(String authLevel){
        this.mAuthLevel = authLevel;
        PersistenceManager.getInstance().setAuthLevel(authLevel);
    }

    public void setUserPermissions(List<String> permissions) {
        mUserPermissions = permissions;
        PersistenceManager.getInstance().setUserPermissions(permissions);
    }

    /**
     * The user data, username, auth level and permissions are reset here. The camera sizes
     * keep their cached values.
     */
    public void clear() {
        // Persistence is cleared first. mCameraPreviewSizes is not reset, so later reads return
        // the cached list.
        PersistenceManager.getInstance().clear();
        mUserData = null;
        mUsername = null;
        mAuthLevel = null;
        mUserPermissions = null;
    }

    public void setUserData(GetUserDataResponse userData) {
        mUserData = userData;
        // The log message only records whether an access token exists, masked as "***", or null.
        if (mUserData != null) {
            ChatCredentials chatCredentials = mUserData.getChatCredentials();
            // The token itself is kept out of the logs
            String message = "setUserData(), accessToken = "
                    + (chatCredentials != null && chatCredentials.getAccessToken() != null ? "***" : null);
            Log.i(LOG_TAG, message);
            FirebaseCrashlytics.getInstance().log(message);
        }

        // Persisted even when null, which overwrites any stored user data.
        PersistenceManager.getInstance().setUserData(mUserData);
    }

    public GetUserDataResponse getUserData() {
        if (mUserData == null) {
            mUserData = PersistenceManager.getInstance().getUserData();
        }
        return mUserData;
    }

    public GetUserDataResponse.UserTypes getTicketRecipientsTypeForUser() {
        GetUserDataResponse userData = getUserData();
        if (userData == null) {
            return null;
        }
        GetUserDataResponse.UserTypes userType = userData.getUserType();
        // Returns the counterpart of the user's own type, which is used as the ticket recipient
        // type.
        return userType.getCounterType();
    }

    public boolean isLoggedInUser(final int userId) {
        return getUserData() != null &&
                getUserData().getUserId() == userId;
    }

    public void setUserOnlineState(boolean isOnline) {
        // Loads user data from persistence if needed. It goes through
        // setUserData so the change is persisted and logged.
        getUserData().setOnlineState(isOnline);
        // After getUserData, mUserData holds the same object that was just changed, so this
        // persists that update.
        setUserData(mUserData);
    }

    public void setUsername(String loggedInUsername) {
        mUsername = loggedInUsername;
        PersistenceManager.getInstance().setUsername(loggedInUsername);
    }

    public String getUsername() {
        if (TextUtils.isEmpty(mUsername)) {
            mUsername = PersistenceManager.getInstance().getUsername();
        }
        return mUsername;
    }

    public List<Camera.Size> getCameraPreviewSizes() {
        if (mCameraPreviewSizes == null) {
            // setCameraPreviewSizes writes only to persistence, so once this field is filled,
            // later calls return it without reading persistence again.
            mCameraPreviewSizes = PersistenceManager.getInstance().getCameraPreviewResolutions();
        }
        return mCameraPreviewSizes;
    }

    public void setCameraPreviewSizes(List<Camera.Size> supportedPreviewSizes) {
        PersistenceManager.getInstance().setCameraPreviewResolutions(supportedPreviewSizes);
    }

    public boolean hasCameraPreviewSizes() {
        // Calls the getter, so the sizes are loaded from persistence as a side effect.
        return getCameraPreviewSizes() != null;
    }

    public boolean supports(AppModules module) {
        GetUserDataResponse userData = getUserData();
        if (userData != null) {
            // A user with no loaded data supports no module.
            return userData.getAppModules().contains(module);
        } else {
            return false;
        }
    }

    public VideoSettings.VideoSource getVideoSource() {
        if (getUserData() == null || getUserData().getVideoSettings() == null) {
            return null;
        } else {
            return getUserData().getVideoSettings().getVideoSource();
        }
    }

    @Nullable
    public Ticket.Participant getCurrentUserAsTicketParticipant(GetUserDataResponse.UserTypes userTypes,
                                                                Ticket.Participant.ParticipantStates participantState) {
        GetUserDataResponse userData = getUserData();
        Ticket.Participant participant;
        if (userData == null) {
            return null;
        } else {
            // The participant counts as using glasses only when the video source is GLASSES; a
            // null video source makes it false.
            participant = new Ticket.Participant(userData.getUserId(), "", userData.getUserDisplayName(),
                    userData.getUserName(), this.getVideoSource() == VideoSettings.VideoSource.GLASSES,
                    userData.getOnlineState(), userTypes, participantState, userData.getPhoneNumber());
        }

        return participant;
    }

    public boolean isExternalViewer() {
        return getUserData() != null && getUserData().isExternalViewer();
    }
}
