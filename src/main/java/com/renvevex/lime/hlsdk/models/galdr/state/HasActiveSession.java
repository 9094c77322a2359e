package com.renvevex.lime.hlsdk.models.galdr.state;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.GssSessionAuth;
import com.renvevex.libballyhooj.client.models.RequestInfo;
import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason;
import com.renvevex.lime.hlsdk.models.galdr.events.AcceptVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.LeaveVideoSessionEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * State used while the client holds an active session. Cancels, leaves, incoming requests and
 * outgoing requests are handled against that session.
 */
public class HasActiveSession extends HLGaldrClientState {

    @Override
    public void cancelVideoRequest(CancelVideoRequestEvent cancelVideoRequestEvent) {
        super.cancelVideoRequest(cancelVideoRequestEvent);
        Timber.d(">>>>>>> %s: %s", getClass().getSimpleName(), "cancelVideoRequest");
        HLVideoEntryInfo galdrCallEntryInfo = cancelVideoRequestEvent.galdrVideoEntryInfo;

        // With no entry info, no cancel reaches the server, but the state still returns to
        // NO_ACTIVE_SESSION and the canceled event is still posted.
        if (galdrCallEntryInfo != null) {
            // Sends every request id held in the entry, so all outstanding requests of this
            // session are cancelled together.
            client.cancelVideoSessionRequest(galdrCallEntryInfo.getSessionToken(),
                    cancelVideoRequestEvent.galdrVideoEntryInfo.getGaldrRequestArray().getRequestIds());
        }

        client.setClientState(States.NO_ACTIVE_SESSION.getState());
        EventBus.getDefault().post(new OnSessionVideoRequestCanceledBallyhooEvent(cancelVideoRequestEvent));
    }

    @Override
    public void joinActiveSession(GaldrSession galdrSession) {
        super.joinActiveSession(galdrSession);

        // pass null here to keep from sending cancel leave video session event to server
        leaveVideoSession(null);
        startJoiningSession(galdrSession);
    }

    @Override
    public void leaveVideoSession(@Nullable LeaveVideoSessionEvent leaveVideoSessionEvent) {
        super.leaveVideoSession(leaveVideoSessionEvent);

        if (leaveVideoSessionEvent != null) {
            // Falls back to the active entry when the event carries none. If both are null, the
            // cancel below only resets state and posts the event.
            HLVideoEntryInfo galdrVideoEntryInfo = leaveVideoSessionEvent.galdrVideoEntryInfo == null ? client.getActiveGaldrCallEntryInfo() : leaveVideoSessionEvent.galdrVideoEntryInfo;
            cancelVideoRequest(new CancelVideoRequestEvent(galdrVideoEntryInfo));
        }
    }

    @Override
    public void onVideoRequestReceived(HLVideoEntryInfo incomingSessionObj) {
        super.onVideoRequestReceived(incomingSessionObj);
        HLVideoEntryInfo activeGaldrCallEntryInfo = client.getActiveGaldrCallEntryInfo();

        // Without both an incoming request and an active entry, the request is neither accepted
        // nor declined.
        if (incomingSessionObj == null || activeGaldrCallEntryInfo == null) {
            return;
        }

        // A request for the session already active is auto-accepted. The state must be switched
        // first so that getClientState() returns the RECEIVED_VIDEO_REQUEST state, and that state
        // performs the accept.
        if (TextUtils.equals(incomingSessionObj.getSessionId(), activeGaldrCallEntryInfo.getSessionId())) {
            client.setClientState(States.RECEIVED_VIDEO_REQUEST.getState());
            client.getClientState().acceptVideoRequest(new AcceptVideoRequestEvent(incomingSessionObj));
        } else {
            // A request for any other session is declined as busy. Only the first request id is
            // sent, so an empty request array throws ArrayIndexOutOfBoundsException.
            client.declineSessionVideoRequest(incomingSessionObj.getSessionToken(),
                    incomingSessionObj.getGaldrRequestArray().getRequestIds()[0],
                    NoAnswerReason.CALL_BUSY,
                    "");
        }
    }

    @Override
    public void sendVideoRequest(@Nullable final String sessionToken, boolean autoAudioPlus, boolean startInMiniView) {
        Timber.d("%s: sendVideoRequest", this.getClass().getSimpleName());
        // A null token is ignored and the state is left unchanged.
        if (sessionToken == null) return;
        // Set before the request goes out so that the callback can check whether the client is
        // still waiting. If the state has moved on, the call is not started.
        client.setClientState(States.WAITING_FOR_VIDEO_REQUESTED.getState());
        client.sendSessionVideoRequest(sessionToken)
                .addBlocks(new Callback<RequestInfo>() {
                               @Override
                               public Object cb(RequestInfo requestInfo) throws Exception {
                                   Timber.d("sendSessionVideoRequest callback.");
                                   if (client.getClientState() instanceof WaitingForVideoRequested) {
                                       Timber.d(">>>>>>> we are waiting for a response.");

                                       HLVideoEntryInfo activeHlVideoEntryInfo = client.getActiveGaldrCallEntryInfo();
                                       if (activeHlVideoEntryInfo == null) {
                                           throw new NullPointerException("activeHlVideoEntryInfo is null");
                                       }
                                       // Stores the server's request ids as OUTGOING on the active
                                       // entry. A later cancel reads them from there.
                                       activeHlVideoEntryInfo.setGaldrRequestArray(new GaldrRequestArray(requestInfo.getRequestIds(), GaldrRequestArray.RequestDirection.OUTGOING));
                                       // The requests ring until answered: a hang-up meanwhile cancels them there.
                                       client.setClientState(States.SENT_VIDEO_REQUEST.getState());
                                       startCall(requestInfo.getGssSessionAuth(), activeHlVideoEntryInfo, autoAudioPlus, startInMiniView)
                                               .always((state, resolved, rejected) -> {
                                                   Timber.d("andr-2090 onAlways HasActiveSession STATE: %s", state);

                                               });
                                   }
                                   // Posted on every success, whether or not the call was started
                                   // above.
                                   EventBus.getDefault().post(new OnSessionVideoRequestedBallyhooEvent(client.getActiveGaldrCallEntryInfo()));
                                   return true;
                               }
                           },
                        new Errback() {
                            @Override
                            public Object eb(Throwable throwable) throws Exception {
                                HLVideoEntryInfo activeHLVideoEntryInfo = client.getActiveGaldrCallEntryInfo();
                                if (BallyhooExceptionDB.isUserNotReachableException(throwable) || BallyhooExceptionDB.isUserNotAvailableException(throwable) || BallyhooExceptionDB.isCallBusyException(throwable)) {
                                    // expected failures are not logged
                                } else {
                                    Timber.e(throwable, "sendSessionVideoRequest errback");
                                }

                                // Any failure, expected or not, while still waiting falls back to
                                // fetching session auth for the same token and starting the call
                                // directly. The state passes through WAITING_FOR_SESSION_AUTH and
                                // then SENT_VIDEO_REQUEST.
                                if (!(client.getClientState() instanceof WaitingForVideoRequested)) {
                                    return true;
                                }
                                client.setClientState(States.WAITING_FOR_SESSION_AUTH.getState());
                                final Class<?> waitingForAuthState = client.getClientState().getClass();
                                client.getGssSessionAuth(sessionToken).addBlocks(new Callback<GssSessionAuth>() {
                                    @Override
                                    @NonNull
                                    public Object cb(GssSessionAuth gssSessionAuth) throws Exception {
                                        if (!waitingForAuthState.isInstance(client.getClientState())) {
                                            return true;
                                        }
                                        HLVideoEntryInfo activeHlVideoEntryInfo = client.getActiveGaldrCallEntryInfo();
                                        if (activeHlVideoEntryInfo == null) {
                                            HasActiveSession.this.cancelVideoRequest(new CancelVideoRequestEvent((HLVideoEntryInfo) null));
                                            return true;
                                        }
                                        client.setClientState(States.SENT_VIDEO_REQUEST.getState());
                                        startCall(gssSessionAuth, activeHlVideoEntryInfo, autoAudioPlus, startInMiniView);
                                        return true;
                                    }
                                }, new Errback() {
                                    @Override
                                    public Object eb(Throwable authThrowable) throws Exception {
                                        Timber.e(authThrowable, "getGssSessionAuth errback");
                                        if (waitingForAuthState.isInstance(client.getClientState())) {
                                            HasActiveSession.this.cancelVideoRequest(new CancelVideoRequestEvent((HLVideoEntryInfo) null));
                                        }
                                        return true;
                                    }
                                });
                                return true;
                            }
                        });
    }

}
