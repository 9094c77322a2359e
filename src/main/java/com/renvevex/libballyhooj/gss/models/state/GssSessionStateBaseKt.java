/*
 * Holds the compile-time constant VERSION; as a static final int literal it is inlined into
 * callers, so code using it must be recompiled to see a change.
 */
package com.renvevex.libballyhooj.gss.models.state;

public final class GssSessionStateBaseKt {

    public static final int VERSION = 3;
}
