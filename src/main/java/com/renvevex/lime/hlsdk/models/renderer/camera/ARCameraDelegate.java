package com.renvevex.lime.hlsdk.models.renderer.camera;

import com.google.ar.core.Anchor;
import com.google.ar.core.TrackingFailureReason;
import com.google.ar.core.TrackingState;

import java.util.Collection;

/**
 * Hears what the AR camera learns about the world: tracking changes and updated anchors. Called
 * on the camera thread.
 */
public interface ARCameraDelegate {
    void onCameraStatusChanged(ARCamera camera, TrackingState trackingState, TrackingFailureReason reason);

    void onAnchorsUpdated(ARCamera camera, Collection<Anchor> anchors);
}
