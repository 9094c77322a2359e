package com.talsatra.common.quickBlox.messages.image;

/**
 * An image message waiting to be sent: the message, the local image and annotations to upload,
 * and whether the files are copied from a url rather than uploaded.
 */
public class ImageChatMessageSendRequest {
    private final String mMediaPath;
    private final String mAnnotationsPath;
    private final boolean mCopyFilesFromUrl;
    private ImageChatMessage mPendingImageMessage;

    public ImageChatMessageSendRequest(ImageChatMessage pendingImageMessage, String mediaPath, String annotationsPath, boolean copyFilesFromUrl) {
        mPendingImageMessage = pendingImageMessage;
        mMediaPath = mediaPath;
        mAnnotationsPath = annotationsPath;
        mCopyFilesFromUrl = copyFilesFromUrl;
    }

    /**
     * A stored request: only the pending message's id is kept, so the message holds just that id.
     */
    public ImageChatMessageSendRequest(String mediaPath, String annotationsPath, String messageId, boolean copyFilesFromUrl) {
        mMediaPath = mediaPath;
        mAnnotationsPath = annotationsPath;
        mCopyFilesFromUrl = copyFilesFromUrl;
        mPendingImageMessage = new ImageChatMessage();
        mPendingImageMessage.setMessageQBId(messageId);
    }

    public ImageChatMessage getPendingImageMessage() {
        return mPendingImageMessage;
    }

    public void setPendingImageMessage(ImageChatMessage pendingImageMessage) {
        mPendingImageMessage = pendingImageMessage;
    }

    public String getMediaPath() {
        return mMediaPath;
    }

    public String getAnnotationsPath() {
        return mAnnotationsPath;
    }

    public boolean isCopyFilesFromUrl() {
        return mCopyFilesFromUrl;
    }
}
