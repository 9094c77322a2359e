package com.renvevex.lime.hlsdk.models.gss;

/**
 * Timeouts in seconds; for example, 540 s is 9 minutes.
 */
public final class StreamTimeouts {
    public static final long LONG_TIMEOUT_SECONDS = 540;

    public static final long MEDIUM_TIMEOUT_SECONDS = 60;

    public static final long SHORT_TIMEOUT_SECONDS = 1;
}
