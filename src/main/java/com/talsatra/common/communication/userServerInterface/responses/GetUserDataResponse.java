/*
 * Gson-mapped description of the logged-in user, which UserRequestManager loads after login and
 * hands to FBStateManager. Gson reads each field from the JSON key in its annotation, and an
 * absent key leaves the Java default, so ids read 0, flags false and objects null. The nested
 * UserTypes enum holds the two rules that depend on the user's role. As a Serializable type, it
 * can only be serialized when every non-transient field's type is serializable too.
 */
package com.talsatra.common.communication.userServerInterface.responses;

import com.google.gson.annotations.SerializedName;
import com.talsatra.common.communication.enums.AppModules;
import com.talsatra.common.communication.enums.OnlineState;
import com.talsatra.common.communication.ticketServerInterface.responses.ChatCredentials;
import com.talsatra.common.entities.VideoSettings;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user as the server describes it.
 */
public class GetUserDataResponse implements Serializable {
    @SerializedName("userId")
    private int mUserId;

    @SerializedName("userName")
    private String mUserName;

    @SerializedName("displayName")
    private String mUserDisplayName;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    /**
     * Gson maps an unknown or missing type name to null, so callers of getUserType must handle
     * null before calling isViewer or getCounterType.
     */
    @SerializedName("userType")
    private UserTypes mUserType;

    @SerializedName("onlineState")
    private OnlineState mOnlineState;

    @SerializedName("chatCredentials")
    private ChatCredentials mChatCredentials;

    /**
     * Null, not an empty list, when the key is absent.
     */
    @SerializedName("appModules")
    private List<AppModules> mAppModules;

    @SerializedName("singleSignOn")
    private boolean mSingleSignOn;

    @SerializedName("endUser")
    private boolean mEndUser;

    /**
     * Read from its own key and not kept in step with the EXTERNAL_VIEWER user type, so the two
     * can disagree.
     */
    @SerializedName("externalViewer")
    private boolean mExternalViewer;

    @SerializedName("videoSettings")
    private VideoSettings mVideoSettings;

    /**
     * Free-form string settings, read through getExtraByKey, which copes with the map being
     * absent.
     */
    @SerializedName("extras")
    private Map<String, String> mExtras;

    /**
     * Gson builds instances through this no-argument constructor and then fills the fields by
     * reflection.
     */
    public GetUserDataResponse() {
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserDisplayName() {
        return mUserDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        mUserDisplayName = userDisplayName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public UserTypes getUserType() {
        return mUserType;
    }

    public void setUserType(UserTypes userType) {
        mUserType = userType;
    }

    public OnlineState getOnlineState() {
        return mOnlineState;
    }

    public void setOnlineState(OnlineState onlineState) {
        mOnlineState = onlineState;
    }

    public ChatCredentials getChatCredentials() {
        return mChatCredentials;
    }

    public void setChatCredentials(ChatCredentials chatCredentials) {
        mChatCredentials = chatCredentials;
    }

    public List<AppModules> getAppModules() {
        return mAppModules;
    }

    public void setAppModules(List<AppModules> appModules) {
        mAppModules = appModules;
    }

    public boolean isSingleSignOn() {
        return mSingleSignOn;
    }

    public void setSingleSignOn(boolean singleSignOn) {
        mSingleSignOn = singleSignOn;
    }

    public boolean isEndUser() {
        return mEndUser;
    }

    public void setEndUser(boolean endUser) {
        mEndUser = endUser;
    }

    public boolean isExternalViewer() {
        return mExternalViewer;
    }

    public void setExternalViewer(boolean externalViewer) {
        mExternalViewer = externalViewer;
    }

    public VideoSettings getVideoSettings() {
        return mVideoSettings;
    }

    public void setVideoSettings(VideoSettings videoSettings) {
        mVideoSettings = videoSettings;
    }

    public Map<String, String> getExtras() {
        return mExtras;
    }

    public void setExtras(Map<String, String> extras) {
        mExtras = extras;
    }

    /**
     * A user setting by its key, or null when the user has none.
     */
    public String getExtraByKey(String key) {
        // An absent map and a missing key both give null, so null cannot tell the two apart.
        return mExtras == null ? null : mExtras.get(key);
    }

    /**
     * This overload takes a flag: true stores ONLINE and false stores OFFLINE, so no other
     * OnlineState can be set this way.
     */
    public void setOnlineState(boolean online) {
        mOnlineState = online ? OnlineState.ONLINE : OnlineState.OFFLINE;
    }

    public enum UserTypes {
        SUPPORTER,
        SUPPORTEE,
        VIEWER,
        EXTERNAL_VIEWER;

        /**
         * A participant who only watches the ticket.
         */
        public boolean isViewer() {
            // True for both viewer kinds; SUPPORTER and SUPPORTEE give false.
            return this == VIEWER || this == EXTERNAL_VIEWER;
        }

        /**
         * The type on the other side of a ticket.
         */
        public UserTypes getCounterType() {
            // Only SUPPORTER maps to SUPPORTEE; every other type, the two viewer kinds included,
            // maps to SUPPORTER.
            return this == SUPPORTER ? SUPPORTEE : SUPPORTER;
        }
    }
}
