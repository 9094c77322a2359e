/*
 * Dismissible callbacks, one per share option clicked. Only onParticipantChosen carries an
 * argument, the chosen participant.
 */
package com.renvevex.lime.hlsdk.controllers;

import com.renvevex.libballyhooj.gss.models.StateParticipant;

import org.jetbrains.annotations.NotNull;

public interface ShareOptionClickListener extends Dismissible{
    /**
     * Gets called when a photo sharing option gets clicked.
     */
    void onTakePhoto();
    void onShareKnowledge();
    void onParticipantChosen(@NotNull StateParticipant participant);
    void onFaceToFaceChosen();
    void onWhiteboard();
    void onGHoPChosen();
    void onGHoDChosen();
    void onShareScreen();
}
