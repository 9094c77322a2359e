package com.talsatra.common.communication.errors;

/**
 * Why a request failed: the HTTP or server error code, its message, the payload the server sent
 * with it, or the exception that stopped it.
 */
public class RequestError {
    public static final int GENERAL_ERROR = -1;
    public static final int UNAUTHORIZED = 401;

    private final int mErrorCode;
    private final String mMessage;
    private final Object mPayloadObject;
    private final Throwable mThrowable;

    public RequestError(int errorCode, String message, Object payloadObject) {
        this(errorCode, message, payloadObject, null);
    }

    public RequestError(Throwable throwable) {
        this(GENERAL_ERROR, throwable.getMessage(), null, throwable);
    }

    private RequestError(int errorCode, String message, Object payloadObject, Throwable throwable) {
        mErrorCode = errorCode;
        mMessage = message;
        mPayloadObject = payloadObject;
        mThrowable = throwable;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Object getPayloadObject() {
        return mPayloadObject;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

    /**
     * A failure that is not a server answer (no connection, parsing), with its cause.
     */
    public static RequestError getGeneralError(String message, Throwable throwable) {
        return new RequestError(GENERAL_ERROR, message, null, throwable);
    }

    @Override
    public String toString() {
        return "RequestError{code=" + mErrorCode + ", message=" + mMessage + "}";
    }
}
