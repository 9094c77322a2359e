package com.renvevex.libballyhooj.gss.models.state;

/**
 * Document sharing mode; value is the "doc_sharing/mode" number (0 off, 1 navigation, 2 markup).
 */
public enum DocSharingMode {
    DOC_SHARING_OFF(0),
    NAVIGATION_MODE(1),
    MARKUP_MODE(2);

    public final int value;

    DocSharingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
