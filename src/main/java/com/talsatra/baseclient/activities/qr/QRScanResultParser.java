package com.talsatra.baseclient.activities.qr;

import java.io.Serializable;

/**
 * Checks or rewrites the raw value of a scanned code before QRActivity uses it. It travels in the
 * Intent, so implementations must be serializable.
 */
public interface QRScanResultParser extends Serializable {

    /**
     * Returns the value to use, or throws with a message for the user when the code is not
     * accepted.
     */
    String parse(String rawValue) throws InvalidCodeException;

    class InvalidCodeException extends Exception {
        public InvalidCodeException(String message) {
            super(message);
        }
    }
}
