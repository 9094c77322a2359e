/*
 * Contract for an audio device driver that exposes its settings, sample rate and activity and
 * takes an AudioBus provider.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice;

import com.opentok.android.BaseAudioDevice;

import org.jetbrains.annotations.NotNull;

public interface AudioDeviceDriver {
    void stopRecording();

    void setListener(@NotNull AudioBusProvider listener);

    boolean isActive();

    int getSampleRate();

    void stop();

    @NotNull
    BaseAudioDevice.AudioSettings getAudioSettings();

    void release();

    void reset();
}
