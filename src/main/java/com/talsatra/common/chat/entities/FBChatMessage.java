/*
 * A plain mutable chat message record that can be passed between Android components as a
 * Parcelable. It is built with the no-argument constructor and setters. writeToParcel and the
 * protected Parcel constructor save and restore the fields in one fixed order, and CREATOR links
 * the reading side to the framework.
 */
package com.talsatra.common.chat.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class FBChatMessage implements Parcelable
{
    private String mId;
    private String mAssociatedRoomId;
    private String mBody;
    private long mIndex;
    private String mSenderId;
    private Date mTimestamp;

    public FBChatMessage() {}

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public String getAssociatedRoomId()
    {
        return mAssociatedRoomId;
    }

    public void setAssociatedRoomId(String associatedRoomId)
    {
        mAssociatedRoomId = associatedRoomId;
    }

    public String getBody()
    {
        return mBody;
    }

    public void setBody(String body)
    {
        mBody = body;
    }

    public long getIndex()
    {
        return mIndex;
    }

    public void setIndex(long index)
    {
        mIndex = index;
    }

    public String getSenderId()
    {
        return mSenderId;
    }

    public void setSenderId(String senderId)
    {
        mSenderId = senderId;
    }

    public Date getTimestamp()
    {
        return mTimestamp;
    }

    public void setTimestamp(Date timestamp)
    {
        mTimestamp = timestamp;
    }

    @Override
    public String toString()
    {
        // A null timestamp is printed as the text null instead of throwing.
        return "FBChatMessage{" +
                "mId='" + mId + '\'' +
                ", mAssociatedRoomId='" + mAssociatedRoomId + '\'' +
                ", mBody='" + mBody + '\'' +
                ", mIndex=" + mIndex + '\'' +
                ", mSenderId=" + mSenderId + '\'' +
                ", mTimestamp=" + (mTimestamp != null ? mTimestamp.toString() : null) + '\'' +
                '}';
    }

    //region - Parcelable implementation

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The field order here must match the Parcel constructor exactly; reordering either side
        // shifts every later read.
        dest.writeString(mId);
        dest.writeString(mAssociatedRoomId);
        dest.writeString(mBody);
        dest.writeLong(mIndex);
        dest.writeString(mSenderId);
        // The Date is written as a Serializable, so a null timestamp carries through and reads
        // back as null.
        dest.writeSerializable(mTimestamp);
    }

    protected FBChatMessage(Parcel in)
    {
        mId = in.readString();
        mAssociatedRoomId = in.readString();
        mBody = in.readString();
        mIndex = in.readLong();
        mSenderId = in.readString();
        // The cast relies on writeToParcel putting only a Date or null in this slot.
        mTimestamp = (Date) in.readSerializable();
    }

    public static final Parcelable.Creator<FBChatMessage> CREATOR = new Parcelable.Creator<FBChatMessage>()
    {
        @Override
        public FBChatMessage createFromParcel(Parcel source)
        {
            // Delegates to the protected constructor, which reads the fields in the order they
            // were written.
            return new FBChatMessage(source);
        }

        @Override
        public FBChatMessage[] newArray(int size)
        {
            return new FBChatMessage[size];
        }
    };

    //endregion
}
