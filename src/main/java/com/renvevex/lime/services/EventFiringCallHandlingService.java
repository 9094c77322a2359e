/*
 * Decorates another CallHandlingService. Each handler forwards to the delegate and then, in a
 * finally block, posts an app-level event on the default EventBus, so subscribers hear about every
 * session event even when the delegate throws. The notification the delegate returns for a video
 * request is passed back unchanged. The posted events carry data taken from the SDK event: the
 * error, contact name and id, decline reason and message, or for cancels the whole event.
 */
package com.renvevex.lime.services;

import android.app.Notification;
import android.content.Context;

import com.renvevex.lime.R;
import com.renvevex.lime.events.SessionCreatedEvent;
import com.renvevex.lime.events.VideoRequestAcceptedEvent;
import com.renvevex.lime.events.VideoRequestCanceledEvent;
import com.renvevex.lime.events.VideoRequestDeclinedEvent;
import com.renvevex.lime.events.VideoRequestedEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionCreatedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestAcceptedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestDeclinedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestedBallyhooEvent;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;

import org.greenrobot.eventbus.EventBus;

class EventFiringCallHandlingService extends CallHandlingServiceAdapter {

    /**
     * Does the actual handling and is set once at construction.
     */
    private final CallHandlingService delegate;

    EventFiringCallHandlingService(CallHandlingService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handleSessionCreated(Context context, OnSessionCreatedBallyhooEvent event) {
        try {
            delegate.handleSessionCreated(context, event);
        } finally {
            // Posted whether the delegate returns or throws; an exception from the delegate still
            // propagates after the post.
            EventBus.getDefault().post(new SessionCreatedEvent(event.error));
        }
    }

    @Override
    public Notification handleSessionVideoRequested(
            Context context,
            OnSessionVideoRequestedBallyhooEvent event
    ) {
        try {
            // The finally block runs after the return value is computed but before it reaches the
            // caller, so subscribers get the event before the notification is handed back.
            return delegate.handleSessionVideoRequested(context, event);
        } finally {
            // The two branches differ only when the entry info is missing: on success the name
            // becomes an empty string, on error it becomes null. The contact id is null without
            // entry info in both branches.
            if (event.error == null) {
                HLVideoEntryInfo galdrVideoEntryInfo = event.galdrVideoEntryInfo;
                String contactDisplayName = galdrVideoEntryInfo != null
                        ? galdrVideoEntryInfo.getContactDisplayName()
                        : "";
                EventBus.getDefault().post(new VideoRequestedEvent(
                        event.error,
                        contactDisplayName,
                        galdrVideoEntryInfo != null
                                ? String.valueOf(galdrVideoEntryInfo.getContactId())
                                : null
                ));
            } else {
                EventBus.getDefault().post(new VideoRequestedEvent(
                        event.error,
                        event.galdrVideoEntryInfo != null
                                ? event.galdrVideoEntryInfo.getContactDisplayName()
                                : null,
                        event.galdrVideoEntryInfo != null
                                ? String.valueOf(event.galdrVideoEntryInfo.getContactId())
                                : null
                ));
            }
        }
    }

    @Override
    public void handleSessionVideoRequestAccepted(
            Context context,
            OnSessionVideoRequestAcceptedBallyhooEvent event
    ) {
        try {
            delegate.handleSessionVideoRequestAccepted(context, event);
        } finally {
            // Forwards the entry info as it is, so subscribers may receive null.
            EventBus.getDefault().post(new VideoRequestAcceptedEvent(
                    event.galdrVideoEntryInfo
            ));
        }
    }

    @Override
    public void handleSessionVideoRequestDeclined(
            Context context,
            OnSessionVideoRequestDeclinedBallyhooEvent event
    ) {
        try {
            delegate.handleSessionVideoRequestDeclined(context, event);
        } finally {
            HLVideoEntryInfo galdrVideoEntryInfo = event.galdrVideoEntryInfo;
            // Falls back to the localized anonymous name only when the entry info is missing; a
            // null name inside existing info is passed on as null.
            String contactDisplayName = galdrVideoEntryInfo != null
                    ? galdrVideoEntryInfo.getContactDisplayName()
                    : context.getString(R.string.anonymous_user);
            EventBus.getDefault().post(new VideoRequestDeclinedEvent(
                    event.getReason(),
                    event.getMessage(),
                    contactDisplayName
            ));
        }
    }

    @Override
    public void handleSessionVideoRequestCanceled(
            Context context,
            OnSessionVideoRequestCanceledBallyhooEvent event
    ) {
        try {
            delegate.handleSessionVideoRequestCanceled(context, event);
        } finally {
            // Wraps the whole SDK event instead of picking out fields.
            EventBus.getDefault().post(new VideoRequestCanceledEvent(event));
        }
    }
}
