/*
 * Holds one procedure record read from JSON through Gson field names and exposes it through the
 * ToolsItemListEntity accessors. It also moves between Android components as a Parcelable. The
 * description is filled lazily from the metadata JSON text on first request and then cached.
 * Equality and hashing use only the id and the update time, and ordering puts the more recently
 * updated item first. The parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.talsatra.common.entities.tools.logic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talsatra.common.entities.tools.cosmic.ToolsItemListEntity;
import com.talsatra.common.utils.Log;
import com.google.gson.annotations.SerializedName;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONObject;

public class ProcedureData extends ToolsItemListEntity<ProcedureData> {

    private static final String TAG = "ProcedureData";

    /**
     * Boxed, so it may be null; the parcel code carries that case with a marker byte before the
     * value.
     */
    @SerializedName("id")
    private Integer mProcedureId;

    @SerializedName("name")
    private String mProcedureName;

    @SerializedName("url")
    private String mProcedureUrl;

    @SerializedName("description")
    private String mDescription;

    /**
     * Raw JSON text; getDescription parses its "description" key whenever mDescription is still
     * null.
     */
    @SerializedName("metadata")
    private String mMetadata;

    @SerializedName("publishType")
    private ProcedurePublishType mPublishType;

    /**
     * Update time that drives equals, hashCode and compareTo; it is boxed, and a null is carried
     * through the parcel with a marker byte.
     */
    @SerializedName("updated")
    private Long mUpdated;

    @SerializedName("owner")
    private String mOwner;

    @SerializedName("thumbnail")
    private String mThumbnail;

    /**
     * Not annotated, and within this class it is assigned only by the parcel constructor.
     */
    private String mBuddyId;

    public ProcedureData(int procedureId) {
        // Uses the placeholder name "Unknown"; every other field stays null.
        this(procedureId, "Unknown");
    }

    public ProcedureData(int procedureId, String procedureName) {
        this.mProcedureId = procedureId;
        this.mProcedureName = procedureName;
    }

    @Override
    public Integer getId() {
        return mProcedureId;
    }

    @Override
    public String getName() {
        return mProcedureName;
    }

    @Override
    public String getDescription() {
        // On the first call with no description, the metadata is parsed and its "description"
        // value is cached. For example, metadata {"description":"Check valves"} yields "Check
        // valves", and later calls return it without parsing again.
        if (mDescription == null) {
            try {
                JSONObject metadata = new JSONObject(mMetadata);
                mDescription = metadata.getString("description");
                return mDescription;
            } catch (Exception e) {
                Log.e(TAG, "getDescription(), failed! mMetadata = " + mMetadata, e);
                return mMetadata;
            }
        } else {
            return mDescription;
        }
    }

    public int getProcedureId() {
        // Requires a non-null id, since the return unboxes it; getId returns the boxed value
        // instead.
        return mProcedureId;
    }

    public String getProcedureName() {
        return mProcedureName;
    }

    public void setProcedureName(String procedureName) {
        this.mProcedureName = procedureName;
    }

    public String getBuddyId() {
        return mBuddyId;
    }

    public boolean hasBuddyId() {
        // An empty id counts as no buddy, the same as null.
        return (mBuddyId != null && !mBuddyId.isEmpty());
    }

    public String getProcedureUrl() {
        return mProcedureUrl;
    }

    @Override
    public String getOwner() {
        return mOwner;
    }

    @Override
    public String getThumbnail() {
        return mThumbnail;
    }

    @Override
    public Long getUpdated() {
        return mUpdated;
    }

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(getProcedureName())) {
            return getProcedureName();
        } else {
            // Used when the name is null or empty, for example after the one-argument
            // constructor's name has been cleared by setProcedureName.
            return super.toString();
        }
    }

    @Override
    public int hashCode() {
        // Uses only id and update time, matching equals, so changing the name or description
        // leaves the hash unchanged.
        return new HashCodeBuilder(17, 31) // two prime numbers
                .append(getId())
                .append(getUpdated())
                .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if ((other == null) || (getClass() != other.getClass())) {
            return false;
        } else {
            // Objects.equals treats two null ids as equal, and likewise two null update times.
            boolean idsEqual = Objects.equals(this.getId(), ((ProcedureData) other).getId());
            boolean updatedTimesEqual = Objects.equals(this.getUpdated(), ((ProcedureData) other).getUpdated());

            return (idsEqual && updatedTimesEqual);
        }
    }

    @Override
    public int compareTo(@NonNull ProcedureData o) {
        int result = 0;

        // Both update times must be non-null, because they are unboxed here. Trace: with this at
        // 100 and o at 250, the difference is 150, which is greater than zero, so the result is 1
        // and this sorts after o, giving newest-first order.
        long thisUpdatedTime = this.getUpdated();
        long youngestTimeDifference = o.getUpdated() - thisUpdatedTime;
        if (youngestTimeDifference < 0) {
            // You're younger than I am.  I'm first!
            result = -1;
        } else if (youngestTimeDifference > 0) {
            // I'm younger than you are.  You're first!
            result = 1;
        } else {
            // We're the same age.
            result = 0;
        }

        return result;
    }

    public String getDebugString() {
        // LinkedHashMap keeps insertion order, so the output reads {id=..., name=..., owner=...}.
        AbstractMap<String, Object> debugMap = new LinkedHashMap<>();
        debugMap.put("id", getId());
        debugMap.put("name", getProcedureName());
        debugMap.put("owner", getOwner());
        return debugMap.toString();
    }

    // START: Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Marker byte 0 means null, and 1 means an int follows; the parcel constructor reads the
        // same byte.
        if (mProcedureId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mProcedureId);
        }

        dest.writeString(mProcedureName);
        dest.writeString(mProcedureUrl);
        dest.writeString(mDescription);
        dest.writeString(mMetadata);
        // writeValue records the type with the value, so readValue needs a class loader that can
        // find ProcedurePublishType.
        dest.writeValue(mPublishType);

        if (mUpdated == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mUpdated);
        }

        dest.writeString(mOwner);
        dest.writeString(mThumbnail);
        dest.writeString(mBuddyId);
    }

    /**
     * Reads in the same order that writeToParcel writes; reordering either side would misalign
     * every later field.
     */
    protected ProcedureData(Parcel in) {
        if (in.readByte() == 0) {
            mProcedureId = null;
        } else {
            mProcedureId = in.readInt();
        }

        mProcedureName = in.readString();
        mProcedureUrl = in.readString();
        mDescription = in.readString();
        mMetadata = in.readString();
        mPublishType = (ProcedurePublishType) in.readValue(ProcedurePublishType.class.getClassLoader());

        if (in.readByte() == 0) {
            mUpdated = null;
        } else {
            mUpdated = in.readLong();
        }

        mOwner = in.readString();
        mThumbnail = in.readString();
        mBuddyId = in.readString();
    }

    /**
     * Android calls this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ProcedureData> CREATOR = new Parcelable.Creator<ProcedureData>() {
        @Override
        public ProcedureData createFromParcel(Parcel in) {
            return new ProcedureData(in);
        }

        @Override
        public ProcedureData[] newArray(int size) {
            return new ProcedureData[size];
        }
    };

    // END: Parcelable implementation
}
