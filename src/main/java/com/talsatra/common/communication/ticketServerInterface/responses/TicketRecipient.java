/*
 * Holds one ticket recipient's profile, role, groups and chat presence, filled either by Gson
 * through the serialized names on its fields or by its constructors. Two recipients are equal when
 * their ids match, and hashCode returns the id so hashed collections agree with equals. Sorting
 * orders by display name ignoring case, with unnamed recipients last. Chat presence is stored as
 * one OnlineState that isChatOnline reads and setChatOnline overwrites.
 */
package com.talsatra.common.communication.ticketServerInterface.responses;

import com.talsatra.common.communication.enums.OnlineState;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model for each recipient of the ticket.
 */

public class TicketRecipient implements Comparable<TicketRecipient>, Serializable {
    
    /* Filter type by group. */
    public static final int FILTER_TYPE_GROUP = 0;
    /* Filter type by organization. */
    public static final int FILTER_TYPE_ORG = 1;
    /* No filter type. */
    public static final int FILTER_TYPE_NONE = 2;
    
    @SerializedName("participateId")
    private int mId;
    @SerializedName("participateUsername")
    private String mChatUsername;
    @SerializedName("participateDisplayName")
    private String mDisplayName;
    @SerializedName("participateOrganization")
    private String mOrganization;
    @SerializedName("participateType")
    private GetUserDataResponse.UserTypes mUserType;
    @SerializedName("role")
    private String mRole;
    @SerializedName("connectedToChat")
    private OnlineState mOnlineState;
    @SerializedName("groups")
    private List<String> mGroups = new ArrayList<>();

    /**
     * Has no serialized name. In the shown code only setIsParticipating changes it, and it starts
     * false.
     */
    private boolean mIsParticipating;

    /**
     * Leaves every other field null except mGroups, which keeps its empty list. Equality still
     * works because it uses only the id.
     */
    public TicketRecipient(int userId) {
        mId = userId;
    }

    public TicketRecipient(int userId, String displayName, String organization, String role,
                           GetUserDataResponse.UserTypes userType, OnlineState onlineState, List<String> groups) {
        mId = userId;
        mDisplayName = displayName;
        mOrganization = organization;
        mUserType = userType;
        mRole = role;
        mOnlineState = onlineState;
        // Replaces the default empty list with the given reference, so a null argument makes
        // getGroups return null.
        mGroups = groups;
    }
    
    public boolean isParticipating() {
        return mIsParticipating;
    }
    
    public void setIsParticipating(boolean isParticipating) {
        mIsParticipating = isParticipating;
    }

    public int getId() {
        return mId;
    }

    public String getChatUsername() {
        return mChatUsername;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public String getRole() {
        return mRole;
    }

    public GetUserDataResponse.UserTypes getUserType() {
        return mUserType;
    }

    public OnlineState getOnlineStatus() {
        return mOnlineState;
    }

    /**
     * True only for ONLINE; a null or any other state yields false.
     */
    public Boolean isChatOnline() {
        return mOnlineState == OnlineState.ONLINE;
    }

    public void setChatOnline(boolean isOnline) {
        // Maps false to OFFLINE, so any other previous state is replaced rather than kept.
        mOnlineState = isOnline ? OnlineState.ONLINE : OnlineState.OFFLINE;
    }

    public List<String> getGroups() {
        return mGroups;
    }
    

    @Override
    public int compareTo(TicketRecipient otherRecipient) {
        if (getDisplayName() == null) {
            // Example: a null name against "Bob" returns 1, so the unnamed one sorts after; two
            // null names compare equal.
            return otherRecipient.getDisplayName() == null ? 0 : 1;//Empty users go to bottom
        }
        if (otherRecipient.getDisplayName() == null) {
            return -1;
        }
        // Lower-cases both names first, so "alice" against "Bob" compares "alice" with "bob" and
        // returns a negative value.
        return getDisplayName().toLowerCase().compareTo(otherRecipient.getDisplayName().toLowerCase());
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts any object whose class is this object's runtime class or a subclass of it.
        if (obj == null || !this.getClass().isInstance(obj)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        TicketRecipient otherRecipient = (TicketRecipient) obj;

        return this.getId() == otherRecipient.getId();
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public String toString() {
        return "TicketRecipient{" +
                "mId=" + mId +
                ", mChatUsername='" + mChatUsername + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mOrganization='" + mOrganization + '\'' +
                ", mUserType=" + mUserType +
                ", mRole='" + mRole + '\'' +
                ", mOnlineState=" + mOnlineState +
                ", mIsChatOnline=" + (isChatOnline() ? "true" : "false") +
                ", mIsParticipating=" + mIsParticipating +
                '}';
    }
}
