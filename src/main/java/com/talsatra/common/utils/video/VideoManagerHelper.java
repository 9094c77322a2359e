/*
 * Static helpers for the videos used in chat: transcoding, trimming, reading duration and
 * thumbnails, naming temporary files, clearing a ticket room's cached videos, and building H.264
 * output formats. Both transcode methods first call recognizeVideoCompressionStrategy. It opens
 * the input with MediaExtractor, reads the first video track's size and maps the requested type
 * plus a 4:3 check to a strategy id. VideoFormatStrategyFactory turns that id into the strategy
 * that MediaTranscoder applies. createVideoOutputFormat chains determineVideoDimensions and then
 * configureMediaFormat. The class keeps no mutable state, so the calls do not depend on each other
 * or on call order.
 */
package com.talsatra.common.utils.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.deep.videotrimmer.interfaces.OnTrimVideoListener;
import com.deep.videotrimmer.utils.TrimVideoUtils;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.quickBlox.messages.VideoChatMessage;
import com.talsatra.common.utils.FileUtils;
import com.talsatra.common.utils.ImageManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.s3uploader.BitmapUtil;
import com.talsatra.common.utils.s3uploader.S3Manager;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategy;
import net.ypresto.androidtranscoder.utils.MediaExtractorUtils;

public class VideoManagerHelper {

    private static final String LOG_TAG = "VideoManagerHelper";

    /**
     * Positions of width and height in a two-element dimension array, matching the {width, height}
     * order that determineVideoDimensions returns.
     */
    public static final int WIDTH_INDEX = 0;
    public static final int HEIGHT_INDEX = 1;

    public static final int MAX_VIDEO_LENGTH_SEC = 180;
    /**
     * Derived from the seconds limit: 180 s becomes 180000 ms.
     */
    public static final int MAX_VIDEO_LENGTH_MSEC = (int) TimeUnit.SECONDS.toMillis(MAX_VIDEO_LENGTH_SEC);
    public static final long MINIMUM_NEEDED_SPACE = 30000000L;

    /**
     * H.264 (AVC) MIME type used for every output format built here.
     */
    private static final String MIME_TYPE_VIDEO_DEFAULT = "video/avc";

    /**
     * Sides of a 4:3 ratio, compared by cross-multiplication so floating point rounding never
     * enters the check.
     */
    private static final int RATIO_4_3_HIGH = 4;
    private static final int RATIO_4_3_LOW = 3;

    /**
     * Runs asynchronously and reports through the listener; an IOException thrown while starting
     * the job is also routed to onTranscodeFailed, so callers only need to watch the listener.
     */
    public static void transcodeVideo(@NonNull Context context, String input, String output, int type, MediaTranscoder.Listener listener) {
        try {
            MediaTranscoder.getInstance().transcodeVideo(input, output,
                    (MediaFormatStrategy) VideoFormatStrategyFactory.getStrategy(recognizeVideoCompressionStrategy(input, type)),
                    listener);
        } catch (IOException e) {
            listener.onTranscodeFailed(e);
        }
    }

    /**
     * Blocks the calling thread until transcoding ends; failures and interruption propagate to the
     * caller instead of going to a listener.
     */
    public static void transcodeVideoSync(String input, String output, int type) throws IOException, InterruptedException {
        MediaTranscoder.getInstance().transcodeVideoSync(input, output,
                (MediaFormatStrategy) VideoFormatStrategyFactory.getStrategy(recognizeVideoCompressionStrategy(input, type)));
    }

    /**
     * Output goes into the cache folder, passed as a path string with a trailing slash appended.
     * If starting the trim throws IOException, the callback gets cancelAction instead of a result.
     */
    public static void trimVideo(Context context, @NonNull Uri fileUri, int startMs, int endMs, final OnTrimVideoListener callback) {
        try {
            File src = new File(fileUri.getPath());

            TrimVideoUtils.startTrim(src, FileUtils.getCacheFolder().getPath() + "/", startMs, endMs, callback);
        } catch (IOException e) {
            callback.cancelAction();
        }
    }

    /**
     * Returns the duration in milliseconds as given by METADATA_KEY_DURATION, or 0 when the source
     * is remote and no network is available, when the key is missing, or when any step throws.
     */
    public static long retrieveVideoDuration(Context context, Uri mediaUri) {
        MediaMetadataRetriever metadataRetriever = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            // A URI whose path exists on disk is read as a local file; anything else is fetched
            // over the network.
            File file = new File(ImageManager.dropLocalFileUriPrefix(String.valueOf(mediaUri)));

            if (file.exists()) {
                metadataRetriever.setDataSource(context, mediaUri);
            } else {
                // Skips the network request when offline, so the call returns 0 at once instead of
                // waiting on a connection.
                if (!NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()) {
                    return 0;
                }

                Map<String, String> headers = new HashMap<>();

                // The auth cookie is sent as a request header only when S3Manager reports it is
                // required.
                if (S3Manager.getInstance().isAuthCookieRequired()) {
                    headers.put("Cookie", S3Manager.getInstance().getAuthCookieStr());
                }

                metadataRetriever.setDataSource(String.valueOf(mediaUri), headers);
            }

            String videoDuration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key parses as 0 rather than throwing.
            long result = Long.parseLong(videoDuration != null ? videoDuration : "0");

            return result;
        } catch (Exception e) {
            Log.e(LOG_TAG, "retrieveVideoDuration failed", e);
            return 0;
        } finally {
            // Release runs on every path, including the early offline return; its own failure is
            // only logged, so it cannot replace the value already being returned.
            if (metadataRetriever != null) {
                try {
                    metadataRetriever.release();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "retrieveVideoDuration release failed", e);
                }
            }
        }
    }

    /**
     * Only builds the path, a random UUID name ending in .mp4 inside the cache folder; no file is
     * created on disk.
     */
    public static File getTempFile() {
        File cacheFolder = FileUtils.getCacheFolder();
        String filename = UUID.randomUUID().toString() + ".mp4";

        return new File(cacheFolder, filename);
    }

    /**
     * Returns null when no frame can be taken; otherwise the mini-size thumbnail is written to a
     * temporary file and that file's URI is returned.
     */
    public static Uri getThumbnail(String path) {
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bmp == null) {
            return null;
        }
        return BitmapUtil.writeBitmapToTempFile(bmp);
    }

    /**
     * Runs on the shared AsyncTask thread pool. Only the local files of video messages in the
     * ticket's room are deleted; the messages stay in the database. Messages with an empty local
     * path, or whose file is already gone, are skipped.
     */
    public static void deleteTicketVideosFromCache(Ticket ticket) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() ->
                DataBaseManager.getInstance().getChatMessagesForDialog(ticket.getRoomId(), messages -> {
                    if (messages == null) {
                        return;
                    }

                    for (AbsChatMessage absChatMessage : messages) {
                        if (absChatMessage instanceof VideoChatMessage) {
                            String localPath = ((VideoChatMessage) absChatMessage).getLocalUri();

                            if (!TextUtils.isEmpty(localPath)) {
                                File file = new File(localPath);
                                if (file.exists()) {
                                    file.delete();
                                    Log.d("deleteTicketVideosFromCache", "file was deleted: " + localPath);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * The output size follows the source's aspect ratio and minLength; configureMediaFormat stores
     * the last argument as the bit rate.
     */
    public static MediaFormat createVideoOutputFormat(MediaFormat inputFormat, @IntRange(from = 1) int minLength, int height) {
        int[] expectedDimensions = determineVideoDimensions(inputFormat, minLength);
        MediaFormat outVideoFormat = MediaFormat.createVideoFormat(MIME_TYPE_VIDEO_DEFAULT, expectedDimensions[0], expectedDimensions[1]);

        return configureMediaFormat(outVideoFormat, height);
    }

    /**
     * Sets the shorter side to minLength and scales the longer side by the source ratio, raising
     * it to the next even number when odd. Example: a 1920x1080 source with minLength 480 gives a
     * ratio of 1.777, a width of round(853.3) = 853, odd, so 854, and the result {854, 480}. A
     * 1080x1920 source gives {480, 854}. Square sources take the landscape branch, and minLength
     * itself is never rounded to even.
     */
    @SuppressLint("Range")
    @NonNull
    private static int[] determineVideoDimensions(@NonNull MediaFormat inputFormat, @IntRange(from = 1) int minLength) {
        int srcWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int srcHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        float originalRatio = (float) srcWidth / srcHeight;

        int expectedHeight;
        int expectedWidth;

        if (srcWidth >= srcHeight) {
            expectedHeight = minLength;
            expectedWidth = Math.round(originalRatio * expectedHeight);
            expectedWidth = (expectedWidth % 2 != 0) ? expectedWidth + 1 : expectedWidth;
        } else {
            expectedWidth = minLength;
            expectedHeight = Math.round(expectedWidth / originalRatio);
            expectedHeight = (expectedHeight % 2 != 0) ? expectedHeight + 1 : expectedHeight;
        }

        return new int[]{expectedWidth, expectedHeight};
    }

    private static MediaFormat configureMediaFormat(MediaFormat outVideoFormat, int height) {
        // The height argument becomes the bit rate; everything else is fixed: 30 fps, a key frame
        // every 3 seconds, input from a Surface, and H.264 Baseline profile at level 3.1.
        outVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, height);
        outVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        outVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        outVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outVideoFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        outVideoFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
        return outVideoFormat;
    }

    /**
     * Maps the requested type to a strategy id for VideoFormatStrategyFactory. If the input cannot
     * be opened or its tracks cannot be read, the error is logged and id 4 is returned whatever
     * the type.
     */
    private static int recognizeVideoCompressionStrategy(String input, int type) {
        MediaExtractorUtils.TrackResult trackResult = null;
        MediaExtractor extractor = null;

        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(input);
            trackResult = MediaExtractorUtils.getFirstVideoAndAudioTrack(extractor);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to retrieve video & audio tracks!!");
        } finally {
            // The extractor is only needed to read the track format, so it is released before that
            // format is examined.
            if (extractor != null) {
                extractor.release();
            }
        }

        if (trackResult != null) {
            MediaFormat format = trackResult.mVideoTrackFormat;
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);

            // Orientation is normalised so portrait and landscape videos with the same ratio get
            // the same strategy.
            if (width < height) {
                int tmp = width;
                width = height;
                height = tmp;
            }

            // Each type has one strategy for 4:3 sources and another for all other ratios
            switch (type) {
                case 1:
                    // Example: 640x480 gives 640*3 = 1920 and 480*4 = 1920, so type 1 yields 1;
                    // 1280x720 gives 3840 against 2880, so it yields 0.
                    return width * RATIO_4_3_LOW == height * RATIO_4_3_HIGH ? 1 : 0;

                case 2:
                    return width * RATIO_4_3_LOW == height * RATIO_4_3_HIGH ? 3 : 2;

                case 4:
                    return width * RATIO_4_3_LOW == height * RATIO_4_3_HIGH ? 7 : 6;

                default:
                    // Any type other than 1, 2 or 4 uses the pair 5 and 4.
                    return width * RATIO_4_3_LOW == height * RATIO_4_3_HIGH ? 5 : 4;
            }
        }

        return 4;
    }
}
