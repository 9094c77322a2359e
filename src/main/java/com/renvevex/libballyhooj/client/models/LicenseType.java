package com.renvevex.libballyhooj.client.models;

import androidx.annotation.Nullable;

/**
 * Licence of an account or contact, as the server names it in the "license" field.
 */
public enum LicenseType {
    EXPERT("expert"),
    TEAM("team"),
    DEVICE("device");

    private final String value;

    LicenseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Unknown or missing names give EXPERT, the default every model uses.
     */
    public static LicenseType fromString(@Nullable String value) {
        for (LicenseType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return EXPERT;
    }
}
