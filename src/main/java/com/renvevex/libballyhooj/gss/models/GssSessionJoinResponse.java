/*
 * Result of joining a session: ids, the guest list, and a set of extra permission names that
 * callers test with hasExtraPermission, such as the four constants declared here.
 */
package com.renvevex.libballyhooj.gss.models;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GssSessionJoinResponse {

    public static final String CAN_INVITE_LINK = "can_invite_link";
    public static final String CAN_INVITE_CONTACT = "can_invite_contact";
    public static final String FACE_TO_FACE_MODE_DISABLED = "face_to_face_mode_disabled";
    public static final String CAMERA_DISABLED = "camera_disabled";

    public final String id;
    public final String callId;
    public final List<ReceptionUser> guests;
    public final Set<String> extraPermissions;

    public GssSessionJoinResponse(String id, String callId, List<ReceptionUser> guests, String[] otherPermissions) {
        this.id = id;
        this.callId = callId;
        this.guests = guests;
        // Copying into a HashSet removes duplicates and makes lookups constant-time; a null array
        // throws NullPointerException.
        this.extraPermissions = new HashSet<>(Arrays.asList(otherPermissions));
    }

    public String getCallId() {
        return callId;
    }

    public List<ReceptionUser> getGuests() {
        return guests;
    }

    public String getId() {
        return id;
    }

    /**
     * The match is exact and case-sensitive: "camera_disabled" matches CAMERA_DISABLED, but
     * "Camera_Disabled" does not.
     */
    public boolean hasExtraPermission(String permissionName){
        return extraPermissions.contains(permissionName);
    }
}
