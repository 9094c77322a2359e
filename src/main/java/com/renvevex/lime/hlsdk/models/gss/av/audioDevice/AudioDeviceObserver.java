/*
 * Contract for a startable, stoppable observer whose added listeners have onStart and onStop
 * callbacks.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice;

import org.jetbrains.annotations.NotNull;

public interface AudioDeviceObserver {
    void start();

    void addListener(@NotNull AudioDeviceListener listener);

    void stop();

    public interface AudioDeviceListener {
        void onStart();

        void onStop();
    }
}
