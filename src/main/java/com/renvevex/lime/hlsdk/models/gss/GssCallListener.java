/*
 * Callbacks for a video call's lifecycle (ready with a URL and an orientation flag, failed, ended)
 * and for capture, sharing and invite actions. They also include feature queries that report
 * whether minimizing and knowledge sharing are allowed.
 */
package com.renvevex.lime.hlsdk.models.gss;

import android.graphics.Bitmap;

import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent;

public interface GssCallListener {
    void onCallReady(String url, boolean forceLandscape);
    void onCallFailed(String message);
    void onCallEnded(CallFinishedEvent callFinishedEvent);
    void onSelectQuickKnowledgeOverlay();
    void onScreenCaptured(Bitmap bitmap);
    boolean isMinimizeCallEnabled();
    boolean isShareKnowledgeEnabled();
    boolean isShareQuickKnowledgeEnabled();
    void onShareKnowledge();
    void onInviteThirdParticipant();
}
