/*
 * Maps integer telestration mode codes to TWO_D (0) or THREE_D (1).
 */
package com.renvevex.libballyhooj.gss.models;

public enum SessionTelestrationMode {
    TWO_D(0),
    THREE_D(1);

    public final int sessionTelestrationMode;

    SessionTelestrationMode(int sessionTelestrationMode) {
        this.sessionTelestrationMode = sessionTelestrationMode;
    }

    public static SessionTelestrationMode[] getAllModes() {
        return new SessionTelestrationMode[]{
                TWO_D,
                THREE_D
        };
    }

    /**
     * An unmatched code falls back to TWO_D instead of null, e.g. fromInt(-1) gives TWO_D, so the
     * result is always a constant.
     */
    public static SessionTelestrationMode fromInt(int telestrationMode) {
        for (SessionTelestrationMode mode : values()) {
            if (mode.getSessionTelestrationMode() == telestrationMode)
                return mode;
        }

        return TWO_D;
    }

    public int getSessionTelestrationMode() {
        return sessionTelestrationMode;
    }
}
