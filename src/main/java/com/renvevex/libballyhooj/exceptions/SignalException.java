package com.renvevex.libballyhooj.exceptions;

/**
 * Thrown by Signal when the target has no method that fits the name and arguments.
 */
public class SignalException extends Exception {

    public SignalException(String message) {
        super(message);
    }
}
