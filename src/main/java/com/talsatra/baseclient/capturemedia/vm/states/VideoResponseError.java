/*
 * Error state carrying the exception that made processing the captured video fail.
 */
package com.talsatra.baseclient.capturemedia.vm.states;

/**
 * Processing the video failed.
 */
public class VideoResponseError extends VideoResponseModule {

    private final Exception mException;

    public VideoResponseError(Exception exception) {
        mException = exception;
    }

    public Exception getException() {
        return mException;
    }
}
