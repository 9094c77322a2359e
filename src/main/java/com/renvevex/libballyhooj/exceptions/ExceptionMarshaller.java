package com.renvevex.libballyhooj.exceptions;

import org.xmlrpc.android.XMLRPCFault;

/**
 * Turns an exception raised while answering a server's request into the fault sent back as the
 * response. A BallyhooException keeps its code and message; any other exception goes out as a
 * generic error (code 100) with its message.
 */
public final class ExceptionMarshaller {

    private ExceptionMarshaller() {
    }

    public static XMLRPCFault dump(Exception e) {
        if (e instanceof BallyhooException) {
            BallyhooException be = (BallyhooException) e;
            return new XMLRPCFault(be.getMessage() != null ? be.getMessage() : "", be.getErrorCode());
        }
        return new XMLRPCFault(e.getMessage() != null ? e.getMessage() : e.getClass().getName(),
                BallyhooException.ERROR_CODE_GENERIC_EXCEPTION);
    }
}
