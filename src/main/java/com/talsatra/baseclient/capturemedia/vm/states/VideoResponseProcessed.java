package com.talsatra.baseclient.capturemedia.vm.states;

import android.net.Uri;

/**
 * The video is ready to play. When the clip could not be used as it was (processing was not
 * complete on the original), videoPath names the processed copy to play and send instead.
 */
public class VideoResponseProcessed extends VideoResponseModule {

    private final boolean mProcessingComplete;
    private final Uri mVideoPath;
    private final boolean mPortrait;
    private final boolean mIs_4_3;

    public VideoResponseProcessed(boolean processingComplete, Uri videoPath, boolean portrait, boolean is_4_3) {
        mProcessingComplete = processingComplete;
        mVideoPath = videoPath;
        mPortrait = portrait;
        mIs_4_3 = is_4_3;
    }

    public boolean isProcessingComplete() {
        return mProcessingComplete;
    }

    public Uri getVideoPath() {
        return mVideoPath;
    }

    public boolean isPortrait() {
        return mPortrait;
    }

    public boolean isIs_4_3() {
        return mIs_4_3;
    }
}
