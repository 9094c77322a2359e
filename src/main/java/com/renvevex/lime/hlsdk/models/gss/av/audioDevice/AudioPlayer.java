/*
 * Contract for audio output: configured from settings, played, written from a byte range, stopped
 * and released, with its buffer size exposed.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice;

import com.opentok.android.BaseAudioDevice;

import org.jetbrains.annotations.NotNull;

public interface AudioPlayer {
    void configure(@NotNull BaseAudioDevice.AudioSettings audioSettings);

    boolean isReady();

    void play();

    void release();

    int write(@NotNull byte[] buff, int offsetInBytes, int sizeInBytes);

    void stop();

    int getBufferSize();
}
