package com.renvevex.lime.hlsdk.models.gss;

/**
 * One shared default stream limit of 16.
 */
public final class StreamLimits {
    public static final int DEFAULT_LIMIT = 16;
}
