package com.renvevex.libballyhooj.exceptions;

/**
 * Base exception class for Ballyhoo errors, identified by an error code.
 */
public class BallyhooException extends Exception {

    /**
     * Same value as the GENERIC_EXCEPTION code in BallyhooExceptionDB, the fallback for unknown
     * codes.
     */
    public static final int ERROR_CODE_GENERIC_EXCEPTION = 100;

    public final int errorCode;

    public BallyhooException(int errorCode) {
        // Delegates with an empty message, so getMessage() returns an empty string here rather
        // than null.
        this(errorCode, "");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public BallyhooException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
