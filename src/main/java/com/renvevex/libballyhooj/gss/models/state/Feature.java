/*
 * Lists the features, each paired with a lowercase wire name. A static map is filled from values()
 * so that names can be turned back into constants. Any name that has no match falls back to
 * UNSUPPORTED_FEATURE rather than null.
 */
package com.renvevex.libballyhooj.gss.models.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Feature {

    RECORDING("record_session"),
    GIVE_HELP_ON_PHOTO("give_help_on_photo"),
    PAN_ZOOM_ON_PHOTO("pan_zoom_on_photo"),
    THREE_PARTY_CALL("three_party_call"),
    DOC_SHARING("document_sharing"),
    TELESTRATION_ON_FIELD("telestration_on_field"),
    CALL_CENTER_MODE("call_center_mode"),
    UNSUPPORTED_FEATURE("unsupported_feature"),
    ENABLE_MESSAGING("enable_messaging"),
    SCREEN_SHARING("screen_sharing"),
    LIVE_CAPTIONS("live_captions"),
    MICROPHONE("microphone");

    public final String gssName;

    Feature(String gssName) {
        this.gssName = gssName;
    }

    /**
     * Enum constants are created before this field and the block below run, so values() is
     * complete when the map is filled. The map is a public, mutable HashMap.
     */
    public static final Map<String, Feature> byGssName = new HashMap<>();

    static {
        for (Feature feature : Feature.values()) {
            byGssName.put(feature.gssName, feature);
        }
    }

    /**
     * Builds a new array on each call, holding all twelve constants in declaration order, so a
     * caller changing it affects no one else.
     */
    public static Feature[] getAllFeatures() {
        return new Feature[] {
                RECORDING,
                GIVE_HELP_ON_PHOTO,
                PAN_ZOOM_ON_PHOTO,
                THREE_PARTY_CALL,
                DOC_SHARING,
                TELESTRATION_ON_FIELD,
                CALL_CENTER_MODE,
                UNSUPPORTED_FEATURE,
                ENABLE_MESSAGING,
                SCREEN_SHARING,
                LIVE_CAPTIONS,
                MICROPHONE
        };

    }

    /**
     * Matching is exact and case-sensitive, for example "microphone" gives MICROPHONE but
     * "Microphone" gives UNSUPPORTED_FEATURE. A null name also finds no entry and returns
     * UNSUPPORTED_FEATURE.
     */
    public static Feature fromGssName(String gssName) {
        Feature feature = byGssName.get(gssName);
        if (feature == null) {
            return UNSUPPORTED_FEATURE;
        }
        return feature;
    }

    /**
     * Gives one result per input in the same order, keeping duplicates and mapping unknown names
     * to UNSUPPORTED_FEATURE; a null list throws NullPointerException.
     */
    public static List<Feature> fromGssNames(List<String> gssNames) {
        List<Feature> result = new ArrayList<>();
        for (String gssName : gssNames) {
            result.add(fromGssName(gssName));
        }
        return result;
    }
}
