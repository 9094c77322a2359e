/*
 * Host for screen sharing that exposes its ComponentActivity and is told when sharing starts or
 * stops.
 */
package com.renvevex.lime.hlsdk.controllers.screenSharing;

import androidx.activity.ComponentActivity;

import org.jetbrains.annotations.NotNull;

public interface ScreenSharingActivity {
    @NotNull ComponentActivity getActivity();

    void onScreenSharingStarted();
    void onScreenSharingStopped();
}
