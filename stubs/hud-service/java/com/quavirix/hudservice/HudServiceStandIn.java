// Stand-in for the HUD service app (the head-mounted display and its camera, a device behind
// another app's bound service). It answers IHudService as a connected headset would: its camera
// delivers JPEG frames at the chosen resolution to the registered callback, and what is sent to
// the display is kept as the frame on show.
package com.quavirix.hudservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.renvevex.lime.zebracamera.HudServiceCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every bound client gets the same binder: isInited always answers true, and registerCallback adds
 * the callback and at once reports the headset connected. startRawCameraCapture starts a loop on a
 * HandlerThread that is created on first use. Every 100 ms the loop sends each callback a new grey
 * JPEG at the current resolution, until stopCamera or onDestroy clears capturing. sendBufferToHud
 * only keeps the frame in displayed.
 */
public class HudServiceStandIn extends Service {
    public static final long FRAME_INTERVAL_MS = 100;

    public final List<CameraResolution> resolutions =
            Arrays.asList(new CameraResolution(640, 480), new CameraResolution(1280, 720));
    public final List<HudServiceCallback> callbacks = new ArrayList<>();
    public volatile CameraResolution resolution = resolutions.get(0);
    public volatile boolean capturing;
    public volatile ByteFrame displayed;
    public volatile int framesDelivered;

    private HandlerThread cameraThread;
    private Handler cameraHandler;

    private final Runnable deliverFrame = new Runnable() {
        @Override
        public void run() {
            if (!capturing) {
                return;
            }
            ByteFrame frame = new ByteFrame(cameraJpeg(resolution));
            synchronized (callbacks) {
                for (HudServiceCallback callback : callbacks) {
                    callback.reportJpeg(frame);
                }
            }
            framesDelivered++;
            cameraHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public final IHudService.Stub binder = new IHudService.Stub() {
        @Override
        public boolean isInited() {
            return true;
        }

        @Override
        public void registerCallback(HudServiceCallback callback) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
            // The headset is plugged in.
            callback.reportConnected(true);
        }

        @Override
        public List<CameraResolution> getSupportedCameraResolutions() {
            return resolutions;
        }

        @Override
        public void setCameraResolution(CameraResolution cameraResolution) {
            resolution = cameraResolution;
        }

        @Override
        public void startRawCameraCapture() {
            if (!capturing) {
                capturing = true;
                handler().post(deliverFrame);
            }
        }

        @Override
        public void stopCamera() {
            capturing = false;
            handler().removeCallbacks(deliverFrame);
        }

        @Override
        public void clearHudDisplay() {
            displayed = null;
        }

        @Override
        public void sendBufferToHud(ByteFrame frame) {
            displayed = frame;
        }
    };

    private synchronized Handler handler() {
        if (cameraHandler == null) {
            cameraThread = new HandlerThread("hud_stand_in_camera");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
        return cameraHandler;
    }

    /**
     * A grey camera picture of the given size as a JPEG.
     */
    static byte[] cameraJpeg(CameraResolution size) {
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        capturing = false;
        if (cameraThread != null) {
            cameraThread.quitSafely();
        }
        super.onDestroy();
    }
}
