/*
 * Contract for a playback session that can pause, resume, stop and release, and that reports its
 * buffer size and settings.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice;

import com.opentok.android.BaseAudioDevice;

import org.jetbrains.annotations.NotNull;

public interface AudioDeviceSession {
    boolean isPlaying();

    int getBufferSize();

    void release();

    void stop();

    void pause();

    void resume();

    void setListener(@NotNull AudioBusProvider listener);

    @NotNull
    BaseAudioDevice.AudioSettings getAudioSettings();
}
