/*
 * Handles the state while an incoming request rings. Accepting stores the entry info as the active
 * call and walks the client through WAITING_FOR_ACCEPT and WAITING_FOR_SESSION_AUTH while the GSS
 * session auth is fetched. Declining waits in WAITING_FOR_DECLINE for Galdr's answer. Every path
 * that cannot go on ends in NO_ACTIVE_SESSION, and each override runs the base class's handling
 * first.
 */
package com.renvevex.lime.hlsdk.models.galdr.state;

import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.client.models.GssSessionAuth;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason;
import com.renvevex.lime.hlsdk.models.galdr.events.AcceptVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.DeclineVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.LeaveVideoSessionEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestCanceledEvent;

import org.greenrobot.eventbus.EventBus;

import android.text.TextUtils;

import timber.log.Timber;

/**
 * An incoming video request is ringing. The user accepts it (the request is accepted on Galdr,
 * the GSS auth fetched and the call started) or declines it; the caller may cancel it.
 */
public class ReceivedVideoRequest extends HLGaldrClientState {

    @Override
    public void acceptVideoRequest(AcceptVideoRequestEvent event) {
        super.acceptVideoRequest(event);
        // The event's entry info wins; when it carries none, the active call's is used, and with
        // neither the client simply drops to NO_ACTIVE_SESSION.
        final HLVideoEntryInfo entryInfo = event.galdrVideoEntryInfo != null
                ? event.galdrVideoEntryInfo : client.getActiveGaldrCallEntryInfo();
        if (entryInfo == null) {
            client.setClientState(States.NO_ACTIVE_SESSION.getState());
            return;
        }
        // Stored before the state changes so that the states that follow read this entry.
        client.setActiveGaldrCallEntryInfo(entryInfo);
        client.setClientState(States.WAITING_FOR_ACCEPT.getState());
        client.onJoinActiveSession(entryInfo);
        // While the auth is fetched the client sits in WAITING_FOR_SESSION_AUTH, where a cancel is
        // only recorded as a CallIntent to be carried out later.
        client.setClientState(States.WAITING_FOR_SESSION_AUTH.getState());
        client.getGssSessionAuth(entryInfo.getSessionToken())
                .addBlocks((GssSessionAuth gssSessionAuth) -> {
                    startCall(gssSessionAuth, entryInfo, false, false);
                    return Boolean.TRUE;
                }, reject -> {
                    // A failed fetch leaves the call unstarted and returns the client to
                    // NO_ACTIVE_SESSION.
                    Timber.d("acceptVideoRequest getGssSessionAuth errback: %s", reject.getMessage());
                    client.setClientState(States.NO_ACTIVE_SESSION.getState());
                    return Boolean.FALSE;
                });
    }

    @Override
    public void declineVideoRequest(DeclineVideoRequestEvent event) {
        super.declineVideoRequest(event);
        HLVideoEntryInfo entryInfo = event.galdrVideoEntryInfo != null
                ? event.galdrVideoEntryInfo : client.getActiveGaldrCallEntryInfo();
        if (entryInfo == null) {
            client.setClientState(States.NO_ACTIVE_SESSION.getState());
            return;
        }
        client.setClientState(States.WAITING_FOR_DECLINE.getState());
        String[] requestIds = entryInfo.getGaldrRequestArray().getRequestIds();
        // Only the first of the session's request ids is declined.
        String requestId = requestIds != null && requestIds.length > 0 ? requestIds[0] : "";
        client.declineSessionVideoRequest(entryInfo.getSessionToken(), requestId, event.getReason(), "")
                .addBlocks(result -> {
                    // Success and failure both end in NO_ACTIVE_SESSION, so the client never stays
                    // in WAITING_FOR_DECLINE.
                    client.setClientState(States.NO_ACTIVE_SESSION.getState());
                    return Boolean.TRUE;
                }, reject -> {
                    Timber.d("declineSessionVideoRequest errback: %s", reject.getMessage());
                    client.setClientState(States.NO_ACTIVE_SESSION.getState());
                    return Boolean.FALSE;
                });
    }

    /**
     * Leaving while the request rings declines it.
     */
    @Override
    public void leaveVideoSession(@Nullable LeaveVideoSessionEvent event) {
        // A null event gives a null entry, so declineVideoRequest falls back to the active call's
        // entry.
        declineVideoRequest(new DeclineVideoRequestEvent(
                event != null ? event.galdrVideoEntryInfo : null, NoAnswerReason.CALL_DECLINED));
    }

    /**
     * The caller gave up: only a cancel for the ringing session counts.
     */
    @Override
    public void onSessionVideoRequestCanceled(SessionVideoRequestCanceledEvent event) {
        super.onSessionVideoRequestCanceled(event);
        HLVideoEntryInfo entryInfo = client.getActiveGaldrCallEntryInfo();
        // A cancel naming another Galdr session, or arriving with no active call, leaves the
        // ringing request alone.
        if (entryInfo == null || !TextUtils.equals(entryInfo.getSessionId(), event.getGaldrSessionId())) {
            return;
        }
        client.setClientState(States.NO_ACTIVE_SESSION.getState());
        EventBus.getDefault().post(new OnSessionVideoRequestCanceledBallyhooEvent(new CancelVideoRequestEvent(entryInfo), false));
    }

    @Override
    public void onVideoRequestReceived(HLVideoEntryInfo entryInfo) {
        super.onVideoRequestReceived(entryInfo);
        // A further request arriving while this one rings goes through the same base check as in
        // the other states.
        checkIncomingVideoRequest(entryInfo);
    }
}
