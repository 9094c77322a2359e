package com.talsatra.common.entities.tools.cosmic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An AR content of a scene: its model file and where it is placed.
 */
public class CosmicAR implements Serializable {
    @SerializedName("id") private Integer id;
    @SerializedName("url") private String url;
    @SerializedName("position") private String position;

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPosition() {
        return position;
    }
}
