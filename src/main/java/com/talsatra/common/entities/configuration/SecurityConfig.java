/*
 * Gson-mapped security settings. An absent key leaves the Java default, so screenshots read as not
 * allowed, the timeout as 0 and the level as null.
 */
package com.talsatra.common.entities.configuration;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The organization's security settings.
 */
public class SecurityConfig implements Serializable {
    /**
     * A free string; no set of allowed levels is enforced here.
     */
    @SerializedName("bucketSecurityLevel")
    private String mBucketSecurityLevel;

    @SerializedName("screenshotsAllowed")
    private boolean mScreenshotsAllowed;

    /**
     * Minutes, not milliseconds; 0 when the key is absent, and no range is checked.
     */
    @SerializedName("sessionTimeoutMinutes")
    private int mSessionTimeoutMinutes;

    public SecurityConfig() {
    }

    public String getBucketSecurityLevel() {
        return mBucketSecurityLevel;
    }

    public void setBucketSecurityLevel(String bucketSecurityLevel) {
        mBucketSecurityLevel = bucketSecurityLevel;
    }

    public boolean isScreenshotsAllowed() {
        return mScreenshotsAllowed;
    }

    public void setScreenshotsAllowed(boolean screenshotsAllowed) {
        mScreenshotsAllowed = screenshotsAllowed;
    }

    public int getSessionTimeoutMinutes() {
        return mSessionTimeoutMinutes;
    }

    public void setSessionTimeoutMinutes(int sessionTimeoutMinutes) {
        mSessionTimeoutMinutes = sessionTimeoutMinutes;
    }
}
