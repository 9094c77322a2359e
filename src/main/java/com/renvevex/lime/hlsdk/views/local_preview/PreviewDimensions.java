/*
 * Preview width 640 and height 480, the same size that LocalPreviewRenderer's viewport starts at.
 */
package com.renvevex.lime.hlsdk.views.local_preview;

public final class PreviewDimensions {
  public static final int WIDTH = 640;
  public static final int HEIGHT = 480;
}
