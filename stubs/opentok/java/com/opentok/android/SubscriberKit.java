// Stand-in for the OpenTok Android SDK (video is a device and a cloud service): only the members
// the app calls, without a media engine. Sessions connect and publish locally and carry no media.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    /**
     * The video, captions and stats listeners are stored but never called in this stub, whereas
     * the SDK reports video data, video being disabled or enabled, captions and stats for the
     * subscribed stream.
     */
    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public interface CaptionsListener {
        void onCaptionText(SubscriberKit subscriber, String text, boolean isFinal);
    }

    public static class SubscriberVideoStats {
        public long videoPacketsLost;
        public long videoPacketsReceived;
        public long videoBytesReceived;
        public double timeStamp;
    }

    public static class SubscriberAudioStats {
        public long audioPacketsLost;
        public long audioPacketsReceived;
        public long audioBytesReceived;
        public double timeStamp;
    }

    public interface VideoStatsListener {
        void onVideoStats(SubscriberKit subscriber, SubscriberVideoStats stats);
    }

    public interface AudioStatsListener {
        void onAudioStats(SubscriberKit subscriber, SubscriberAudioStats stats);
    }

    protected final Context context;
    protected final Stream stream;
    protected final BaseVideoRenderer renderer;
    private SubscriberListener subscriberListener;
    private VideoListener videoListener;
    private CaptionsListener captionsListener;
    private VideoStatsListener videoStatsListener;
    private AudioStatsListener audioStatsListener;
    private boolean subscribeToAudio = true;
    private boolean subscribeToVideo = true;
    private boolean subscribeToCaptions;
    private VideoUtils.Size preferredResolution;
    private float preferredFrameRate;

    protected SubscriberKit(Context context, Stream stream, BaseVideoRenderer renderer) {
        this.context = context;
        this.stream = stream;
        this.renderer = renderer;
    }

    /**
     * Called by Session.subscribe.
     */
    void attachToSession() {
        // onConnected is reported at once with no media link, whereas the SDK connects to the
        // stream's media and can report onError instead.
        if (subscriberListener != null) {
            subscriberListener.onConnected(this);
        }
    }

    void detachFromSession() {
        if (subscriberListener != null) {
            subscriberListener.onDisconnected(this);
        }
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setCaptionsListener(CaptionsListener listener) {
        captionsListener = listener;
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
        videoStatsListener = listener;
    }

    public void setAudioStatsListener(AudioStatsListener listener) {
        audioStatsListener = listener;
    }

    public Stream getStream() {
        return stream;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return renderer != null ? renderer.getView() : null;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    /**
     * Only the flag changes and no audio is received either way, whereas the SDK stops or resumes
     * receiving the stream's audio.
     */
    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }

    public void setSubscribeToVideo(boolean subscribeToVideo) {
        this.subscribeToVideo = subscribeToVideo;
    }

    public boolean getSubscribeToCaptions() {
        return subscribeToCaptions;
    }

    public void setSubscribeToCaptions(boolean subscribeToCaptions) {
        this.subscribeToCaptions = subscribeToCaptions;
    }

    public VideoUtils.Size getPreferredResolution() {
        return preferredResolution;
    }

    public void setPreferredResolution(VideoUtils.Size preferredResolution) {
        this.preferredResolution = preferredResolution;
    }

    public float getPreferredFrameRate() {
        return preferredFrameRate;
    }

    public void setPreferredFrameRate(float preferredFrameRate) {
        this.preferredFrameRate = preferredFrameRate;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }
}
