/*
 * Lists the reasons a participant can be turned away, each tied to a numeric code from 1000 to
 * 1005. Callers look a reason up by its code and get a readable message for it from toString.
 */
package com.renvevex.libballyhooj.gss.models;

public enum RejectedReason {
    REJECTED_BY_GSS(1000),
    REJECTED_BY_RECEPTION(1001),
    REJECTED_BY_OWNER(1002),
    REJECTED_BY_OTHER_DEVICE(1003),
    REJECTED_BY_GSS_SCHEMA_INVALID(1004),
    REJECTED_BY_HOST_OR_COHOST(1005);

    public final int reasonId;

    RejectedReason(Integer reasonId) {
        this.reasonId = reasonId;
    }

    public static RejectedReason[] getAllReasons() {
        return new RejectedReason[]{
                REJECTED_BY_GSS,
                REJECTED_BY_RECEPTION,
                REJECTED_BY_OWNER,
                REJECTED_BY_OTHER_DEVICE,
                REJECTED_BY_GSS_SCHEMA_INVALID,
                REJECTED_BY_HOST_OR_COHOST
        };
    }

    /**
     * Scans values() in order and returns null when no code matches, e.g. fromId(1006) gives null.
     * The Integer argument is unboxed for the int comparison, so a null id throws
     * NullPointerException.
     */
    public static RejectedReason fromId(Integer id) {
        for (RejectedReason reason : values()) {
            if (id == reason.getReasonId())
                return reason;
        }

        return null;
    }

    public int getReasonId() {
        return reasonId;
    }

    @Override
    public String toString() {
        // Chooses the message by numeric code, not by constant, e.g. REJECTED_BY_OWNER (1002)
        // gives "Guest rejected by owner". A new constant needs its own case here.
        switch (reasonId) {
            case 1001:
                return "Participant rejected by reception room";
            case 1002:
                return "Guest rejected by owner";
            case 1003:
                return "Participant has answered on other device";
            case 1004:
                return "Participant schema is invalid";
            case 1005:
                return "Participant was removed by a host or a co-host";
            case 1000:
                return "Participant rejected by Gss server";
            default:
                return "Unknown";
        }
    }
}
