/*
 * Immutable data holder whose equality and hashing come from both requestorId and includeGps.
 */
package com.renvevex.lime.hlsdk.models.gss.events

data class CaptureModeScreenshotRequestedEvent (val requestorId: String, val includeGps: Boolean)
