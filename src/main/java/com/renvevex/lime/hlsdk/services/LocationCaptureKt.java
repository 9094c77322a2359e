/*
 * Holds the location capture timeout constant of 15.
 */
package com.renvevex.lime.hlsdk.services;

public final class LocationCaptureKt {
   public static final long LOCATION_TIMEOUT = 15L;
}
