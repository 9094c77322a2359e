package com.renvevex.libballyhooj.gss.models.state;

/**
 * How a photo is in use in the session. The ordinal is the "use_mode" number the state carries.
 */
public enum PhotoMode {
    PHOTO_MODE_OFF,
    PHOTO_MODE_FREEZE,
    PHOTO_MODE_GHOP
}
