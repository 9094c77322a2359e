package com.talsatra.common.entities;

import com.talsatra.common.quickBlox.messages.AbsChatMessage;

/**
 * A stored chat message with what the database keeps about it: its dialog, id, read and deleted
 * flags, its index in the dialog and whether its files are copied from a url.
 */
public class ChatMsgMetaData {
    private final AbsChatMessage mAbsChatMessage;
    private final String mQbDialogId;
    private final String mQbMessageId;
    private final boolean mRead;
    private final long mMessageIndex;
    private boolean mDeleted;
    private boolean mCopyRequest;

    public ChatMsgMetaData(AbsChatMessage absChatMessage, String qbDialogId, String qbMessageId, boolean read, long messageIndex) {
        mAbsChatMessage = absChatMessage;
        mQbDialogId = qbDialogId;
        mQbMessageId = qbMessageId;
        mRead = read;
        mMessageIndex = messageIndex;
    }

    public AbsChatMessage getAbsChatMessage() {
        return mAbsChatMessage;
    }

    public String getQbDialogId() {
        return mQbDialogId;
    }

    public String getQbMessageId() {
        return mQbMessageId;
    }

    public boolean isRead() {
        return mRead;
    }

    public long getMessageIndex() {
        return mMessageIndex;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void markAsDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public boolean isCopyRequest() {
        return mCopyRequest;
    }

    public void setCopyRequest(boolean copyRequest) {
        mCopyRequest = copyRequest;
    }
}
