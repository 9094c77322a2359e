/*
 * Gson-mapped branding settings kept as three plain strings. Nothing here parses the colours or
 * checks the logo url, so whatever format the server sends passes through unchanged, and an absent
 * key leaves its field null.
 */
package com.talsatra.common.entities.configuration;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The organization's branding: logo and colours.
 */
public class BrandingConfiguration implements Serializable {
    @SerializedName("logoUrl")
    private String mLogoUrl;

    /**
     * A colour as the server sends it, not a parsed colour int.
     */
    @SerializedName("primaryColor")
    private String mPrimaryColor;

    @SerializedName("secondaryColor")
    private String mSecondaryColor;

    public BrandingConfiguration() {
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        mLogoUrl = logoUrl;
    }

    public String getPrimaryColor() {
        return mPrimaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        mPrimaryColor = primaryColor;
    }

    public String getSecondaryColor() {
        return mSecondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        mSecondaryColor = secondaryColor;
    }
}
