/*
 * Gathers the camera-side calls the in-call screen makes, from binding an InCallActivity to
 * choosing a camera for merge, freeze state, flashlight, swapping and screen sharing. Because it
 * extends Application.ActivityLifecycleCallbacks, an implementation registered with the
 * Application also receives every activity's lifecycle events.
 */
package com.renvevex.lime.hlsdk.controllers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.torvator.camera.FrozenState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Camera control that the call screen uses while it is shown.
 */
public interface CameraControllerInterface extends Application.ActivityLifecycleCallbacks {
    void bindInCallActivity(@Nullable InCallActivity inCallActivity);

    int getActiveCameraForMerge();

    @NotNull String[] getCameraArrayForMerge();

    void swapToCameraForMerge(int cameraIndex);

    @NotNull FrozenState getFrozenState();

    boolean isFlashlightOn();

    boolean isPhysicalCameraOn();

    void onCameraPermissionsGranted();

    void onCameraSwap();

    void onMergeDialogRequested();

    void onConfigurationChanged();

    void onUserWantsToScreenShare();

    void onUserWantsToStopScreenShare();

    void processScreenMirrorResponse(@Nullable Activity activity, int requestCode, int resultCode, @Nullable Intent data);
}
