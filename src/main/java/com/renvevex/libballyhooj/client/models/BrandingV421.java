/*
 * Holds branding settings mapped from JSON keys by Gson and exposes them read-only. The
 * constructor that takes the accent colour as a String cleans its input and then calls the Integer
 * constructor. An empty product name or default avatar URL becomes null. The colour string is
 * parsed into an Android colour int. bigLogoUrl is passed on unchanged, so an empty logo URL stays
 * empty.
 */
package com.renvevex.libballyhooj.client.models;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public final class BrandingV421 {
    @SerializedName("enabled")
    public final boolean enabled;

    @Nullable
    @SerializedName("product_name")
    public final String productName;

    @Nullable
    @SerializedName("accent_color")
    public final Integer accentColor;

    @Nullable
    @SerializedName("big_logo_url")
    public final String bigLogoUrl;

    @Nullable
    @SerializedName("default_avatar_url")
    public final String defaultAvatarUrl;

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Nullable
    public final String getProductName() {
        return this.productName;
    }

    @Nullable
    public final Integer getAccentColor() {
        return this.accentColor;
    }

    @Nullable
    public final String getBigLogoUrl() {
        return this.bigLogoUrl;
    }

    @Nullable
    public final String getDefaultAvatarUrl() {
        return this.defaultAvatarUrl;
    }

    /**
     * Any exception from Color.parseColor is logged as a warning and becomes null, so a bad colour
     * never stops construction. For example, "#FF0000" yields an int, while "not-a-colour" is
     * logged and yields null.
     */
    private static Integer parseAccentColor(String accentColor) {
        try {
            return Color.parseColor(accentColor);
        } catch (Exception e) {
            Timber.Forest.w(e, "error parsing branding color (accentColor = '" + accentColor + "'");
            return null;
        }
    }

    public BrandingV421(boolean enabled, @Nullable String productName, @Nullable String accentColor, @Nullable String bigLogoUrl, @Nullable String defaultAvatarUrl) {
        this(enabled, (productName != null && !(productName.length() == 0) ? productName : null), parseAccentColor(accentColor),
                bigLogoUrl, (defaultAvatarUrl != null && !(defaultAvatarUrl.length() == 0) ? defaultAvatarUrl : null)
        );
    }

    /**
     * Stores every value exactly as given, with no checks, so empty strings stay empty when this
     * constructor is called directly.
     */
    public BrandingV421(boolean enabled, @Nullable String productName, @Nullable Integer accentColor, @Nullable String bigLogoUrl, @Nullable String defaultAvatarUrl) {
        this.enabled = enabled;
        this.productName = productName;
        this.accentColor = accentColor;
        this.bigLogoUrl = bigLogoUrl;
        this.defaultAvatarUrl = defaultAvatarUrl;
    }


}
