package com.renvevex.lime.controllers.session;

import org.jetbrains.annotations.NotNull;

/**
 * String labels used by CallUI for incoming session intents
 */
public final class IncomingCallActivityKt {
    /**
     * Code Flag for CallUI launch from Notification to accept the Call
     */
    @NotNull
    public static final String ACCEPTED_CALL_FROM_NOTIFICATION = "acceptedCallFromNotification";

    /**
     * Key Label for CallUI to incoming session Id intent
     */
    @NotNull
    public static final String EXTRA_SESSION_ID_LABEL = "EXTRA_SESSION_ID_LABEL";

    /**
     * Key Label for the Missed Call Notification Id
     */
    @NotNull
    public static final String EXTRA_MISSED_CALL_NOTIFICATION_ID_LABEL =
            "hl_missed_call_notification_id_label";

    /**
     * Key Label for CallUI to missed call object intent
     */
    @NotNull
    public static final String EXTRA_MISSED_CALL_LABEL = "EXTRA_MISSED_CALL_LABEL";
}
