/*
 * Holds a login type and a temporary auth token, exchanged with Gson under the keys "type" and
 * "token". The token starts as an empty string rather than null, while the type stays null unless
 * the constructor or setter sets it.
 */
package com.talsatra.common.entities.login;

import com.google.gson.annotations.SerializedName;

public class LoginData
{
    @SerializedName("type")
    @LoginType
    private String mType;

    @SerializedName("token")
    private String mTempAuthToken = "";

    public LoginData()
    {
    }

    public LoginData(@LoginType String mType)
    {
        this.mType = mType;
    }

    public String getTempAuthToken()
    {
        return mTempAuthToken;
    }

    public void setTempAuthToken(String mTempAuthToken)
    {
        this.mTempAuthToken = mTempAuthToken;
    }

    @LoginType
    public String getType()
    {
        return mType;
    }

    public void setType(@LoginType String mType)
    {
        this.mType = mType;
    }
}
