/*
 * Adds behaviour to CallHandlingServiceAdapter for two call events and only defers to the adapter
 * for the rest. An incoming video request either opens IncomingCallActivity straight away, when
 * the device profile auto-accepts calls, or builds an incoming-call notification and returns it. A
 * request canceled while this side was the callee stores the entry info and shows a missed-call
 * notification. A null return from the video-request handler means that no notification was built.
 */
package com.renvevex.lime.services;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.renvevex.lime.R;
import com.renvevex.lime.controllers.session.IncomingCallActivity;
import com.renvevex.lime.hlsdk.client.events.OnSessionCreatedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestAcceptedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestDeclinedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestedBallyhooEvent;
import com.renvevex.lime.hlsdk.device.DeviceProfileFactory;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;
import com.renvevex.lime.misc.NotificationUtil;

class DefaultCallHandlingService extends CallHandlingServiceAdapter {
    @Override
    public void handleSessionCreated(Context context, OnSessionCreatedBallyhooEvent event) {
        super.handleSessionCreated(context, event);
    }

    @Override
    public Notification handleSessionVideoRequested(
            Context context,
            OnSessionVideoRequestedBallyhooEvent event
    ) {
        // The adapter's handling runs first in both branches.
        super.handleSessionVideoRequested(context, event);
        if (DeviceProfileFactory.getInstance().getDeviceProfile().isAutoAcceptIncomingCalls()) {
            Intent intent = new Intent(context, IncomingCallActivity.class);
            // Starting an activity from a Context that may not be an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sets acceptedCallFromNotification to true even though no notification was shown on
            // this path.
            intent.putExtra("acceptedCallFromNotification", true);
            context.startActivity(intent);
            // No notification exists in the auto-accept case, so callers must handle a null
            // return.
            return null;
        }
        HLVideoEntryInfo videoEntryInfo = event.galdrVideoEntryInfo;
        // Missing entry info gives an empty avatar URL rather than null.
        String avatarUrl = videoEntryInfo != null ? videoEntryInfo.getContactAvatarUrl() : "";
        String incomingCall = context.getString(R.string.incoming_call);
        NotificationManagerCompat from = NotificationManagerCompat.from(context.getApplicationContext());
        // Falls back to fixed English text when the entry info or its display name is null.
        String displayName = videoEntryInfo != null && videoEntryInfo.getContactDisplayName() != null
                ? videoEntryInfo.getContactDisplayName()
                : "Anonymous User";
        return NotificationUtil.fireIncomingCallNotification(
                context.getApplicationContext(),
                context,
                from,
                displayName,
                incomingCall,
                avatarUrl,
                true
        );
    }

    @Override
    public void handleSessionVideoRequestAccepted(
            Context context,
            OnSessionVideoRequestAcceptedBallyhooEvent event
    ) {
        super.handleSessionVideoRequestAccepted(context, event);
    }

    @Override
    public void handleSessionVideoRequestDeclined(
            Context context,
            OnSessionVideoRequestDeclinedBallyhooEvent event
    ) {
        super.handleSessionVideoRequestDeclined(context, event);
    }

    @Override
    public void handleSessionVideoRequestCanceled(
            Context context,
            OnSessionVideoRequestCanceledBallyhooEvent event
    ) {
        super.handleSessionVideoRequestCanceled(context, event);
        HLVideoEntryInfo missed = event.galdrVideoEntryInfo;
        // A call its caller gave up on rang here unanswered: the missed-call notification offers to
        // join its session, whose entry IncomingCallActivity reads back under the session id.
        if (!event.isCaller && missed != null) {
            // Stored as Gson JSON under the session id, so a later missed call with the same id
            // overwrites the earlier entry.
            SharedPrefsUtil.Companion.saveSharedSetting(context, missed.getSessionId(), new Gson().toJson(missed));
            NotificationUtil.displayMissedCallNotification(context, missed);
        }
    }
}
