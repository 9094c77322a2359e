/*
 * GL renderer that clears and draws the shared render model into the current viewport each frame,
 * and on request reads the frame back into a bitmap for the video manager. onSurfaceCreated sets
 * up the render model once and pauses and resumes it on later calls; onSurfaceChanged resizes the
 * viewport and refreshes the telestration matrices. captureRequested is set from outside and
 * cleared after one capture attempt.
 */
package com.renvevex.lime.hlsdk.views;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.RenderModel;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;

public class ScreenCaptureRenderer implements GLSurfaceView.Renderer {

    /**
     * Default 640x480 until the first onSurfaceChanged supplies the real size.
     */
    public Rect viewport = new Rect(0,0,640,480);
    /**
     * Tells onSurfaceCreated whether the render model has already been set up once.
     */
    public boolean surfaceInitialized = false;

    public boolean captureRequested = false;

    /**
     * Viewport for video
     */
    public Rect getViewport() {
        return viewport;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try{
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

            RenderModel.INSTANCE.update();

            RenderModel.INSTANCE.render(viewport);

            // Capture runs after render so the pixels read back contain this frame.
            if (captureRequested) {
                try {
                    // One int per pixel; a 640x480 viewport needs two arrays of 307200 ints.
                    int screenshotSize = viewport.width() * viewport.height();
                    int[] bitmapBuffer = new int[screenshotSize];
                    int[] bitmapSource = new int[screenshotSize];
                    IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
                    GLES20.glReadPixels(0, 0, viewport.width(), viewport.height(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
                    int offset1, offset2;
                    for (int i = 0; i < viewport.height(); i++) {
                        offset1 = i * viewport.width();
                        // Rows are mirrored because GL's origin is bottom-left: with height 480,
                        // read row 0 lands in bitmap row 479.
                        offset2 = (viewport.height() - i - 1) * viewport.width();
                        for (int j = 0; j < viewport.width(); j++) {
                            int texturePixel = bitmapBuffer[offset1 + j];
                            // Swaps the lowest and third bytes of each pixel while keeping alpha
                            // and green, turning the read RGBA byte order into the ARGB ints
                            // Bitmap expects.
                            int blue = (texturePixel >> 16) & 0xff;
                            int red = (texturePixel << 16) & 0x00ff0000;
                            int pixel = (texturePixel & 0xff00ff00) | red | blue;
                            bitmapSource[offset2 + j] = pixel;
                        }
                    }

                    Bitmap bmp = Bitmap.createBitmap(bitmapSource, viewport.width(), viewport.height(), Bitmap.Config.ARGB_8888);

                    HLGssVideoManager.INSTANCE.onScreenCaptured(bmp);
                } catch (Exception e) {
                    Timber.d(e);
                } finally {
                    // Cleared even on failure so a bad capture is not retried every frame.
                    captureRequested = false;
                }
            }
        }catch (Throwable t){
            // Any error in a frame is logged rather than thrown out of the GL thread.
            Timber.w(t);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Timber.v("onSurfaceChanged");
        // Only a real size change rebuilds the viewport and matrices; pause and resume then
        // restart the telestration model with them.
        if(viewport == null || viewport.width() != width || viewport.height() != height) {
            viewport = new Rect(0,0,  width, height);

            HLGssVideoManager.INSTANCE.updateViewWindow(width, height);
            TelestrationManager.getInstance().getTelestrationModel().updateScaleMatrix(viewport);
            TelestrationManager.getInstance().getTelestrationModel().updateAnnotationToScreenSpaceMatrix(viewport);

            TelestrationManager.getInstance().getTelestrationModel().pause();
            TelestrationManager.getInstance().getTelestrationModel().resume();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Timber.v("onSurfaceCreated");
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // The first creation tears down and sets up the render model; later calls only pause and
        // resume it.
        if(!surfaceInitialized) {
            RenderModel.INSTANCE.tearDown();
            RenderModel.INSTANCE.setup();
            surfaceInitialized = true;
        }else{
            RenderModel.INSTANCE.pause();
            RenderModel.INSTANCE.resume();
        }
    }

    public void setCaptureRequested(boolean captureRequested) {
        this.captureRequested = captureRequested;
    }
}
