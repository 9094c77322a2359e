package com.talsatra.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A push message as the server sends it: its type says what happened; the subclasses carry what
 * the type needs.
 */
public class PushObject implements Serializable {

    public enum PushTypes {
        TICKET_CLOSED,
        TICKET_ABANDONED,
        OTHER_ACQUIRED_TICKET,
        TICKET_OPENED,
        TICKET_REOPENED,
        TICKET_REASSINGED,
        TICKET_CHANGE_OWNER,
        TICKET_REMOVED,
        ACQUIRED_MY_TICKET,
        TICKET_LIST_UPDATED,
        NOTIFY_EXPERT_ON_CLOSED_REPORT,
        VIEWER_INVITED,
        CALL_ME,
        CHAT_MESSAGE,
        BRAINSTORM_ENDED
    }

    @SerializedName("pushType")
    private PushTypes mPushType;

    public PushObject(PushTypes pushType) {
        mPushType = pushType;
    }

    public PushTypes getPushType() {
        return mPushType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{pushType=" + mPushType + "}";
    }
}
