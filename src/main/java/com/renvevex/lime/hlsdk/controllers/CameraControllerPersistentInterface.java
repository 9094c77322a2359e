/*
 * Adds camera lifecycle, camera switching, zoom, flashlight, freeze, quality and camera open and
 * release operations to CameraControllerInterface.
 */
package com.renvevex.lime.hlsdk.controllers;

import com.renvevex.libballyhooj.gss.models.state.HLCallQuality;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public interface CameraControllerPersistentInterface extends CameraControllerInterface {
    void start();
    void shutdown();
    void setFlashlightOn(boolean isOn);
    void switchToPreferredCollaborationModeCamera();
    void switchToPreferredF2FCamera();
    void switchToPreferredPreviewCamera();
    void setZoom(float zoom);
    void toggleLocalFreeze(boolean desiredState);
    boolean isFrozen();
    /**
     * The callback is a Kotlin Function2 that receives a byte array and an Integer and returns
     * Unit.
     */
    void takeHighResPicture(@NotNull Function2<? super byte[], ? super Integer, Unit> callback);
    boolean shouldToggleCameraOnOff(boolean shouldTurnOn);
    void updateCallQuality(@NotNull HLCallQuality.Status status);
    void openActiveCamera();
    void releaseActiveCamera();
}
