package com.renvevex.lime.hlsdk.models.galdr.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.GetHelpResponse407;
import com.renvevex.libballyhooj.client.models.GssSessionAuth;
import com.renvevex.libballyhooj.client.models.LinkInfo;
import com.renvevex.libballyhooj.client.models.LinkWorkflow;
import com.renvevex.libballyhooj.client.models.User;
import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.lime.hlsdk.client.HLCall;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.events.OnHelpSpaceSessionReceivedEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.model.LogLevel;
import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.ConnectToHelpSpaceEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.LeaveVideoSessionEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.StartVideoSessionEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.jdeferred2.Promise;

import timber.log.Timber;

/**
 * Idle state. It handles starting, joining or receiving a session and moves the client to the
 * matching next state.
 */
public class NoActiveSession extends HLGaldrClientState {

    /**
     * On success, stores the new entry, switches to HAS_ACTIVE_SESSION and starts the outgoing
     * timer. The video request is then sent through the new current state, so the state switch
     * must come before getClientState(). On failure, the client returns to NO_ACTIVE_SESSION.
     */
    public final void onSessionCreated(
            Deferred sessionCreatedDeferred,
            final HLVideoEntryInfoBuilder hlVideoEntryInfoBuilder,
            final boolean autoAudioPlus, final boolean startInMiniView) {

        sessionCreatedDeferred.addBlocks(
                new Callback<GaldrSession>() {
                    @Override
                    public Object cb(GaldrSession galdrSession) throws Exception {
                        Timber.d("Created session");
                        // Keeps the contacts and request array the caller put in the builder and
                        // adds the new session's id and token.
                        HLVideoEntryInfo hlVideoEntryInfo = hlVideoEntryInfoBuilder.setSession(galdrSession).createHLVideoEntryInfo();
                        client.setActiveGaldrCallEntryInfo(hlVideoEntryInfo);
                        client.setClientState(States.HAS_ACTIVE_SESSION.getState());
                        client.startCallTimerOutgoing(galdrSession.getId());

                        client.getClientState().sendVideoRequest(galdrSession.getToken(), autoAudioPlus, startInMiniView);
                        return true;
                    }
                },
                new Errback() {
                    @Override
                    public Object eb(Throwable throwable) throws Exception {
                        client.setClientState(States.NO_ACTIVE_SESSION.getState());
                        return false;
                    }
                });
    }

    @Override
    public void cancelVideoRequest(CancelVideoRequestEvent cancelVideoRequestEvent) {
        Timber.d(">>>>>>> %s: %s", getClass().getSimpleName(), "cancelVideoRequest");
        // The canceled event is posted even when there is no entry info. The state is reset only
        // when there is one.
        EventBus.getDefault().post(new OnSessionVideoRequestCanceledBallyhooEvent(cancelVideoRequestEvent));

        HLVideoEntryInfo galdrVideoEntryInfo = cancelVideoRequestEvent.galdrVideoEntryInfo;
        if (galdrVideoEntryInfo != null) {
            client.cancelVideoSessionRequest(galdrVideoEntryInfo.getSessionToken(),
                    cancelVideoRequestEvent.galdrVideoEntryInfo.getGaldrRequestArray().getRequestIds());
            client.setClientState(States.NO_ACTIVE_SESSION.getState());
        }
    }

    @Override
    public void connectToCallRollover(int helpSpaceId, int expertUserId, boolean startInMiniView) {
        Timber.d("%s: connectToCallRollover", this.getClass().getSimpleName());
        // This state must be set before the help request. onHelpResponseForCall proceeds only
        // while the client is still WaitingForVideoRequested. Audio Plus is always off for
        // rollover.
        client.setClientState(States.WAITING_FOR_VIDEO_REQUESTED.getState());
        onHelpResponseForCall(client.sessionGetHelp(helpSpaceId, expertUserId), false, startInMiniView);
    }

    @Override
    public void connectToHelpSpace(ConnectToHelpSpaceEvent connectToHelpSpaceEvent) {
        Timber.d("andr-2242 >>>>>>> %s: %s", this.getClass().getSimpleName(), "connectToHelpSpace");
        client.setClientState(States.WAITING_FOR_SESSION_CREATED.getState());
        String url = connectToHelpSpaceEvent.getUrl();

        client.getLinkInfo(url).addBlocks(new Callback<LinkInfo>() {
            @Override
            public Object cb(LinkInfo linkInfo) throws Exception {
                GaldrSession galdrSession = linkInfo.getSession();

                // Prefers another session participant, excluding this client's id, and falls back
                // to the link creator. If neither exists, the entry has no contact fields.
                User otherUser = galdrSession.getNextOtherUser(client.getId());
                if (otherUser == null) {
                    otherUser = linkInfo.getLinkCreator();
                }

                HLVideoEntryInfo hlVideoEntryInfo;
                if (otherUser != null) {
                    hlVideoEntryInfo = new HLVideoEntryInfoBuilder(galdrSession.getId(), galdrSession.getToken())
                            .setUser(otherUser)
                            .createHLVideoEntryInfo();
                } else {
                    hlVideoEntryInfo = new HLVideoEntryInfoBuilder(galdrSession.getId(), galdrSession.getToken())
                            .createHLVideoEntryInfo();
                }

                client.setActiveGaldrCallEntryInfo(hlVideoEntryInfo);
                client.setClientState(States.HAS_ACTIVE_SESSION.getState());
                client.startCallTimerOutgoing(galdrSession.getId());
                // Starts the call right away. Only the SEND_VIDEO_REQUEST workflow also sends a
                // video request, dispatched to whichever state is current at that point.
                startCallWithAuth(hlVideoEntryInfo, connectToHelpSpaceEvent.isStartInMiniView());

                if (linkInfo.getWorkflow() == LinkWorkflow.SEND_VIDEO_REQUEST) {
                    client.getClientState().sendVideoRequest(galdrSession.getToken(), false, connectToHelpSpaceEvent.isStartInMiniView());
                }
                return true;
            }

        }, new Errback() {
            @Override
            public Object eb(Throwable throwable) throws Exception {
                client.setClientState(States.NO_ACTIVE_SESSION.getState());
                EventBus.getDefault().post(new OnHelpSpaceSessionReceivedEvent(throwable));
                // Rethrown after the state reset and event post, so the failure also propagates
                // through the deferred chain.
                throw (Exception) throwable;
            }
        });
    }

    @Override
    public void joinActiveSession(GaldrSession galdrSession) {
        super.joinActiveSession(galdrSession);
        startJoiningSession(galdrSession);
    }


    @Override
    public void leaveVideoSession(@Nullable LeaveVideoSessionEvent leaveVideoSessionEvent) {
        super.leaveVideoSession(leaveVideoSessionEvent);

        if (leaveVideoSessionEvent != null) {
            // Unlike HasActiveSession, there is no fallback to the active entry. Without entry
            // info in the event, nothing is cancelled.
            HLVideoEntryInfo galdrVideoEntryInfo = leaveVideoSessionEvent.galdrVideoEntryInfo;
            if (galdrVideoEntryInfo != null) {
                cancelVideoRequest(new CancelVideoRequestEvent(galdrVideoEntryInfo));
            }
        }

    }

    @Override
    public void onVideoRequestReceived(HLVideoEntryInfo sessionObj) {
        Timber.d(">>>>>>> %s: %s", this.getClass().getSimpleName(), "onVideoRequestReceived");
        // A null request is still logged, timed and stored as the active entry, with an empty
        // session id.
        String galdrSessionId = sessionObj != null ? sessionObj.getSessionId() : "";
        client.sendCallLogEvent(LogLevel.DEBUG, "onVideoRequestReceived & GaldrSessionId: " + galdrSessionId);
        client.startCallTimerIncoming(galdrSessionId);
        EventBus.getDefault().post(new OnSessionVideoRequestedBallyhooEvent(sessionObj));
        client.setActiveGaldrCallEntryInfo(sessionObj);
        client.setClientState(States.RECEIVED_VIDEO_REQUEST.getState());
    }

    @Override
    public void startVideoSession(StartVideoSessionEvent startVideoSessionEvent) {
        Timber.d(">>>>>>> %s: %s", this.getClass().getSimpleName(), "startVideoSession");
        client.setClientState(States.WAITING_FOR_SESSION_CREATED.getState());

        final Deferred sessionCreatedDeferred;
        // A contact token takes precedence over the contact id. The contact is read below on both
        // paths, so it must be non-null even when a token is given.
        if (startVideoSessionEvent.getContactToken() != null) {
            sessionCreatedDeferred = client.createSession(startVideoSessionEvent.getContactToken());
        } else {
            // The contact id must be an int in string form, otherwise parseInt throws
            // NumberFormatException.
            int userId = Integer.parseInt(startVideoSessionEvent.getContact().getId().toString());
            sessionCreatedDeferred = client.createSessionWithContact(userId);
        }

        final HLVideoEntryInfoBuilder hlVideoEntryInfoBuilder = new HLVideoEntryInfoBuilder()
                .setContactDisplayName(startVideoSessionEvent.getContact().getName())
                .setContactAvatarUrl(startVideoSessionEvent.getContact().getAvatarUrl())
                .setContactId(startVideoSessionEvent.getContact().getId())
                .setGaldrRequestArray(new GaldrRequestArray(new String[0], GaldrRequestArray.RequestDirection.OUTGOING));

        onSessionCreated(
                sessionCreatedDeferred,
                hlVideoEntryInfoBuilder,
                startVideoSessionEvent.isAutoEnableAudioPlusMode(),
                startVideoSessionEvent.isStartCallInMiniView());

    }

    @Override
    public void startWorkboxCall(GaldrSession session, boolean autoAudioPlusMode, boolean startInMiniView) {
        Timber.d("%s: startWorkboxSession", this.getClass().getSimpleName());

        // Only session id and token are set. The request array keeps its NO_REQUEST default until
        // sendVideoRequest succeeds.
        HLVideoEntryInfoBuilder hlVideoEntryInfoBuilder = new HLVideoEntryInfoBuilder();
        hlVideoEntryInfoBuilder.setSession(session);

        client.setActiveGaldrCallEntryInfo(hlVideoEntryInfoBuilder.createHLVideoEntryInfo());
        client.setClientState(States.HAS_ACTIVE_SESSION.getState());

        client.getClientState().sendVideoRequest(session.getToken(), autoAudioPlusMode, startInMiniView);
    }

    public final void onHelpResponseForCall(Deferred getHelpDeferred, boolean autoAudioPlusMode, boolean startInMiniView) {
        getHelpDeferred.addBlocks(new Callback<GetHelpResponse407>() {
            @Override
            public Object cb(GetHelpResponse407 r) throws Exception {
                // A response that arrives after the state has changed, for example after a cancel,
                // starts no call and posts no event. The errback below resets state regardless.
                if (client.getClientState() instanceof WaitingForVideoRequested) {
                    client.setClientState(States.SENT_VIDEO_REQUEST.getState());

                    GaldrSession session = r.getGaldrSession();
                    // Records the single request id from the response so a later cancel can send
                    // it.
                    HLVideoEntryInfo hlVideoEntryInfo = new HLVideoEntryInfoBuilder(session.getId(), session.getToken())
                            .setGaldrRequestArray(new GaldrRequestArray(new String[] {r.getRequestId()}, GaldrRequestArray.RequestDirection.OUTGOING))
                            .createHLVideoEntryInfo();
                    client.setActiveGaldrCallEntryInfo(hlVideoEntryInfo);

                    HLClient hlClientInstance = HLClient.INSTANCE;
                    HLCall.Builder hlCallBuilder = new HLCall.Builder()
                            .sessionId(client.getActiveGaldrCallEntryInfo().getSessionId())
                            .sessionToken(r.getGssSessionAuth().getToken())
                            .userToken(client.getCurrentUser().getAuthToken())
                            .gssUrl(r.getGssSessionAuth().getGssServer());
                    // Uses an empty avatar URL for a default avatar. The camera follows the
                    // "turn_on_video_on_join" preference, defaulting to true, and the microphone
                    // is always on.
                    HLCall hlCall = hlCallBuilder.torvatorAPIKey(hlClientInstance.getTorvaTorApiKey())
                            .localUserDisplayName(client.getName())
                            .localUserAvatarUrl(client.getAvatar().isDefault() ? "" : client.getAvatarUrl())
                            .autoEnableCamera(PreferenceManager.getDefaultSharedPreferences(client.getContext()).getBoolean("turn_on_video_on_join", true))
                            .autoEnableMicrophone(true)
                            .autoEnableAudioPlusMode(autoAudioPlusMode)
                            .startInMiniView(startInMiniView)
                            .build();

                    Promise startCallPromise = hlClientInstance.startCall(hlCall, client.getContext());
                    startCallPromise.always((state, resolved, rejected) -> {
                        Timber.d("andr-2090 onAlways NoActiveSession");
                    });


                    // The posted entry carries only session id and token, without contacts or
                    // request ids.
                    HLVideoEntryInfo simplifiedHlVideoEntryInfo = new HLVideoEntryInfoBuilder(session.getId(), session.getToken())
                            .createHLVideoEntryInfo();
                    EventBus.getDefault().post(new OnSessionVideoRequestedBallyhooEvent(simplifiedHlVideoEntryInfo));
                }
                return true;
            }
        }, new Errback() {

            @Override
            public Object eb(Throwable throwable) throws Exception {
                client.setClientState(States.NO_ACTIVE_SESSION.getState());
                // Posts a null entry together with the error, so listeners can tell a failure from
                // a success.
                EventBus.getDefault().post(new OnSessionVideoRequestedBallyhooEvent(null, throwable));
                return false;
            }
        });
    }

    @Override
    public void startVideoSession(User[] contacts, boolean autoAudioPlusMode, boolean startInMiniView) {
        super.startVideoSession(contacts, autoAudioPlusMode, startInMiniView);
        client.setClientState(States.WAITING_FOR_SESSION_CREATED.getState());

        // Every contact id must parse as an int, or NumberFormatException is thrown before any
        // session is created.
        ArrayList<Integer> userIntArgs = new ArrayList();
        for (User contact : contacts) {
            int userId = Integer.parseInt(String.valueOf(contact.getId()));
            userIntArgs.add(userId);
        }

        final HLVideoEntryInfoBuilder hlVideoEntryInfoBuilder = new HLVideoEntryInfoBuilder()
                .setUsers(contacts)
                .setGaldrRequestArray(new GaldrRequestArray(new String[0], GaldrRequestArray.RequestDirection.OUTGOING));

        onSessionCreated(
                client.createSessionWithContacts(userIntArgs.toArray(new Integer[0])),
                hlVideoEntryInfoBuilder,
                autoAudioPlusMode,
                startInMiniView);
    }

    /**
     * Fetches GSS auth for the entry's token, moves to READY_FOR_VIDEO and starts the call. The
     * session id is read from the client's active entry, not the parameter, so that entry must be
     * set first. Audio Plus is always off.
     */
    public final void startCallWithAuth(HLVideoEntryInfo hlVideoEntryInfo, boolean startInMiniView) {
        client.getGssSessionAuth(hlVideoEntryInfo.getSessionToken()).addBlocks(new Callback<GssSessionAuth>() {
            @Override
            @NonNull
            public Object cb(GssSessionAuth gssSessionAuth) throws Exception {
                client.setClientState(States.READY_FOR_VIDEO.getState());

                HLClient hlClientInstance = HLClient.INSTANCE;
                HLCall.Builder hlCallBuilder = new HLCall.Builder()
                        .sessionId(client.getActiveGaldrCallEntryInfo().getSessionId())
                        .sessionToken(gssSessionAuth.getToken())
                        .userToken(client.getCurrentUser().getAuthToken())
                        .gssUrl(gssSessionAuth.getGssServer());
                HLCall hlCall = hlCallBuilder.torvatorAPIKey(hlClientInstance.getTorvaTorApiKey())
                        .localUserDisplayName(client.getName())
                        .localUserAvatarUrl(client.getAvatar().isDefault() ? "" : client.getAvatarUrl())
                        .autoEnableCamera(PreferenceManager.getDefaultSharedPreferences(client.getContext()).getBoolean("turn_on_video_on_join", true))
                        .autoEnableMicrophone(true)
                        .autoEnableAudioPlusMode(false)
                        .startInMiniView(startInMiniView)
                        .build();

                hlClientInstance.startCall(hlCall, client.getContext());
                EventBus.getDefault().post(new OnSessionVideoRequestedBallyhooEvent(client.getActiveGaldrCallEntryInfo()));
                return true;
            }

        }, new Errback() {
            @Override
            public Object eb(Throwable throwable) throws Exception {
                Timber.e("error getting session auth: %s", throwable.getMessage());
                // Failing to get auth returns the client to NO_ACTIVE_SESSION without starting a
                // call.
                client.setClientState(States.NO_ACTIVE_SESSION.getState());
                return false;
            }
        });
    }

}
