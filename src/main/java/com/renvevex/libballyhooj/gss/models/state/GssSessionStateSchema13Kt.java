/*
 * Schema version 13 held as a compile-time constant.
 */
package com.renvevex.libballyhooj.gss.models.state;

public final class GssSessionStateSchema13Kt {
    public static final int VERSION = 13;
}
