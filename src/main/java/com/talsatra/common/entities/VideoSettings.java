/*
 * Stores live video settings: whether streaming is allowed, which source and which quality, in a
 * form Gson can serialize, and maps a quality to one the device reports it can use. The
 * VideoQuality constants run from low to high, and fallbackToNearestQualityInCaseNotSupported
 * depends on that order, indexing a per-device table by each constant's ordinal. clone copies
 * through a JSON round trip, and equals compares the three settings fields.
 */
package com.talsatra.common.entities;

import androidx.annotation.Nullable;

import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.video.LiveVideoQualityUtils;
import com.talsatra.fieldbitcommon.R;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class VideoSettings
{

    /**
     * Quality enums similar to the device's resolutions.
     */
    public enum VideoQuality
    {
        /**
         * Order matters: ordinals index the array from
         * LiveVideoQualityUtils.getDeviceSupportedVideoQualities, so adding or reordering
         * constants shifts that mapping. Display names are read from resources once, when the enum
         * is first initialized.
         */
        QQVGA(ResourcesManager.getString(R.string.video_settings_video_quality_low), true, 320, 240),
        QVGA(ResourcesManager.getString(R.string.video_settings_video_quality_medium), true, 640, 480),
        Q720(ResourcesManager.getString(R.string.video_settings_video_quality_high), true, 960, 720),
        Q1080(ResourcesManager.getString(R.string.video_settings_video_quality_very_high), true, 1440, 1080)

        ;

        private final String mName;
        private final boolean mIsSupported;
        private final int mWidth;
        private final int mHeight;

        VideoQuality(String name, boolean isSupported, int width, int height)
        {
            mName = name;
            mIsSupported = isSupported;
            mWidth = width;
            mHeight = height;
        }

        public boolean isSupported()
        {
            return mIsSupported;
        }

        public String getName()
        {
            return mName;
        }

        public int getHeight()
        {
            return mHeight;
        }

        public int getWidth()
        {
            return mWidth;
        }

        public static String[] getNames()
        {
            return getNames(values());
        }

        /**
         * Returns one display name per element, in the order of the given array; an empty array
         * gives an empty result.
         */
        public static String[] getNames(VideoQuality[] quality)
        {
            String[] result = new String[quality.length];
            for (int i = 0; i < quality.length; i++)
            {
                result[i] = quality[i].getName();
            }
            return result;
        }
    }

    /**
     * Unlike VideoQuality, names here are fixed English labels, not resource strings.
     */
    public enum VideoSource
    {
        GLASSES("Glasses"),
        PHONE("Phone");

        private final String mName;

        VideoSource(String name)
        {
            mName = name;
        }

        public static String[] getNames()
        {
            VideoSource[] values = values();
            String[] res = new String[values.length];
            for (int i = 0; i < values.length; i++)
            {
                res[i] = values[i].getName();
            }
            return res;
        }

        public String getName()
        {
            return mName;
        }
    }

    public static final boolean DEFAULT_STREAM_ENABLED_VALUE = true;
    public static final VideoSource DEFAULT_VIDEO_SOURCE = VideoSource.PHONE;
    public static final VideoQuality DEFAULT_VIDEO_QUALITY = VideoQuality.Q720;


    // Resolution widths used to pick a target resolution
    private static final int LOWEST = 192;
    private static final int LOW = 320;
    private static final int MID = 640;
    private static final int HIGH = 1024;
    private static final int HIGHEST = 1440;

    // Array used to compare which target resolution is the one that corresponds with the device's suggestion
    private static final int[] RESOLUTION_WIDTH_VALUES = {LOWEST, LOW, MID, HIGH, HIGHEST};

    private static final double AUDIO_PACKET_LOSS_EXCELLENT = 0.5;
    private static final double AUDIO_PACKET_LOSS_ACCEPTABLE = 5.0;
    private static final double VIDEO_PACKET_LOSS_EXCELLENT = 0.5;
    private static final double VIDEO_PACKET_LOSS_ACCEPTABLE = 3.0;

    /**
     * The class has a no-argument constructor, so Gson runs these field initializers, and JSON
     * missing a key keeps the default rather than false or null.
     */
    @SerializedName("videoState")
    private boolean mCanStreamVideo = DEFAULT_STREAM_ENABLED_VALUE;

    @SerializedName("videoSource")
    private VideoSource mVideoSource = DEFAULT_VIDEO_SOURCE;

    @SerializedName("videoQuality")
    private VideoQuality mVideoQuality = DEFAULT_VIDEO_QUALITY;


    public VideoSettings()
    {

    }


    public void setCanStreamVideo(boolean canStreamVideo)
    {
        mCanStreamVideo = canStreamVideo;
    }

    public void setVideoSource(VideoSource videoSource)
    {
        mVideoSource = videoSource;
    }

    public void setVideoQuality(VideoQuality quality)
    {
        mVideoQuality = quality;
    }

    public boolean isVideoStreamingEnabled()
    {
        return mCanStreamVideo;
    }

    public VideoSource getVideoSource()
    {
        return mVideoSource;
    }

    public VideoQuality getVideoQuality()
    {
        return mVideoQuality;
    }

    @Override
    public VideoSettings clone()
    {
        // Serializing to JSON and parsing back gives a new instance with the same three fields;
        // the enum values come back as the same constants, matched by name.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), VideoSettings.class);
    }

    @Override
    public boolean equals(Object obj)
    {
        // The instanceof check also rejects null; the enums below are compared with == because
        // each constant is a single instance.
        if (!(obj instanceof VideoSettings))
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        VideoSettings settings = (VideoSettings) obj;

        return isVideoStreamingEnabled() == settings.isVideoStreamingEnabled()
                && getVideoQuality() == settings.getVideoQuality()
                && getVideoSource() == settings.getVideoSource();
    }

    /**
     * Takes the longer side of the stream, then returns the first threshold in
     * RESOLUTION_WIDTH_VALUES it does not exceed; the loop stops before the last entry so anything
     * above HIGH maps to HIGHEST. Example: 800x600 gives 800, which passes 192, 320 and 640 and
     * returns 1024; 2000x1500 falls through to 1440.
     */
    private static int QTQualityFromStream(int streamWidth, int streamHeight)
    {
        if (streamWidth <= streamHeight)
        {
            streamWidth = streamHeight;
        }
        for (int i = 0; i < RESOLUTION_WIDTH_VALUES.length - 1; i++)
        {
            if (streamWidth <= RESOLUTION_WIDTH_VALUES[i])
            {
                return RESOLUTION_WIDTH_VALUES[i];
            }
        }

        return RESOLUTION_WIDTH_VALUES[RESOLUTION_WIDTH_VALUES.length - 1];
    }

    /**
     * @param desiredQuality quality which this method attempts to find a supported/near-supported value for
     * @return Either the quality if supported or the largest supported value below it or the smallest supported value above it
     */
    @Nullable
    public static VideoQuality fallbackToNearestQualityInCaseNotSupported(@Nullable VideoQuality desiredQuality)
    {
        // we want to find the device supported index

        int[] deviceSupportedQualities = LiveVideoQualityUtils.getDeviceSupportedVideoQualities();

        if (desiredQuality == null)
        {
            return null;
        }

        // valueOf(name()) resolves to desiredQuality itself, so this is its own ordinal; the
        // device table needs an entry for every constant or the indexing below throws.
        int desiredOrdinal = VideoQuality.valueOf(desiredQuality.name()).ordinal();

        VideoQuality[] values = VideoQuality.values();
        VideoQuality result;

        // Only an entry of -1 starts a search; any other value returns desiredQuality unchanged,
        // and within the search only an entry of 0 is accepted.
        if (deviceSupportedQualities[desiredOrdinal] == -1)
        {
            // Scans downward first, so a lower accepted quality wins over a higher one. Example:
            // table {0, 0, -1, 0} with Q720 (ordinal 2) skips ordinal 2 and returns QVGA.
            for (int ordinal = desiredOrdinal; ordinal >= 0; ordinal--)
            {
                if (deviceSupportedQualities[ordinal] == 0)
                {
                    result = values[ordinal];
                }
                else
                {
                    continue;
                }

                return result;
            }

            // Reached only when no entry at or below the desired ordinal is 0. Example: {-1, -1,
            // -1, 0} with Q720 returns Q1080.
            for (int ordinal = desiredOrdinal; ordinal < deviceSupportedQualities.length; ordinal++)
            {
                if (deviceSupportedQualities[ordinal] == 0)
                {
                    result = values[ordinal];
                }
                else
                {
                    continue;
                }

                return result;
            }
        }
        else
        {
            return desiredQuality;
        }

        // If neither scan finds a 0 entry, the desired quality is returned as is.
        return desiredQuality;
    }
}
