/*
 * Delays in milliseconds: long 90 s, medium 5 s, short 3 s.
 */
package com.renvevex.lime.hlsdk.models.gss;

public final class Timeouts {
    public static final long LONG_DELAY_MS = 90000L;
    public static final long MEDIUM_DELAY_MS = 5000L;
    public static final long SHORT_DELAY_MS = 3000L;
}
