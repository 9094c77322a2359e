/*
 * Callback told which state participant was selected.
 */
package com.renvevex.lime.hlsdk.views.actionbar;

import com.renvevex.libballyhooj.gss.models.StateParticipant;

public interface ParticipantSelectionListener {
    void onParticipantSelected(StateParticipant participant);
}
