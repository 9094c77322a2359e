package com.renvevex.lime.services;

import android.app.Notification;
import android.content.Context;

import com.renvevex.lime.hlsdk.client.events.OnSessionCreatedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestAcceptedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestDeclinedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestedBallyhooEvent;

/**
 * Handles the Ballyhoo session and video-request events. handleSessionVideoRequested returns the
 * incoming call notification for the caller to post, or null when there is none to post.
 */
public interface CallHandlingService {

    void handleSessionCreated(Context context, OnSessionCreatedBallyhooEvent event);

    Notification handleSessionVideoRequested(Context context, OnSessionVideoRequestedBallyhooEvent event);

    void handleSessionVideoRequestAccepted(Context context, OnSessionVideoRequestAcceptedBallyhooEvent event);

    void handleSessionVideoRequestDeclined(Context context, OnSessionVideoRequestDeclinedBallyhooEvent event);

    void handleSessionVideoRequestCanceled(Context context, OnSessionVideoRequestCanceledBallyhooEvent event);
}
