package com.talsatra.common.communication.baseResponses;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of a server answer: the payload, and on failure an error code and message.
 */
public class ServerResponse<T> {
    @SerializedName("result")
    private T mResult;
    @SerializedName("errorCode")
    private int mErrorCode;
    @SerializedName("message")
    private String mMessage;

    public ServerResponse() {
    }

    public ServerResponse(T result) {
        mResult = result;
    }

    public T getResult() {
        return mResult;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mErrorCode == 0;
    }
}
