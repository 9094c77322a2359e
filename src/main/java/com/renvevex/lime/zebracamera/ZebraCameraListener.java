/*
 * Holds the HLZebraCamera and activity it was built for; HLZebraCamera's constructor hands one to
 * HudCameraController as its listener, and shutdown detaches it.
 */
package com.renvevex.lime.zebracamera;

import androidx.appcompat.app.AppCompatActivity;

import hl.zebracamera.hud.BaseCameraComponent;

/**
 * Zebra camera event listener
 */
public final class ZebraCameraListener extends BaseCameraComponent {
    public final HLZebraCamera camera;
    public final AppCompatActivity activity;

    public ZebraCameraListener(HLZebraCamera camera, AppCompatActivity activity) {
        this.camera = camera;
        this.activity = activity;
    }

}
