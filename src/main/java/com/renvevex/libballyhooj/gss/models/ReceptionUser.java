/*
 * A plain record that holds a user id, display name, avatar URL and a request id, all passed in
 * through the constructor.
 */
package com.renvevex.libballyhooj.gss.models;

public class ReceptionUser {
    public String userId;
    public String displayName;
    public String avatarUrl;
    /**
     * Has no setter, so after construction it changes only when the public field is written
     * directly.
     */
    public String requestId;

    public ReceptionUser(String userId, String displayName, String avatarUrl, String requestId) {
        this.userId = userId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.requestId = requestId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
