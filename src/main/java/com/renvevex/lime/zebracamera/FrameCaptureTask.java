/*
 * Runs on the java.util.Timer thread that HLZebraCamera.startCapture schedules, and on each tick
 * posts an ImageProcessTask carrying the camera's current ImageReader and controller to the frame
 * handler thread.
 */
package com.renvevex.lime.zebracamera;

import android.media.ImageReader;
import android.os.Handler;

import hl.zebracamera.hud.HudCameraController;
import hl.zebracamera.hud.ImageHandlerThread;
import hl.zebracamera.hud.ImageProcessTask;

import java.util.TimerTask;

/**
 * Timer task that posts the latest screen capture frame to the frame handler thread.
 */
public final class FrameCaptureTask extends TimerTask {
    public final HLZebraCamera camera;

    public FrameCaptureTask(HLZebraCamera camera) { this.camera = camera; }

    @Override public final void run() {
        // Fields are read fresh every tick, so a reader swapped by onConfigurationChanged or
        // nulled by stopCapture applies on the next tick; a dead thread, null reader or null
        // handler means nothing is posted.
        ImageHandlerThread handlerThread = camera.frameThread;
        if (handlerThread != null) {
            ImageReader reader = camera.imageReader;
            HudCameraController cameraController = camera.zebraConnection;
            if (handlerThread.isAlive() && reader != null) {
                Handler handler = handlerThread.handler;
                if (handler != null) {
                    handler.post(new ImageProcessTask(handlerThread, reader, cameraController));
                }
            }
        }
    }
}
