/*
 * Callback receiving either a location, possibly null, or notice that permission was denied.
 */
package com.renvevex.lime.hlsdk.services;

import android.location.Location;

import org.jetbrains.annotations.Nullable;

public interface LocationResultListener {
   void onLocationResult(@Nullable Location location);

   void onPermissionDenied();
}
