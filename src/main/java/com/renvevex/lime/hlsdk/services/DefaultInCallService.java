/*
 * Fallback InCallService whose hooks only log a warning and whose three feature checks each return
 * false, so knowledge sharing, the quick knowledge overlay and call minimizing stay off unless
 * another service is supplied. Invite, knowledge and overlay callbacks do nothing beyond the
 * warning.
 */
package com.renvevex.lime.hlsdk.services;

import android.graphics.Bitmap;

import com.renvevex.lime.hlsdk.client.HLCall;

import timber.log.Timber;

public class DefaultInCallService extends InCallService {
    @Override
    public boolean isShareKnowledgeEnabled() {
        Timber.w("Default service isShareKnowledgeEnabled. Override InCallService and set in HLClient");
        return false;
    }

    @Override
    public boolean isMinimizeCallEnabled(){
        return false;
    }


    @Override
    public void onInviteThirdParticipant() {
        Timber.w("Default service onInviteThirdParticipant. Override InCallService and set in HLClient");
    }

    @Override
    public void onShareKnowledge() {
        Timber.w("Default service shareKnowledge. Override InCallService and set in HLClient");
    }

    @Override
    public void onCallEnded(HLCall hlCall, String callId) {
        // Base handling runs first so the end-of-call work of InCallService is kept, and only the
        // warning is added here.
        super.onCallEnded(hlCall, callId);
        Timber.w("Default service onCallEnded. Override InCallService and set in HLClient");
    }

    @Override
    public boolean isShareQuickKnowledgeEnabled() {
        Timber.w("Default service isShareQuickKnowledgeEnabled. Override InCallService and set in HLClient");
        return false;    }

    @Override
    public void onSelectKnowledgeQuickOverlay() {
        Timber.w("Default service onSelectKnowledgeQuickOverlay. Override InCallService and set in HLClient");
    }

    @Override
    public void onScreenCaptured(HLCall call, Bitmap bitmap) {
        // The captured bitmap and call are ignored here.
        Timber.w("Default service onScreenCaptured. Override InCallService and set in HLClient");
    }
}
