/*
 * Per-participant group chat permissions that Gson fills from the JSON keys videoPresentor,
 * chatWrite and microphone; the class is Serializable so it can be passed around. The microphone
 * state is kept as a raw string and compared against MicState names.
 */
package com.talsatra.common.chat.groupchat;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatPrivilege implements Serializable
{
    public static final String DEFAULT_VIEWER_MICROPHONE_STATE = MicState.DISABLE.name();

    @SerializedName("videoPresentor")
    private boolean mVideoPresenter;
    @SerializedName("chatWrite")
    private boolean mChatWrite;
    @SerializedName("microphone")
    private String mMicrophone;

    public String getMicrophone()
    {
        return mMicrophone;
    }

    /**
     * True only for the exact string ENABLE; null, DISABLE or any other value, including a
     * different letter case, counts as no microphone privilege.
     */
    public boolean hasMicPrivilege()
    {
        return MicState.ENABLE.name().equals(mMicrophone);
    }

    public boolean isVideoPresenter()
    {
        return mVideoPresenter;
    }

    public boolean isChatWrite()
    {
        return mChatWrite;
    }

    @SuppressWarnings("unused")
    public void setMicrophone(String microphone)
    {
        mMicrophone = microphone;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        ChatPrivilege that = (ChatPrivilege) o;
        // An instance whose microphone value is null is unequal to every other instance, even one
        // with identical fields; it equals only itself, through the identity check above.
        return mVideoPresenter == that.isVideoPresenter() &&
                mChatWrite == that.isChatWrite() &&
                mMicrophone != null &&
                that.getMicrophone() != null &&
                mMicrophone.equals(that.getMicrophone());
    }

    @Override
    public int hashCode()
    {
        int result = mVideoPresenter ? 1 : 0;
        result = 31 * result + (mChatWrite ? 1 : 0);
        result = 31 * result + (mMicrophone != null ? mMicrophone.hashCode() : 0);
        return result;
    }

    public enum MicState
    {
        ENABLE, DISABLE
    }
}
