/*
 * Holds the parameters of one GSS session and the client connection that serves it, and receives
 * that client's events as its delegate. The steps run in order: setSessionAuth supplies the
 * server, connectToGss swaps the NullClient placeholder for a live GssClient, and authenticate
 * stores the access token that leave, info, join and checkPendingCall then pass on.
 * shutdownGssClient stops the client, puts the placeholder back and clears the join data, so
 * getCallId falls back to fallbackCallId. The delegate callbacks are no-op defaults for subclasses
 * to override; most return false, chat-message and host-change return true, and the
 * session-command callback returns null.
 */
package com.renvevex.lime.hlsdk.models.gss;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.renvevex.libballyhooj.client.NullClient;
import com.renvevex.libballyhooj.client.models.GssSessionAuth;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.gss.GssClient;
import com.renvevex.libballyhooj.gss.GssClientDelegate;
import com.renvevex.libballyhooj.gss.GssClientInterface;
import com.renvevex.libballyhooj.gss.models.Access;
import com.renvevex.libballyhooj.gss.models.Chat;
import com.renvevex.libballyhooj.gss.models.ChatMessage;
import com.renvevex.libballyhooj.gss.models.GssSessionJoinResponse;
import com.renvevex.libballyhooj.gss.models.GssSessionReadyInfo;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.ReceptionUser;
import com.renvevex.libballyhooj.gss.models.RejectedReason;
import com.renvevex.libballyhooj.gss.models.SessionType;
import com.renvevex.libballyhooj.gss.models.state.GssSessionState;
import com.renvevex.libballyhooj.gss.models.state.GssSessionStateFactory;
import com.renvevex.lime.hlsdk.client.HLClient;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 *  Base class for GSS sessions.  Encapsulates the basic session/authentication parameters, but doesn't
 *  provide controller interfaces.
 */
public abstract class BaseGssSession implements GssClientDelegate, GssSessionStateProvider {
    /**
     * AR_CHANNEL_VIDEO is the only channel that joinSession puts in the ar_channel list;
     * AR_CHANNEL_OPENTOK is not referenced in this class.
     */
    public static final String AR_CHANNEL_VIDEO = "video";
    public static final String AR_CHANNEL_OPENTOK = "opentok";
    public static final String PROTOCOL_GSS = "gss";
    /**
     * Only a URI scheme equal to gss+ssl makes the connection secure, so a plain gss scheme or any
     * other scheme connects without SSL.
     */
    public static final String PROTOCOL_GSS_SSL = "gss+ssl";
    /**
     * Used when the server URI gives no port, because URI.getPort returns -1 in that case.
     */
    public static final int DEFAULT_GSS_PORT = 443;
    public static final String PLATFORM_ANDROID = "android";
    public static final String PARTICIPANT_TYPE_OWNER = "owner";
    public static final String PARTICIPANT_TYPE_GUEST = "guest";
    /**
     * Offered in full to the server on every join as the schema versions this client can handle.
     */
    public static final Integer[] SUPPORTED_SCHEMA_VERSIONS = new Integer[]{10, 11, 12, 13, 14, 15, 16, 17};
    /**
     * Starts as guest in the constructor, and authenticate resets it from the permissions it is
     * granted.
     */
    public @ParticipantType String participantType;

    public int sessionSchema;
    /**
     * GSS access token
     */
    public String accessToken;

    /**
     * GSS auth for this session
     */
    public GssSessionAuth sessionAuth;

    /**
     * Gss session ready info
     */
    public GssSessionReadyInfo readyInfo;

    /**
     * Fallback call id used when no join response is available.
     */
    public String fallbackCallId;

    /**
     * The client connection
     */
    public GssClientInterface gssClient = NullClient.getInstance();

    /**
     * The session type granted on authentication
     */
    public SessionType sessionType;

    /**
     * Preferred source of the call id, and cleared by shutdownGssClient.
     */
    public GssSessionJoinResponse joinResponse;

    public String savedCallId;

    /**
     * While null, getGssSessionState returns the factory's dummy state and getSchema returns 1.
     */
    @Nullable
    public GssSessionState sessionState;

    /**
     * Checked only by lint, because SOURCE retention keeps the annotation out of the compiled
     * class, so setParticipantType still accepts any string at runtime.
     */
    @StringDef({PARTICIPANT_TYPE_OWNER, PARTICIPANT_TYPE_GUEST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParticipantType {}

    public BaseGssSession() {
        participantType = BaseGssSession.PARTICIPANT_TYPE_GUEST;
    }

    /**
     * Passes the token stored by authenticate, so it is null if leave runs before authentication.
     * The call goes to the current client, which is the NullClient until connectToGss has run.
     */
    public Deferred leaveSession() {
        return gssClient.leave(this.accessToken);
    }

    /**
     * Does nothing without sessionAuth. When a client is already active, the existing one is kept
     * and no second connection is opened.
     */
    public void connectToGss() {
        Timber.d(">>>>>>> connecting to GSS on: %s", this);
        if (sessionAuth == null) {
            Timber.w("failed to connect to GSS: session auth is null");
            return;
        }

        ConnectionConfiguration config = createConnectionConfiguration();

        // only start a new client if not already active
        if (!isActive() && config != null) {
            // Replacing the NullClient is what makes isActive true. Registering this object as the
            // delegate routes every client event to the callbacks below.
            gssClient = new GssClient(config);
            gssClient.setGssClientDelegate(this);
            Timber.d(">>>>>>> new GssClient: %s", gssClient);
        }
    }

    /**
     * Example: a server URI with scheme gss+ssl and port 8443 gives secure true and port 8443, and
     * a gss URI with no port gives secure false and port 443. A null or unparsable server string
     * throws inside the try, so the method logs it and returns null, and connectToGss then skips
     * creating a client.
     */
    public ConnectionConfiguration createConnectionConfiguration() {
        if (sessionAuth == null) {
            Timber.w("failed to create connection configuration: session auth is null");
            return null;
        }

        ConnectionConfiguration config = null;
        String serverPath = sessionAuth.getGssServer();
        try {
            URI uri = new URI(serverPath);
            boolean secure = PROTOCOL_GSS_SSL.equals(uri.getScheme());
            int port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_GSS_PORT;

            // The two string literals and the API key from HLClient are passed through to the
            // configuration exactly as given.
            config = new ConnectionConfiguration(uri.getHost(), port, secure, "401", "119", HLClient.INSTANCE.getTorvaTorApiKey());
        } catch (Exception e) {
            Timber.e(e, "failed to parse GSS URL: %s", serverPath);
        }

        return config;
    }


    public @ParticipantType String getParticipantType() {
        return participantType;
    }

    /**
     * Calls stop only on a real client, but always resets to the NullClient and drops readyInfo
     * and joinResponse. sessionAuth, accessToken and participantType are kept, so calling
     * connectToGss again reconnects with the same credentials. It also asks HLClient's Galdr
     * client to invalidate its recent active sessions.
     */
    public void shutdownGssClient() {
        Timber.d(">>>>>>> shutdownGssClient");
        if (!(gssClient instanceof NullClient)) {
            Timber.d(">>>>>>> shutdownGssClient:: stop was called on: %s", gssClient);
            gssClient.stop();
        }
        gssClient = NullClient.getInstance();
        readyInfo = null;
        joinResponse = null;
        HLClient.INSTANCE.getHlGaldrClient().invalidateRecentActiveSessions();
        Timber.d(">>>>>>> shutdownGssClient finished");
    }

    /**
     * @return the call id of the join response if one is available, otherwise the fall back call id if provided,
     * and null if no known call id is available.
     */
    @Nullable
    public String getCallId() {
        // When a join response exists, its call id is returned even if that id is null, and the
        // fallback is not consulted.
        if (joinResponse != null) {
            return joinResponse.getCallId();
        }

        // TextUtils.isEmpty treats both null and "" as absent, so an empty fallback gives null.
        if (!TextUtils.isEmpty(this.fallbackCallId)) {
            return this.fallbackCallId;
        }

        return null;
    }

    @NonNull
    @Override
    public GssSessionState getGssSessionState() {
        // Never returns null, so callers need no null check.
        return sessionState != null ? sessionState : GssSessionStateFactory.getInstance().getDummyState();
    }

    public int getSchema() {
        // Without a session state the schema reported is 1, which is below every version in
        // SUPPORTED_SCHEMA_VERSIONS.
        return sessionState != null ? sessionState.getVersion() : 1;
    }


    public boolean isActive() {
        // Active means the field holds any client other than the NullClient placeholder.
        return !(gssClient instanceof NullClient);
    }

    public void setSessionAuth(final GssSessionAuth auth) {
        this.sessionAuth = auth;
    }

    /**
     * Returns the client's Deferred with a callback attached that casts the result to Access. The
     * callback stores the token and session type, and sets owner if the permissions contain
     * "owner", otherwise guest.
     */
    public Deferred authenticate(final String userId, final String hardToken, final String softToken) {
        Deferred deferred = gssClient.authenticate(userId, hardToken, softToken);
        deferred.addCallback(new Callback() {
            public Object onAccessGranted(Access access) throws Exception {
                accessToken = access.getToken();
                sessionType = access.getSessionType();
                if (access.getPermissions().contains(PARTICIPANT_TYPE_OWNER)) {
                    participantType = PARTICIPANT_TYPE_OWNER;
                } else {
                    participantType = PARTICIPANT_TYPE_GUEST;
                }
                return Boolean.TRUE;
            }

            @Override
            public Object cb(Object o) throws Exception {
                onAccessGranted((Access) o);
                return Boolean.TRUE;
            }
        });
        return deferred;
    }

    public Deferred fetchSessionInfo() {
        return gssClient.info(this.accessToken);
    }

    /**
     * Join the GSS session.
     *
     * @param sessionId     the GSS session id
     * @param authToken     the GSS participant auth token
     * @param binaryChannel the binary channel value passed to GSS
     * @return a Deferred
     */
    public Deferred joinSession(String sessionId, String authToken, String binaryChannel) {
        // The AR parameters sent are the video channel list and ar_capable=false. The title and
        // location of the current user from HLClient are sent as the participant name and
        // location.
        HashMap<String, Object> arMap = new HashMap<String, Object>();
        arMap.put("ar_channel", new Object[]{AR_CHANNEL_VIDEO});
        arMap.put("ar_capable", false);
        final String name = HLClient.INSTANCE.getCurrentUser().getTitle();
        final String location = HLClient.INSTANCE.getCurrentUser().getLocation();
        return gssClient.join(this.accessToken, sessionId, SUPPORTED_SCHEMA_VERSIONS, authToken, arMap, binaryChannel, name, location, PLATFORM_ANDROID);
    }

    public Deferred checkPendingCall() {
        return gssClient.checkPendingCall(accessToken);
    }


    /**
     * Cast GSS command to the group
     */
    public Deferred castCommand(String methodName, String method, Object[] params) {
        Deferred deferred = gssClient.castCommand(methodName, method, params);
        // Attaches result and error handlers that both return null, then hands the same Deferred
        // back to the caller.
        deferred.addBlocks(o -> null, e -> null);
        return deferred;
    }

    public final void setParticipantType(@ParticipantType String participantType) {
        this.participantType = participantType;
    }

    /**
     * Send GSS command to the specified client
     */
    public Deferred sendCommand(String clientId, String method, Object[] params) {
        Deferred deferred = gssClient.sendCommand(clientId, method, params);
        // Attaches the same null-returning pair of handlers as castCommand.
        deferred.addBlocks(o -> null, e -> null);
        return deferred;
    }

    /**
     * Default delegate callbacks start here, and each one does nothing unless a subclass overrides
     * it.
     */
    @Override
    public boolean onGssClientConnecting() {
        return false;
    }

    @Override
    public boolean onGssClientConnected() {
        return false;
    }

    @Override
    public boolean onGssClientProtocolError(String errorMessage) {
        return false;
    }

    @Override
    public boolean gssStateRefreshed(String sessionId, String groupId, GssSessionState sessionState, Integer revision) {
        return false;
    }

    @Override
    public boolean gssSessionReady(String sessionId, String groupId, String clientId,
                                   GssSessionReadyInfo readyInfo, String hand, Integer schema) {
        return false;
    }

    @Override
    public boolean gssSessionVideoEnded(String eventId, String name, String originId) {
        return false;
    }

    @Override
    public boolean gssClientStateChanged(String eventId, String name, String originId, GssStateCommand stateCommand, int revision) {
        return false;
    }

    @Override
    public boolean gssClientStateBatchChanged(String eventId, String name, String originId, ArrayList<GssStateCommand> stateCommands, String userId, int revision) {
        return false;
    }

    @Override
    public boolean gssChatCreated(String eventId, String name, Chat chat) {
        return false;
    }

    @Override
    public boolean gssChatRemoved(String eventId, String name, String chatId) {
        return false;
    }

    @Override
    public boolean gssChatUsersAdded(String eventId, String name, String chatId, String[] userIds) {
        return false;
    }

    @Override
    public boolean gssChatUsersRemoved(String eventId, String name, String chatId, String[] userIds) {
        return false;
    }

    @Override
    public boolean gssChatMessageReceived(String eventId, String name, String handle, ChatMessage message) {
        // Returns true here, unlike most of the defaults.
        return true;
    }

    @Override
    public boolean gssClientSessionChat(String eventId, String name, String originId, String chat) {
        Timber.d("gssClientSessionChat");
        return false;
    }

    @Override
    public Object gssClientSessionCommand(String eventId, String name, String originId, String command, HashMap<String, Object> parameters) {
        Timber.d("gssClientSessionCommand");
        // Returns no result to the client for a session command.
        return null;
    }

    @Override
    public boolean gssReceptionRequested(String eventId, String name, ReceptionUser user) {
        // Logs the requesting user's display name and does nothing else.
        Timber.d("gssClientReceptionRequested for user %s", user.getDisplayName());
        return false;
    }

    @Override
    public boolean gssReceptionCancelled(String eventId, String name, String originId) {
        return false;
    }

    @Override
    public boolean gssSessionAlertMessage(String eventId, String name, String originId, int message) {
        return false;
    }

    @Override
    public boolean gssParticipantRejected(String eventId, String name, String originId, RejectedReason rejectedReason, String receptionId, String receptionName) {
        return false;
    }

    @Override
    public boolean gssParticipantMuted(String eventId, String name, String participantId, String originId) {
        return false;
    }

    @Override
    public boolean gssHostChanged(String eventId, String name, String newHost) {
        // The host-change default also returns true.
        return true;
    }

    @Override
    public boolean gssStreamRequested(String sessionId, String callId, String streamType, String userId) {
        return false;
    }

    @Override
    public boolean gssStreamClosed(final String session, final String group, final String streamType, final String reason) {
        return false;
    }

    @Override
    public boolean gssStreamMessage(String sessionId, String streamType, Integer msgType, Object[] args, InputStream data) {
        return false;
    }

}
