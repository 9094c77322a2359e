/*
 * Integer state codes: none is 0, connecting 12, connected 13, failed 16.
 */
package com.renvevex.lime.hlsdk.models.gss;

public final class StateCodes {
    public static final int STATE_NONE         = 0;
    public static final int STATE_CONNECTING   = 12;
    public static final int STATE_CONNECTED    = 13;
    public static final int STATE_FAILED       = 16;
}
