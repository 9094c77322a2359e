/*
 * Telestration drawing tools; startTelestration has no case for POINTER, so it draws nothing.
 */
package com.renvevex.lime.hlsdk.views;

public enum Tool {
    PIN,
    PEN,
    ARROW,
    POINTER;
}
