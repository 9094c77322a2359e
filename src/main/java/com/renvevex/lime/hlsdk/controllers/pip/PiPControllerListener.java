package com.renvevex.lime.hlsdk.controllers.pip;

/**
 * Receives the camera and microphone toggles from the picture-in-picture controls.
 */
public interface PiPControllerListener {
    void toggleCameraControl();

    void toggleMicControl();
}
