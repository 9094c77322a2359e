// Stand-in for android-transcoder's MediaExtractorUtils (not served by any registry): finds the
// first video and audio tracks of a media file.
package net.ypresto.androidtranscoder.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class MediaExtractorUtils {

    public static class TrackResult {
        public int mVideoTrackIndex = -1;
        public String mVideoTrackMime;
        public MediaFormat mVideoTrackFormat;
        public int mAudioTrackIndex = -1;
        public String mAudioTrackMime;
        public MediaFormat mAudioTrackFormat;
    }

    public static TrackResult getFirstVideoAndAudioTrack(MediaExtractor extractor) {
        TrackResult result = new TrackResult();
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (result.mVideoTrackIndex < 0 && mime != null && mime.startsWith("video/")) {
                result.mVideoTrackIndex = i;
                result.mVideoTrackMime = mime;
                result.mVideoTrackFormat = format;
            } else if (result.mAudioTrackIndex < 0 && mime != null && mime.startsWith("audio/")) {
                result.mAudioTrackIndex = i;
                result.mAudioTrackMime = mime;
                result.mAudioTrackFormat = format;
            }
        }
        if (result.mVideoTrackIndex < 0 || result.mAudioTrackIndex < 0) {
            throw new IllegalArgumentException("extractor does not contain video and/or audio tracks.");
        }
        return result;
    }
}
