/*
 * Extends the login data with a network name, network password and numeric user id, serialized by
 * Gson alongside the inherited type and token. The no-argument constructor sets the type to
 * NAMED_USER, so instances Gson creates start with it, and a "type" key in the JSON then replaces
 * it.
 */
package com.talsatra.common.entities.login;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class NetworkAndLoginData extends LoginData
{
    @LoginType
    private static final String DEFAULT_TYPE = "NAMED_USER";

    @SerializedName("network_name")
    private String mNetworkName;

    /**
     * Starts as an empty string, while mNetworkName stays null until set; an unset mUserId is 0.
     */
    @SerializedName("password")
    private String mNetworkPassword = "";

    @SerializedName("user_id")
    private int mUserId;

    public NetworkAndLoginData()
    {
        super(DEFAULT_TYPE);
    }

    public NetworkAndLoginData(@LoginType String type)
    {
        super(type);
    }

    public void setNetworkName(String networkName)
    {
        mNetworkName = networkName;
    }

    public String getNetworkName()
    {
        return mNetworkName;
    }

    public String getNetworkPassword()
    {
        return mNetworkPassword;
    }

    public void setNetworkPassword(String networkPassword)
    {
        mNetworkPassword = networkPassword;
    }

    public void setUserId(int userId)
    {
        mUserId = userId;
    }

    public int getUserId()
    {
        return mUserId;
    }

    /**
     * Is the data required for a connection to a network present in this object?
     * @return true - present, false - not present
     */
    public boolean hasNetworkConnectionData()
    {
        // TextUtils.isEmpty counts both null and "" as absent, so only a non-empty network name
        // makes this true; the password and user id are not checked.
        return !TextUtils.isEmpty(mNetworkName);
    }
}
