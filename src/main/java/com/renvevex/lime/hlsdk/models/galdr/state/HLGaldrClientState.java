/*
 * Abstract base for the states of a video-session state machine. Each States constant builds one
 * instance of its subclass when the enum is initialised, and transitions hand that shared instance
 * to client.setClientState. Most handlers here only log, so an event reaches real work only where
 * a subclass overrides it. Shared logic covers joining a session through GSS auth into startCall,
 * turning away incoming requests while busy, ending a call once its requests are declined, and the
 * default leave. Equality is by class, which lets isEqualTo match any instance of the same state.
 */
package com.renvevex.lime.hlsdk.models.galdr.state;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.GssSessionAuth;
import com.renvevex.libballyhooj.client.models.User;
import com.renvevex.lime.hlsdk.client.HLCall;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestDeclinedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason;
import com.renvevex.lime.hlsdk.models.galdr.HLGaldrClient;
import com.renvevex.lime.hlsdk.models.galdr.events.AcceptVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.ConnectToHelpSpaceEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.DeclineVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.LeaveVideoSessionEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestAcceptedEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestCanceledEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestDeclinedEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.StartVideoSessionEvent;
import com.renvevex.lime.hlsdk.models.gss.CallEndReason;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantRejectedEvent;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.Promise;

import timber.log.Timber;

public abstract class HLGaldrClientState {

    /**
     * No constructor sets it, so setHlGaldrClient must run before startJoiningSession, startCall,
     * leaveVideoSession, checkIncomingVideoRequest or onSessionVideoRequestDeclined, which all
     * dereference it. On a shared constant instance, the last client set applies to every user of
     * that constant.
     */
    public HLGaldrClient client;

    public enum States {
        NO_ACTIVE_SESSION(new NoActiveSession()),
        WAITING_FOR_SESSION_CREATED(new WaitingForSessionCreated()),
        HAS_ACTIVE_SESSION(new HasActiveSession()),
        WAITING_FOR_VIDEO_REQUESTED(new WaitingForVideoRequested()),
        SENT_VIDEO_REQUEST(new SentVideoRequest()),
        RECEIVED_VIDEO_REQUEST(new ReceivedVideoRequest()),
        WAITING_FOR_ACCEPT(new WaitingForAccept()),
        WAITING_FOR_DECLINE(new WaitingForDecline()),
        WAITING_FOR_SESSION_AUTH(new WaitingForSessionAuth()),
        READY_FOR_VIDEO(new ReadyForVideo());

        public final HLGaldrClientState state;

        States(HLGaldrClientState state) {
            this.state = state;
        }

        public HLGaldrClientState getState() {
            return state;
        }

        /**
         * Because equals compares classes, another instance of the same subclass also matches.
         * Null matches only when state is null, which no constant has.
         */
        public boolean isEqualTo(HLGaldrClientState otherState) {
            return state == otherState || (state != null && state.equals(otherState));
        }
    }

    /**
     * This and the other default handlers only log the concrete class name, so a state ignores any
     * event whose handler it does not override.
     */
    public void startVideoSession(StartVideoSessionEvent videoSessionEvent) {
        Timber.d(">>>>>>> " + getClass().getSimpleName() + ": startVideoSession");
    }

    public void startWorkboxCall(GaldrSession session, boolean waitingRoom, boolean workboxCall) {
        Timber.d(">>>>>>> " + getClass().getSimpleName() + ": startWorkboxCall");
    }

    public void startVideoSession(User[] contacts, boolean initById, boolean initConsumerSession) {
        Timber.d(">>>>>>>" + getClass().getSimpleName() + ": startVideoSession with contacts");
    }

    public void connectToHelpSpace(ConnectToHelpSpaceEvent connectToHelpSpaceEvent) {
        Timber.d(">>>>>>> " + getClass().getSimpleName() + ": connectToHelpSpace");
    }

    public void connectToCallRollover(int sessionId, int helpspaceId, boolean isFromGroupWaitingRoom) {
        Timber.d(">>>>>>> " + getClass().getSimpleName() + ": connectToCallRollover");
    }

    public void startJoiningSession(GaldrSession session) {
        // Reuses the active entry only when this session is already the active one. Joining
        // session 42 while 42 is active keeps its existing entry; any other id builds a fresh
        // entry and makes it active.
        HLVideoEntryInfo entryInfo = client.isGaldrSessionActiveSession(session.getId()) ?
                client.getActiveGaldrCallEntryInfo() :
                null;
        if (entryInfo == null) {
            entryInfo = new HLVideoEntryInfoBuilder().setSession(session).createHLVideoEntryInfo();
            client.setActiveGaldrCallEntryInfo(entryInfo);
        }

        // State and joining id are set before the asynchronous auth request, so anything checking
        // them meanwhile sees WAITING_FOR_SESSION_AUTH and this session id.
        client.setClientState(States.WAITING_FOR_SESSION_AUTH.getState());
        client.onJoinActiveSession(entryInfo);
        client.setJoiningActiveSessionId(session.getId());
        client.getGssSessionAuth(entryInfo.getSessionToken())
                .addBlocks((GssSessionAuth gssSessionAuth) -> {
                    // Reads the active entry again instead of the local one, so it uses whatever
                    // entry is active when the auth arrives; audio-plus and mini view are off.
                    startCall(gssSessionAuth, client.getActiveGaldrCallEntryInfo(), false, false)
                            .always((state, resolve, reject) -> {
                                Timber.d("joinActiveSession onAlways startCall");
                                if (state == Promise.State.REJECTED) {
                                    client.setClientState(States.NO_ACTIVE_SESSION.getState());
                                    HLClient.INSTANCE.stopCurrentCall(CallEndReason.UNKNOWN);
                                }
                                client.setJoiningActiveSessionId(null);
                            });
                    Timber.d(">>>>>> joinActiveSession acceptSessionVideoRequest callback.");
                    return Boolean.TRUE;
                }, reject -> {
                    Timber.d("joinActiveSession acceptSessionVideoRequest errback: %s", reject.getMessage());
                    client.setClientState(States.NO_ACTIVE_SESSION.getState());
                    client.setJoiningActiveSessionId(null);
                    return Boolean.FALSE;
                });
    }

    /**
     * The state becomes READY_FOR_VIDEO before the call starts (a sent request's call stays in
     * SENT_VIDEO_REQUEST until it is answered) and is not changed here if starting fails. A
     * default avatar is sent as an empty URL. The camera follows the "turn_on_video_on_join"
     * preference, which defaults to true, and the microphone is always enabled.
     */
    public Promise<?, ?, ?> startCall(
            GssSessionAuth gssSessionAuth,
            HLVideoEntryInfo entryInfo,
            boolean autoEnableAudioPlusMode,
            boolean startInMiniView) {
        if (!States.SENT_VIDEO_REQUEST.isEqualTo(client.getClientState())) {
            client.setClientState(States.READY_FOR_VIDEO.getState());
        }
        // The session id comes from the entry info, the session token and GSS server from the auth
        // just received, and the user token from the current user.
        HLCall call = new HLCall.Builder()
                .sessionId(entryInfo.getSessionId())
                .sessionToken(gssSessionAuth.getToken())
                .userToken(client.getCurrentUser().getAuthToken())
                .gssUrl(gssSessionAuth.getGssServer())
                .torvatorAPIKey(HLClient.INSTANCE.getTorvaTorApiKey())
                .localUserDisplayName(client.getName())
                .localUserAvatarUrl(client.getAvatar().isDefault() ? "" : client.getAvatarUrl())
                .autoEnableCamera(PreferenceManager.getDefaultSharedPreferences(client.getContext()).getBoolean("turn_on_video_on_join", true))
                .autoEnableMicrophone(true)
                .autoEnableAudioPlusMode(autoEnableAudioPlusMode)
                .startInMiniView(startInMiniView)
                .build();

        // The attached always callback only logs, and the promise returned is the one from
        // HLClient.startCall, so callers can add their own handlers.
        return HLClient.INSTANCE.startCall(call, client.getContext())
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object o, Object o1) {
                        Timber.d("andr-2090 onAlways HasActiveSession STATE: %s", state);
                    }
                });
    }

    public void joinActiveSession(GaldrSession session) {
        Timber.d(">>>>>> " + getClass().getSimpleName() + ": joinActiveSession");
    }

    public HLGaldrClient getHlGaldrClient() {
        return client;
    }

    public void setHlGaldrClient(HLGaldrClient client) {
        this.client = client;
    }

    /**
     * Any two instances of the same state subclass compare equal, and hashCode uses the class to
     * stay consistent with that.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj != null && obj.getClass() == getClass());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    public void onVideoRequestReceived(HLVideoEntryInfo entryInfo) {
        Timber.d("andr-2090 >>>>>>> " + getClass().getSimpleName() + ": onVideoRequestReceived");
    }

    public void sendVideoRequest(String userId, boolean audioOnly, boolean workboxCall) {
        Timber.d(">>>>>>> " + getClass().getSimpleName() + ": sendVideoRequest");
    }

    /**
     * Unlike most defaults this one acts: a state that does not override it drops the client to
     * NO_ACTIVE_SESSION. The event may be null and is not read.
     */
    public void leaveVideoSession(@Nullable LeaveVideoSessionEvent event) {
        Timber.d(">>>>>>> " + getClass().getSimpleName() + ": leaveVideoSession");
        client.setClientState(States.NO_ACTIVE_SESSION.getState());
    }

    public void acceptVideoRequest(AcceptVideoRequestEvent event) {
        Timber.d(">>>>>>> " + getClass().getSimpleName() + ": acceptVideoRequest");
    }

    public void cancelVideoRequest(CancelVideoRequestEvent event) {
        Timber.d("andr-2086 >>>>>>> " + getClass().getSimpleName() + ": cancelVideoRequest");
    }

    public void onSessionVideoRequestAccepted(SessionVideoRequestAcceptedEvent event) {
        Timber.d(">>>>>>> " + getClass().getSimpleName() + ": onSessionVideoRequestAccepted");
    }

    public void onSessionVideoRequestCanceled(SessionVideoRequestCanceledEvent event) {
        Timber.d(">>>>>>> " + getClass().getSimpleName() + ": onSessionVideoRequestCanceled");
    }

    public void declineVideoRequest(DeclineVideoRequestEvent event) {
        Timber.d("^^^^ >>>>>>> " + getClass().getSimpleName() + ": declineVideoRequest");
    }

    public void checkIncomingVideoRequest(HLVideoEntryInfo info) {
        // A null info turns all three values into empty strings; only the first request id in the
        // array is used.
        Serializable contactId = info != null ? info.getContactId() : "";
        String token = info != null ? info.getSessionToken() : "";
        String requestId = info != null ? info.getGaldrRequestArray().getRequestIds()[0] : "";

        // A request from this client's own id is only logged. One from a contact other than the
        // active call's contact is declined as busy with an empty message; with active contact
        // "17", a request from "23" is declined. A request from "17" is left alone.
        if (contactId.equals(String.valueOf(client.getId()))) {
            Timber.d("clientSessionVideoRequested: receive video request from self");
        } else if (!contactId.equals(client.getActiveGaldrCallEntryInfo().getContactId())) {
            client.declineSessionVideoRequest(token, requestId, NoAnswerReason.CALL_BUSY, "");
        }
    }

    public void onSessionVideoRequestDeclined(SessionVideoRequestDeclinedEvent event) {
        Timber.d("%s: onSessionVideoRequestDeclined", getClass().getSimpleName());
        // Declines for another session, or arriving with no active call, are ignored.
        if (client.getActiveGaldrCallEntryInfo() == null || !TextUtils.equals(event.getGaldrSessionId(), client.getActiveGaldrCallEntryInfo().getSessionId())) {
            return;
        }
        Timber.d("Decline call reason: %s", event.getReason().toString());

        // Only an explicit decline marks its request id on the entry. A busy or timeout reply
        // marks nothing, so it ends the call only if isAllRequestIdsDeclined already reports true.
        if (event.getReason() == NoAnswerReason.CALL_DECLINED) {
            client.getActiveGaldrCallEntryInfo().onRequestDeclined(event.getRequestId());
        }

        boolean canEndCall = client.getActiveGaldrCallEntryInfo().isAllRequestIdsDeclined();

        // With two requests sent, a first CALL_DECLINED leaves the call ringing, and the second
        // ends it as RECEIVER_DECLINED. NO_EXPERTS_AVAILABLE ends the call at once, whatever the
        // other requests did.
        if (canEndCall || event.getReason() == NoAnswerReason.NO_EXPERTS_AVAILABLE) {
            if (event.getReason() == NoAnswerReason.NO_EXPERTS_AVAILABLE) {
                HLClient.INSTANCE.stopCurrentCall(CallEndReason.NO_EXPERTS_AVAILABLE);
            } else {
                // Reset call context if receiver declined our call
                HLClient.INSTANCE.stopCurrentCall(CallEndReason.RECEIVER_DECLINED);
            }
            // Listeners get the active entry, the reason and the server message; the state becomes
            // NO_ACTIVE_SESSION only after this post.
            OnSessionVideoRequestDeclinedBallyhooEvent onSessionVideoRequestDeclinedBallyhooEvent =
                    new OnSessionVideoRequestDeclinedBallyhooEvent(
                            client.getActiveGaldrCallEntryInfo(),
                            event.getReason(),
                            event.getMessage());
            EventBus.getDefault().post(onSessionVideoRequestDeclinedBallyhooEvent);

            client.setClientState(States.NO_ACTIVE_SESSION.getState());
        } else {
            Timber.d("Receiver didn't answer our call: %s", event.getReason().toString());
        }
    }

    public void onParticipantRejected(ParticipantRejectedEvent event) {
        Timber.d(">>>>>> " + getClass().getSimpleName() + ": onParticipantRejected");
    }

    public void onCallReady() {
        Timber.d(">>>>>> " + getClass().getSimpleName() + ": onCallReady");
    }
}
