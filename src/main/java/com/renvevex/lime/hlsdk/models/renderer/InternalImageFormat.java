package com.renvevex.lime.hlsdk.models.renderer;

/**
 * What a raw texture holds: RGB colour, or one plane (Y, U or V) of an I420 frame.
 */
public enum InternalImageFormat {
    RGB,
    Y,
    U,
    V
}
