/*
 * Maps a strategy code to a transcoder format strategy that takes its size and bitrate from the
 * two parallel tables at the same index, and turns the size upright for portrait input.
 */
package com.talsatra.common.utils.video;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

/**
 * The transcoding target of each compression strategy VideoManagerHelper picks: even codes are
 * 16:9, odd ones 4:3, from low (0, 1) through medium, high and very high (6, 7). Audio is kept as
 * it is.
 */
class VideoFormatStrategyFactory {
    /**
     * Each row is width and height in landscape order; the row index must match BITRATES.
     */
    private static final int[][] SIZES = {
            {640, 360}, {480, 360},
            {854, 480}, {640, 480},
            {1280, 720}, {960, 720},
            {1920, 1080}, {1440, 1080}
    };
    /**
     * Bits per second, one per SIZES row, so each 16:9 and 4:3 pair shares a rate.
     */
    private static final int[] BITRATES = {1000000, 1000000, 2000000, 2000000, 4000000, 4000000, 8000000, 8000000};

    static Object getStrategy(int strategy) {
        // Codes outside 0 to 7 fall back to index 4; for example -1 gives 1280 by 720 at 4000000
        // bits per second.
        final int index = strategy < 0 || strategy >= SIZES.length ? 4 : strategy;
        return new MediaFormatStrategy() {
            @Override
            public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
                int width = SIZES[index][0];
                int height = SIZES[index][1];
                // Portrait input swaps the pair: code 2 on a 1080 by 1920 clip gives 480 by 854.
                if (inputFormat.getInteger(MediaFormat.KEY_WIDTH) < inputFormat.getInteger(MediaFormat.KEY_HEIGHT)) {
                    int swap = width;
                    width = height;
                    height = swap;
                }
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
                format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATES[index]);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                // Surface input, with H.264 at 30 frames per second and a key frame every 3
                // seconds.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                return format;
            }

            @Override
            public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
                return null;
            }
        };
    }
}
