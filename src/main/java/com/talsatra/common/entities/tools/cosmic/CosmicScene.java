/*
 * Holds one scene as Gson maps it from JSON, with its space, triggers and AR entries. The default
 * trigger is looked up lazily in the trigger list by id and then cached in a field. Equality and
 * hashing use the pair of id and updated, while sorting uses updated alone, newest first.
 */
package com.talsatra.common.entities.tools.cosmic;

import androidx.annotation.NonNull;

import com.talsatra.common.entities.enums.EntityStatus;
import com.talsatra.common.entities.enums.IdentifierType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CosmicScene implements Serializable, Comparable<CosmicScene>, TargetEntity {

    // These fields are automagically mapped by JSON to Scene object
    @SerializedName("id") private Integer id;
    @SerializedName("name") private String name;
    @SerializedName("updated") private Long updated;
    @SerializedName("owner") private String owner;
    @SerializedName("description") private String description;
    @SerializedName("status") private EntityStatus status;
    @SerializedName("identifierType") private IdentifierType identifierType;
    @SerializedName("identifierValue") private String identifierValue;
    @SerializedName("thumbnail") private String thumbnail;
    @SerializedName("space") private CosmicSpace space;
    @SerializedName("triggers") private List<CosmicTrigger> cosmicTriggers;
    @SerializedName("ar") private List<CosmicAR> arData;

    /**
     * The JSON either supplies the whole default trigger object, or only its id under defaultData,
     * in which case the object is found later.
     */
    @SerializedName("defaultDataTrigger") private CosmicTrigger defaultDataTrigger;
    @SerializedName("defaultData") private Integer defaultDataTriggerId;

    /**
     * Returns the preset trigger if there is one. Otherwise it scans cosmicTriggers for the first
     * trigger whose id equals defaultDataTriggerId and caches it. With no match, or a null list or
     * id, it returns null and scans again on the next call.
     */
    public CosmicTrigger getDefaultDataTrigger() {
        if (defaultDataTrigger == null && cosmicTriggers != null && defaultDataTriggerId != null) {
            for (CosmicTrigger cosmicTrigger : cosmicTriggers) {
                Integer largeSpaceId = cosmicTrigger.getId();
                if (largeSpaceId != null && defaultDataTriggerId.equals(largeSpaceId)) {
                    defaultDataTrigger = cosmicTrigger;
                    break;
                }
            }
        }
        return defaultDataTrigger;
    }

    /**
     * Debug string used for logging purposes.
     *
     * @return debug string
     */
    public String getDebugString() {
        // LinkedHashMap keeps insertion order, so the log lists the keys as they are put. The
        // space, triggers and AR data are left out.
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        values.put("id", id);
        values.put("name", name);
        values.put("description", description);
        values.put("owner",owner);
        values.put("identifierType", identifierType);
        values.put("identifierValue", identifierValue);
        values.put("status", status);
        return values.toString();
    }

    public Integer getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Long getUpdated() {
        return updated;
    }

    public String getOwner() {
        return owner;
    }

    public String getDescription() {
        return description;
    }

    public EntityStatus getStatus() {
        return status;
    }

    public CosmicSpace getSpace() {
        return space;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public IdentifierType getIdentifierType() {
        return identifierType;
    }

    @Override
    public String getIdentifierValue() {
        return identifierValue;
    }

    public List<CosmicTrigger> getCosmicTriggers() {
        return cosmicTriggers;
    }

    public List<CosmicAR> getArData() {
        return arData;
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

        CosmicScene cosmicScene = (CosmicScene) obj;
        // Compares unboxed values, so two scenes are equal only when both id and updated match.
        boolean idEquals = getId().intValue() == cosmicScene.getId().intValue();
        boolean updatedEquals = getUpdated().longValue() == cosmicScene.getUpdated().longValue();
        return idEquals && updatedEquals;
    }

    @Override
    public int compareTo(@NonNull CosmicScene o) {
        // Subtracts this from the other, which sorts newest first. With this.updated 10 and
        // o.updated 20 the difference is 10, the result is 1, and this scene sorts after the newer
        // one.
        long diffUpdates = o.updated - this.updated;
        return (diffUpdates < 0) ? -1 : (diffUpdates > 0) ? 1 : 0;
    }
}
