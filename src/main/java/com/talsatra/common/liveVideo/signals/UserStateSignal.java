package com.talsatra.common.liveVideo.signals;

/**
 * What the user is doing while in a session, told to the other participants.
 */
public class UserStateSignal {

    public enum CurrentState {
        FOREGROUND,
        BACKGROUND,
        VIEW_DOCUMENT,
        VIEW_VIDEO
    }
}
