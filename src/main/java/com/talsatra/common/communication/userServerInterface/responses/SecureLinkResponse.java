/*
 * Result of the secure-link request: Gson fills its one url field, which stays null when the
 * response lacks it.
 */
package com.talsatra.common.communication.userServerInterface.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A time-limited link to a file.
 */
public class SecureLinkResponse {
    @SerializedName("url")
    private String mUrl;

    public SecureLinkResponse() {
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
