package com.renvevex.lime.hlsdk.views.local_preview;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalPreviewRenderer implements GLSurfaceView.Renderer {
  @NotNull
  public final PreviewRenderer plane = new PreviewRenderer();
  @NotNull
  public Rect viewport = new Rect(0, 0, 640, 480);

  public final void startPreview() {
    this.plane.setup();
  }

  public final void stopPreview() {
    this.plane.tearDown();
  }

  public void onDrawFrame(@Nullable GL10 gl) {
    // The clear colour set on the next line takes effect at the following frame's glClear, not
    // this one.
    GLES20.glClear(16640);
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    this.plane.draw(this.viewport);
  }

  public void onSurfaceChanged(@Nullable GL10 gl, int width, int height) {
    // The viewport is rebuilt only when the size has really changed. The plane always gets it,
    // since it starts at a placeholder, not at this viewport's starting size.
    if (this.viewport.width() != width || this.viewport.height() != height) {
      this.viewport = new Rect(0, 0, width, height);
    }
    this.plane.updateViewport(this.viewport);
  }

  public void onSurfaceCreated(@Nullable GL10 gl, @Nullable EGLConfig config) {
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    GLES20.glDisable(3042);
    GLES20.glDisable(2929);
    this.plane.setup();
  }
}
