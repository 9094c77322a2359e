/*
 * Lists participant roles, each with the lower-case string it is written as.
 */
package com.renvevex.libballyhooj.gss.models;

public enum RoleType {
    HELPER("helper"),
    RECEIVER("receiver"),
    OBSERVER("observers"),
    FACE_TO_FACE("face_to_face"),
    SOURCE_PREVIEW("rear_camera_preview");

    public final String roleType;

    RoleType(String roleType) {
        this.roleType = roleType;
    }

    public static RoleType[] getAllRoles() {
        return new RoleType[]{
                HELPER,
                RECEIVER,
                OBSERVER,
                FACE_TO_FACE,
                SOURCE_PREVIEW
        };
    }

    public String getRoleType() {
        return roleType;
    }

    /**
     * Returns the wire string, not the constant name, so OBSERVER prints "observers" and
     * SOURCE_PREVIEW prints "rear_camera_preview".
     */
    @Override
    public String toString() {
        return getRoleType();
    }
}
