package com.talsatra.baseclient.capturemedia.vm;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.deep.videotrimmer.interfaces.OnTrimVideoListener;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseError;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseModule;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseProcessed;
import com.talsatra.baseclient.capturemedia.vm.states.VideoResponseProgressTime;
import com.talsatra.common.utils.video.VideoManagerHelper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the capture video screen's player state across configuration changes: the played
 * position, whether it was playing, the timed hiding of the controls, and the clip prepared for
 * playing (its orientation and ratio, trimmed to the longest length a video may have).
 */
public class CaptureVideoViewModel extends ViewModel {

    /**
     * How often the position is reported while the video plays.
     */
    static final long PROGRESS_INTERVAL_MILLIS = 100;
    private static final float RATIO_4_3 = 4f / 3f;
    private static final float RATIO_TOLERANCE = 0.05f;

    private final MutableLiveData<VideoResponseModule> mVideoResponseProgressTimeLiveData = new MutableLiveData<>();
    private final MutableLiveData<VideoResponseModule> mVideoResponseTrimLiveData = new MutableLiveData<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private long mCurrentProgressTime;
    private boolean mPlaying;

    private final Runnable mHidePlayerRunnable = () ->
            mVideoResponseProgressTimeLiveData.setValue(new VideoResponseProgressTime(mCurrentProgressTime, true, false, mPlaying));

    private final Runnable mPlayerListenerRunnable = new Runnable() {
        @Override
        public void run() {
            mVideoResponseProgressTimeLiveData.setValue(new VideoResponseProgressTime(mCurrentProgressTime, false, false, true));
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    public LiveData<VideoResponseModule> getVideoResponseProgressTimeLiveData() {
        return mVideoResponseProgressTimeLiveData;
    }

    public LiveData<VideoResponseModule> getVideoResponseTrimLiveData() {
        return mVideoResponseTrimLiveData;
    }

    /**
     * Reads the clip's orientation and ratio off the main thread. A clip longer than
     * VideoManagerHelper.MAX_VIDEO_LENGTH_MSEC is trimmed to that length, and the trimmed copy is
     * reported as the path to use.
     */
    public void processVideo(Context context, Uri videoUri) {
        Context appContext = context.getApplicationContext();
        mExecutor.execute(() -> {
            boolean portrait;
            boolean is_4_3;
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(appContext, videoUri);
                    int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    portrait = isPortrait(width, height, rotation);
                    is_4_3 = is4To3(width, height);
                } finally {
                    retriever.release();
                }
            } catch (Exception e) {
                mVideoResponseTrimLiveData.postValue(new VideoResponseError(e));
                return;
            }

            long duration = VideoManagerHelper.retrieveVideoDuration(appContext, videoUri);
            if (duration <= VideoManagerHelper.MAX_VIDEO_LENGTH_MSEC) {
                mVideoResponseTrimLiveData.postValue(new VideoResponseProcessed(true, null, portrait, is_4_3));
                return;
            }

            VideoManagerHelper.trimVideo(appContext, videoUri, 0, VideoManagerHelper.MAX_VIDEO_LENGTH_MSEC, new OnTrimVideoListener() {
                @Override
                public void getResult(Uri uri) {
                    mVideoResponseTrimLiveData.postValue(new VideoResponseProcessed(false, uri, portrait, is_4_3));
                }

                @Override
                public void cancelAction() {
                    mVideoResponseTrimLiveData.postValue(new VideoResponseError(new IOException("Trimming " + videoUri + " failed")));
                }
            });
        });
    }

    /**
     * A video is portrait when it is taller than wide once its rotation is applied.
     */
    static boolean isPortrait(int width, int height, int rotation) {
        boolean rotated = rotation == 90 || rotation == 270;
        return rotated ? width > height : height > width;
    }

    static boolean is4To3(int width, int height) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        return shortSide > 0 && Math.abs((float) longSide / shortSide - RATIO_4_3) < RATIO_TOLERANCE;
    }

    private static int parseInt(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Reports the stored position. With paused, the screen seeks back to it and resumes playing
     * when the video was playing before.
     */
    public void getVideoTime(boolean paused) {
        mVideoResponseProgressTimeLiveData.setValue(new VideoResponseProgressTime(mCurrentProgressTime, false, paused, mPlaying));
    }

    public void setCurrentProgressTime(long currentProgressTime) {
        mCurrentProgressTime = currentProgressTime;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    /**
     * Asks the screen to hide its controls after delayMillis; a newer call replaces a pending one.
     */
    public void hidePlayer(long delayMillis) {
        mHandler.removeCallbacks(mHidePlayerRunnable);
        mHandler.postDelayed(mHidePlayerRunnable, delayMillis);
    }

    public void cancelHidePlayer() {
        mHandler.removeCallbacks(mHidePlayerRunnable);
    }

    /**
     * Reports the position every PROGRESS_INTERVAL_MILLIS until stopVideoPlayerListener.
     */
    public void startVideoPlayerListener() {
        mHandler.removeCallbacks(mPlayerListenerRunnable);
        mHandler.post(mPlayerListenerRunnable);
    }

    public void stopVideoPlayerListener() {
        mHandler.removeCallbacks(mPlayerListenerRunnable);
    }

    @Override
    protected void onCleared() {
        mHandler.removeCallbacksAndMessages(null);
        mExecutor.shutdownNow();
    }
}
