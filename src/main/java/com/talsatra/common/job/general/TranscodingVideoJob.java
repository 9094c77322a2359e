/*
 * Transcodes a video file to a given resolution in a background job and reports progress and
 * outcome through broadcasts rather than through the job result. Scheduling packs the path and
 * resolution into the job extras; the handler reads them back, starts an asynchronous transcode
 * into a temp file and returns at once. Each listener callback sends a broadcast whose action ends
 * in the per-video tag, so a receiver can follow one video's job, and on success that broadcast
 * also carries the output file path.
 */
package com.talsatra.common.job.general;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.utils.FileUtils;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.Toaster;
import com.talsatra.common.utils.video.VideoManagerHelper;

import net.ypresto.androidtranscoder.MediaTranscoder;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TranscodingVideoJob extends FBJob {

    public static final String JOB_TAG = "transcoding_video_job";

    private static final String PARAM_EXTRA_KEY_VIDEO_PATH = "video_path";
    private static final String PARAM_EXTRA_KEY_VIDEO_RESOLUTION = "param_extra_key_video_resolution";

    public static final String PARAM_EXTRA_KEY_FINAL_VIDEO_PATH = "final_video_path";

    private static final String TAG = "TranscodingVideoJob";

    public static void scheduleJob(final String videoPath, final int videoResolution) {
        Log.d(TAG, "scheduleJob()");

        final PersistableBundleCompat params = new PersistableBundleCompat();
        params.putString(PARAM_EXTRA_KEY_VIDEO_PATH, videoPath);
        params.putInt(PARAM_EXTRA_KEY_VIDEO_RESOLUTION, videoResolution);

        // The schedule tag includes a hash of the path and the resolution, so different videos or
        // resolutions get separate jobs.
        FBJob.scheduleOneTimeJobNow(getJobTag(videoPath, videoResolution), params);
    }

    @Override
    protected boolean onHandleJob(final Params params) {
        final PersistableBundleCompat extras = params.getExtras();
        final String videoPath = extras.getString(PARAM_EXTRA_KEY_VIDEO_PATH, "");
        final int resolution = extras.getInt(PARAM_EXTRA_KEY_VIDEO_RESOLUTION, 0);

        Log.i(TAG, "Transcode Started.");

        // Uptime at start, used by the completion callback to log how long the transcode took.
        final long startTime = SystemClock.uptimeMillis();

        final String videOut = VideoManagerHelper.getTempFile().getAbsolutePath();

        // Any local file prefix is stripped from the stored path before it is handed to the
        // transcoder.
        VideoManagerHelper.transcodeVideo(getContext(), FileUtils.dropAnyLocalFilePrefix(videoPath), videOut, resolution, new MediaTranscoder.Listener() {

            // Progress and result broadcasts share this action; progress ones are marked with the
            // progressed flag, while the others carry a result extra instead.
            private final String action = "action.job.ended" + getJobTag(videoPath, resolution);

            @Override
            public void onTranscodeProgress(double progress) {
                Log.d("onTranscodeProgress", progress + "");

                final Intent intent = buildIntent(action);
                // The fraction is scaled to a whole percent and truncated, so 0.457 becomes 45.
                intent.putExtra("extra.fbjob.progress", (int)(progress * 100));
                intent.putExtra("action.job.progressed", true);

                sendJobBroadcast(intent);
            }

            @Override
            public void onTranscodeCompleted() {
                final long elapsed = SystemClock.uptimeMillis() - startTime;

                final String logMsg = "Transcode completed. Elapsed time = " + elapsed;
                Log.i(TAG, logMsg);
                Toaster.showForDevDebug(logMsg);

                final Intent intent = buildIntent(action);
                intent.putExtra("extra.job.result", Result.SUCCESS);
                intent.putExtra(PARAM_EXTRA_KEY_FINAL_VIDEO_PATH, videOut);

                sendJobBroadcast(intent);
            }

            @Override
            public void onTranscodeCanceled() {
                Log.e(TAG, "onRequestFailed: onTranscodeCanceled");

                final Intent intent = buildIntent(action);
                intent.putExtra("extra.job.result", Result.FAILURE);

                sendJobBroadcast(intent);
            }

            @Override
            public void onTranscodeFailed(Exception exception) {
                Log.e(TAG, "onRequestFailed: " + exception.getMessage());

                final Intent intent = buildIntent(action);
                intent.putExtra("extra.job.result", Result.FAILURE);

                sendJobBroadcast(intent);
            }
        });
        // Returns true as soon as transcoding starts; a failure or cancellation reaches listeners
        // only as a FAILURE broadcast.
        return true;
    }

    /**
     * Joins the base tag, a hash of the path and the resolution with '#', for example
     * transcoding_video_job#<hash>#720; the same inputs always give the same tag.
     */
    public static String getJobTag(final String videoPath, final int resolution) {
        return TextUtils.join("#", new String[] {
                JOB_TAG,
                String.valueOf(new HashCodeBuilder(17, 31).append(videoPath).toHashCode()),
                String.valueOf(resolution)});

    }

    /**
     * The identifier is the plain base tag, unlike the per-video tag used when scheduling.
     */
    @Override
    protected String getJobIdentifierTag(@NonNull final Params params) {
        return JOB_TAG;
    }
}
