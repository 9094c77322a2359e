package com.renvevex.lime.hlsdk.models.galdr.state;

import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason;
import com.renvevex.lime.hlsdk.models.galdr.events.AcceptVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.LeaveVideoSessionEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.StartVideoSessionEvent;
import com.renvevex.lime.hlsdk.models.gss.CallEndReason;

import java.io.Serializable;

import timber.log.Timber;

/**
 * Base for states waiting on a server reply. Incoming requests are declined as busy unless they
 * come from the contact of the active session. Local leave and start actions only record a call
 * intent.
 */
public abstract class WaitingForResponse extends HLGaldrClientState {

    @Override
    public void leaveVideoSession(@Nullable LeaveVideoSessionEvent event) {
        // The super call runs first. A null event leaves the current call intent unchanged.
        super.leaveVideoSession(event);
        if(event != null) {
            client.setCallIntent(new CallIntent(event.getReason()));
        }
    }

    // by default, decline any new video request
    // subclasses should handle this as necessary, if state is not supposed to declined
    @Override
    public void onVideoRequestReceived(HLVideoEntryInfo galdrVideoEntryInfo) {
        // These defaults let a null entry info still reach the self check and the decline call,
        // with empty values.
        Serializable requestContactId = "";
        String sessionToken = "";
        String requestId = "";
        if(galdrVideoEntryInfo != null) {
            requestContactId = galdrVideoEntryInfo.getContactId();
            sessionToken = galdrVideoEntryInfo.getSessionToken();
            // Only the first request id is used for the decline.
            requestId = galdrVideoEntryInfo.getGaldrRequestArray().getRequestIds()[0];
        }

        Timber.d(">>>>>>> " + this.getClass().getSimpleName() +
                ": onVideoRequestReceived on: " + client.getId() +
                " from: " + requestContactId);

        // if the requester is self
        if(requestContactId.equals(String.valueOf(client.getId()))) return;

        // A request from the same contact as the active session is accepted on that session
        // instead of being declined.
        if(client.getActiveGaldrCallEntryInfo() != null) {
            Timber.d(">>>>>>> we already have an active session.");
            HLVideoEntryInfo activeGaldrCallEntryInfo = client.getActiveGaldrCallEntryInfo();
            if(requestContactId.equals(String.valueOf(activeGaldrCallEntryInfo.getContactId()))) {
                Timber.d(">>>>>>> and it is with the same person who is calling us. Let's accept.");
                // The state is set before acceptVideoRequest, because the accept goes through
                // getClientState() and so runs in RECEIVED_VIDEO_REQUEST.
                client.setClientState(HLGaldrClientState.States.RECEIVED_VIDEO_REQUEST.getState());
                client.getClientState().acceptVideoRequest(
                        new AcceptVideoRequestEvent(activeGaldrCallEntryInfo));
                return;
            }
        }

        // This final copy lets the anonymous callback capture the value.
        final Serializable requestContactIdForCallbacks = requestContactId;
        // we already have an active session, decline a new one
        client.declineSessionVideoRequest(sessionToken, requestId, NoAnswerReason.CALL_BUSY, "").
                addBlocks(new Callback<Object>() {
            @Override
            public Object cb(Object o) throws Exception {
                Timber.d(">>>>>>> declineSessionVideoRequest callback.");

                // The active session is checked again after the decline completes, since it may
                // have changed meanwhile. A same-contact match still switches to accept; anything
                // else falls back to NO_ACTIVE_SESSION.
                if(client.getActiveGaldrCallEntryInfo() != null) {

                    HLVideoEntryInfo activeGaldrCallEntryInfo = client.getActiveGaldrCallEntryInfo();

                    if (requestContactIdForCallbacks.equals(String.valueOf(activeGaldrCallEntryInfo.getContactId()))) {

                        client.setClientState(HLGaldrClientState.States.RECEIVED_VIDEO_REQUEST.getState());
                        client.getClientState().acceptVideoRequest(new AcceptVideoRequestEvent(
                                activeGaldrCallEntryInfo));

                        return true;
                    }
                }
                client.setClientState(HLGaldrClientState.States.NO_ACTIVE_SESSION.getState());
                return true;
            }
        }, new Errback() {
            @Override
            public Object eb(Throwable throwable) throws Exception {
                // A failed decline still moves to NO_ACTIVE_SESSION, so the client never stays
                // stuck waiting. It returns false where the callback returns true.
                Timber.d(">>>>>>> declineSessionVideoRequest errback: %s", throwable.getMessage());
                client.setClientState(HLGaldrClientState.States.NO_ACTIVE_SESSION.getState());
                return false;
            }
        });
    }

    // by default, any state in WaitingFor* is not supposed to
    // start another video session
    @Override
    public void startVideoSession(StartVideoSessionEvent event) {
        // No session is started here. Only an intent for the contact is recorded, with
        // LOCAL_HUNGUP as its reason.
        Timber.d(">>>>>>> " + this.getClass().getSimpleName() + ": startVideoSession");
        client.setCallIntent(new CallIntent(event.getContact(), CallEndReason.LOCAL_HUNGUP));
    }
}
