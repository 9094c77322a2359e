/*
 * Fixed EGL settings: 8 bits per colour channel, 24 depth bits, no stencil, context version 3.
 */
package com.renvevex.lime.hlsdk.views.local_preview;

public final class EglConfigValues {
  public static final int CHANNEL_BITS = 8;
  public static final int DEPTH_BITS = 24;
  public static final int STENCIL_BITS = 0;
  public static final int CONTEXT_VERSION = 3;
}
