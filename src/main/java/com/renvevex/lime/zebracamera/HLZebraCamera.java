/*
 * Presents the Zebra device reached through HudCameraController as a BaseHLCamera by mirroring the
 * screen through MediaProjection into an ImageReader that FrameCaptureTask polls every 80 ms.
 * Bitmaps passed to onCameraImage become NV21 preview frames or JPEG stills for the
 * HLCameraCallback. Capture needs consent from requestScreenCapture, then setupMediaProjection to
 * build the reader and virtual display, and startCapture for the frame thread and timer. The
 * controller's connected flag gates most operations, and onConnected starts or tears down capture.
 * frozenState goes NOT_FROZEN to FREEZING on freeze, to FROZEN on the next frame, and back through
 * startPreview or openCamera.
 */
package com.renvevex.lime.zebracamera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renvevex.lime.R;
import com.torvator.camera.BaseHLCamera;
import com.torvator.camera.FrozenState;
import com.torvator.camera.HLCameraCallback;
import com.torvator.camera.HLCameraSetup;
import com.quavirix.hudservice.IHudService;

import hl.zebracamera.hud.HudCameraController;
import hl.zebracamera.hud.ImageHandlerThread;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Camera backed by a Zebra HD4000 intent service
 */
@SuppressWarnings("FieldCanBeLocal")
public class HLZebraCamera extends BaseHLCamera implements Application.ActivityLifecycleCallbacks {
    public static final String ACTION_START_INTENT_SERVICE = "com.quavirix.hudservice.ACTION_START_INTENT_SERVICE";
    /**
     * Request code passed to startActivityForResult for the screen-capture consent intent.
     */
    public static final int SCREEN_CAPTURE_REQUEST_ID = 1984;
    public final HudCameraController zebraConnection;
    public FrozenState frozenState;
    public AppCompatActivity activity;
    public MediaProjection mediaProjection;
    public HLCameraCallback cameraCallback;
    /**
     * Real display size in pixels, filled in place by getRealSize; it sizes the frame thread, the
     * ImageReader and the virtual display, and stays 0x0 until an activity has been measured.
     */
    public final Point screenSize = new Point(0, 0);
    /**
     * Set by takeHighResPicture and cleared once the next unfrozen frame has been sent as a JPEG.
     */
    public boolean highResPending;
    /**
     * Read from the timer thread by FrameCaptureTask; while null no frames are posted.
     */
    public ImageReader imageReader;
    public VirtualDisplay virtualDisplay;
    public Timer captureTimer;
    public ImageHandlerThread frameThread;
    /**
     * Set only by openCamera and cleared by releaseCamera, so openCamera does not repeat its start
     * and callback.
     */
    public boolean cameraOpen;

    public HLZebraCamera(AppCompatActivity activity, HLCameraCallback cameraCallback) {
        zebraConnection = new HudCameraController(activity.getApplicationContext(), new ZebraCameraListener(this, activity));
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        HandlerThread bitmapThread = new HandlerThread(HudCameraController.class.getName().concat("_BitmapThread"));
        zebraConnection.handlerThread = bitmapThread;
        bitmapThread.start();
        zebraConnection.handler = new Handler(zebraConnection.handlerThread.getLooper());
        zebraConnection.connector.bindService();
        this.activity = activity;
        this.cameraCallback = cameraCallback;
        this.frozenState = FrozenState.NOT_FROZEN;
        // Capture is requested here only if the controller already reports a connection; otherwise
        // onConnected(true) requests it.
        if (isConnected()) {
            requestScreenCapture();
        }
    }

    @Override public boolean isCameraOpen() {
        return cameraOpen;
    }

    /**
     * Stops the remote camera only while the service is bound and connected; a RemoteException is
     * printed and swallowed, so callers go on with their own state changes.
     */
    public final void closeZebraCamera() {
        Timber.d("ANDRSDK-1079 ZEBRA closeZebraCamera %s", frozenState);
        IHudService hudService = zebraConnection.hudService;
        if (hudService != null && zebraConnection.connected) {
            try {
                hudService.stopCamera();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips when a projection already exists or no activity is attached, so repeated calls while
     * projecting do not prompt again. The display is measured first so setupMediaProjection, which
     * takes this request's result code and data, sizes the reader correctly.
     */
    public final void requestScreenCapture() {
        if (mediaProjection == null && activity != null) {
            activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
            MediaProjectionManager mpManager =
                    (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mpManager != null) {
                Intent intent = mpManager.createScreenCaptureIntent();
                activity.startActivityForResult(intent, SCREEN_CAPTURE_REQUEST_ID);
            }
        }
    }

    /**
     * The frame thread is rebuilt only if missing or dead, but the timer is always replaced.
     * Example: two calls in a row cancel the first Timer and schedule a new one with no delay and
     * an 80 ms period, so one FrameCaptureTask stream runs.
     */
    public final void startCapture() {
        if (frameThread == null || !frameThread.isAlive()) {
            if (activity != null) {
                activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
            }
            frameThread = new ImageHandlerThread(screenSize);
            frameThread.start();
        }
        if (captureTimer != null && frameThread != null) {
            captureTimer.cancel();
        }
        TimerTask frameCaptureTask = new FrameCaptureTask(this);
        // A cancelled Timer cannot be scheduled again, so each start needs a new instance.
        captureTimer = new Timer();
        captureTimer.schedule(frameCaptureTask, 0, 80);
    }

    /**
     * Quits the frame thread, releases projection, virtual display and reader, then clears the HUD
     * display. The timer is left running, so callers cancel captureTimer themselves;
     * FrameCaptureTask posts nothing once the thread is dead or imageReader is null.
     */
    public final void stopCapture() {
        Timber.d("andrsdk-105 stopHandlerThread");
        if (frameThread != null) {
            frameThread.quitSafely();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (imageReader != null) {
                if (imageReader.getSurface() != null) {
                    imageReader.getSurface().release();
                }
                imageReader.close();
                imageReader = null;
            }
            // With the projection gone, requestScreenCapture will prompt again.
            mediaProjection = null;
        }
        try {
            IHudService hudService = zebraConnection.hudService;
            if (hudService != null) {
                hudService.clearHudDisplay();
            }
        } catch (RemoteException e) {
            Timber.e(e, "Error clearing the hud display");
        }
    }

    /**
     * Only a connected, unfrozen camera moves to FREEZING; the freeze itself happens on the next
     * frame in onCameraImage. Calls while FREEZING or FROZEN change nothing.
     */
    @Override public void freeze() {
        if (zebraConnection.connected && frozenState == FrozenState.NOT_FROZEN) {
            frozenState = FrozenState.FREEZING;
        }
    }

    @Override public int getOpenCameraId() {
        // The same id 102 is passed in every callback here that takes a camera id.
        return 102;
    }

    @Override public FrozenState getFrozenState() {
        return frozenState;
    }

    @Override public @NonNull String getName() {
        return "HD 4000";
    }

    @Override public int getNumberOfCameras() {
        // Reports one camera only while connected, so the count drops to zero on disconnect.
        return zebraConnection.connected ? 1 : 0;
    }

    @Override public boolean isZoomSupported() {
        return false;
    }

    @Override public int getZoomRatio() {
        // Zoom is fixed: ratio and maximum are both 100 and setZoomRatio ignores its argument.
        return 100;
    }

    @Override public void setZoomRatio(int ratio) {
    }

    @Override public int getMaxZoomRatio() {
        return 100;
    }

    /**
     * Any frozen state, FREEZING included, is reset first so later frames take the preview path;
     * nothing happens while disconnected.
     */
    @Override public void startPreview() {
        Timber.d("ANDRSDK-1079 ZEBRA startPreview");
        if (zebraConnection.connected) {
            if (frozenState != FrozenState.NOT_FROZEN) {
                Timber.d("ZEBRA startPreview and set to NOT_FROZEN");
                frozenState = FrozenState.NOT_FROZEN;
            }
            Timber.d("ZEBRA openZebraCamera %s", frozenState);
            zebraConnection.startCameraIfReady();
        }
    }

    @Override public int getOffIcon() {
        return R.drawable.ic_hmd;
    }

    @Override public int getOnIcon() {
        return R.drawable.ic_hmd;
    }

    @Override public boolean isCameraAppropriate() {
        return isConnected();
    }

    public boolean isConnected() {
        return zebraConnection != null && zebraConnection.connected;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * With no activity, requestScreenCapture, onConfigurationChanged and virtual display creation
     * skip their work until setActivity supplies one.
     */
    @Override public void onActivityDestroyed(Activity activity) {
        this.activity = null;
    }

    @Override public void onActivityPaused(@NonNull Activity activity) {
    }

    /**
     * Resuming restarts capture only while connected; startCapture keeps a live frame thread and
     * just replaces the timer.
     */
    @Override public void onActivityResumed(@NonNull Activity activity) {
        Timber.d("onActivityResumed");
        if (zebraConnection != null) {
            Timber.d("onActivityResumed for real");
            if (zebraConnection.connected) {
                startCapture();
            }
        }
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override public void onActivityStarted(@NonNull Activity activity) {
        Timber.d("onActivityStarted");
        if (zebraConnection != null) {
            Timber.d("onActivityStarted for real");
        }
    }

    @Override public void onActivityStopped(@NonNull Activity activity) {
        if (zebraConnection != null) {
            Timber.d("ZEBRA onActivityStopped %s", activity.getLocalClassName());
        }
    }

    /**
     * FREEZING stops the remote camera, reports FROZEN and sends this frame as a quality-100 JPEG;
     * NOT_FROZEN converts the frame to NV21 for the preview callback; FROZEN frames are dropped.
     * With no callback, FREEZING still moves to FROZEN.
     */
    public void onCameraImage(@NonNull Bitmap image) {
        switch (frozenState) {
            case FREEZING:
                closeZebraCamera();
                frozenState = FrozenState.FROZEN;
                if (cameraCallback != null) {
                    cameraCallback.onCameraFreezeStateChanged(frozenState);
                    ByteArrayOutputStream frozenStream = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 100, frozenStream);
                    cameraCallback.onFrozenImageCaptured(frozenStream.toByteArray(), 0, false);
                }
                break;
            case NOT_FROZEN:
                if (cameraCallback != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    // NV21 holds a full-size Y plane plus one V,U byte pair per 2x2 block, hence
                    // frameSize * 3 / 2. Example: 4x2 gives frameSize 8, 8 Y bytes and 2 VU pairs,
                    // 12 bytes with VU starting at offset 8.
                    int frameSize = width * height;
                    int[] argb = new int[frameSize];
                    image.getPixels(argb, 0, width, 0, 0, width, height);

                    byte[] nv21 = new byte[frameSize * 3 / 2];
                    int yIndex = 0;
                    int uvIndex = frameSize;

                    int r, g, b, y, u, v;
                    int index = 0;
                    for (int j = 0; j < height; j++) {
                        for (int i = 0; i < width; i++) {
                            // Alpha is masked off; only the RGB bytes feed the conversion.
                            r = (argb[index] & 0xff0000) >> 16;
                            g = (argb[index] & 0xff00) >> 8;
                            b = (argb[index] & 0xff) >> 0;

                            // well known RGB to YUV algorithm
                            y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                            // Worked values: black (0,0,0) gives y 16 with u and v 128; white
                            // (255,255,255) gives y (56228 >> 8) + 16 = 235 with u and v 128. All
                            // three are clamped to 0..255 before the byte cast.
                            u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                            v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                            // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                            //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                            //    pixel AND every other scanline.
                            nv21[yIndex++] = (byte)((y < 0) ? 0 : ((y > 255) ? 255 : y));
                            // index counts pixels across all rows, so with an even width its
                            // parity matches the column; pairs are written on even rows at even
                            // pixels, V before U as NV21 orders them.
                            if (j % 2 == 0 && index % 2 == 0) {
                                nv21[uvIndex++] = (byte)((v<0) ? 0 : ((v > 255) ? 255 : v));
                                nv21[uvIndex++] = (byte)((u<0) ? 0 : ((u > 255) ? 255 : u));
                            }

                            index++;
                        }
                    }
                    // The preview frame goes out before any pending high-res JPEG, and both come
                    // from the same Bitmap.
                    cameraCallback.onFrameCaptured(nv21, image.getWidth(), image.getHeight(), 0, 102);
                    // Since this branch needs a callback, highResPending stays set while
                    // cameraCallback is null and is served by the first frame after one exists.
                    if (highResPending) {
                        ByteArrayOutputStream highResStream = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 100, highResStream);
                        cameraCallback.onHighResPictureCaptured(highResStream.toByteArray(), 0);
                        highResPending = false;
                    }
                }
                break;
        }
    }

    public void onCameraImageRawJpeg(@NonNull byte[] imageData) {
    }

    /**
     * Runs only once a virtual display exists. The new reader is attached before the old one is
     * closed, so the display always has a live surface, and FrameCaptureTask picks up the new
     * reader on its next tick.
     */
    @Override public void onConfigurationChanged() {
        if (virtualDisplay != null && activity != null) {
            activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
            ImageReader oldReader = imageReader;
            imageReader = ImageReader.newInstance(screenSize.x, screenSize.y, PixelFormat.RGBA_8888, 2);
            virtualDisplay.resize(screenSize.x, screenSize.y,
                    activity.getResources().getConfiguration().densityDpi);
            virtualDisplay.setSurface(imageReader.getSurface());
            if (oldReader != null) {
                if (oldReader.getSurface() != null) {
                    oldReader.getSurface().release();
                }
                oldReader.close();
            }
        }
    }

    /**
     * true requests consent, starts the frame thread and timer and reports the external camera;
     * false tears capture down, cancels the timer, stops the remote camera and reports the
     * disconnect.
     */
    public void onConnected(Boolean connected) {
        Timber.d("ANDRSDK-1079 onConnected: %s", connected);
        if (connected) {
            Timber.d("ANDRSDK-1079 connected");
            requestScreenCapture();
            startCapture();
            if (cameraCallback != null) {
                cameraCallback.onExternalCameraConnected(102);
            }
        } else {
            stopCapture();
            if (captureTimer != null && frameThread != null) {
                captureTimer.cancel();
            }
            closeZebraCamera();
            if (cameraCallback != null) {
                cameraCallback.onExternalCameraDisconnected(102);
            }
        }
    }

    public void onUserWantsToShareScreen() {
        // Acts only while projecting; stopCapture drops the projection, and
        // onUserWantsToStopScreenShare asks for a new one.
        if (isConnected() && mediaProjection != null) {
            stopCapture();
            if (captureTimer != null && frameThread != null) {
                captureTimer.cancel();
            }
        }
    }

    public void onUserWantsToStopScreenShare() {
        if (isConnected()) {
            requestScreenCapture();
        }
    }

    /**
     * Opens at most once until releaseCamera; while disconnected it returns without setting
     * cameraOpen, so a later call can still succeed.
     */
    @Override public void openCamera(@NonNull HLCameraSetup hlCameraSetup) {
        if (!cameraOpen) {
            Timber.d("ZEBRA openCamera. Zebra connected: %s", Boolean.valueOf(zebraConnection.connected));
            if (zebraConnection.connected) {
                if (frozenState != FrozenState.NOT_FROZEN) {
                    Timber.d("ZEBRA openCamera and set to NOT_FROZEN");
                    frozenState = FrozenState.NOT_FROZEN;
                }
                if (!cameraOpen) {
                    cameraOpen = true;
                    Timber.d("ZEBRA openZebraCamera %s", frozenState);
                    zebraConnection.startCameraIfReady();
                    if (cameraCallback != null) {
                        cameraCallback.onCameraOpened(102);
                    }
                }
            }
        }
    }

    @Override public void releaseCamera() {
        if (zebraConnection.connected) {
            closeZebraCamera();
        }
        // cameraOpen is cleared even when disconnected, so openCamera can run again.
        cameraOpen = false;
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds the capture pipeline from a consent result: the old display and reader are released,
     * a new two-image RGBA_8888 reader is sized from screenSize, and a virtual display mirrors
     * onto its surface. The display is created only if this.activity is set, since its density
     * comes from there; the activity argument is used just for the system service.
     */
    public void setupMediaProjection(Activity activity, int resultCode, Intent data) {
        MediaProjectionManager mpManager =
                (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mpManager != null) {
            // getMediaProjection returns null for a denied result, which leaves the existing
            // display and reader untouched.
            mediaProjection = mpManager.getMediaProjection(resultCode, data);
            if (mediaProjection != null) {
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
                if (imageReader != null) {
                    if (imageReader.getSurface() != null) {
                        imageReader.getSurface().release();
                    }
                    imageReader.close();
                    imageReader = null;
                }
                imageReader =
                        ImageReader.newInstance(screenSize.x, screenSize.y, PixelFormat.RGBA_8888, 2);
                if (this.activity != null) {
                    virtualDisplay = mediaProjection.createVirtualDisplay("HL_virtual_display",
                            screenSize.x, screenSize.y,
                            this.activity.getResources().getConfiguration().densityDpi,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null,
                            null);
                }
            }
        }

    }

    /**
     * Stops capture and the timer, then drops the activity, controller listener and callback, so
     * onCameraImage afterwards reports nothing.
     */
    public void shutdown() {
        stopCapture();
        if (captureTimer != null) {
            captureTimer.cancel();
        }
        this.activity = null;
        zebraConnection.listener = null;
        this.cameraCallback = null;
    }

    @Override public int setCurrentRotation(int rotation) {
        return 0;
    }

    @Override public boolean isFlashlightAvailable() {
        return false;
    }

    @Override public boolean isFlashLightOn() {
        return false;
    }

    @Override public void setFlashlightOn(boolean isFlashLightOn) {
    }

    /**
     * Only flags the request; the JPEG comes from the next unfrozen frame in onCameraImage. While
     * disconnected the callback gets an error at once.
     */
    @Override public void takeHighResPicture() {
        if (zebraConnection.connected) {
            this.highResPending = true;
        } else {
            Timber.e("Zebra not connected, cancel takeHighResPicture");
            if (cameraCallback != null) {
                cameraCallback.onHighResPictureCaptureError();
            }
        }
    }
}
