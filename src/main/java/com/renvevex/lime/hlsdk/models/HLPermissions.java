/*
 * Keeps one process-wide set of enabled permission keys, shared by all callers through static
 * methods. Callers add keys with enable, test them with check and empty the set with reset. The
 * constants are the known key strings.
 */
package com.renvevex.lime.hlsdk.models;

import java.util.HashSet;
import java.util.Set;

public class HLPermissions {
    /**
     * This is a plain HashSet with no locking, so calls from several threads need outside
     * synchronization.
     */
    public static final Set<String> permissions = new HashSet<>();

    public static final String CALL_ROLLOVER = "call_rollover";
    public static final String DISABLE_EXTERNAL = "disable_external";
    public static final String DISCLAIMER = "disclaimer";
    public static final String ENABLE_MESSAGING = "enable_messaging";
    public static final String ENABLE_OOC_MESSAGING = "enable_ooc_messaging";
    public static final String ENTERPRISE_DIRECTORY = "directory";
    public static final String EDIT_SMART_PIN_AREAS = "manage_enterprise_areas";
    public static final String EDIT_SMART_PIN_ASSETS = "manage_enterprise_assets";
    public static final String CALL_CENTER_MODE = "call_center_mode";
    public static final String HAS_PERSONAL_ROOM = "has_personal_room";
    public static final String LIVE_CAPTIONS = "live_captions";
    public static final String LOGOUT = "logout";
    public static final String MANAGE_CONTACTS = "manage_contacts";
    public static final String ADD_TAG_AND_NOTE = "add_tag_and_note";
    public static final String ONE_TIME_USE_LINKS = "one_time_use_links";
    public static final String QUICK_KNOWLEDGE = "quick_knowledge";
    public static final String SCREEN_CAPTURE = "screen_capture";
    public static final String VIEW_ENTERPRISE_NAME = "view_enterprise_name";
    public static final String VIEW_SMART_PIN_AREAS = "view_enterprise_areas";
    public static final String VIEW_SMART_PIN_ASSETS = "view_enterprise_assets";
    public static final String NOT_AVAILABLE_STATUS = "not_available_status";

    public static Set<String> getPermissions() {
        // Returns the live set rather than a copy, so changes made through it affect check
        // immediately.
        return permissions;
    }

    public static boolean check(String permission) {
        // Matches the exact string, case included. An unknown key, or any key after reset, gives
        // false.
        return permissions.contains(permission);
    }

    public static void enable(String permission) {
        // Adding a key that is already enabled leaves the set unchanged.
        permissions.add(permission);
    }

    public static void reset() {
        permissions.clear();
    }
}
