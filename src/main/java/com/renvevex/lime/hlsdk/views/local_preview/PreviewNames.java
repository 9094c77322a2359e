/*
 * Compile-time names for a preview plane and a shared preview shader, plus a frame queue size of
 * 256.
 */
package com.renvevex.lime.hlsdk.views.local_preview;

import org.jetbrains.annotations.NotNull;

public final class PreviewNames {
  @NotNull
  public static final String PREVIEW_PLANE = "preview_plane";
  @NotNull
  public static final String PREVIEW_SHARE_SHADER = "preview_share_shader";
  public static final int FRAME_QUEUE_SIZE = 256;
}
