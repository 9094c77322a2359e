/*
 * Maps each photo lock kind to the string name used for it, and looks a name up to get its
 * constant back.
 */
package com.renvevex.libballyhooj.gss.models;

import android.text.TextUtils;

public enum PhotoLockType {
    PAN_ZOOM("pan_zoom_lock"),
    TELESTRATION("telestration_lock");

    public final String lockName;

    PhotoLockType(String lockName) {
        this.lockName = lockName;
    }

    public static PhotoLockType[] getAllTypes() {
        return new PhotoLockType[]{
                PAN_ZOOM,
                TELESTRATION
        };
    }

    /**
     * Compares against lockName, not the constant's name, so "pan_zoom_lock" gives PAN_ZOOM while
     * "PAN_ZOOM" or null gives null.
     */
    public static PhotoLockType fromLockName(String lockName) {
        for (PhotoLockType photoLockType : values()) {
            if (TextUtils.equals(lockName, photoLockType.getLockName()))
                return photoLockType;
        }

        return null;
    }

    public String getLockName() {
        return lockName;
    }
}
