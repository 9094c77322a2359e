/*
 * Implements CallHandlingService with methods that ignore their arguments.
 * CallHandlingServiceType.NOOP uses it as the delegate behind EventFiringCallHandlingService, so
 * for NOOP that wrapper alone reacts to events.
 */
package com.renvevex.lime.services;

import android.app.Notification;
import android.content.Context;

import com.renvevex.lime.hlsdk.client.events.OnSessionCreatedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestAcceptedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestDeclinedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestedBallyhooEvent;

/**
 * Handles every event by doing nothing and posts no notification; subclasses override what they
 * handle.
 */
class CallHandlingServiceAdapter implements CallHandlingService {

    @Override
    public void handleSessionCreated(Context context, OnSessionCreatedBallyhooEvent event) {
    }

    @Override
    public Notification handleSessionVideoRequested(Context context, OnSessionVideoRequestedBallyhooEvent event) {
        // Null is the contract's signal that there is no incoming call notification, so a caller
        // posts nothing for this event.
        return null;
    }

    @Override
    public void handleSessionVideoRequestAccepted(Context context, OnSessionVideoRequestAcceptedBallyhooEvent event) {
    }

    @Override
    public void handleSessionVideoRequestDeclined(Context context, OnSessionVideoRequestDeclinedBallyhooEvent event) {
    }

    @Override
    public void handleSessionVideoRequestCanceled(Context context, OnSessionVideoRequestCanceledBallyhooEvent event) {
    }
}
