/*
 * Carries the set of feature flags that a ticket event advertises, with each flag serialized by
 * Gson under a short key. The constructor either leaves the defaults or switches every flag on,
 * the getters expose each flag, and isDifferentFeatureSet compares two sets flag by flag, so a
 * caller can tell whether a newly received set changes anything.
 */
package com.talsatra.common.quickBlox.messages.ticketEvents;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class FeatureSetEventChatMessage extends AbsTicketEventChatMessage {
    /**
     * Short wire keys: the JSON keys are these strings, not the field names, so renaming a field
     * is harmless but changing a key breaks compatibility with the other side.
     */
    private static final String FEATURE_NAVIGATION = "nav";
    private static final String FEATURE_VIDEO_ANNOTATION_CURSOR = "vac";
    private static final String FEATURE_VIDEO_ANNOTATION_FREE_DRAW = "vafd";
    private static final String FEATURE_ANNOTATION = "ann";
    private static final String FEATURE_NEW_FAST_AR = "nfar";
    private static final String FEATURE_EXISTING_ANNOTATIONS_SNAPSHOT = "eas";
    private static final String FEATURE_AR_VIDEO_BY_DEFAULT = "avbd";

    /**
     * These three flags start true, while the four below start false unless the constructor
     * enables them.
     */
    @SerializedName(FEATURE_NAVIGATION)
    private boolean mArrowNavigation = true;
    @SerializedName(FEATURE_VIDEO_ANNOTATION_CURSOR)
    private boolean mVideoAnnotationCursor = true;
    @SerializedName(FEATURE_VIDEO_ANNOTATION_FREE_DRAW)
    private boolean mVideoAnnotationFreeDraw = true;
    @SerializedName(FEATURE_ANNOTATION)
    private boolean mAnnotationOverVideo;
    @SerializedName(FEATURE_NEW_FAST_AR)
    private boolean mSupportsNewFastAr;
    @SerializedName(FEATURE_EXISTING_ANNOTATIONS_SNAPSHOT)
    private boolean mSupportsExistingAnnotationsSnapshot;
    @SerializedName(FEATURE_AR_VIDEO_BY_DEFAULT)
    private boolean mArVideoByDefault;

    /**
     * With enableAll false, navigation, cursor and free draw stay true and the other four stay
     * false. With true, all seven are on.
     */
    public FeatureSetEventChatMessage(boolean enableAll) {
        super(EventType.FEATURES_SET);
        if (enableAll){
            mAnnotationOverVideo = true;
            mSupportsNewFastAr = true;
            mSupportsExistingAnnotationsSnapshot = true;
            mArVideoByDefault = true;
        }
    }

    public boolean isAnnotationStreamingAvailable() {
        return mAnnotationOverVideo;
    }

    public boolean isNavigationPointerAvailable() {
        return mArrowNavigation;
    }

    public boolean isVideoAnnotationCursor() {
        return mVideoAnnotationCursor;
    }

    public boolean isVideoAnnotationFreeDraw() {
        return mVideoAnnotationFreeDraw;
    }

    public boolean isSupportsNewFastAr() {
        return mSupportsNewFastAr;
    }

    public boolean isSupportsExistingAnnotationsSnapshot() {
        return mSupportsExistingAnnotationsSnapshot;
    }

    public boolean isArVideoByDefault() {
        return mArVideoByDefault;
    }

    /**
     * A null message counts as a different set. Otherwise XOR on each pair is true only where the
     * two flags disagree, so any single mismatch makes the result true. For example, if only
     * mArVideoByDefault differs (true vs false), the last term is true and the method returns
     * true.
     */
    public boolean isDifferentFeatureSet(@Nullable FeatureSetEventChatMessage newMessage) {
        if(newMessage == null) {
            return true;
        } else {
            return mArrowNavigation ^ newMessage.mArrowNavigation
                    || mVideoAnnotationCursor ^ newMessage.mVideoAnnotationCursor
                    || mVideoAnnotationFreeDraw ^ newMessage.mVideoAnnotationFreeDraw
                    || mAnnotationOverVideo ^ newMessage.mAnnotationOverVideo
                    || mSupportsNewFastAr ^ newMessage.mSupportsNewFastAr
                    || mSupportsExistingAnnotationsSnapshot ^ newMessage.mSupportsExistingAnnotationsSnapshot
                    || mArVideoByDefault ^ newMessage.mArVideoByDefault;
        }
    }
}
