package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

/**
 * Switching the audio output to a Bluetooth device failed.
 */
class BluetoothSwitchErrorEvent
