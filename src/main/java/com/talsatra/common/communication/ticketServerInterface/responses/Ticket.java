/*
 * Models a ticket (workbox) as Gson reads it from the server, together with local-only loading
 * state, and presents it through the CustomFieldsHolder and WorkboxListItem interfaces. Most
 * members are plain fields with getters and setters. Derived members combine fields: isActive
 * comes from the status, getLastActiveAt from three timestamps, and getCanBeReopened from the
 * status and the read-only flag. The request direction comes from the type and from whether
 * FBStateManager reports the creator as the logged-in user. The static comparator orders tickets
 * newest-first by last message time.
 */
package com.talsatra.common.communication.ticketServerInterface.responses;

import com.google.gson.annotations.SerializedName;
import com.talsatra.common.communication.enums.OnlineState;
import com.talsatra.common.communication.interfaces.entity.CustomFieldsHolder;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.model.BaseField;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * A ticket (workbox): its chat rooms, participants, state, times, custom fields and procedures (ticket tasks).
 */
public class Ticket implements Serializable, CustomFieldsHolder, WorkboxListItem {
    /**
     * The same id also serves as the holder id and the item id for the interfaces below.
     */
    @SerializedName("id")
    private int mTicketId;

    @SerializedName("roomId")
    private String mRoomId;

    @SerializedName("eventsRoomId")
    private String mEventsRoomId;

    @SerializedName("privateChannels")
    private boolean mPrivateChannels;

    /**
     * Null when the JSON has no participants key.
     */
    @SerializedName("participants")
    private List<Participant> mParticipateList;

    /**
     * Null when the key is missing or names none of the four constants. isActive counts a null
     * status as active.
     */
    @SerializedName("status")
    private Status mStatus;

    @SerializedName("creator")
    private Creator mCreator;

    /**
     * Times default to 0 when absent. getLastActiveAt takes the largest, so an absent time never
     * wins unless all three are 0.
     */
    @SerializedName("createdAt")
    private long mCreatedAt;

    @SerializedName("assignedAt")
    private long mAssignedAt;

    @SerializedName("closedAt")
    private long mClosedAt;

    @SerializedName("lastMessageTime")
    private long mLastMessageTime;

    @SerializedName("messageCount")
    private int mMessageCount;

    @SerializedName("seenMessageCount")
    private int mSeenMessageCount;

    @SerializedName("diagramsCount")
    private int mDiagramsCount;

    @SerializedName("seenDiagramsCount")
    private int mUnSeenDiagramsCount;

    /**
     * Gson resolves the wildcard to BaseField, so subclass elements come out only if a registered
     * factory picks them.
     */
    @SerializedName("fields")
    private List<? extends BaseField> mFields;

    @SerializedName("possibleParticipants")
    private List<String> mPossibleParticipants;

    /**
     * Kept as a long, but getUnreadMessagesCount casts it to int, so values past the int range
     * wrap.
     */
    @SerializedName("unreadMessageCount")
    private long mUnreadMessageCount;

    /**
     * Null when missing or unknown, and then isMemo and both request checks are false.
     */
    @SerializedName("type")
    private Type mType;

    @SerializedName("inBrainstorm")
    private boolean mInBrainstorm;

    @SerializedName("deviceUserTicket")
    private boolean mDeviceUserTicket;

    /**
     * The procedure runs attached to this ticket.
     */
    @SerializedName("ticketTasks")
    private List<TicketTask> mTicketTasks;

    @SerializedName("proceduresCount")
    private int mProceduresCount;

    @SerializedName("duration")
    private long mDuration;

    @SerializedName("deletedMessages")
    private List<String> mDeletedMessages;

    @SerializedName("deletedMessagesServerUpdateTime")
    private long mDeletedMessagesServerUpdateTime;

    @SerializedName("deletedMessagesLocalUpdateTime")
    private long mDeletedMessagesLocalUpdateTime;

    @SerializedName("offlineSyncRequired")
    private boolean mTicketOfflineSyncRequired;

    /**
     * Has no SerializedName, so Gson would fill it only from a key spelled mLoadingStatus.
     * Otherwise it stays null after parsing.
     */
    private LoadingStatus mLoadingStatus;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    /**
     * Stops a closed ticket from being offered for reopening (see getCanBeReopened).
     */
    @SerializedName("readOnly")
    private boolean mReadOnly;

    /**
     * Gson uses this constructor, so every field not present in the JSON keeps its type default.
     */
    public Ticket() {
    }

    public int getTicketId() {
        return mTicketId;
    }

    public void setTicketId(int ticketId) {
        mTicketId = ticketId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    public String getEventsRoomId() {
        return mEventsRoomId;
    }

    public void setEventsRoomId(String eventsRoomId) {
        mEventsRoomId = eventsRoomId;
    }

    public boolean isPrivateChannels() {
        return mPrivateChannels;
    }

    public void setPrivateChannels(boolean privateChannels) {
        mPrivateChannels = privateChannels;
    }

    public List<Participant> getParticipateList() {
        return mParticipateList;
    }

    public void setParticipateList(List<Participant> participateList) {
        mParticipateList = participateList;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public Creator getCreator() {
        return mCreator;
    }

    public void setCreator(Creator creator) {
        mCreator = creator;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(long createdAt) {
        mCreatedAt = createdAt;
    }

    public long getAssignedAt() {
        return mAssignedAt;
    }

    public void setAssignedAt(long assignedAt) {
        mAssignedAt = assignedAt;
    }

    public long getClosedAt() {
        return mClosedAt;
    }

    public void setClosedAt(long closedAt) {
        mClosedAt = closedAt;
    }

    public long getLastMessageTime() {
        return mLastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        mLastMessageTime = lastMessageTime;
    }

    public int getMessageCount() {
        return mMessageCount;
    }

    public void setMessageCount(int messageCount) {
        mMessageCount = messageCount;
    }

    public int getSeenMessageCount() {
        return mSeenMessageCount;
    }

    public void setSeenMessageCount(int seenMessageCount) {
        mSeenMessageCount = seenMessageCount;
    }

    public int getDiagramsCount() {
        return mDiagramsCount;
    }

    public void setDiagramsCount(int diagramsCount) {
        mDiagramsCount = diagramsCount;
    }

    public int getUnSeenDiagramsCount() {
        return mUnSeenDiagramsCount;
    }

    public void setUnSeenDiagramsCount(int unSeenDiagramsCount) {
        mUnSeenDiagramsCount = unSeenDiagramsCount;
    }

    public List<? extends BaseField> getFields() {
        return mFields;
    }

    public void setFields(List<? extends BaseField> fields) {
        mFields = fields;
    }

    public List<String> getPossibleParticipants() {
        return mPossibleParticipants;
    }

    public void setPossibleParticipants(List<String> possibleParticipants) {
        mPossibleParticipants = possibleParticipants;
    }

    public long getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    public void setUnreadMessageCount(long unreadMessageCount) {
        mUnreadMessageCount = unreadMessageCount;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public boolean isInBrainstorm() {
        return mInBrainstorm;
    }

    public void setInBrainstorm(boolean inBrainstorm) {
        mInBrainstorm = inBrainstorm;
    }

    public boolean isDeviceUserTicket() {
        return mDeviceUserTicket;
    }

    public void setDeviceUserTicket(boolean deviceUserTicket) {
        mDeviceUserTicket = deviceUserTicket;
    }

    public List<TicketTask> getTicketTasks() {
        return mTicketTasks;
    }

    public void setTicketTasks(List<TicketTask> ticketTasks) {
        mTicketTasks = ticketTasks;
    }

    public int getProceduresCount() {
        return mProceduresCount;
    }

    public void setProceduresCount(int proceduresCount) {
        mProceduresCount = proceduresCount;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public List<String> getDeletedMessages() {
        return mDeletedMessages;
    }

    public void setDeletedMessages(List<String> deletedMessages) {
        mDeletedMessages = deletedMessages;
    }

    public long getDeletedMessagesServerUpdateTime() {
        return mDeletedMessagesServerUpdateTime;
    }

    public void setDeletedMessagesServerUpdateTime(long deletedMessagesServerUpdateTime) {
        mDeletedMessagesServerUpdateTime = deletedMessagesServerUpdateTime;
    }

    public long getDeletedMessagesLocalUpdateTime() {
        return mDeletedMessagesLocalUpdateTime;
    }

    public void setDeletedMessagesLocalUpdateTime(long deletedMessagesLocalUpdateTime) {
        mDeletedMessagesLocalUpdateTime = deletedMessagesLocalUpdateTime;
    }

    public boolean isTicketOfflineSyncRequired() {
        return mTicketOfflineSyncRequired;
    }

    public void setTicketOfflineSyncRequired(boolean ticketOfflineSyncRequired) {
        mTicketOfflineSyncRequired = ticketOfflineSyncRequired;
    }

    public LoadingStatus getLoadingStatus() {
        return mLoadingStatus;
    }

    public void setLoadingStatus(LoadingStatus loadingStatus) {
        mLoadingStatus = loadingStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
    }

    /**
     * A ticket known so far only by its id, chat room and participants.
     */
    public Ticket(int ticketId, String roomId, List<Participant> participateList) {
        // Everything else keeps its default: status is null, so isActive is true, and all counts
        // and times are 0.
        mTicketId = ticketId;
        mRoomId = roomId;
        mParticipateList = participateList;
    }

    /**
     * Newest last message first.
     */
    public static final Comparator<Ticket> msLastMessageTimeComparator =
            (first, second) -> Long.compare(second.getLastMessageTime(), first.getLastMessageTime());

    /**
     * The custom fields are keyed by the ticket id.
     */
    @Override
    public int getHolderId() {
        return mTicketId;
    }

    /**
     * Open until closed.
     */
    public boolean isActive() {
        // A null status counts as active, e.g. a ticket made by the three-argument constructor.
        return mStatus != Status.CLOSED;
    }

    @Override
    public int getItemId() {
        return mTicketId;
    }

    @Override
    public long getCreationTime() {
        return mCreatedAt;
    }

    /**
     * Returns the same value as getCreationTime.
     */
    public long getCreatedOn() {
        return mCreatedAt;
    }

    public String getCreatedBy() {
        // Null when no creator is set.
        return mCreator == null ? null : mCreator.getDisplayName();
    }

    @Override
    public long getLastActiveAt() {
        // The latest of the three times. For example, created 100, assigned 250 and last message 0
        // gives 250.
        return Math.max(mLastMessageTime, Math.max(mAssignedAt, mCreatedAt));
    }

    @Override
    public boolean getCanBeReopened() {
        // True only for a ticket that is closed and not read-only. A ticket with a null status is
        // active, so it cannot be reopened.
        return !isActive() && !mReadOnly;
    }

    @Override
    public int getUnreadMessagesCount() {
        // The narrowing cast wraps counts above Integer.MAX_VALUE into negative numbers.
        return (int) mUnreadMessageCount;
    }

    @Override
    public boolean isMemo() {
        return mType == Type.MEMO;
    }

    @Override
    public boolean isIncomingRequest() {
        // A request made by someone else. With no creator, isCreatedByLoggedInUser is false, so a
        // request without a creator counts as incoming.
        return mType == Type.REQUEST && !isCreatedByLoggedInUser();
    }

    @Override
    public boolean isOutgoingRequest() {
        // At most one of the two request checks holds, and a MEMO or BRAINSTORM ticket satisfies
        // neither.
        return mType == Type.REQUEST && isCreatedByLoggedInUser();
    }

    private boolean isCreatedByLoggedInUser() {
        // Asks the FBStateManager singleton at call time, so the answer follows whoever is logged
        // in now, not whoever was logged in when the ticket was parsed.
        return mCreator != null && FBStateManager.getInstance().isLoggedInUser(mCreator.getId());
    }

    /**
     * Only CLOSED makes a ticket inactive; OPEN, ASSIGNED and REOPENED all count as active.
     */
    public enum Status {
        OPEN,
        ASSIGNED,
        REOPENED,
        CLOSED
    }

    /**
     * A BRAINSTORM ticket is neither a memo nor an incoming or outgoing request.
     */
    public enum Type {
        REQUEST,
        MEMO,
        BRAINSTORM
    }

    /**
     * Where the ticket stands locally while it is being changed.
     */
    public enum LoadingStatus {
        /**
         * A freshly parsed ticket holds null here, not NONE, until a status is set.
         */
        NONE,
        LOADING,
        CLOSING
    }

    /**
     * Who created the ticket.
     */
    public static class Creator implements Serializable {
        /**
         * These fields carry no SerializedName, so a Gson with default naming matches the JSON
         * keys mId and mDisplayName literally.
         */
        private int mId;
        private String mDisplayName;

        /**
         * Fixed after construction, since the class has no setters.
         */
        public Creator(int id, String displayName) {
            mId = id;
            mDisplayName = displayName;
        }

        public int getId() {
            return mId;
        }

        public String getDisplayName() {
            return mDisplayName;
        }
    }

    /**
     * A user taking part in the ticket.
     */
    public static class Participant implements Serializable {
        /**
         * With no SerializedName, default Gson naming expects keys spelled like these field names,
         * e.g. mChatId.
         */
        private int mId;
        private String mChatId;
        private String mDisplayName;
        private String mUserName;
        private boolean mGlasses;
        private OnlineState mOnlineState;
        /**
         * The only field that can change after construction, through setParticipantRole.
         */
        private GetUserDataResponse.UserTypes mRole;
        private ParticipantStates mParticipantState;
        private String mPhoneNumber;

        public Participant(int id, String chatId, String displayName, String userName, boolean glasses,
                           OnlineState onlineState, GetUserDataResponse.UserTypes role,
                           ParticipantStates participantState, String phoneNumber) {
            mId = id;
            mChatId = chatId;
            mDisplayName = displayName;
            mUserName = userName;
            mGlasses = glasses;
            mOnlineState = onlineState;
            mRole = role;
            mParticipantState = participantState;
            mPhoneNumber = phoneNumber;
        }

        public int getId() {
            return mId;
        }

        public String getParticipateChatId() {
            return mChatId;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public String getUserName() {
            return mUserName;
        }

        public boolean isGlasses() {
            return mGlasses;
        }

        public OnlineState getOnlineState() {
            return mOnlineState;
        }

        public GetUserDataResponse.UserTypes getRole() {
            return mRole;
        }

        public void setParticipantRole(GetUserDataResponse.UserTypes role) {
            mRole = role;
        }

        public ParticipantStates getParticipantState() {
            return mParticipantState;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        /**
         * The participant's standing in the ticket. It is stored as given, and nothing in this
         * class derives behaviour from it.
         */
        public enum ParticipantStates {
            OWNER,
            PARTICIPANT,
            INVITED,
            LEFT,
            PRESENT,
            END_USER_PRESENT,
            END_USER_REQUESTED
        }
    }
}
