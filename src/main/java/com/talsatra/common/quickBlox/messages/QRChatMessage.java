package com.talsatra.common.quickBlox.messages;

import com.google.gson.annotations.SerializedName;

/**
 * A message with a scanned QR code: a title and the code's text.
 */
public class QRChatMessage extends AbsUserChatMessage {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("message")
    private String mMessage;

    public QRChatMessage(String title, String message, int senderId) {
        super(MessageType.QR, senderId);
        mTitle = title;
        mMessage = message;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }
}
