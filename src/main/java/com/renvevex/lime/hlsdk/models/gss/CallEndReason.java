package com.renvevex.lime.hlsdk.models.gss;

public enum CallEndReason {
    /**
     * Generic catch-all reason for unanticipated scenarios
     */
    UNKNOWN,

    /**
     * Server side force-ends the galdr/gss session
     */
    SESSION_ENDED,

    /**
     * Client unexpectedly disconnects from
     * the Galdr or Gss session at any point
     */
    CLIENT_DISCONNECTED,

    /**
     * Call ends because remote participant(s) end call
     */
    REMOTE_HUNGUP,

    /**
     * Call end was initiated by the local client user.
     */
    LOCAL_HUNGUP,

    /**
     * Call ends because this Receiver aborted the dialer
     * before Sender picks up
     */
    DIALER_ABORTED,

    /**
     * Call ends because this Sender declines the call
     * from the Receiver
     */
    RECEIVER_DECLINED,

    /**
     * Call ends with this device because they answered
     * the call from a different device
     */
    ANSWERED_ON_ANOTHER_DEVICE,

    /**
     * Room is destroyed by hsdk-host
     */
    REMOVED_BY_HOST,

    /**
     * Open Tok Session disconnected
     */
    OT_SESSION_DISCONNECTED,

    /**
     * Open Tok Connection destroyed
     */
    OT_CONNECTION_DESTROYED,


    OT_ERROR,

    /**
     * No experts available
     */
    NO_EXPERTS_AVAILABLE;

    /**
     * Builds a new array on each call, so callers may change it freely. Its order follows the
     * declaration order, and it must be updated by hand whenever a constant is added.
     */
    public static CallEndReason[] getAllReasons() {
        return new CallEndReason[]{
                UNKNOWN,
                SESSION_ENDED,
                CLIENT_DISCONNECTED,
                REMOTE_HUNGUP,
                LOCAL_HUNGUP,
                DIALER_ABORTED,
                RECEIVER_DECLINED,
                ANSWERED_ON_ANOTHER_DEVICE,
                REMOVED_BY_HOST,
                OT_SESSION_DISCONNECTED,
                OT_CONNECTION_DESTROYED,
                OT_ERROR,
                NO_EXPERTS_AVAILABLE};
    }

    private CallEndReason() {}
}
