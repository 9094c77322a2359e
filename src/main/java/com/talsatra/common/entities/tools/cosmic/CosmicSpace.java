/*
 * Holds one space as Gson maps it from JSON, listing its scenes and a default scene, and lets
 * Android pass it between components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order. Each nullable number or list is preceded by a
 * presence byte. The default scene is resolved lazily from the scene list and cached. Equality and
 * hashing use id and updated, and sorting puts the most recently updated space first.
 */
package com.talsatra.common.entities.tools.cosmic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talsatra.common.entities.enums.EntityStatus;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CosmicSpace extends ToolsItemListEntity<CosmicSpace> {

    /**
     * Shared by every instance and used by getUpdatedTimeFormated. It gives day, month and
     * four-digit year, then 24-hour time to the second.
     */
    static SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    @SerializedName("id") private Integer id;
    @SerializedName("name") private String name;
    @SerializedName("updated") private Long updated;
    @SerializedName("owner") private String owner;
    @SerializedName("description") private String description;
    @SerializedName("status") private EntityStatus status;
    @SerializedName("thumbnail") private String thumbnail;
    @SerializedName("scenes") private List<CosmicScene> scenes;
    /**
     * JSON supplies only the default scene's id under defaultScene; the object field below is
     * filled from scenes on demand.
     */
    @SerializedName("defaultScene") private Integer defaultSceneId;
    @SerializedName("defaultCosmicScene") private CosmicScene defaultScene;

    /**
     * True if space has at least one scene.
     */
    public boolean hasScenes() {
        // False both for a null list and for an empty one.
        return this.scenes != null && !this.scenes.isEmpty();
    }

    public String getDebugString() {
        return getDebugHashMap().toString();
    }

    public LinkedHashMap<String, Object> getDebugHashMap() {
        LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
        hashMap.put("id", id);
        hashMap.put("name", name);
        hashMap.put("owner",owner);
        hashMap.put("description", description);
        // scenes_num is added only for a non-empty list, so a space with no scenes logs no count
        // rather than zero.
        if (scenes != null && !scenes.isEmpty()) {
            hashMap.put("scenes_num", scenes.size());
        }
        return hashMap;
    }

    public List<CosmicScene> getScenes() {
        return scenes;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Long getUpdated() {
        return updated;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public EntityStatus getStatus() {
        return status;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    public CosmicScene getDefaultScene() {
        // Same lazy lookup as a scene's default trigger. The first scene whose id equals
        // defaultSceneId is cached; with no match the result is null and the loop runs again on
        // the next call.
        if (defaultScene == null && scenes != null && defaultSceneId != null) {
            for (CosmicScene cosmicScene : scenes) {
                Integer largeSpaceId = cosmicScene.getId();
                if (largeSpaceId != null && defaultSceneId.equals(largeSpaceId)) {
                    defaultScene = cosmicScene;
                    break;
                }
            }
        }
        return defaultScene;
    }

    @Override
    public String toString() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to Object's
        // class-and-hash string.
        if (TextUtils.isEmpty(name)) {
            return super.toString();

        } else {
            return name;
        }
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31). // two prime numbers
                append(id).
                append(updated).
                toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        boolean idEquals = getId().intValue() == ((CosmicSpace) obj).getId().intValue();
        boolean updatedEquals = getUpdated().longValue() == ((CosmicSpace) obj).getUpdated().longValue();
        return idEquals && updatedEquals;
    }

    @Override
    public int compareTo(@NonNull CosmicSpace o) {
        // Sorts newest first: this.updated 10 and o.updated 20 give 1, so this space sorts after
        // the newer one.
        long diffUpdates = o.updated - this.updated;
        return (diffUpdates < 0) ? -1 : (diffUpdates > 0) ? 1 : 0;
    }

    public String getUpdatedTimeFormated() {
        // The Long goes to DateFormat.format, which reads a Number as epoch milliseconds and
        // renders it in the default time zone.
        return df.format(getUpdated());
    }




    /**
     * Android calls CREATOR to rebuild instances that writeToParcel wrote.
     */
    public static final Parcelable.Creator<CosmicSpace> CREATOR = new Parcelable.Creator<CosmicSpace>() {
        @Override
        public CosmicSpace createFromParcel(Parcel source) {
            return new CosmicSpace(source);
        }

        @Override
        public CosmicSpace[] newArray(int size) {
            return new CosmicSpace[size];
        }
    };

    protected CosmicSpace(Parcel in) {
        df = (java.text.SimpleDateFormat) in.readValue(java.text.SimpleDateFormat.class.getClassLoader());
        // A zero byte marks a null id; any other byte means an int follows.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readInt();
        }
        this.name = in.readString();
        if (in.readByte() == 0) {
            this.updated = null;
        } else {
            this.updated = in.readLong();
        }
        this.owner = in.readString();
        this.description = in.readString();
        this.status = (com.talsatra.common.entities.enums.EntityStatus) in.readValue(com.talsatra.common.entities.enums.EntityStatus.class.getClassLoader());
        this.thumbnail = in.readString();
        // The list flag is compared with 1, which is the byte writeToParcel writes when a list is
        // present.
        if (in.readByte() == 0x01) {
            this.scenes = new ArrayList<com.talsatra.common.entities.tools.cosmic.CosmicScene>();
            in.readList(this.scenes, com.talsatra.common.entities.tools.cosmic.CosmicScene.class.getClassLoader());
        } else {
            this.scenes = null;
        }
        if (in.readByte() == 0) {
            this.defaultSceneId = null;
        } else {
            this.defaultSceneId = in.readInt();
        }
        this.defaultScene = (com.talsatra.common.entities.tools.cosmic.CosmicScene) in.readValue(com.talsatra.common.entities.tools.cosmic.CosmicScene.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(df);
        // Nullable boxed numbers need this flag byte because writeInt and writeLong cannot carry
        // null.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.id);
        }
        dest.writeString(this.name);
        if (updated == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.updated);
        }
        dest.writeString(this.owner);
        dest.writeString(this.description);
        dest.writeValue(this.status);
        dest.writeString(this.thumbnail);
        if (scenes == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.scenes);
        }
        if (defaultSceneId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.defaultSceneId);
        }
        // writeValue handles a null default scene itself, so no flag byte is written before it.
        dest.writeValue(this.defaultScene);
    }
}
