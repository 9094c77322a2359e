/*
 * Carries the user's offline-storage preferences as Gson reads them from JSON. Missing keys leave
 * the type defaults: false for both flags and 0 for maxStorageSize. Setters let a local copy be
 * changed, and the class is Serializable, so it can be written with Java serialization.
 */
package com.talsatra.common.communication.ticketServerInterface.responses;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The user's settings for keeping knowledge offline.
 */
public class OfflineSettings implements Serializable {
    @SerializedName("saveOfflineByDefault")
    private boolean mSaveOfflineByDefault;

    @SerializedName("downloadOnWifiOnly")
    private boolean mDownloadOnWifiOnly;

    @SerializedName("maxStorageSize")
    private long mMaxStorageSize;

    public OfflineSettings() {
    }

    public boolean isSaveOfflineByDefault() {
        return mSaveOfflineByDefault;
    }

    public void setSaveOfflineByDefault(boolean saveOfflineByDefault) {
        mSaveOfflineByDefault = saveOfflineByDefault;
    }

    public boolean isDownloadOnWifiOnly() {
        return mDownloadOnWifiOnly;
    }

    public void setDownloadOnWifiOnly(boolean downloadOnWifiOnly) {
        mDownloadOnWifiOnly = downloadOnWifiOnly;
    }

    public long getMaxStorageSize() {
        return mMaxStorageSize;
    }

    public void setMaxStorageSize(long maxStorageSize) {
        mMaxStorageSize = maxStorageSize;
    }
}
