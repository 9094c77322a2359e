package com.talsatra.common.entities.tools.cosmic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A piece of data a trigger shows: its name, type and value.
 */
public class CosmicData implements Serializable {
    @SerializedName("name") private String name;
    @SerializedName("type") private String type;
    @SerializedName("value") private String value;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
