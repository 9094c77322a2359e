// Stand-in for the OpenTok Android SDK (video is a device and a cloud service): only the members
// the app calls, without a media engine. Sessions connect and publish locally and carry no media.
package com.opentok.android;

import android.content.Context;
import android.view.View;

import java.util.UUID;

public class PublisherKit {

    public enum PublisherKitVideoType {
        PublisherKitVideoTypeCamera,
        PublisherKitVideoTypeScreen
    }

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    /**
     * No code here ever calls this listener, so no audio levels arrive, whereas the SDK reports
     * the level of the published audio while publishing.
     */
    public interface AudioLevelListener {
        void onAudioLevelUpdated(PublisherKit publisher, float audioLevel);
    }

    public static class PublisherVideoStats {
        public String connectionId;
        public String subscriberId;
        public long videoPacketsLost;
        public long videoPacketsSent;
        public long videoBytesSent;
        public double timeStamp;
        public double startTime;
    }

    public static class PublisherAudioStats {
        public String connectionId;
        public String subscriberId;
        public long audioPacketsLost;
        public long audioPacketsSent;
        public long audioBytesSent;
        public double timeStamp;
        public double startTime;
    }

    /**
     * This listener and the audio stats one below are stored but never called in this stub,
     * whereas the SDK delivers publisher stats periodically.
     */
    public interface VideoStatsListener {
        void onVideoStats(PublisherKit publisher, PublisherVideoStats[] stats);
    }

    public interface AudioStatsListener {
        void onAudioStats(PublisherKit publisher, PublisherAudioStats[] stats);
    }

    protected final Context context;
    protected final String name;
    protected final BaseVideoCapturer capturer;
    protected final BaseVideoRenderer renderer;
    private PublisherListener publisherListener;
    private AudioLevelListener audioLevelListener;
    private VideoStatsListener videoStatsListener;
    private AudioStatsListener audioStatsListener;
    private PublisherKitVideoType publisherVideoType = PublisherKitVideoType.PublisherKitVideoTypeCamera;
    private boolean publishAudio = true;
    private boolean publishVideo = true;
    private boolean publishCaptions;
    private Stream stream;

    protected PublisherKit(Context context, String name, BaseVideoCapturer capturer, BaseVideoRenderer renderer) {
        this.context = context;
        this.name = name;
        this.capturer = capturer;
        this.renderer = renderer;
    }

    /**
     * Called by Session.publish: the stream exists once the publisher is in a session.
     */
    void attachToSession(Connection connection) {
        stream = new Stream(UUID.randomUUID().toString(), name, connection);
        if (publisherListener != null) {
            publisherListener.onStreamCreated(this, stream);
        }
    }

    void detachFromSession() {
        Stream old = stream;
        stream = null;
        if (old != null && publisherListener != null) {
            publisherListener.onStreamDestroyed(this, old);
        }
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
        audioLevelListener = listener;
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
        videoStatsListener = listener;
    }

    public void setAudioStatsListener(AudioStatsListener listener) {
        audioStatsListener = listener;
    }

    public void setPublisherVideoType(PublisherKitVideoType type) {
        publisherVideoType = type;
    }

    public PublisherKitVideoType getPublisherVideoType() {
        return publisherVideoType;
    }

    /**
     * Only the flag changes here and no media is sent either way, whereas the SDK starts or stops
     * sending the publisher's audio.
     */
    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public void setPublishCaptions(boolean publishCaptions) {
        this.publishCaptions = publishCaptions;
    }

    public boolean getPublishCaptions() {
        return publishCaptions;
    }

    public Stream getStream() {
        return stream;
    }

    public String getName() {
        return name;
    }

    public BaseVideoCapturer getCapturer() {
        return capturer;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return renderer != null ? renderer.getView() : null;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        detachFromSession();
    }
}
