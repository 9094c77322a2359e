package com.talsatra.baseclient.utils;

/**
 * Vibration patterns of the push notifications (off and on durations in milliseconds, starting
 * with the delay).
 */
public final class Vibrator {
    public static final long[] TWO_SHOT_LONG_VIBRATION_PATTERN = new long[]{0, 800, 400, 800};
    public static final long[] TWO_SHOT_SHORT_VIBRATION_PATTERN = new long[]{0, 250, 200, 250};

    private Vibrator() {
    }
}
