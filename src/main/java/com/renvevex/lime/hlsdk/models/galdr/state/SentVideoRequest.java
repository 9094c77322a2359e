/*
 * Handles the state while our outgoing request waits for an answer. An accept for the active
 * call's Galdr session moves the client to READY_FOR_VIDEO. A cancel, whether asked for directly
 * or caused by leaving, withdraws the session's request ids on Galdr and returns the client to
 * NO_ACTIVE_SESSION. Each override runs the base class's handling first.
 */
package com.renvevex.lime.hlsdk.models.galdr.state;

import androidx.annotation.Nullable;

import android.text.TextUtils;

import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestAcceptedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.LeaveVideoSessionEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestAcceptedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Our video request went out and the call is being set up; we wait for the other side to answer.
 * Declines are handled by the base state.
 */
public class SentVideoRequest extends HLGaldrClientState {

    @Override
    public void onSessionVideoRequestAccepted(SessionVideoRequestAcceptedEvent event) {
        super.onSessionVideoRequestAccepted(event);
        HLVideoEntryInfo entryInfo = client.getActiveGaldrCallEntryInfo();
        // An accept for any other Galdr session, or one arriving with no active call, is ignored,
        // so a late answer to an earlier request does not open this call.
        if (entryInfo == null || !TextUtils.equals(entryInfo.getSessionId(), event.getGaldrSessionId())) {
            return;
        }
        client.setClientState(States.READY_FOR_VIDEO.getState());
        EventBus.getDefault().post(new OnSessionVideoRequestAcceptedBallyhooEvent(entryInfo));
    }

    @Override
    public void cancelVideoRequest(CancelVideoRequestEvent event) {
        super.cancelVideoRequest(event);
        HLVideoEntryInfo entryInfo = event.galdrVideoEntryInfo;
        // With no entry info nothing is withdrawn on Galdr, but the state still falls back to
        // NO_ACTIVE_SESSION and the cancel is still posted.
        if (entryInfo != null) {
            client.cancelVideoSessionRequest(entryInfo.getSessionToken(),
                    entryInfo.getGaldrRequestArray().getRequestIds());
        }
        client.setClientState(States.NO_ACTIVE_SESSION.getState());
        EventBus.getDefault().post(new OnSessionVideoRequestCanceledBallyhooEvent(event, true));
    }

    /**
     * Hanging up before an answer cancels the outstanding requests.
     */
    @Override
    public void leaveVideoSession(@Nullable LeaveVideoSessionEvent event) {
        // A null event only runs the base handling and leaves the request out; otherwise the
        // event's entry info, or else the active call's, is cancelled.
        if (event == null) {
            super.leaveVideoSession(null);
            return;
        }
        HLVideoEntryInfo entryInfo = event.galdrVideoEntryInfo != null
                ? event.galdrVideoEntryInfo : client.getActiveGaldrCallEntryInfo();
        cancelVideoRequest(new CancelVideoRequestEvent(entryInfo));
    }

    @Override
    public void onVideoRequestReceived(HLVideoEntryInfo entryInfo) {
        super.onVideoRequestReceived(entryInfo);
        checkIncomingVideoRequest(entryInfo);
    }
}
