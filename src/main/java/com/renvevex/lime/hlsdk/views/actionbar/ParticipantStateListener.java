/*
 * Callback reporting a participant's new state as an int code.
 */
package com.renvevex.lime.hlsdk.views.actionbar;

import com.renvevex.libballyhooj.gss.models.StateParticipant;

public interface ParticipantStateListener {
    void onParticipantStateChanged(StateParticipant participant, int state);
}
