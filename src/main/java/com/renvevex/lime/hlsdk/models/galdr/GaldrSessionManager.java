/*
 * Wraps the client's session calls for the current user and handles session push events. Every
 * method that returns a Deferred runs its client call through GuardedCallable with the current
 * user, then may add blocks that post EventBus events, update the current user's recent-session
 * map, or turn message arrays into lists. The handle* methods first check authentication or the
 * disclaimer check. They then forward data to the chat manager or to the client state, and return
 * false when that check fails. Changes to the recent-session map are followed by
 * client.invalidateRecentActiveSessions().
 */
package com.renvevex.lime.hlsdk.models.galdr;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.GetHelpResponse407;
import com.renvevex.libballyhooj.client.models.OneTimeUseLinkInviteResult;
import com.renvevex.libballyhooj.client.models.SessionChat;
import com.renvevex.libballyhooj.client.models.SessionMessage;
import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.client.events.OnSessionCreatedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OneTimeUseLinkInviteResultEvent;
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason;
import com.renvevex.lime.hlsdk.events.VideoInviteResultEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestAcceptedEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestCanceledEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestDeclinedEvent;
import com.renvevex.lime.hlsdk.models.galdr.state.GaldrRequestArray;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfoBuilder;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Manages galdr sessions.
 */
public class GaldrSessionManager {

    /**
     * Built in the constructor with a reference back to this manager. NewMessageCallback and the
     * chat-related handlers push chat changes into it.
     */
    @NonNull
    public final GaldrChatManager chatManager;

    /**
     * Source of the request client, current user, authentication manager, context and client state
     * that nearly every method here reads.
     */
    @NonNull public final HLGaldrClient client;

    public GaldrSessionManager(@NonNull HLGaldrClient client) {
        // The chat manager receives this manager before client is assigned, so its constructor
        // must not reach client through it.
        chatManager = new GaldrChatManager(this);
        this.client = client;
    }

    public GaldrChatManager getChatManager() {
        return chatManager;
    }

    // region Methods  --------------------------------------------------------------------------


    public Deferred refreshRecentSessions() {
        // The lambda runs inside GuardedCallable, and the returned Deferred is the one the blocks
        // below attach to.
        Deferred ret = new GuardedCallable(client, () -> {
            Timber.d("updateRecentSessions");
            return client.getClient().sessionGetRecent(client.getCurrentUser().getAuthToken());
        }, client.getCurrentUser(), true).call();
        // On success the current user's recent-session map is replaced as a whole, not merged, and
        // cached active sessions are invalidated. The chain value becomes true. The errback
        // replaces any error with false.
        ret.addBlocks(response -> {
            final HashMap<String, GaldrSession> sessionMap = new HashMap<>();
            // The response must be a GaldrSession array, or the cast throws. If two sessions share
            // an id, the later one overwrites the earlier one in the map.
            for (GaldrSession session : (GaldrSession[]) response) {
                sessionMap.put(session.getId(), session);
            }
            client.getCurrentUser().setRecentGaldrSessions(sessionMap);
            client.invalidateRecentActiveSessions();
            return true;
        }, e -> false);
        return ret;
    }

    /**
     * Adds a user to an existing session.
     *
     * @param sessionId The session to add the user to.
     * @param userId    The id of the user to add.
     * @return A Deferred for the result of the request.
     */
    public Deferred addUserToSession(
            final String sessionId,
            final String userId
    ) {
        return new GuardedCallable(client, () -> {
            Timber.d("sessionAddUser");
            return client.getClient().sessionAddUser(sessionId, userId);
        }, client.getCurrentUser(), false).call();
    }

    /**
     * Removes the logged-in user from this session. If the session is the one of the active call,
     * the active call entry info is cleared.
     *
     * @return A Deferred for the result of the request.
     */
    public Deferred leaveSession(final String sessionId) {
        return new GuardedCallable(client, () -> {
            Timber.d("leaveSession");
            Deferred deferred = client.getClient().sessionLeave(sessionId);
            // The active call entry is cleared as soon as the leave request is issued, before its
            // Deferred settles. It is cleared only when that entry's session token equals
            // sessionId; TextUtils.equals also matches two nulls.
            if (client.getActiveGaldrCallEntryInfo() != null
                    && TextUtils.equals(client.getActiveGaldrCallEntryInfo().getSessionToken(),
                    sessionId)) {
                client.setActiveGaldrCallEntryInfo(null);
            }
            return deferred;
        }, client.getCurrentUser(), false).call();
    }

    /**
     * Requests A/V communication in this shared session.
     *
     * @return A Deferred for the result of the request.
     */
    public Deferred sendVideoRequest(final String sessionId) {
        return new GuardedCallable(client, () -> {
            Timber.d("sendSessionVideoRequest");
            return client.getClient().sessionSendVideoRequest(sessionId);
        }, client.getCurrentUser(), false).call();
    }

    public Deferred createSingleContactSession(String contactId) {
        // Wraps the id in a one-element array, so failure posts the same
        // OnSessionCreatedBallyhooEvent that createSession posts.
        return createSession(new String[]{contactId});
    }

    /**
     * Gets a session by ID. If the session is not among the recent sessions, the recent sessions
     * are refreshed.
     *
     * @param sessionId The ID of the session.
     * @return A Deferred for the GaldrSession.
     */
    public Deferred getSessionById(final String sessionId) {
        Deferred ret = new GuardedCallable(client, () -> {
            Timber.d("getSessionById");
            return client.getClient().sessionGetById(
                    client.getCurrentUser().getAuthToken(),
                    sessionId
            );
        }, client.getCurrentUser(), false).call();
        // Passes the fetched session through unchanged. A refresh is only started here and is not
        // awaited, so the returned session can arrive before the recent map is updated.
        ret.addCallback(new Callback<GaldrSession>() {
            @Override
            public GaldrSession cb(GaldrSession o) throws Exception {
                if (!client.getRecentGaldrSessions().containsKey(o.getId()))
                    refreshRecentSessions();
                return o;
            }
        });
        return ret;
    }

    /**
     * Sends a message to all users in a shared session. Once sent, the message is added to the
     * chat manager.
     *
     * @param sessionId The session to send the message to.
     * @param message   The message to send.
     * @return A Deferred for the sent SessionMessage.
     */
    public Deferred sendMessage(final String sessionId, final String message) {

        return new GuardedCallable(client, () -> {
            // NewMessageCallback is attached to the send request's own Deferred. The chat manager
            // therefore gets the sent message before the value reaches blocks on the Deferred
            // returned here.
            Deferred deferred = client.getClient().sessionSendMessage(sessionId, message);

            deferred.addCallback(new NewMessageCallback(this));

            return deferred;
        }, client.getCurrentUser(), true).call();
    }

    /**
     * Creates a shared session between two or more users. On failure an
     * {@link OnSessionCreatedBallyhooEvent} carrying the error is posted.
     *
     * @param contactIds The IDs of the contacts.
     * @return A Deferred for the result of the request.
     */
    public Deferred createSession(final String[] contactIds) {

        Deferred deferred = new GuardedCallable(client, () -> {
            // contactIds is first read inside the guarded call, so a null array fails there and
            // not at the call site.
            Timber.d("createSession with " + contactIds.length + " contacts.");
            return client.getClient().sessionCreate(client.getCurrentUser().getAuthToken(),
                    contactIds);
        }, client.getCurrentUser(), true).call();
        // The success block passes the result through untouched. handleClientSessionCreated is
        // where a created session is added to the recent map.
        deferred.addBlocks(obj -> {
            Timber.d("successfully created session. Will be handled in clientSessionCreated");
            return obj;
        }, error -> {
            Timber.e(error, "Error creating session");
            // The event carries a null session next to the error. The rethrow that follows keeps
            // the chain in its failed state for later errbacks.
            EventBus.getDefault().post(new OnSessionCreatedBallyhooEvent(null, error));
            throw (Exception) error;
        });
        return deferred;
    }

    public Deferred getUnreadMessageCount() {
        return new GuardedCallable(client, () -> client.getClient().sessionGetUnreadMessageCount(
                client.getCurrentUser().getAuthToken(), 100), client.getCurrentUser(), true).call();
    }

    public Deferred searchMessages(final String query, final int page, final int size) {
        return new GuardedCallable(client, () -> client.getClient().sessionSearchMessages(
                client.getCurrentUser().getAuthToken(), query, page, size),
                client.getCurrentUser(), true).call();
    }

    /**
     * Gets a resource (file, etc) from a session message.
     *
     * @param sessionId A `String` uniquely identifying this session
     * @param fileId    A `String` pointing to a particular resource
     * @return A Deferred for the resource
     */
    @Nullable
    public Deferred getResource(String sessionId, String fileId) {
        return new GuardedCallable(client,
                () -> client.getClient().sessionGetResource(sessionId, fileId),
                client.getCurrentUser(), true).call();
    }

    /**
     * Gets the personal room session for a help space.
     *
     * @param job_code The URL of the help space.
     * @return A Deferred for the result of the request.
     */
    public Deferred createHelpSpaceSession(final String job_code) {
        return new GuardedCallable(client, () -> {
            // job_code is only logged and passed through to sessionGetPersonalRoomFor with the
            // auth token.
            Timber.d("createSessionForHelpSpace with URL %s", job_code);
            return client.getClient().sessionGetPersonalRoomFor(client.getCurrentUser().getAuthToken(),
                    job_code);
        }, client.getCurrentUser(), false).call();
    }

    /**
     * Creates a shared session with a contact. On failure an
     * {@link OnSessionCreatedBallyhooEvent} carrying the error is posted.
     *
     * @param contactId The ID of the contact.
     * @return A Deferred for the result of the request.
     */
    public Deferred createSessionWithContact(final int contactId) {

        Deferred deferred = new GuardedCallable(client, () -> client.getClient().sessionCreateWithContact(
                client.getCurrentUser().getAuthToken(), contactId), client.getCurrentUser(), true)
                .call();
        // Same handling as createSession: success passes through, failure posts an
        // OnSessionCreatedBallyhooEvent with a null session, then rethrows.
        deferred.addBlocks(obj -> {
            Timber.d("successfully created session. Will be handled in clientSessionCreated");
            return obj;
        }, error -> {
            Timber.e(error, "Error creating session");
            EventBus.getDefault().post(new OnSessionCreatedBallyhooEvent(null, error));
            throw (Exception) error;
        });
        return deferred;
    }

    public Deferred deleteChat(final String sessionId) {
        return new GuardedCallable(client, () -> client.getClient().sessionDeleteChat(
                client.getCurrentUser().getAuthToken(), sessionId), client.getCurrentUser(), true)
                .call();
    }

    public Deferred replyToMessage(
            final String sessionId,
            final String replyId,
            final String message
    ) {
        return new GuardedCallable(client, () -> client.getClient().sessionReplyToMessage(
                sessionId, replyId, message), client.getCurrentUser(), true).call();
    }

    public Deferred getRecentMessageHistory(final String sessionId, final String lastMessageId) {
        return new GuardedCallable(client, () -> {
            Deferred deferred = client.getClient().sessionGetMessageRecentHistory(sessionId);
            // Turns the array into a mutable ArrayList, so later callbacks receive a List and not
            // an array.
            deferred.addCallback((Callback<SessionMessage[]>) value -> {
                return new ArrayList<>(Arrays.asList(value));
            });
            return deferred;
        }, client.getCurrentUser(), true).call();
    }

    /**
     * Gets the recent chats of the current user, at most 100.
     *
     * @return A Deferred for the SessionChat array, or {@code false} on failure.
     */
    public Deferred getRecentChats() {
        Deferred deferred = new GuardedCallable(client, () -> client.getClient()
                .sessionGetRecentChats(client.getCurrentUser().getAuthToken(), 100), client.getCurrentUser(),
                true).call();
        // The success block passes the array on as it is. Only the errback changes the chain
        // value.
        deferred.addBlocks(new Callback<SessionChat[]>() {
            @NonNull
            @Override
            public SessionChat[] cb(SessionChat[] value) throws Exception {
                return value;
            }
        }, error -> false);
        return deferred;
    }

    public Deferred getGssSessionAuth(final String sessionId) {
        return new GuardedCallable(client, () -> {
            Timber.d("getGssSessionAuth");
            return client.getClient().sessionGetGssSessionAuth(sessionId);
        }, client.getCurrentUser(), false).call();
    }

    /**
     * Creates a shared session with the given contacts. On failure an
     * {@link OnSessionCreatedBallyhooEvent} carrying the error is posted.
     *
     * @param contactIds The IDs of the contacts.
     * @return A Deferred for the result of the request.
     */
    public Deferred createSessionWithContacts(final Integer[] contactIds) {
        Deferred deferred = new GuardedCallable(client, () -> client.getClient()
                .sessionCreateWithContacts(client.getCurrentUser().getAuthToken(), contactIds),
                client.getCurrentUser(), true).call();
        deferred.addBlocks(obj -> {
            Timber.d("successfully created session. Will be handled in clientSessionCreated");
            return obj;
        }, error -> {
            Timber.e(error, "Error creating session");
            EventBus.getDefault().post(new OnSessionCreatedBallyhooEvent(null, error));
            throw (Exception) error;
        });
        return deferred;
    }

    public Deferred setMessageFlag(
            final String sessionId,
            final String messageId,
            final boolean setValue
    ) {
        return new GuardedCallable(client,
                () -> client.getClient().sessionSetMessageFlag(sessionId, messageId, setValue),
                client.getCurrentUser(), true).call();
    }

    public Deferred sendGroupInvite(
            final String contactId,
            final int userId,
            final int sessionId
    ) {
        Deferred deferred = new GuardedCallable(client, () -> client.getClient()
                .sessionSendGroupInvite(client.getCurrentUser().getAuthToken(), contactId, userId,
                        sessionId), client.getCurrentUser(), false).call();
        // Success passes the map through. Failure is logged and rethrown, so the caller's errbacks
        // still see the original error.
        deferred.addBlocks(new Callback<Map<String, Object>>() {
            @NonNull
            @Override
            public Map<String, Object> cb(Map<String, Object> value) throws Exception {
                return value;
            }
        }, new Errback() {
            @NonNull
            @Override
            public Object eb(Throwable e) throws Exception {
                Timber.e(e, "fwd - error sending session_send_group_invite");
                throw (Exception) e;
            }
        });
        return deferred;
    }

    public Deferred batchSetMessageFlag(
            final String sessionId,
            final String flag,
            final String messageId,
            final boolean setValue
    ) {
        return new GuardedCallable(client, () -> client.getClient()
                .sessionBatchSetMessageFlag(sessionId, flag, messageId, setValue),
                client.getCurrentUser(), true).call();
    }

    public Deferred uploadResource(
            final String sessionId,
            final String fileName,
            final InputStream file
    ) {
        return new GuardedCallable(client, () -> client.getClient().sessionUploadResource(sessionId,
                fileName, file), client.getCurrentUser(), true).call();
    }

    public Deferred getMessageHistoryByDirection(
            final String sessionId,
            final String modifier,
            final String direction
    ) {
        return new GuardedCallable(client, () -> {
            Deferred deferred = client.getClient()
                    .sessionGetMessageHistoryByDirection(sessionId, modifier,
                            direction);
            // Both branches yield a mutable ArrayList. For example, 0 messages gives a new empty
            // list, and 3 messages gives a list of those 3 in array order.
            deferred.addCallback((Callback<SessionMessage[]>) value -> {
                List<SessionMessage> sessionMessageList = new ArrayList<>();
                if (value.length > 0) {
                    sessionMessageList = new ArrayList<>(Arrays.asList(value));
                }
                return sessionMessageList;
            });
            return deferred;
        }, client.getCurrentUser(), true).call();
    }

    public Deferred getMessage(final String sessionId, final String messageId) {
        return new GuardedCallable(client,
                () -> client.getClient().sessionGetMessage(sessionId, messageId),
                client.getCurrentUser(), true).call();
    }

    public Deferred sendThirdPartyInvite(
            final String sessionId,
            final String toEmail,
            @NonNull final String toPhoneNumber,
            @NonNull final String toContactId,
            final String invitationMessage
    ) {
        Deferred ret = new GuardedCallable(client, () -> client.getClient()
                .sessionSendThirdPartyInvite(client.getCurrentUser().getAuthToken(), sessionId,
                        toEmail, toPhoneNumber, toContactId, invitationMessage),
                client.getCurrentUser(), true).call();
        // Both outcomes post a OneTimeUseLinkInviteResultEvent. Success posts the server's result
        // and sets the chain value to true. Failure posts a locally built result and sets the
        // chain value to null.
        ret.addBlocks(o -> {
            EventBus.getDefault().post(new OneTimeUseLinkInviteResultEvent((OneTimeUseLinkInviteResult) o));
            return true;
        }, new Errback() {
            @Override
            public Object eb(Throwable error) throws Exception {
                // The failure result uses false and -1, -1 together with the phone number and
                // contact id passed in. Its error code is the code BallyhooExceptionDB reads from
                // the error when that code is above 0; for example, 42 stays 42. Otherwise, for 0
                // or a negative code, the generic exception code is used.
                EventBus.getDefault().post(
                        new OneTimeUseLinkInviteResultEvent(
                                new OneTimeUseLinkInviteResult(
                                        false,
                                        -1,
                                        -1,
                                        toPhoneNumber,
                                        toContactId
                                ),
                                Optional.of(BallyhooExceptionDB.getErrorCode(error))
                                        .filter(ec -> ec > 0)
                                        .orElse(BallyhooExceptionDB.GENERIC_EXCEPTION.getCode())
                        )
                );
                return null;
            }
        });
        return ret;
    }

    /**
     * Matches the whole id: id "12" does not match a message whose id is "112". An empty list
     * returns false.
     */
    public final boolean hasMessageWithId(String id, List<SessionMessage> messageList) {
        boolean ret = false;
        // Linear scan that stops at the first match. A message whose getId() returns null makes
        // the equals call throw.
        for (SessionMessage message : messageList) {
            if (message.getId().equals(id)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public Deferred sendVideoInviteWithContact(
            final String toContactId,
            final String messageBody,
            final int sessionId,
            final String userName
    ) {
        Deferred deferred = new GuardedCallable(client, () -> {
            Timber.d("sessionVideoInviteWithContact");
            return client.getClient().sessionVideoInviteWithContact(
                    client.getCurrentUser().getAuthToken(),
                    toContactId,
                    messageBody,
                    sessionId);
        }, client.getCurrentUser(), false).call();
        // Success posts a VideoInviteResultEvent with only userName and sets the chain value to
        // true. Failure posts one with the error and sets it to false, so the error does not
        // propagate.
        deferred.addBlocks(obj -> {
            EventBus.getDefault().post(new VideoInviteResultEvent(userName));
            return true;
        }, error -> {
            EventBus.getDefault().post(new VideoInviteResultEvent(error, userName));
            return false;
        });
        return deferred;
    }

    public Deferred getHelp(final int page, final int pageSize) {
        Deferred deferred = new GuardedCallable(client, () -> client.getClient()
                .sessionGetHelp(client.getCurrentUser().getAuthToken(), page, pageSize),
                client.getCurrentUser(), false).call();
        // The success block passes the response through. The errback logs the error and rethrows
        // it, so failure reaches the caller unchanged.
        deferred.addBlocks(new Callback<GetHelpResponse407>() {
            @NonNull
            @Override
            public GetHelpResponse407 cb(GetHelpResponse407 o) throws Exception {
                Timber.d("andr-1405 got requestInfo");
                return o;
            }
        }, new Errback() {
            @NonNull
            @Override
            public Object eb(Throwable error) throws Exception {
                Timber.e(error, "andr-1405 error getting help");
                throw (Exception) error;
            }
        });
        return deferred;
    }

    public boolean updateSession(final Serializable callback, GaldrSession updateData) {
            // Returns false before touching any state when the disclaimer check has not passed.
            if (!client.getAuthenticationManager().isPassedDisclaimerCheck()) {
                return false;
            }
            GaldrSession revision = client.getCurrentUser().getRecentGaldrSessions().get(
                    updateData.getId());
            // Only users, video-active state and update time are copied onto the stored session.
            // An id that is not in the recent map is not added, but the cache is still invalidated
            // and true is returned.
            if (revision != null) {
                revision.setUsers(updateData.getUsers());
                revision.setVideoActive(updateData.isVideoActive());
                revision.setUpdatedAt(updateData.getUpdatedAt());
            }

            client.invalidateRecentActiveSessions();

            return true;

    }

    public Deferred acceptVideoRequest(
            final String sessionId,
            final String inviteeId
    ) {
        return new GuardedCallable(client, () -> {
            Timber.d("jedi_acceptSessionVideoRequest");
            return client.getClient().sessionAcceptVideoRequest(sessionId, inviteeId);
        }, client.getCurrentUser(), false).call();
    }


    public Deferred declineVideoRequest(
            final String sessionId,
            final String inviteeId,
            final NoAnswerReason cancelReason,
            final String message
    ) {
        return new GuardedCallable(client, () -> {
            Timber.d("declineSessionVideoRequest");
            // cancelReason is dereferenced inside the guarded call to get its numeric code.
            return client.getClient().sessionDeclineVideoRequest(sessionId, inviteeId,
                    cancelReason.getCode(), message);
        }, client.getCurrentUser(), false).call();
    }

    public final void receiveVideoRequest(
            final Serializable callback,
            final String sessionId,
            final String requestId,
            final String callerId,
            final String callerName,
            final String callerAvatar,
            final String sessionToken
    ) {
        Timber.d("andr-2090 receivedVideoRequest");
        // The entry carries exactly one request id, marked as incoming. That entry is what the
        // client state receives as the received video request.
        HLVideoEntryInfoBuilder builder =
                new HLVideoEntryInfoBuilder(sessionId, sessionToken)
                        .setContactDisplayName(callerName)
                        .setContactAvatarUrl(callerAvatar)
                        .setContactId(callerId)
                        .setGaldrRequestArray(new GaldrRequestArray(
                                new String[]{requestId},
                                GaldrRequestArray.RequestDirection.INCOMING
                        ));
        HLVideoEntryInfo info = builder.createHLVideoEntryInfo();
        client.getClientState().onVideoRequestReceived(info);
    }

    /**
     * Every cancel in the batch runs through one GuardedCallable call, not one per request id.
     */
    public Deferred cancelVideoRequests(final String sessionId, final String[] requestIds) {
        return new GuardedCallable(client, () -> {
            Timber.d("cancelVideoSessionRequest");

            // resolved deferred that chains one cancel call per request id
            Deferred deferred = client.runBlock(() -> true);
            // An empty requestIds array adds no callbacks, so the returned chain just resolves to
            // true. For example, ["r1", "r2"] adds two cancel steps, in array order.
            for (String requestId : requestIds) {
                deferred.addCallback(
                    new CancelVideoRequestCallback(this, sessionId, requestId)
                );
            }

            return deferred;
        }, client.getCurrentUser(), false).call();
    }

    public boolean handleSessionChatDeleted(
            final Serializable callback,
            final String sessionId,
            final Serializable userId
    ) {
        // equals is applied to the objects themselves, not to their strings as in
        // handleNewMessage. A match therefore needs callback to have the same type as the user's
        // id. The method returns true whether or not it forwards.
        if (client.getCurrentUser().getId().equals(callback)) {
            chatManager.onSessionChatDeleted(sessionId, userId.toString());
        }
        return true;
    }

    public boolean handleClientSessionCreated(
            final Serializable callbackId,
            final GaldrSession session
    ) {
        Timber.d(">>>>>>> clientSessionCreated: %s", session.getId());
        // With the disclaimer check unpassed, nothing is stored and false is returned.
        if (!client.getAuthenticationManager().isPassedDisclaimerCheck()) {
            return false;
        }
        // Inserting by id replaces any stored session with the same id. The invalidation below
        // then refreshes derived active-session data.
        client.getCurrentUser().getRecentGaldrSessions().put(session.getId(),
                session);
        client.invalidateRecentActiveSessions();

        return true;
    }

    public boolean handleClientSessionRemoved(
            final Serializable callback,
            final String sessionId
    ) {
            Timber.d("clientSessionRemoved");
            if (!client.getAuthenticationManager().isPassedDisclaimerCheck()) {
                return false;
            }
        return false;
    }

    public boolean handleMessageFlagUpdated(
            final String sessionId,
            final Serializable callback,
            final String messageId,
            final Serializable flagValue
    ) {
        Timber.d("clientSessionMessageFlagUpdated");
        // The ids are compared as strings. flagValue must be a Boolean, or the cast throws.
        if (callback.toString().equals(client.getCurrentUser().getId().toString())) {
            chatManager.onSessionMessageFlagUpdated(sessionId, messageId,
                    (Boolean) flagValue);
        }
        return true;
    }

    public boolean handleNewMessage(final Serializable callback, final SessionMessage message) {
        // Messages are dropped and false is returned until the disclaimer check passes. After
        // that, only messages whose callback matches the current user's id reach the chat manager.
        if (!client.getAuthenticationManager().isPassedDisclaimerCheck()) {
            return false;
        }

        if (client.getCurrentUser().getId().toString().equals(callback.toString())) {
            chatManager.onNewMessageAddedToChat(message);
        }
        return true;
    }

    public void handleForcedVideoRequest(
            final Serializable callback,
            final String sessionId,
            final String callerId,
            String callerName,
            String callerAvatarUrl,
            final String sessionToken,
            final String requestId
    ) {
            Timber.d("forcedClientSessionVideoRequested");

            // Unauthenticated requests are dropped silently, since this method returns nothing.
            if (!client.getAuthenticationManager().isAuthenticated()) {
                return;
            }

            Timber.d("my id: " + client.getCurrentUser().getId() + " userId: " + callback + " requesterId: " + callerId);

            // Example: with a current user id of 7, callerId "7" takes the current user's own name
            // and avatar, while callerId "8" with an empty name gets the anonymous_user string.
            if (!TextUtils.equals(callerId, String.valueOf(client.getCurrentUser().getId()))) {
                if (TextUtils.isEmpty(callerName)) {
                    callerName = client.getContext().getString(R.string.anonymous_user);
                }
                TextUtils.isEmpty(callerAvatarUrl);
            } else {
                // the request comes from the current user
                callerName = client.getCurrentUser().getName();
                callerAvatarUrl = client.getCurrentUser().getAvatar().getUrl();
            }

            receiveVideoRequest(
                    callback,
                    sessionId,
                    requestId,
                    callerId,
                    callerName,
                    callerAvatarUrl,
                    sessionToken
            );
    }


    public boolean handleVideoRequested(
            final Serializable callback,
            final String sessionId,
            final String sessionToken,
            final String requestId,
            final BriefContact callerContact
    ) {
            Timber.d("andr-2090 clientSessionVideoRequested");
            // Returns false without building any entry when not authenticated.
            if (!client.getAuthenticationManager().isAuthenticated()) {
                Timber.d("clientSessionVideoRequested not today");
                return false;
            }

            Timber.d("my id: " + client.getCurrentUser().getId() + " userId: " + callback);

            String callerName;
            String callerAvatar;
            String callerId;

            // A null callerContact makes these reads throw NullPointerException, which is caught.
            // The caller then becomes anonymous, with a null avatar and an empty id.
            try {
                callerName = callerContact.getName();
                callerAvatar = callerContact.getAvatarUrl();
                callerId = String.valueOf(callerContact.getId());
            } catch (NumberFormatException | NullPointerException e) {
                callerName = client.getContext().getString(R.string.anonymous_user);
                callerAvatar = null;
                callerId = "";
            }

            receiveVideoRequest(
                    callback,
                    sessionId,
                    requestId,
                    callerId,
                    callerName,
                    callerAvatar,
                    sessionToken
            );

            return true;
    }

    public boolean handleVideoRequestAccepted(
            final Serializable callback,
            final String sessionId,
            final String messageId
    ) {
        Timber.d("clientSessionVideoRequestAccepted");

        // When authenticated, the push is wrapped in an event object and handed to the client
        // state, and true is returned.
        if (!client.getAuthenticationManager().isAuthenticated()) {
            return false;
        }

        client.getClientState().onSessionVideoRequestAccepted(
            new SessionVideoRequestAcceptedEvent(callback, sessionId, messageId)
        );
        return true;
    }


    public boolean handleVideoRequestDeclined(
            final Serializable callback,
            final String sessionId,
            final String userId,
            final String phoneNumber,
            final int reasonCode,
            final String reasonText
    ) {
        Timber.d("clientSessionVideoRequestDeclined");

        // When unauthenticated, the event is still delivered, with an empty user name and without
        // the disclaimer check that dispatchVideoRequestDeclined applies, but false is returned.
        if (!client.getAuthenticationManager().isAuthenticated()) {
            SessionVideoRequestDeclinedEvent vrde = new SessionVideoRequestDeclinedEvent(
                    callback,
                    sessionId,
                    userId,
                    "",
                    phoneNumber,
                    reasonCode,
                    reasonText
            );
            client.getClientState().onSessionVideoRequestDeclined(vrde);
            return false;
        }

        try{
            // Example: "-1" dispatches right away with the name "User", "12" looks up contact 12,
            // and "abc" lands in the catch below, so no event is sent.
            final int numericUserId = Integer.parseInt(userId);

            if(numericUserId < 0) {
                dispatchVideoRequestDeclined(
                        callback,
                        sessionId,
                        userId,
                        "User",
                        phoneNumber,
                        reasonCode,
                        reasonText
                );
                return true;
            }

            // The contact lookup is asynchronous, so this method returns true before the event is
            // dispatched. Failure falls back to the name "User".
            client.getContact(numericUserId)
                    .addBlocks(new Callback<Object>() {
                        @Override
                        public Object cb(Object value) throws Exception {
                            // The looked-up value must be a BriefContact; its name becomes the
                            // decliner's name.
                            handleContact((BriefContact)value);
                            return true;
                        }

                        public Object handleContact(BriefContact contact) throws Exception{
                            dispatchVideoRequestDeclined(
                                    callback,
                                    sessionId,
                                    userId,
                                    contact.getName(),
                                    phoneNumber,
                                    reasonCode,
                                    reasonText
                            );
                            return true;
                        }

                    }, new Errback() {
                        @NonNull
                        @Override
                        public Object eb(Throwable error) throws Exception {
                            dispatchVideoRequestDeclined(
                                    callback,
                                    sessionId,
                                    userId,
                                    "User",
                                    phoneNumber,
                                    reasonCode,
                                    reasonText
                            );
                            return false;
                        }
                    })
            ;
        } catch (NumberFormatException e) {
            Timber.e(e, "declinerId is not an integer.");
        }
        return true;
    }

    public void dispatchVideoRequestDeclined(
            final Serializable callback,
            final String sessionId,
            final String userId,
            final String userName,
            final String phoneNumber,
            final int reasonCode,
            final String reasonText
    ) {

        // When the disclaimer check has not passed, the declined event is dropped with no signal
        // to the caller.
        if (!client.getAuthenticationManager().isPassedDisclaimerCheck()) {
            return;
        }

        SessionVideoRequestDeclinedEvent vrde = new SessionVideoRequestDeclinedEvent(
                callback,
                sessionId,
                userId,
                userName,
                phoneNumber,
                reasonCode,
                reasonText
        );
        client.getClientState().onSessionVideoRequestDeclined(vrde);
    }

    public boolean handleVideoRequestCanceled(
            final Serializable callback,
            final String sessionId,
            final String userId,
            final String messageId
    ) {
            Timber.d("andr-2078 clientSessionVideoRequestCanceled canceler Id: %s, myId: %s", userId, client.getCurrentUser().getId());
            // When authenticated, every cancel push is forwarded; the canceler id is only logged,
            // not compared with the current user.
            if (!client.getAuthenticationManager().isAuthenticated()) {
                return false;
            }

        client.getClientState().onSessionVideoRequestCanceled(
                    new SessionVideoRequestCanceledEvent(callback, sessionId, userId, messageId));
                    return true;
    }

    public boolean handleBatchMessageFlagUpdated(
            final Serializable callback,
            final String flag,
            final int messageId
    ) {
            // When authenticated, the update is forwarded with no user id check, and callback is
            // passed on as its string form.
            if (!client.getAuthenticationManager().isAuthenticated()) {
                return false;
            }

        chatManager.onClientSessionBatchMessageFlagUpdated(callback.toString(), flag, messageId);
                return true;
    }

    // endregion
}
