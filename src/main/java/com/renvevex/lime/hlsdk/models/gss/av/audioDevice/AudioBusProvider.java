package com.renvevex.lime.hlsdk.models.gss.av.audioDevice;

import com.opentok.android.BaseAudioDevice;

import org.jetbrains.annotations.Nullable;

/**
 * Lets audio components fetch the audio bus lazily, once it exists.
 */
public interface AudioBusProvider {
    /**
     * Retrieve the AudioBus instance if present.
     * @return the AudioBus, or Null if not yet present for the session.
     */
    @Nullable BaseAudioDevice.AudioBus getAudioBus2();
}
