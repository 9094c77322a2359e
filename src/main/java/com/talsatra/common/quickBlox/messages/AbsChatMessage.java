/*
 * Holds what every chat message shares: JSON-mapped fields for type, server message id, sender,
 * ticket, send time, device type, sub type and the internal and glasses flags. It also holds
 * transient local state (send status, read, last modified, deleted) that the JSON does not carry.
 * Subclasses pass their MessageType to the constructor, which also stamps the send time with the
 * current clock. Messages sort by send time with msSendTimeComparator, and clone copies one
 * through a Gson round trip into the same subclass.
 */
package com.talsatra.common.quickBlox.messages;

import com.talsatra.common.communication.ticketServerInterface.requests.DeviceDetails;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A message of a ticket's chat. The message type names its kind and class; the message is stored
 * and sent as its JSON.
 */
public abstract class AbsChatMessage implements Serializable {

    /**
     * Kinds of chat messages.
     */
    public enum MessageType {
        /**
         * Gson writes these constants by name under message_type, so renaming one breaks reading
         * messages already stored or sent with the old name.
         */
        Text,
        Image,
        HQImage,
        Diagram,
        Video,
        AUDIO,
        DOCUMENT,
        PDF,
        QR,
        ProcedureState,
        Control,
        TicketClosed,
        TicketOpenedInOfflineMode,
        System,
        TicketEvent
    }

    /**
     * Where a message stands in being sent.
     */
    public enum MessageSendStatus {
        /**
         * A new message starts at Pending; the field holding this is transient, so the status is
         * not part of the JSON.
         */
        Pending,
        Sending,
        SentSuccessfully,
        Failed
    }

    /**
     * Earliest sent first.
     */
    public static final Comparator<AbsChatMessage> msSendTimeComparator =
            (first, second) -> Long.compare(first.getSendTime(), second.getSendTime());

    /**
     * These keys are the message's JSON names; changing one breaks reading JSON written with the
     * old key.
     */
    @SerializedName("message_type")
    private MessageType mMessageType;
    @SerializedName("message_id")
    private String mMessageQBId;
    @SerializedName("sender_id")
    private int mSenderId;
    @SerializedName("ticket_id")
    private int mTicketId;
    @SerializedName("send_time")
    private long mSendTime;
    @SerializedName("device_type")
    private DeviceDetails.FbDeviceType mDeviceType;
    @SerializedName("sub_type")
    private String mSubType;
    @SerializedName("internal")
    private boolean mInternalMessage;
    @SerializedName("is_from_glasses")
    private boolean mIsFromGlasses;

    /**
     * Transient fields are skipped by Java serialization and, by default, by Gson, so they stay
     * local to the device and a clone or parsed copy does not get them.
     */
    private transient MessageSendStatus mMessageSendStatus = MessageSendStatus.Pending;
    private transient boolean mRead;
    private transient long mLastModified;
    private transient boolean mDeleted;

    protected AbsChatMessage(MessageType messageType) {
        mMessageType = messageType;
        // Set at construction; a send_time in parsed JSON replaces it, and setSendTime can
        // override it, which moves the message in msSendTimeComparator order.
        mSendTime = java.lang.System.currentTimeMillis();
    }

    public MessageType getMessageType() {
        return mMessageType;
    }

    public String getMessageQBId() {
        return mMessageQBId;
    }

    public void setMessageQBId(String messageQBId) {
        mMessageQBId = messageQBId;
    }

    public int getSenderId() {
        return mSenderId;
    }

    public void setSenderId(int senderId) {
        mSenderId = senderId;
    }

    public int getTicketId() {
        return mTicketId;
    }

    public void setTicketId(int ticketId) {
        mTicketId = ticketId;
    }

    public long getSendTime() {
        return mSendTime;
    }

    public void setSendTime(long sendTime) {
        mSendTime = sendTime;
    }

    public DeviceDetails.FbDeviceType getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(DeviceDetails.FbDeviceType deviceType) {
        mDeviceType = deviceType;
    }

    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    public boolean isInternalMessage() {
        return mInternalMessage;
    }

    public void setInternalMessage(boolean internalMessage) {
        mInternalMessage = internalMessage;
    }

    public boolean isFromGlasses() {
        return mIsFromGlasses;
    }

    public void setIsFromGlasses(boolean isFromGlasses) {
        mIsFromGlasses = isFromGlasses;
    }

    public MessageSendStatus getMessageSendStatus() {
        return mMessageSendStatus;
    }

    public void setMessageSendStatus(MessageSendStatus messageSendStatus) {
        mMessageSendStatus = messageSendStatus;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void markAsDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    /**
     * Messages the app sends for its own bookkeeping (control and ticket events), not shown as
     * user messages.
     */
    public boolean isLogicMessage() {
        return mMessageType == MessageType.Control || mMessageType == MessageType.TicketEvent;
    }

    /**
     * Whether the message matches a search; by default nothing to search.
     */
    public boolean searchText(String query) {
        // Subclasses with text override this; the base has nothing to match, so a message type
        // without an override never matches a search.
        return false;
    }

    /**
     * A copy made through the message's JSON.
     */
    public AbsChatMessage clone(Gson gson) {
        // getClass() picks the runtime subclass, so a TextChatMessage clones as a TextChatMessage
        // with its own fields, while the transient fields are dropped by the JSON round trip under
        // Gson's default exclusion.
        return gson.fromJson(gson.toJson(this), getClass());
    }
}
