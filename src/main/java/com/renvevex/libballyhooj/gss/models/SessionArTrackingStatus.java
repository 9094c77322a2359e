/*
 * Maps integer AR tracking codes to PROCESSING (0) or READY (1).
 */
package com.renvevex.libballyhooj.gss.models;

public enum SessionArTrackingStatus {
    PROCESSING(0),
    READY(1);

    public final int sessionArTrackingStatus;

    SessionArTrackingStatus(int sessionArTrackingStatus) {
        this.sessionArTrackingStatus = sessionArTrackingStatus;
    }

    public static SessionArTrackingStatus[] getAllStatuses() {
        return new SessionArTrackingStatus[]{
                PROCESSING,
                READY
        };
    }

    /**
     * Any code other than 0 or 1 falls back to PROCESSING instead of null, e.g. fromInt(7) gives
     * PROCESSING, so callers need no null check.
     */
    public static SessionArTrackingStatus fromInt(int arTrackingStatus) {
        for (SessionArTrackingStatus status : values()) {
            if (status.getSessionArTrackingStatus() == arTrackingStatus)
                return status;
        }

        return PROCESSING;
    }

    public int getSessionArTrackingStatus() {
        return sessionArTrackingStatus;
    }
}
