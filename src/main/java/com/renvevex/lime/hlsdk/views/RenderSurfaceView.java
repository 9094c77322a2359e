/*
 * Provides an OpenGL ES 3 GLSurfaceView that draws through a ScreenCaptureRenderer, used as the
 * coop render surface. It can copy its current pixels into a bitmap for the video manager. On
 * pause it notifies the optional touch controller and queues a pause for the render model on the
 * GL thread.
 */
package com.renvevex.lime.hlsdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PixelCopy;

import androidx.annotation.Nullable;

import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.RenderModel;

import timber.log.Timber;

public class RenderSurfaceView extends GLSurfaceView {
    /**
     * Set only by the constructor that takes a controller; the attribute constructor leaves it
     * null.
     */
    public @Nullable PhotoTouchController controller = null;

    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    /**
     * Delegates to the renderer, so the rect is whatever viewport the renderer reports.
     */
    public Rect getRendererRect() {
        return renderer.getViewport();
    }

    public ScreenCaptureRenderer renderer;

    public RenderSurfaceView(Context context, AttributeSet set) {
        super(context,set);
        Timber.v("RenderSurfaceView(Context, AttributeSet)");
        setEGLContextClientVersion(3);
        // Requests 8 bits for each color channel and alpha, a 24-bit depth buffer and no stencil
        // buffer.
        setEGLConfigChooser(8, 8, 8, 8, 24, 0);
        renderer = new ScreenCaptureRenderer();
        setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onPause() {
        Timber.v("onPause");
        super.onPause();
        if (controller != null) {
            controller.requireState();
        }
        // Queued on the GL thread, so the render model pauses on the thread that owns the GL
        // context.
        queueEvent(RenderModel.INSTANCE::pause);
    }

    @Override
    public void onResume() {
        Timber.v("onResume");
        super.onResume();
    }

    /**
     * Copies the surface's current frame into a new ARGB bitmap the size of the view and passes it
     * to the video manager only on PixelCopy.SUCCESS; any other result is dropped silently. The
     * Handler binds the callback to the calling thread's looper, so the caller's thread must have
     * one, such as the main thread. Bitmap.createBitmap throws if the view has zero width or
     * height.
     */
    public void captureScreenshot() {
        // Create an empty bitmap with the same dimensions as the RenderSurfaceView
        Handler handler = new Handler();
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        // Use PixelCopy to copy the pixels from the SurfaceView's display surface to the
        // Bitmap
        PixelCopy.request(this, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    HLGssVideoManager.INSTANCE.onScreenCaptured(bitmap);
                }
            }
        }, handler);
    }

    public RenderSurfaceView(Context context, PhotoTouchController controller) {
        super(context);
        Timber.v("RenderSurfaceView(Context)");
        // Places this surface above other media surfaces in the window's ordering.
        setZOrderMediaOverlay(true);
        this.controller = controller;
        setEGLContextClientVersion(3);
        setEGLConfigChooser(8, 8, 8, 8, 24, 0);
        renderer = new ScreenCaptureRenderer();
        setRenderer(renderer);
        // Runs after the renderer is set; the controller passed in must not be null here.
        this.controller.onPhotoReset();
    }
}
