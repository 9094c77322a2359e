/*
 * Declares an empty final class with no fields or methods.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice;

public final class AudioDeviceHolder {
}
