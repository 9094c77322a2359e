/*
 * Carries a requested camera zoom as a float; no range is checked here.
 */
package com.renvevex.lime.hlsdk.events

data class SetCameraZoomEvent(val zoom: Float)
