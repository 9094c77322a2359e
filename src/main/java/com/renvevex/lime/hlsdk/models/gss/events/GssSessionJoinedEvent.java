/*
 * Reports the outcome of a join attempt as a success flag plus an optional throwable. The two
 * classification methods return true only for a failed join whose throwable the exception helper
 * recognises as the matching kind.
 */
package com.renvevex.lime.hlsdk.models.gss.events;

import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;

import org.jetbrains.annotations.Nullable;

/**
 * Event for signalling that joining a gss session was either successful or not.
 */

public final class GssSessionJoinedEvent {
    public final boolean successful;

    @Nullable public final Throwable throwable;

    public GssSessionJoinedEvent(boolean successful, @Nullable Throwable throwable) {
        this.successful = successful;
        this.throwable = throwable;
    }

    public final boolean isSuccessful() {
        return successful;
    }

    /**
     * A successful event, or one with no throwable, always answers false here.
     */
    public final boolean isSessionUserExceeded() {
        return !successful
            && throwable != null
            && BallyhooExceptionDB.isSessionUserExceededException(throwable);
    }

    public final boolean isSchemaInvalid() {
        return !successful
            && throwable != null
            && BallyhooExceptionDB.isSchemaInvalidException(throwable);

    }

    @Nullable
    public final Throwable getThrowable() {
        return throwable;
    }
}
