/*
 * Binder handed to clients that exposes the in-call service and routes hang-up requests. The
 * activity is held weakly; while it is set and still alive, hangUp ends the call through it,
 * otherwise the video manager leaves the session directly, both with a local hang-up reason.
 */
package com.renvevex.lime.hlsdk.services;

import android.os.Binder;

import com.renvevex.lime.hlsdk.controllers.InCallActivity;
import com.renvevex.lime.hlsdk.models.gss.CallEndReason;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

public class InCallServiceBinder extends Binder {
    public InCallService service;
    public WeakReference<InCallActivity> activityRef = new WeakReference<>(null);

    public InCallServiceBinder(InCallService service) {
        this.service = service;
    }

    public void hangUp(boolean didCallEndFromClient) {
        // activityRef starts as an empty weak reference, so before setInCallActivity runs the
        // video manager path is taken.
        if (activityRef.get() != null) {
            activityRef.get().endCall(CallEndReason.LOCAL_HUNGUP, didCallEndFromClient);
        } else {
            HLGssVideoManager.INSTANCE.leaveVideoSessionFromInCallActivity(CallEndReason.LOCAL_HUNGUP, didCallEndFromClient);
        }
    }

    @Nullable
    public InCallService getService() {
        return service;
    }

    public void setService(InCallService service) {
        this.service = service;
    }

    public void setInCallActivity(InCallActivity inCallActivity) {
        activityRef = new WeakReference<>(inCallActivity);
    }
}
