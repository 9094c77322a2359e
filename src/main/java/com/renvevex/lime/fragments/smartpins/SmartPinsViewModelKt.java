/*
 * Holds two millisecond timeouts: ten seconds and five seconds.
 */
package com.renvevex.lime.fragments.smartpins;

public final class SmartPinsViewModelKt {
  private static final long REFRESH_TIMEOUT_MILLIS = 10000L;
  private static final long STOP_TIMEOUT_MILLIS = 5000L;
}
