/*
 * Contract for an audio input: initialized with a context and settings, started, read into a byte
 * range, stopped, then released.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice;

import android.content.Context;

import com.opentok.android.BaseAudioDevice;

import org.jetbrains.annotations.NotNull;

public interface AudioCapturer {
    void start();

    void initialize(@NotNull Context context, @NotNull BaseAudioDevice.AudioSettings audioSettings);

    void stop();

    boolean isReady();

    int read(@NotNull byte[] data, int offsetInBytes, int sizeInBytes);

    void release();
}
