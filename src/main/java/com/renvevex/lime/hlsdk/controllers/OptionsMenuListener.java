/*
 * Callbacks from a dismissible options menu: minimise, flashlight toggle, call quality status,
 * debug toggle and settings.
 */
package com.renvevex.lime.hlsdk.controllers;

import com.renvevex.libballyhooj.gss.models.state.HLCallQuality;

import org.jetbrains.annotations.NotNull;

public interface OptionsMenuListener extends Dismissible {
    void onMinimizeCall();
    void onFlashLightSelected(boolean on);
    void onCallQualitySelected(@NotNull HLCallQuality.Status callQualityOption);
    void onDebugSelected(boolean debug);
    void onSettingsSelected();
}
