package com.talsatra.baseclient.capturemedia.vm.states;

/**
 * A player position to show, in milliseconds. hidePlayer asks the screen to hide its controls;
 * paused asks it to seek back to the position (after a pause or a new configuration) and to
 * resume when playingNow.
 */
public class VideoResponseProgressTime extends VideoResponseModule {

    private final long mVideoOnProgressTime;
    private final boolean mHidePlayer;
    private final boolean mPaused;
    private final boolean mPlayingNow;

    public VideoResponseProgressTime(long videoOnProgressTime, boolean hidePlayer, boolean paused, boolean playingNow) {
        mVideoOnProgressTime = videoOnProgressTime;
        mHidePlayer = hidePlayer;
        mPaused = paused;
        mPlayingNow = playingNow;
    }

    public long getVideoOnProgressTime() {
        return mVideoOnProgressTime;
    }

    public boolean isHidePlayer() {
        return mHidePlayer;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isPlayingNow() {
        return mPlayingNow;
    }
}
