/*
 * Holds the comment-thread data for one spatial node: a numeric id, a room id, the room's
 * participant list and the node's UUID. Gson fills it through the serialized names, and Android
 * components pass it to each other as a Parcelable. The parcel constructor reads the fields back
 * in exactly the order writeToParcel writes them, so a new field must go in at the same position
 * in both. The static createTicket builds a Ticket from either this data or, when none is given, a
 * caller-supplied room id, and marks the logged-in user as supportee if that user is among the
 * participants.
 */
package com.talsatra.common.communication.knowledgeServerInterface.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.utils.TicketUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class SpatialNodeCommentsData implements Parcelable {

    @SerializedName("id")
    private long mId;

    @SerializedName("roomId")
    private String mRoomId;

    @SerializedName("participateList")
    private List<Ticket.Participant> mParticipateList;

    @SerializedName("node_uuid")
    private String mNodeUuid;

    public SpatialNodeCommentsData(long id, String mRoomId, List<Ticket.Participant> mParticipateList, String mNodeUuid) {
        this.mId = id;
        this.mRoomId = mRoomId;
        this.mParticipateList = mParticipateList;
        this.mNodeUuid = mNodeUuid;
    }

    public long getId() {
        return mId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public List<Ticket.Participant> getParticipateList() {
        return mParticipateList;
    }

    public String getNodeUuid() {
        return mNodeUuid;
    }

    public void setNodeUuid(String nodeUuid) {
        this.mNodeUuid = nodeUuid;
    }

    public static Ticket createTicket(String roomId, @Nullable SpatialNodeCommentsData spatialNodeCommentsData) {
        // When data is supplied, its room id wins and the roomId argument is ignored; the argument
        // is used only when the data is null.
        roomId = null == spatialNodeCommentsData ? roomId : spatialNodeCommentsData.getRoomId();

        // With no data, the current user becomes the sole participant, as an owner of supportee
        // type; the singleton list is fixed-size, so nothing can be added to it later.
        List<Ticket.Participant> participateList = null == spatialNodeCommentsData ?
                Collections.singletonList(FBStateManager.getInstance().getCurrentUserAsTicketParticipant(GetUserDataResponse.UserTypes.SUPPORTEE, Ticket.Participant.ParticipantStates.OWNER)) :
                    spatialNodeCommentsData.getParticipateList();

        // The ticket is always created with id 0, whatever this data's own id is.
        Ticket ticket = new Ticket(0, roomId, participateList);
        Ticket.Participant loggedInUserAsParticipant = TicketUtils.getLoggedInUserAsParticipant(ticket);
        // The role is overwritten whatever it was before, and the step is skipped when the
        // logged-in user is not among the participants.
        if (loggedInUserAsParticipant != null) {
            loggedInUserAsParticipant.setParticipantRole(GetUserDataResponse.UserTypes.SUPPORTEE);
        }

        return ticket;
    }

    @NotNull
    @Override
    public String toString() {
        return "SpatialNodeCommentsData{" +
                "mId=" + mId +
                ", mRoomId='" + mRoomId + '\'' +
                ", mParticipateList=" + mParticipateList +
                ", mNodeUuid='" + mNodeUuid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mRoomId);
        dest.writeList(this.mParticipateList);
        dest.writeString(this.mNodeUuid);
    }

    protected SpatialNodeCommentsData(Parcel in) {
        this.mId = in.readLong();
        this.mRoomId = in.readString();
        // A fresh list is created because readList fills an existing list, so the participant list
        // is never null after unparceling; the Participant class loader is needed to rebuild its
        // elements.
        this.mParticipateList = new ArrayList<>();
        in.readList(this.mParticipateList, Ticket.Participant.class.getClassLoader());
        this.mNodeUuid = in.readString();
    }

    public static final Creator<SpatialNodeCommentsData> CREATOR = new Creator<SpatialNodeCommentsData>() {
        @Override
        public SpatialNodeCommentsData createFromParcel(Parcel source) {
            return new SpatialNodeCommentsData(source);
        }

        @Override
        public SpatialNodeCommentsData[] newArray(int size) {
            return new SpatialNodeCommentsData[size];
        }
    };
}
