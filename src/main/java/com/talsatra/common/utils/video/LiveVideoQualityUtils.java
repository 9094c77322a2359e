package com.talsatra.common.utils.video;

import android.media.CamcorderProfile;

import com.talsatra.common.entities.VideoSettings;

/**
 * Which live video qualities the device's camera records.
 */
public class LiveVideoQualityUtils {

    /**
     * One entry per VideoSettings.VideoQuality ordinal: 0 when the back camera has a recording
     * profile of that quality, -1 when it does not.
     */
    public static int[] getDeviceSupportedVideoQualities() {
        VideoSettings.VideoQuality[] qualities = VideoSettings.VideoQuality.values();
        int[] supported = new int[qualities.length];
        for (int i = 0; i < qualities.length; i++) {
            supported[i] = CamcorderProfile.hasProfile(profileOf(qualities[i])) ? 0 : -1;
        }
        return supported;
    }

    private static int profileOf(VideoSettings.VideoQuality quality) {
        switch (quality) {
            case QQVGA:
                return CamcorderProfile.QUALITY_QVGA;
            case QVGA:
                return CamcorderProfile.QUALITY_480P;
            case Q720:
                return CamcorderProfile.QUALITY_720P;
            default:
                return CamcorderProfile.QUALITY_1080P;
        }
    }
}
