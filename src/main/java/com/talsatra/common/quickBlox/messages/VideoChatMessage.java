/*
 * A video attachment whose video url is the attachment url itself, so getExtension,
 * getMessageMedia and getMarkerImageLocation see the same value. It adds a resolution and a
 * transcode flag.
 */
package com.talsatra.common.quickBlox.messages;

import com.google.gson.annotations.SerializedName;

/**
 * A message carrying a video: its url, and until it is uploaded the local file.
 */
public class VideoChatMessage extends AttachmentChatMessage {
    @SerializedName("video_resolution")
    private String mVideoResolution;
    /**
     * This field has no SerializedName, so Gson names it after the field itself; it is not
     * transient, so it is part of the JSON.
     */
    private boolean mTranscodeNeeded;

    public VideoChatMessage() {
        this(0);
    }

    public VideoChatMessage(int ticketId) {
        super(MessageType.Video, ticketId);
    }

    public String getVideoUrl() {
        return getAttachmentUrl();
    }

    public void setVideoUrl(String videoUrl) {
        setAttachmentUrl(videoUrl);
    }

    public String getVideoResolution() {
        return mVideoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        mVideoResolution = videoResolution;
    }

    public boolean isTranscodeNeeded() {
        return mTranscodeNeeded;
    }

    public void setIsTranscodeNeeded(boolean transcodeNeeded) {
        mTranscodeNeeded = transcodeNeeded;
    }
}
