/*
 * Maps integer session type codes to NORMAL (1) or PERSONAL_ROOM (2).
 */
package com.renvevex.libballyhooj.gss.models;

public enum SessionType {
    NORMAL(1),
    PERSONAL_ROOM(2);

    public final int sessionType;

    SessionType(Integer sessionType) {
        this.sessionType = sessionType;
    }

    public static SessionType[] getAllTypes() {
        return new SessionType[]{
                NORMAL,
                PERSONAL_ROOM
        };
    }

    /**
     * Returns null for an unknown code, e.g. fromId(0). id.equals needs a non-null id, and
     * getSessionType boxes its int, so equals compares values rather than references.
     */
    public static SessionType fromId(Integer id) {
        for (SessionType type : values()) {
            if (id.equals(type.getSessionType()))
                return type;
        }

        return null;
    }

    public Integer getSessionType() {
        return sessionType;
    }
}
