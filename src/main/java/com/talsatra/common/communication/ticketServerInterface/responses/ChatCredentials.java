/*
 * Holds the chat service's access token and user name, filled by Gson from the keys accessToken
 * and userName. The empty constructor and setters let a copy be built and filled locally.
 */
package com.talsatra.common.communication.ticketServerInterface.responses;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The credentials of the chat service.
 */
public class ChatCredentials implements Serializable {
    @SerializedName("accessToken")
    private String mAccessToken;

    @SerializedName("userName")
    private String mUserName;

    public ChatCredentials() {
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
