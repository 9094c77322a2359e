/*
 * Names of the analytics categories and actions the client screens send, grouped by screen in
 * nested holder classes of string constants.
 */
package com.talsatra.baseclient.analytics;

/**
 * Category and action names of the analytics events the client screens send.
 */
public final class GoogleAnalyticsConstants {

    /**
     * Private so that the class, which holds only constants, is never instantiated.
     */
    private GoogleAnalyticsConstants() {
    }

    public static final class Category {
        public static final String captureVideoScreen = "Capture Video Screen";
    }

    public static final class SharedEvents {
        public static final String actionBarBackButton = "Action Bar Back Button";
    }

    public static final class AnnotationsScreenEvents {
        public static final String editDescriptionSaveButton = "Edit Description Save Button";
    }

    public static final class MainTicketScreenEvents {
        public static final String editAnnotationsButton = "Edit Annotations Button";
    }
}
