/*
 * Holds a request outcome as either a result or an error. It is built only through the success and
 * error factories, each of which sets one field and leaves the other null.
 */
package com.talsatra.common.communication.callbacks;

import androidx.annotation.Nullable;

import com.talsatra.common.communication.errors.RequestError;

public class ResponseWrapper<T>
{
    private T mResult;
    private RequestError mRequestError;

    @Nullable
    public T getResult()
    {
        return mResult;
    }

    @Nullable
    public RequestError getRequestError()
    {
        return mRequestError;
    }

    /**
     * Both factories accept null, so a wrapper may hold neither a result nor an error.
     */
    public static <T> ResponseWrapper<T> success(@Nullable T result)
    {
        ResponseWrapper<T> responseWrapper = new ResponseWrapper<>();
        responseWrapper.mResult = result;

        return responseWrapper;
    }

    public static <T> ResponseWrapper<T> error(@Nullable RequestError requestError)
    {
        ResponseWrapper<T> responseWrapper = new ResponseWrapper<>();
        responseWrapper.mRequestError = requestError;

        return responseWrapper;
    }
}
