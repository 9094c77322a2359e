/*
 * Contract for audio output routing: once started, it refreshes devices and exposes the available
 * outputs as a StateFlow. It selects a route or output mode, filters modes through a predicate
 * callback, and reports or disconnects Bluetooth.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice;

import com.opentok.android.BaseAudioDevice;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;

public interface AudioOutputManager2 {
    void refreshDevices();

    void filterOutputModes(@NotNull Function1<? super BaseAudioDevice.OutputMode, Boolean> callback);

    void setOutputMode(@NotNull BaseAudioDevice.OutputMode outputMode);

    void selectRoute(@NotNull AudioOutputType deviceRequest);

    @NotNull
    BaseAudioDevice.BluetoothState getBluetoothState();

    void disconnectBluetooth();

    @NotNull
    StateFlow<List<PossibleAudioOutputType>> getAvailableDevices();

    void start();

    void stop();
}
