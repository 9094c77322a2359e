/*
 * Client for a remote procedure API, exchanging calls both ways over the base Client connection.
 * Most public methods pack their parameters into a positional Object[] under a fixed wire method
 * name, send it with doRemoteMethod, and attach a success callback and an errback. The callback
 * turns the ValueMessage payload into a model object, an array, a raw map, or Boolean.TRUE. The
 * private remote* handlers receive a MethodCall2 plus decoded arguments, deserialize any map
 * payloads, filter by the signed-in user and forward the event to the GaldrClientDelegate. Two
 * fields hold state for those handlers: the delegate and currentUserId. Both should be set through
 * setDelegate and setUserId before the connection delivers anything, because handlers dereference
 * the delegate unchecked and drop user-filtered events while the id is unset.
 */
package com.renvevex.libballyhooj.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.CallComment;
import com.renvevex.libballyhooj.client.models.ContactRequest;
import com.renvevex.libballyhooj.client.models.ContactRequestAction;
import com.renvevex.libballyhooj.client.models.Enterprise;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.Group;
import com.renvevex.libballyhooj.client.models.GssSessionAuth;
import com.renvevex.libballyhooj.client.models.LinkDataCenter;
import com.renvevex.libballyhooj.client.models.LinkType;
import com.renvevex.libballyhooj.client.models.OneTimeUseLinkInviteResult;
import com.renvevex.libballyhooj.client.models.RecentCall;
import com.renvevex.libballyhooj.client.models.SessionChat;
import com.renvevex.libballyhooj.client.models.SessionMessage;
import com.renvevex.libballyhooj.client.models.Workspace;
import com.renvevex.libballyhooj.client.models.requests.AddProcedureToWorkboxRequest;
import com.renvevex.libballyhooj.client.models.requests.UpdateProcedureStateRequest;
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo;
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAssetRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAreaRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAssetRequest;
import com.renvevex.libballyhooj.comm.Client;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.comm.Deserializer;
import com.renvevex.libballyhooj.comm.RclMiddleMan;
import com.renvevex.libballyhooj.comm.models.MethodCall2;
import com.renvevex.libballyhooj.comm.models.ValueMessage;
import com.renvevex.libballyhooj.deferred.Callback;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.libballyhooj.deferred.FnCommand;
import com.renvevex.libballyhooj.deferred.RemoteCommand;
import com.renvevex.libballyhooj.exceptions.BallyhooException;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.libballyhooj.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

@SuppressWarnings("unused")
public class GaldrClient extends Client implements RclMiddleMan.RequestCallback, GaldrClientInterface {

    /**
     * Shared success callback for calls whose payload callers do not need. It ignores the
     * ValueMessage and yields Boolean.TRUE, so callers learn only that the call completed. It
     * keeps no state, so the one static instance is attached by every such method.
     */
    private static final Callback<ValueMessage<?>> DEFAULT_RESPONSE = response -> {
        return Boolean.TRUE;
    };
    /**
     * Receiver of every forwarded event and connection notification. It stays null until
     * setDelegate runs, and no code here checks it for null. Setting it after the first connection
     * callback or incoming call would therefore surface as a NullPointerException inside that
     * handler.
     */
    private GaldrClientDelegate mGaldrClientDelegate = null;
    /**
     * Signed-in user's identity, written only by setUserId and read by isCurrentAliasUser. While
     * it is null, every user-filtered handler returns false: the string comparison throws, is
     * caught and logged. The video-declined handler is the exception, since it treats a null id as
     * a match.
     */
    private Serializable currentUserId;


    /**
     * Only forwards the configuration to Client; delegate and user id start unset and must be
     * supplied through their setters.
     */
    public GaldrClient(ConnectionConfiguration configuration) {
        super(configuration);
    }

    // Fetches the contact requests in the given direction ("incoming" or "outgoing")
    private Deferred contactRequestGet(String token, String status) {
        // The direction string becomes the second positional argument, after the token.
        Deferred contactRequestGetDeferred = doRemoteMethod(new MethodCall2("contact_request_get", new Object[]{token, status}));
        // Identity callback: the ValueMessage itself passes on untouched. The incoming and
        // outgoing wrappers can then add their own callback that still reads response.value as the
        // array of request maps.
        contactRequestGetDeferred.addCallback((ValueMessage<?> response) -> response);
        return contactRequestGetDeferred;
    }

    /***
     * Calls a method, assumes result is an array of Items and gets the list.
     *
     * @param methodCall   The method call
     * @param onErrorTitle The error message to display if it fails.
     * @return The list deferred.
     */
    private Deferred doCommonListRequest(MethodCall2 methodCall, String onErrorTitle) {
        Deferred listDeferred = doRemoteMethod(methodCall);
        Callback<ValueMessage<Object[]>> callList = new Callback<ValueMessage<Object[]>>() {
            @Override
            @NonNull
            public Object cb(ValueMessage<Object[]> response) {
                // No conversion happens here: the Object[] from the server is passed on as-is, so
                // each caller's consumer must cast and deserialize the elements itself.
                return response.value;
            }
        };
        // The errback is built from the caller's title, so every list call shares this success
        // path but fails with its own message.
        listDeferred.addBlocks(callList, getDefaultErrback(onErrorTitle));
        return listDeferred;
    }

    /***
     * Calls a method, assumes result is a map and returns that map.
     *
     * @param methodCall   The method call
     * @param onErrorTitle The error message to display if it fails.
     * @return The map deferred.
     */
    private Deferred doCommonObjectRequest(MethodCall2 methodCall, String onErrorTitle) {
        Deferred objectDeferred = doRemoteMethod(methodCall);
        Callback<ValueMessage<Map<String, Object>>> callObject = new Callback<ValueMessage<Map<String, Object>>>() {
            @Override
            @NonNull
            public Object cb(ValueMessage<Map<String, Object>> response) {
                // The raw Map<String, Object> is handed on unconverted. workboxCreateSession
                // depends on this: it chains a second callback that receives this map and
                // deserializes it into a session.
                return response.value;
            }
        };
        // As in doCommonListRequest, only the failure title varies between callers.
        objectDeferred.addBlocks(callObject, getDefaultErrback(onErrorTitle));
        return objectDeferred;
    }


    /**
     * Compares string forms rather than using equals, so an Integer 42 from the wire matches a
     * currentUserId held as String "42" or Long 42L. A null userId, or currentUserId before
     * setUserId, throws NullPointerException inside the try; it is caught with the two other
     * listed exceptions, logged as a warning, and yields false.
     */
    private boolean isCurrentAliasUser(Serializable userId) {
        try {
            return (userId.toString()).equals(currentUserId.toString());
        } catch (ClassCastException | NumberFormatException | NullPointerException e) {
            Timber.w(e, "Error checking AliasUser");
        }
        return false;
    }

    /**
     * True when the id is the current user or appears in the delegate's available ids. The second
     * test uses the collection's contains, so it relies on equals: Integer 42 and Long 42L do not
     * match there, although the first test would match them. The delegate is consulted only when
     * the first test fails.
     */
    private boolean isUserPresent(Serializable userId) {
        return this.isCurrentAliasUser(userId) || mGaldrClientDelegate.getAvailableUserIds().contains(userId);
    }

    /**
     * Logs and reports true; the call's contents are never read, so any pong is accepted.
     */
    private boolean remoteConnPong(@SuppressWarnings("unused") MethodCall2 theCall) {
        Timber.d("remoteConnPong");
        return true;
    }

    private boolean remoteContactAdded(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, HashMap<String, Object> contact) {
        // The map is deserialized before the user check, so the payload is parsed even for events
        // that are then dropped.
        BriefContact aContact = Deserializer.deserializeBriefContact(contact);
        Timber.d("remoteContactAdded");
        // Forwards only when the event's user id matches currentUserId by string form. Otherwise
        // it returns false without touching the delegate.
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientContactAdded(userId, aContact);
        }
        return false;
    }

    private boolean remoteContactChanged(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, HashMap<String, Object> contact) {
        BriefContact aContact = Deserializer.deserializeBriefContact(contact);

        // Unlike the other contact handlers, this logs the whole MethodCall2 through its string
        // form.
        Timber.d("remoteContactChanged: " + theCall);
        // Same user filter as the add event; on a match the delegate's boolean becomes the
        // handler's result.
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientContactChanged(userId, aContact);
        }
        return false;
    }

    private boolean remoteContactRefresh(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId) {
        Timber.d("remoteContactRefresh");
        // No payload beyond the user id, so on a match the delegate receives just that id.
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientContactRefresh(userId);
        }
        return false;
    }

    private boolean remoteContactRemoved(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final Serializable contactId) {
        Timber.d("remoteContactRemoved");
        // contactId is forwarded as the Serializable it arrived as, without conversion, after the
        // same user check.
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientContactRemoved(userId, contactId);
        }
        return false;
    }

    private boolean remoteContactRequestAdded(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, HashMap<String, Object> contactRequest) {
        // Uses the same deserializer as the incoming and outgoing contact-request queries, so
        // pushed and fetched requests produce the same model type.
        ContactRequest aContactRequest = Deserializer.deserializeContactRequest(contactRequest);
        Timber.d("remoteContactRequestAdded");
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientContactRequestAdded(userId, aContactRequest);
        }
        return false;
    }

    private boolean remoteContactRequestRefresh(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId) {
        Timber.d("remoteContactRequestRefresh");
        // Carries no request data; on a user match the delegate gets only the user id.
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientContactRequestRefresh(userId);
        }
        return false;
    }

    /**
     * requestId is declared Integer, so the decoded argument must already be an Integer for this
     * handler to apply.
     */
    private boolean remoteContactRequestRemoved(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final Integer requestId) {
        Timber.d("remoteContactRequestRemoved");
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientContactRequestRemoved(userId, requestId);
        }
        return false;
    }

    private boolean remoteDiagnosticGetLogs(@SuppressWarnings("unused") MethodCall2 theCall, final String logName) {
        Timber.d("remoteDiagnosticGetLogs");
        // No user filter: every such call reaches the delegate with the log name, and its boolean
        // is returned directly.
        return mGaldrClientDelegate.clientDiagnosticGetLogs(logName);
    }

    /**
     * Unlike the boolean handlers, this returns the delegate's map itself as the handler's result,
     * again with no user filter.
     */
    private HashMap<String, Object> remoteDiagnosticGetSummary(@SuppressWarnings("unused") MethodCall2 theCall) {
        Timber.d("remoteDiagnosticGetSummary");
        return mGaldrClientDelegate.clientDiagnosticGetSummary();
    }

    /**
     * Returns whatever byte array the delegate produces, without a user check or any
     * transformation.
     */
    private byte[] remoteDiagnosticScreenshot(@SuppressWarnings("unused") MethodCall2 theCall) {
        Timber.d("remoteDiagnosticScreenshot");
        return mGaldrClientDelegate.clientDiagnosticScreenshot();
    }

    private boolean remoteEnterpriseChanged(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, HashMap<String, Object> enterprise) {
        // The enterprise map is deserialized before filtering; on a match the resulting Enterprise
        // goes to the delegate with the user id.
        Enterprise theEnterprise = Deserializer.deserializeEnterprise(enterprise);
        Timber.d("remoteEnterpriseChanged");
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientEnterpriseChanged(userId, theEnterprise);
        }
        return false;
    }

    private boolean remoteEnterpriseContactRefresh(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final Integer enterpriseId) {
        Timber.d("remoteEnterpriseContactRefresh");
        // enterpriseId is declared Integer and forwarded unchanged once the user matches.
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientEnterpriseContactRefresh(userId, enterpriseId);
        }
        return false;
    }

    private boolean remoteEnterpriseRefresh(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId) {
        Timber.d("remoteEnterpriseRefresh");
        // Only the user id reaches the delegate, and only when it matches currentUserId.
        if (this.isCurrentAliasUser(userId)) {

            return mGaldrClientDelegate.clientEnterpriseRefresh(userId);
        }
        return false;
    }

    private boolean remoteGlobalRefresh(@SuppressWarnings("unused") MethodCall2 theCall) {
        Timber.d("remoteGlobalRefresh");
        // No user id is carried, so there is nothing to filter and every call reaches the
        // delegate.
        return mGaldrClientDelegate.clientGlobalRefresh();
    }

    private boolean remoteGroupChanged(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, HashMap<String, Object> group, final String reason) {
        Timber.d("remoteGroupChanged");
        // The group map is parsed before the user check, and on a match only the user id and group
        // are forwarded.
        Group aGroup = Deserializer.deserializeGroup(group);
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientGroupChanged(userId, aGroup);
        }
        return false;
    }

    private boolean remoteSessionBatchMessageFlagUpdated(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final String sessionId, final Integer flag) {
        Timber.d("remoteSessionMessageFlagUpdated");
        // Concatenating with "" passes a String. For non-null ids the match is the same, since the
        // comparison uses toString anyway. A null userId becomes the text "null" and is compared
        // without triggering the caught NullPointerException.
        if (this.isCurrentAliasUser("" + userId)) {
            // The flag is forwarded as the Integer it arrived as, together with the session id.
            return mGaldrClientDelegate.clientSessionBatchMessageFlagUpdated(userId, sessionId, flag);
        }
        return false;
    }

    private boolean remoteSessionChatDeleted(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final String userAliasToken, final Serializable sessionChatId) {
        // No user check and no log: every call goes straight to the delegate with the user id,
        // alias token and chat id unchanged.
        return mGaldrClientDelegate.clientSessionChatDeleted(userId, userAliasToken, sessionChatId);
    }

    private boolean remoteSessionCreated(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, HashMap<String, Object> session) {
        Timber.d("Session created");
        // Parsed before filtering, so the session map is deserialized even when the event is then
        // dropped for another user.
        GaldrSession theSession = Deserializer.deserializeSession(session);
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientSessionCreated(userId, theSession);
        }
        return false;
    }

    private boolean remoteSessionMessageFlagUpdated(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final String sessionId, final String sessionMessageId, final Boolean flag) {
        Timber.d("remoteSessionMessageFlagUpdated");
        // Same string-concatenation match as the batch flag handler.
        if (this.isCurrentAliasUser("" + userId)) {
            // The delegate receives sessionId first and userId second, the reverse of the incoming
            // argument order.
            return mGaldrClientDelegate.clientSessionMessageFlagUpdated(sessionId, userId, sessionMessageId, flag);
        }
        return false;
    }

    private boolean remoteSessionMessageReceived(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, HashMap<String, Object> message) {
        Timber.d("Session Message Received");
        // Short-circuit && means the message map is deserialized only after the user matches. This
        // differs from the session handlers, which parse first.
        return this.isCurrentAliasUser(userId) && mGaldrClientDelegate.clientSessionMessageReceived(userId, Deserializer.deserializeSessionMessage(message));
    }

    private boolean remoteSessionRemoved(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final String sessionId) {
        Timber.d("Session removed");
        // Only the session id string is forwarded; the session is not looked up here.
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientSessionRemoved(userId, sessionId);
        }
        return false;
    }

    private boolean remoteSessionUpdated(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, HashMap<String, Object> session) {
        Timber.d("Session updated");
        // Deserialized before the match test, then forwarded with the user id on a match.
        GaldrSession theSession = Deserializer.deserializeSession(session);

        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientSessionUpdated(userId, theSession);
        }
        return false;
    }

    private boolean remoteSessionVideoRequestAccepted(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final String userAliasToken, final String userPersonalUrl, final String userDisplayName) {
        Timber.d("Session video request accepted");
        // On a match the delegate receives the user id, alias token and personal URL.
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientSessionVideoRequestAccepted(userId, userAliasToken, userPersonalUrl);
        }
        return false;
    }

    private boolean remoteSessionVideoRequestCanceled(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final String requestToken, final String requestUrl, final String requestType) {
        Timber.d("The video session was canceled.");
        // All four request strings pass through unchanged once the user matches.
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientSessionVideoRequestCanceled(userId, requestToken, requestUrl, requestType);
        }
        return false;
    }

    private boolean remoteSessionVideoRequestDeclined(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final String userAliasToken, final String userUrl, final String userDisplayName, final Integer reason, final String details) {
        Timber.d("Session video request declined");
        // A null currentUserId counts as a match here. Before setUserId, every declined event
        // reaches the delegate. Once the id is set, say to "7", only events whose userId prints as
        // "7" do.
        if (this.currentUserId == null || this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientSessionVideoRequestDeclined(userId, userAliasToken, userUrl, userDisplayName, reason, details);
        }
        return false;
    }

    private boolean remoteSessionVideoRequested(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId, final String sessionId, final String newSessId, final String sessDisplayName, HashMap<String, Object> contact) {
        Timber.d("Session video requested");
        // No user filter: the contact map is deserialized inline and every request reaches the
        // delegate with the session ids and display name.
        return mGaldrClientDelegate.clientSessionVideoRequested(userId, sessionId, newSessId, sessDisplayName, Deserializer.deserializeBriefContact(contact));
    }

    private boolean remoteUserChanged(@SuppressWarnings("unused") MethodCall2 theCall, HashMap<String, Object> user) {
        Timber.d("remoteUserChanged");
        // Carries no separate user id, so the account is deserialized and always forwarded; the
        // delegate's boolean becomes the result.
        Account theUser = Deserializer.deserializeAccount(user);
        return mGaldrClientDelegate.clientAccountChanged(theUser);
    }

    private boolean remoteUserRefresh(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable userId) {
        Timber.d("remoteUserRefresh");
        // Forwards the bare user id on a match, as the other refresh handlers do.
        if (this.isCurrentAliasUser(userId)) {
            return mGaldrClientDelegate.clientUserRefresh(userId);
        }
        return false;
    }

    private boolean remoteWorkboxMessageUpdated(@SuppressWarnings("unused") MethodCall2 theCall,
                                                Serializable userAliasToken, Serializable workboxId, Serializable workboxMessageId,
                                                String messageToken, HashMap<String, Object> message, Serializable callId) {
        Timber.d("remoteWorkboxMessageUpdated");
        // Uses isUserPresent, so events for any id the delegate lists as available pass, not just
        // the signed-in user. The message map is forwarded raw, not deserialized.
        if (this.isUserPresent(userAliasToken)) {
            return mGaldrClientDelegate.remoteWorkboxMessageUpdated(userAliasToken, workboxId,
                    workboxMessageId, messageToken, message, callId);
        }
        return false;
    }

    private boolean remoteWorkboxUpdated(@SuppressWarnings("unused") MethodCall2 theCall,
                                         Serializable userAliasToken, Serializable workboxId, String message) {
        Timber.d("remoteWorkboxUpdated");
        // Same wider presence test as the message update; the message string is forwarded
        // unchanged.
        if (this.isUserPresent(userAliasToken)) {
            return mGaldrClientDelegate.remoteWorkboxUpdated(userAliasToken, workboxId, message);
        }
        return false;
    }

    @Override
    public Deferred addProcedureToWorkbox(AddProcedureToWorkboxRequest request) {

        // Order in this array is the wire contract: nine positional values, from workbox token
        // through owner id. Reordering the getters silently changes what the server receives.
        Object[] args = new Object[]{
                request.getWorkboxToken(),
                request.getTaskUuid(),
                request.getProcedureId(),
                request.getProcedureVersion(),
                request.getState(),
                request.getValuesUrl(),
                request.getActionTime(),
                request.getOffline(),
                request.getOwnerId()
        };
        // Result is the raw response map, left undeserialized by doCommonObjectRequest.
        return doCommonObjectRequest(new MethodCall2("workbox_add_procedure", args), "Error adding procedure to a workbox");
    }

    @Override
    public Deferred addWorkboxParticipant(String workboxToken, int contactId) {
        // contactId is boxed to Integer inside the argument array; the caller receives the raw
        // response map.
        return doCommonObjectRequest(new MethodCall2("workbox_add_participant", new Object[]{workboxToken, contactId}),
                "Error removing workbox participant");
    }

    @Override
    public Deferred anonymousAuthenticate(String connectionId, String dataCenterToken) {
        // The connection id goes first and the data-center token second.
        Deferred request = doRemoteMethod(new MethodCall2("anonymous_authenticate", new Object[]{connectionId, dataCenterToken}));
        // Success yields the raw value. The errback logs, then rethrows the same throwable, so
        // callers see the original failure rather than the default errback's handling.
        request.addBlocks((ValueMessage<?> response) -> response.value, ex -> {
            Timber.e(ex, "Error authenticating anonymously");
            throw (Exception) ex;
        });
        return request;
    }

    @Override
    public Deferred applianceCheckRegistration(String registrationToken) {
        // The registration token is the only argument; the callback below returns the response map
        // unconverted.
        Deferred checkRegDeferred = doRemoteMethod(new MethodCall2("appliance_check_registration", new Object[]{registrationToken}));
        checkRegDeferred.addBlocks(new Callback<ValueMessage<Map<String, Object>>>() {
            @Override
            @NonNull
            public Object cb(ValueMessage<Map<String, Object>> response) throws Exception {
                return response.value;
            }
        }, getDefaultErrback("Error checking registration"));
        return checkRegDeferred;
    }

    @Override
    public Deferred applianceGeneratePin(String aCallId) {
        // The call id is the only argument.
        Deferred pinDeferred = doRemoteMethod(new MethodCall2("appliance_generate_pin", new Object[]{aCallId}));
        pinDeferred.addBlocks(new Callback<ValueMessage<Map<String, Object>>>() {
            @Override
            @NonNull
            public Object cb(ValueMessage<Map<String, Object>> response) throws Exception {
                // The response map becomes a typed pin result through deserializePinResponse
                // before reaching callers.
                return Deserializer.deserializePinResponse(response.value);
            }
        }, getDefaultErrback("Error generating pin"));
        return pinDeferred;
    }

    @Override
    public Deferred callAddAttachment(String token, String id, String filename, String comment, String timestamp, int category, byte[] thumb) {
        // The thumbnail bytes travel as an attached input stream, separate from the six positional
        // arguments, under the long timeout. A null thumb throws NullPointerException from the
        // ByteArrayInputStream constructor before anything is sent.
        Deferred addDeferred = doRemoteMethod(new MethodCall2("call_add_attachment", new Object[]{token, id, filename, comment, timestamp, category}, new InputStream[] {new ByteArrayInputStream(thumb)}), TIMEOUT_LONG);
        // Success collapses to Boolean.TRUE through DEFAULT_RESPONSE, so any attachment id the
        // server returns is discarded.
        addDeferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error adding attachment to call"));
        return addDeferred;
    }

    @Override
    public Deferred callAddComment(String token, String id, String comment) {
        // Success yields Boolean.TRUE; the comment text is sent as the third positional argument.
        Deferred addDeferred = doRemoteMethod(new MethodCall2("call_add_comment", new Object[]{token, id, comment}));
        addDeferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error adding call comment"));
        return addDeferred;
    }

    @Override
    public Deferred callAddTags(String token, String id, String[] tags) {
        // The whole tag array is sent as one positional element, not spread into separate
        // arguments.
        Deferred addDeferred = doRemoteMethod(new MethodCall2("call_add_tags", new Object[]{token, id, tags}));
        addDeferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error adding call tags"));
        return addDeferred;
    }


    @Override
    public Deferred callGetComments(String token, String id) {
        Deferred aDeferred = doRemoteMethod(new MethodCall2("call_get_comments", new Object[]{token, id}));
        aDeferred.addBlocks((ValueMessage<?> response) -> {
            // The value must be an Object[]; any other shape throws ClassCastException inside the
            // callback.
            Object[] commentsMap = (Object[]) response.value;
            // Each element is a map deserialized into one CallComment at the same index. An empty
            // array yields an empty CallComment[] rather than null.
            CallComment[] comments = new CallComment[commentsMap.length];
            for (int i = 0; i < commentsMap.length; i++) {
                comments[i] = Deserializer.deserializeCallComment((Map<String, Object>) commentsMap[i]);
            }

            return comments;
        }, getDefaultErrback("Error getting call comments"));
        return aDeferred;
    }


    @Override
    public Deferred callGetSurvey(String token, String id) {
        Deferred aDeferred = doRemoteMethod(new MethodCall2("call_get_survey", new Object[]{token, id}));
        // Only the "url" entry of the response map is returned. If the key is absent, the deferred
        // result is null rather than a failure.
        aDeferred.addBlocks((ValueMessage<?> response) -> ((Map<String, Object>) response.value).get("url"), getDefaultErrback("Error getting call survey"));
        return aDeferred;
    }


    @Override
    public Deferred callGetTags(String token, String id) {
        Deferred aDeferred = doRemoteMethod(new MethodCall2("call_get_tags", new Object[]{token, id}));
        aDeferred.addBlocks((ValueMessage<?> response) -> {
            // Copies the untyped array into a String[] element by element. Each entry must be a
            // String, or the cast throws inside the callback.
            Object[] tagsObj = (Object[]) response.value;
            String[] tags = new String[tagsObj.length];
            for (int i = 0; i < tagsObj.length; i++) {
                tags[i] = (String) tagsObj[i];
            }
            return tags;
        }, getDefaultErrback("Error getting call tags"));
        return aDeferred;
    }

    @Override
    public Deferred callSetRating(String token, String id, int rating) {
        // The rating int is boxed and sent as the third argument, and success yields Boolean.TRUE.
        Deferred setDeferred = doRemoteMethod(new MethodCall2("call_set_rating", new Object[]{token, id, rating}));
        setDeferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting rating"));
        return setDeferred;
    }

    @Override
    public Deferred callSetTags(String token, String id, String[] tags) {
        // Replaces the tag set in one call; like callAddTags, the array travels as a single
        // positional element.
        Deferred setDeferred = doRemoteMethod(new MethodCall2("call_set_tags", new Object[]{token, id, tags}));
        setDeferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting call tags"));
        return setDeferred;
    }

    @Override
    public Deferred closeWorkbox(String workboxToken) {
        // The workbox token is the only argument, and the raw response map comes back.
        return doCommonObjectRequest(new MethodCall2("workbox_close", new Object[]{workboxToken}),
                "Error closing workbox");
    }

    @Override
    public Deferred connPing() {
        // Uses an explicit timeout of 10 instead of the named constants.
        Deferred pingDeferred = doRemoteMethod(new MethodCall2("conn_ping", new Object[0]), 10);
        // Only a success callback is attached, so a failure reaches the caller's errbacks with no
        // logging or default handling here.
        pingDeferred.addCallback(DEFAULT_RESPONSE);
        return pingDeferred;
    }

    @Override
    public Deferred connRegister(String token, String pushId) {
        // Success yields Boolean.TRUE; the push id is sent as a plain string here, unlike
        // deviceSetPushId.
        Deferred registerDeferred = doRemoteMethod(new MethodCall2("conn_register", new Object[]{token, pushId}));
        registerDeferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error registering connection"));
        return registerDeferred;
    }

    @Override
    public Deferred connUnregister(String token, String pushId) {
        // Mirror of connRegister, with the same two positional arguments.
        Deferred unregisterDeferred = doRemoteMethod(new MethodCall2("conn_unregister", new Object[]{token, pushId}));
        unregisterDeferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error unregistering connection"));
        return unregisterDeferred;
    }

    @Override
    public Deferred contactDelete(String token, Serializable contactId) {
        // Success yields Boolean.TRUE; contactId is sent as whatever Serializable the caller
        // passed.
        Deferred deferred = doRemoteMethod(new MethodCall2("contact_delete", new Object[]{token, contactId}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error deleting contact"));
        return deferred;
    }

    @Override
    public Deferred contactFavorite(String token, Serializable userId, boolean isActive) {
        // The flag selects the wire method rather than being sent: isActive true sends
        // "contact_favorite", false sends "contact_unfavorite". Both take the same two arguments.
        String command = (isActive) ? "contact_favorite" : "contact_unfavorite";
        Deferred deferred = doRemoteMethod(new MethodCall2(command, new Object[]{token, userId}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error toggling contact favorite"));
        return deferred;
    }

    @Override
    public Deferred contactRequestCreate(String userToken, String targetUser, String targetTel) {
        // Sent with the long timeout. Either targetUser or targetTel may identify the target, and
        // both are passed positionally.
        Deferred contactRequestCreateDeferred = doRemoteMethod(
                new MethodCall2("contact_request_create", new Object[]{userToken, targetUser, targetTel}), TIMEOUT_LONG);
        // The payload is discarded; success logs the target user and yields true.
        contactRequestCreateDeferred.addBlocks((ValueMessage<?> response) -> {
            Timber.v("Contact request sent to %s", targetUser);
            return true;
        }, getDefaultErrback("Error creating contact request"));

        return contactRequestCreateDeferred;
    }

    @Override
    public Deferred contactRequestGetIncoming(String token) {
        // The helper's identity callback runs first, so the callback added here still receives the
        // ValueMessage.
        Deferred incomingContactRequestsDeferred = contactRequestGet(token, "incoming");
        incomingContactRequestsDeferred.addBlocks((ValueMessage<?> response) -> {
            // Converts the array of request maps into ContactRequest[] of the same length; an
            // empty array gives an empty result.
            Object[] contactRequestsObj = (Object[]) response.value;
            ContactRequest[] contactRequests = new ContactRequest[contactRequestsObj.length];
            for (int i = 0; i < contactRequestsObj.length; ++i) {
                contactRequests[i] = Deserializer.deserializeContactRequest((Map<String, Object>) contactRequestsObj[i]);
            }
            return contactRequests;
        }, getDefaultErrback("Error getting incoming contact requests"));

        return incomingContactRequestsDeferred;

    }

    @Override
    public Deferred contactRequestGetOutgoing(String token) {

        // Same conversion path as the incoming variant, differing only in the direction string
        // given to the helper.
        Deferred outgoingContactRequestsDeferred = contactRequestGet(token, "outgoing");
        outgoingContactRequestsDeferred.addBlocks((ValueMessage<?> response) -> {
            Object[] contactRequestsObj = (Object[]) response.value;
            ContactRequest[] contactRequests = new ContactRequest[contactRequestsObj.length];
            for (int i = 0; i < contactRequestsObj.length; ++i) {
                contactRequests[i] = Deserializer.deserializeContactRequest((Map<String, Object>) contactRequestsObj[i]);
            }
            return contactRequests;
        }, getDefaultErrback("Error getting outgoin contact requests"));

        return outgoingContactRequestsDeferred;
    }

    @Override
    public Deferred contactSendInvite(String token, int contactId) {
        Deferred createDeferred = doRemoteMethod(new MethodCall2("contact_send_invite", new Object[]{token, contactId}));
        createDeferred.addBlocks((ValueMessage<?> response) -> {
            // The response map is deserialized into a session, and its id is logged before being
            // returned.
            GaldrSession session = Deserializer.deserializeSession((Map<String, Object>) response.value);
            Timber.d("got session %s", session.getId());
            return session;
        }, getDefaultErrback("error sending invite to contact"));
        return createDeferred;
    }


    @Override
    public Deferred contactTag(String token, Serializable contactId, String tag) {
        // Success yields Boolean.TRUE; the tag text is the third argument.
        Deferred tagDeferred = doRemoteMethod(new MethodCall2("contact_tag", new Object[]{token, contactId, tag}));
        tagDeferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error tagging contact"));
        return tagDeferred;
    }

    @Override
    public Deferred contactUntag(String token, Serializable contactId, String tag) {
        // Inverse of contactTag, with the same three positional arguments.
        Deferred untagDeferred = doRemoteMethod(new MethodCall2("contact_untag", new Object[]{token, contactId, tag}));
        untagDeferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error removing tag"));
        return untagDeferred;
    }

    @Override
    public Deferred createArea(final String userAliasToken, CreateAreaRequest createAreaRequest) {
        // Five positional values; latitude and longitude follow the name, and the server reads
        // them by position.
        Object[] args = new Object[]{
                userAliasToken,
                createAreaRequest.getUuid(),
                createAreaRequest.getName(),
                createAreaRequest.getPositionLatitude(),
                createAreaRequest.getPositionLongitude()
        };
        // The caller receives the raw response map.
        return doCommonObjectRequest(new MethodCall2("area_create", args),
                "Error creating area");
    }


    @Override
    public Deferred createAsset(final String user, CreateAssetRequest createAssetRequest) {
        // Eleven positional values. The area id comes right after the user, ahead of the asset's
        // own uuid, and the error flag and message come last.
        Object[] params = new Object[]{
                user,
                createAssetRequest.getAreaId(),
                createAssetRequest.getUuid(),
                createAssetRequest.getName(),
                createAssetRequest.getPositionLatitude(),
                createAssetRequest.getPositionLongitude(),
                createAssetRequest.getDescription(),
                createAssetRequest.getSerialNumber(),
                createAssetRequest.getModelNumber(),
                createAssetRequest.getHasError(),
                createAssetRequest.getErrorMessage()
        };
        return doCommonObjectRequest(new MethodCall2("area_create_asset", params),
                "Error creating asset");
    }

    @Override
    public Deferred createWorkbox(String user, Integer[] contactId, String name) {
        // The contact id array is sent as one element, between the user and the workbox name.
        return doCommonObjectRequest(new MethodCall2("workbox_new", new Object[]{user, contactId, name}),
                "Error creating new workbox");

    }

    @Override
    public Deferred deleteArea(final String userAliasToken, int areaId) {
        // Area id boxed to Integer; the raw response map is returned.
        return doCommonObjectRequest(new MethodCall2("area_delete", new Object[]{userAliasToken, areaId}),
                "Error deleting area");
    }


    @Override
    public Deferred deleteAsset(final String userAliasToken, int areaId, int assetId) {
        // Both the area and the asset id are sent, area first.
        return doCommonObjectRequest(new MethodCall2("area_delete_asset", new Object[]{userAliasToken,
                        areaId, assetId}),
                "Error deleting asset");
    }

    @Override
    public Deferred deleteWorkboxMessage(String userAliasToken, int workboxMessageId) {
        // The message id is boxed and sent after the alias token.
        return doCommonObjectRequest(new MethodCall2("workbox_delete_message", new Object[]{userAliasToken,
                        workboxMessageId}),
                "Error deletion workbox message");
    }

    @Override
    public Deferred deviceDeletePushId(String token, String pushId) {
        // Success yields Boolean.TRUE; the push id is sent as a string here.
        Deferred deferred = doRemoteMethod(new MethodCall2("device_delete_push_id", new Object[]{token, pushId}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error deleting push id"));
        return deferred;
    }

    @Override
    public Deferred deviceSetPushId(String token, String pushId, String ballyhooPushServiceId) {
        try {
            // The push id is sent as its UTF-8 bytes rather than as a string. A null pushId throws
            // NullPointerException here, and that exception is not caught.
            byte[] pushIdBytes = pushId.getBytes("UTF-8");
            // Four positional values: token, encoded push id, the fixed service label "GCM", then
            // the service id.
            Deferred deferred = doRemoteMethod(new MethodCall2("device_set_push_id", new Object[]{token,
                    pushIdBytes, "GCM", ballyhooPushServiceId}));
            deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting push id"));
            return deferred;
        } catch (UnsupportedEncodingException exception) {
            Timber.e(exception, "exception while setting push id");
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run. If it does, the caller gets a deferred built by raiseError from the exception
            // instead of a thrown exception.
            return raiseError(exception);
        }
    }

    @Override
    public Deferred deviceSetState(String token) {
        // The token is the only argument; no state value is sent from this method.
        Deferred deferred = doRemoteMethod(new MethodCall2("device_set_state", new Object[]{token}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting device state"));
        return deferred;
    }

    @Override
    public Deferred diagnosticAnalytics(String token, HashMap<String, Object> payload) {
        // The payload map is sent whole as one positional element.
        Deferred deferred = doRemoteMethod(new MethodCall2("diagnostic_analytics", new Object[]{token, payload}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error sending analytics"));
        return deferred;
    }

    @Override
    public Deferred diagnosticUploadLogFile(String token, String filename, String uploadedBy, byte[] filedata) {

        // The file contents travel as an attached stream next to the three string arguments. A
        // null filedata throws NullPointerException when the stream is built.
        Deferred deferred = doRemoteMethod(new MethodCall2("diagnostic_upload_log_file", new Object[]{token, filename, uploadedBy}, new InputStream[] {new ByteArrayInputStream(filedata)}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error uploading log file"));
        return deferred;
    }

    @Override
    public Deferred disclaimerAccept(String token, boolean accepted) {
        Deferred accept = doRemoteMethod(new MethodCall2("disclaimer_accept", new Object[]{token, accepted}));
        // Yields Boolean.TRUE on success whatever the server returned; the accepted flag itself is
        // sent to the server.
        accept.addBlocks((ValueMessage<?> response) -> {
            return Boolean.TRUE;
        }, getDefaultErrback("error accepting disclaimer."));
        return accept;
    }

    @Override
    public Deferred disclaimerAcceptForMeetingRoom(String token, String personalRoomUrl, boolean accepted) {
        Deferred accept = doRemoteMethod(new MethodCall2("disclaimer_accept_for_meeting_room", new Object[]{token, personalRoomUrl, accepted}));
        // Same as disclaimerAccept, but scoped to a meeting room by its personal URL.
        accept.addBlocks((ValueMessage<?> response) -> {
            return Boolean.TRUE;
        }, getDefaultErrback("error accepting disclaimer for meeting room."));
        return accept;
    }

    @Override
    public Deferred disclaimerGet(String token) {
        Deferred get = doRemoteMethod(new MethodCall2("disclaimer_get", new Object[]{token}));
        get.addBlocks((ValueMessage<?> response) -> {
            // The response must be a map; it is deserialized into the disclaimer model.
            Map<String, Object> disclaimerObj = (Map<String, Object>) response.value;
            return Deserializer.deserializeDisclaimer(disclaimerObj);
        }, getDefaultErrback("error getting disclaimer"));
        return get;
    }

    @Override
    public Deferred disclaimerGetForMeetingRoom(String token, String personalRoomUrl) {
        Deferred get = doRemoteMethod(new MethodCall2("disclaimer_get_for_meeting_room", new Object[]{token, personalRoomUrl}));
        get.addBlocks((ValueMessage<?> response) -> {
            // Same deserialization as disclaimerGet, for the room named by its personal URL.
            Map<String, Object> disclaimerObj = (Map<String, Object>) response.value;
            return Deserializer.deserializeDisclaimer(disclaimerObj);
        }, getDefaultErrback("error disclaimer "));
        return get;
    }

    @Override
    public Deferred editWorkboxMessage(String userAliasToken, int workboxMessageId, String updateMessage) {
        // The message id goes between the alias token and the new text.
        return doCommonObjectRequest(new MethodCall2("workbox_edit_message", new Object[]{userAliasToken,
                        workboxMessageId, updateMessage}),
                "Error editing workbox message");
    }

    @Override
    public Deferred enterpriseGetCallTags(String token) {
        Deferred usersDeferred = doRemoteMethod(new MethodCall2("enterprise_get_call_tags", new Object[]{token}));
        usersDeferred.addBlocks((ValueMessage<?> response) -> {
            // Copies the untyped array into String[], one cast per element.
            Object[] tagsObj = (Object[]) response.value;
            String[] tags = new String[tagsObj.length];
            for (int i = 0; i < tagsObj.length; i++) {
                tags[i] = (String) tagsObj[i];
            }
            return tags;
        }, getDefaultErrback("Error getting enterprise call tags"));

        return usersDeferred;
    }

    @Override
    public Deferred enterpriseGetContacts(String token, String filterString, int offset, int limit) {
        // Uses the "user_search_team" method with the long timeout. The offset and limit make the
        // result one page.
        Deferred usersDeferred = doRemoteMethod(new MethodCall2("user_search_team", new Object[]{token, filterString, offset, limit}), TIMEOUT_LONG);
        usersDeferred.addBlocks((ValueMessage<?> response) -> {
            Timber.v("got all enterprise contacts");
            // The false flag is the same one passed by the other contact searches; only the
            // on-call group searches pass true.
            return Deserializer.deserializePaginatedCallableResult((Map<String, Object>) response.value, false);
        }, getDefaultErrback("Error getting enterprise contacts"));

        return usersDeferred;
    }

    @Override
    public Deferred enterpriseGetInfo(String token, String enterpriseToken) {
        // Used by userGetEnterprises to turn the first listed enterprise token into a full
        // Enterprise.
        Deferred deferred = doRemoteMethod(new MethodCall2("enterprise_get_info", new Object[]{enterpriseToken}));
        deferred.addBlocks((ValueMessage<?> response) -> {
            Map<String, Object> enterpriseMap = (Map<String, Object>) response.value;
            // The map is deserialized into an Enterprise.
            return Deserializer.deserializeEnterprise(enterpriseMap);
        }, getDefaultErrback("Error getting enterprise info"));
        return deferred;
    }

    @Override
    public Deferred enterpriseGetUsers(String token) {
        Deferred usersDeferred = doRemoteMethod(new MethodCall2("enterprise_get_users", new Object[]{token}));
        usersDeferred.addBlocks((ValueMessage<?> response) -> {
            Timber.v("got all enterprise users");
            // The value is returned unconverted, so callers receive whatever structure the server
            // sent.
            return response.value;
        }, getDefaultErrback("Error getting enterprise users"));

        return usersDeferred;
    }

    @Override
    public Deferred enterprisePasswordPolicy(String token) {
        Deferred deferred = doRemoteMethod(new MethodCall2("enterprise_password_policy", new Object[]{token}));
        deferred.addBlocks((ValueMessage<?> response) -> {
            // Parsed by the same deserializer as userPasswordPolicy, so both policy lookups
            // produce the same type.
            Map<String, Object> responseMap = (Map<String, Object>) response.value;
            return Deserializer.deserializePasswordPolicy(responseMap);
        }, getDefaultErrback("Error getting enterprise password policy"));
        return deferred;
    }


    @Override
    public Deferred enterpriseSearchUsers(String token, String enterpriseToken, String filterString, int offset, int limit) {
        // Paginated like enterpriseGetContacts, but scoped to an explicit enterprise token, under
        // the long timeout.
        Deferred usersDeferred = doRemoteMethod(new MethodCall2("enterprise_search_users", new Object[]{token, enterpriseToken, filterString, offset, limit}), TIMEOUT_LONG);
        usersDeferred.addBlocks((ValueMessage<?> response) -> {
            Timber.v("got enterprise users");
            return Deserializer.deserializePaginatedCallableResult((Map<String, Object>) response.value, false);
        }, getDefaultErrback("Error getting enterprise users"));

        return usersDeferred;
    }

    @Override
    public Deferred getAreasListPaginated(String token, int pageNum,  @Nullable Object areaFilter) {
        // A null filter is allowed and is sent as a null third argument; the page number comes
        // second.
        return doCommonObjectRequest(new MethodCall2("area_get_all", new Object[]{token,
                pageNum, areaFilter}), "Error getting locations list");
    }

    @Override
    public Deferred getAssetsListPaginated(String token, int pageNum, @Nullable Object assetFilter) {
        // Same shape as the area list: token, page, then an optional filter, with the raw map
        // returned.
        return doCommonObjectRequest(new MethodCall2("assets_get_recently_updated", new Object[]{token,
                pageNum, assetFilter}), "Error getting assets list");
    }

    @Override
    public Deferred getLinkDataCenter(String token) {
        Deferred dataCenterDeferred = doRemoteMethod(new MethodCall2("link_get_data_center", new Object[]{token}));
        // On success the map becomes a LinkDataCenter.
        dataCenterDeferred.addBlocks((ValueMessage<?> response) -> {
            Map<String, Object> dataCenterObj = (Map<String, Object>) response.value;
            return Deserializer.deserializeLinkDataCenter(dataCenterObj);
        }, e -> {
            // An unknown-data-center failure becomes a LinkDataCenter built from a fixed name,
            // returned in place of the error. Any other throwable is returned unchanged.
            if (BallyhooExceptionDB.isUnknownDataCenterException(e)) {
                return new LinkDataCenter("proda");
            }
            return e;
        });

        return dataCenterDeferred;
    }

    @Override
    public Deferred getWorkboxActiveCall(String userAliasToken) {
        // Only the alias token is sent; the caller gets the raw map.
        return doCommonObjectRequest(new MethodCall2("workbox_get_active_call", new Object[]{userAliasToken}),
                "Error getting workbox active call");
    }

    @Override
    public Deferred getWorkboxByCallId(String userAliasToken, String callId) {
        // Looks up by call id; the result is the raw workbox map.
        return doCommonObjectRequest(new MethodCall2("workbox_get_by_call_id", new Object[]{userAliasToken,
                        callId}), "Error getting workbox by call id");
    }

    @Override
    public Deferred getWorkboxById(String userAliasToken, int workboxId) {
        // Integer id variant of the workbox lookup.
        return doCommonObjectRequest(new MethodCall2("workbox_get_by_id", new Object[]{userAliasToken,
                        workboxId}), "Error getting workbox by id");
    }

    @Override
    public Deferred getWorkboxByToken(String userAliasToken) {
        // The token alone identifies the workbox.
        return doCommonObjectRequest(new MethodCall2("workbox_get_by_token", new Object[]{userAliasToken}),
                "Error getting workbox by token");
    }

    @Override
    public Deferred getWorkboxFromInviteLink(String userAliasToken, String shortPath) {
        // The short path from an invite link is sent as the second argument.
        return doCommonObjectRequest(new MethodCall2("workbox_get_by_url", new Object[]{userAliasToken,
                        shortPath}), "Error getting workbox from invite link");
    }

    @Override
    public Deferred getWorkboxListPaginated(String user, int pageNum, @Nullable Object workboxFilters) {
        // Page number and optional filter object, as in the area and asset lists.
        return doCommonObjectRequest(new MethodCall2("workbox_paginate", new Object[]{user, pageNum,
                workboxFilters}), "Error getting workbox list");

    }

    @Override
    public Deferred getWorkboxMessageById(String userAliasToken, int workboxMessageId) {
        Object[] params = new Object[]{
                userAliasToken,
                workboxMessageId};
        // Both values go positionally, and the caller receives an undeserialized map.
        return doCommonObjectRequest(new MethodCall2("workbox_get_message_by_id", params),
                "Error getting workbox message by id");

    }

    @Override
    public Deferred getWorkboxMessageHistoryByDirection(String userAliasToken, int beginId, String direction, int num) {
        // Unlike most workbox calls, this uses the list helper, so the result is a raw Object[] of
        // message entries.
        return doCommonListRequest(new MethodCall2("workbox_get_message_history_by_direction", new Object[]{userAliasToken,
                        beginId, direction, num}), "Error getting workbox messages history by direction");
    }


    @Override
    public Deferred getWorkboxMessageReceiptStatus(String user, int workboxMessageId) {
        if (Integer.parseInt("434") < 434) {
            raiseError(new UnsupportedOperationException("Workbox message receipt status is not " +
                    "supported below API version " + 434));
        }
        // The result is the Object[] from doCommonListRequest, not a map.
        return doCommonListRequest(new MethodCall2("workbox_get_message_receipt_status", new Object[]{user,
                workboxMessageId}), "Error getting workbox message receipt status");
    }

    @Override
    public Deferred getWorkboxMessageRecentHistory(String user, int num) {
        // Returns up to num recent entries as an unconverted Object[].
        return doCommonListRequest(new MethodCall2("workbox_get_message_recent_history", new Object[]{user, num}),
                "Error getting workbox recent messages");
    }

    @Override
    public Deferred getWorkboxMessageUpdateSince(String user, Date date, int limit) {
        Object[] params = new Object[]{
                user,
                date, // since
                limit  // limit
        };

        // The Date object is passed as-is, and its encoding is left to MethodCall2. The result is
        // an Object[] from the list helper.
        return doCommonListRequest(new MethodCall2("workbox_message_updates_since", params),
                "Error getting workbox messages updates since");

    }

    @Override
    public Deferred getWorkboxMessagesPaginated(String userAliasToken, int page, @Nullable Object workboxMessageFilters) {
        // The page number and optional filter follow the alias token.
        return doCommonObjectRequest(new MethodCall2("workbox_paginate_messages", new Object[]{userAliasToken,
                        page, workboxMessageFilters}),
                "Error getting workbox messages list");

    }

    @Override
    public Deferred getWorkboxReceiptStatus(String user) {
        if (Integer.parseInt("434") < 434) {
            raiseError(new UnsupportedOperationException("Workbox receipt status is not " +
                    "supported below API version " + 434));
        }
        // The user token is the only argument, and the result is a map rather than a list.
        return doCommonObjectRequest(new MethodCall2("workbox_get_receipt_status", new Object[]{user}),
                "Error getting workbox receipt status");
    }

    @Override
    public Deferred getWorkboxesInfo(String user) {
        // One call for every workbox's info, returned as the raw map.
        return doCommonObjectRequest(new MethodCall2("workbox_get_all_info", new Object[]{user}),
                "Error getting workboxes info");
    }

    @Override
    public Deferred groupFavorite(String token, Serializable userId, boolean isActive) {
        // The same flag-to-method switch as contactFavorite: true sends "group_favorite", false
        // "group_unfavorite".
        String command = (isActive) ? "group_favorite" : "group_unfavorite";
        Deferred deferred = doRemoteMethod(new MethodCall2(command, new Object[]{token, userId}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error toggling group favorite"));
        return deferred;
    }

    @Override
    public Deferred instantUserAuthenticate(String payload, String tokenUrl) {
        // The wire order is tokenUrl first and payload second, the reverse of the parameter order.
        // It uses the short timeout.
        Deferred deferred = doRemoteMethod(new MethodCall2("authenticate_from_url", new Object[]{tokenUrl, payload}), TIMEOUT_SHORT);
        deferred.addBlocks((ValueMessage<?> response) -> response.value, ex -> {
            Timber.e(ex, "Error authenticating instant user with: %s", tokenUrl);
            // An expired auth token is replaced by a new BallyhooException carrying the
            // INVALID_TOKEN code. Any other throwable is returned unchanged.
            if (BallyhooExceptionDB.isAuthTokenExpiredException(ex)) {
                return new BallyhooException(BallyhooExceptionDB.INVALID_TOKEN.getCode());
            }
            return ex;
        });
        return deferred;
    }

    @Override
    public Deferred inviteWorkboxGuest(String user, WorkboxGuestInviteInfo guestInfo) {
        // Six positional values, from the user through the guest's name, email, phone, message and
        // action.
        Object[] params = new Object[]{
                user,
                guestInfo.getName(),
                guestInfo.getEmail(),
                guestInfo.getPhoneNumber(),
                guestInfo.getMessage(),
                guestInfo.getAction()
        };
        return doCommonObjectRequest(new MethodCall2("workbox_send_invite", params),
                "Error inviting guest to a workbox");
    }

    @Override
    public Deferred linkCreate(String token, LinkType type, String target) {
        // LinkType is converted to its wire string through getLinkString before sending.
        Deferred createDeferred = doRemoteMethod(new MethodCall2("link_create", new Object[]{token, type.getLinkString(), target}));
        createDeferred.addBlocks((ValueMessage<?> response) -> {
            Map<String, Object> hlLink = (Map<String, Object>) response.value;
            // The response map becomes a link model.
            return Deserializer.deserializeHLLink(hlLink);
        }, getDefaultErrback("Error creating link"));
        return createDeferred;
    }

    @Override
    public Deferred linkGetInfo(String token, String shortPath) {
        Deferred infoDeferred = doRemoteMethod(new MethodCall2("link_get_info", new Object[]{token, shortPath}));
        infoDeferred.addBlocks((ValueMessage<?> response) -> {
            Map<String, Object> linkInfoObj = (Map<String, Object>) response.value;
            // The short path's info map is parsed into a link info model.
            return Deserializer.deserializeLinkInfo(linkInfoObj);
        }, getDefaultErrback("Error getting link info"));
        return infoDeferred;
    }

    @Override
    public Deferred linkSend(String token, String email, String phone, String clusterName, String dataCenter, String comment, String shortPath) {
        // Seven positional values; email and phone are separate slots, and either may be empty.
        Deferred sendDeferred = doRemoteMethod(new MethodCall2("link_send", new Object[]{token, email, phone, clusterName, dataCenter, comment, shortPath}));
        sendDeferred.addBlocks((ValueMessage<?> response) -> {
            Object[] values = (Object[]) response.value;
            // The phone and cluster name are passed into the deserializer along with the raw
            // array, so the result combines request and response data.
            return Deserializer.deserializeLinkSendResult(values, phone, clusterName);
        }, getDefaultErrback("Error sending link"));
        return sendDeferred;
    }

    @Override
    public void onConnectedToServer() {
        // Pure forwarding to the delegate, which must already be set.
        mGaldrClientDelegate.onGaldrClientConnected();
    }

    @Override
    public void onConnectingToServer() {
        // Forwards the connecting state; there is no null guard on the delegate.
        mGaldrClientDelegate.onGaldrClientConnecting();
    }

    @Override
    public void onProtocolError(String errorMessage) {
        // The error text reaches the delegate unchanged.
        mGaldrClientDelegate.onGaldrClientProtocolError(errorMessage);
    }

    @Override
    public Deferred recommendSyncAddressbook(String token, ArrayList<String> contactsList) {
        // Builds a reverse index from MD5 of each lower-cased address to the original text.
        // Addresses differing only in case share one key, and the last one listed wins.
        HashMap<String, String> compareMap = new HashMap<>();
        for (String address : contactsList) {
            compareMap.put(Utils.convertToMD5(address.toLowerCase()), address);
        }
        // The raw address list is what gets sent. The hash index stays local for decoding the
        // reply.
        Deferred recommendDeferred = doRemoteMethod(new MethodCall2("recommend_sync_addressbook", new Object[]{token, contactsList}));
        recommendDeferred.addBlocks((ValueMessage<?> response) -> {
            Object[] contactsHashArray = (Object[]) response.value;
            ArrayList<String> recommendedContacts = new ArrayList<>();

            for (Object contactsHash : contactsHashArray) {
                // Hashes absent from the index are skipped, so the result holds only addresses the
                // caller supplied. An unmatched reply yields an empty list.
                if (compareMap.get(String.valueOf(contactsHash)) != null) {
                    recommendedContacts.add(compareMap.get(contactsHash));
                }
            }
            return recommendedContacts;
        }, getDefaultErrback("Error getting recommended contacts"));
        return recommendDeferred;
    }

    /**
     *
     * @param theCall The method call.
     * @param workboxSetReadPoint The id of the user that set the read point on the workbox message.
     * @param workboxId The workbox id.
     * @param mostRecentPartialReceived The most recent partial received message id.
     * @param mostRecentAllReceived the most recent all received message id.
     * @param mostRecentPartialRead The most recent partial read message id.
     * @param mostRecentAllRead The most recent all read message id.
     * @return whether the user is present and the delegate handled the event.
     */
    public boolean remoteWorkboxMessageSetReadPoint(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable workboxSetReadPoint,
                                                    final Serializable workboxId,
                                                    final Serializable mostRecentPartialReceived, final Serializable mostRecentAllReceived,
                                                    final Serializable mostRecentPartialRead, final Serializable mostRecentAllRead) {
        Timber.d("remoteWorkboxMessageSetReadPoint");
        // The read-point id must match the current user or an available id before anything is
        // cast.
        if (this.isUserPresent(workboxSetReadPoint)) {
            // All six Serializable values are cast to Integer. A Long or String value throws
            // ClassCastException, which is not caught here.
            return mGaldrClientDelegate.remoteWorkboxMessageReadEvent((Integer) workboxSetReadPoint,
                    (Integer) workboxId,
                    (Integer) mostRecentPartialReceived, (Integer) mostRecentAllReceived,
                    (Integer) mostRecentPartialRead, (Integer) mostRecentAllRead);
        }
        return false;
    }

    /**
     *
     * @param theCall The method call.
     * @param principalId The id of the user the update is for.
     * @param workboxId The workbox id.
     * @param messageId The message id.
     * @param received The received status.
     * @param read The read status.
     * @return whether the user is present and the delegate handled the event.
     */
    public boolean remoteWorkboxMessageStatusUpdated(@SuppressWarnings("unused") MethodCall2 theCall, final Serializable principalId,
                                                     final Serializable workboxId, final Serializable messageId,
                                                     final String received, final String read) {
        Timber.d("remoteWorkboxMessageStatusUpdated(): userId = [" + principalId + "], workboxId = [" + workboxId + "], " +
                "messageId = [" + messageId + "], receivedStatus = [" + received + "], readStatus = [" + read + "]");
        // The presence test runs on the raw principal id before the casts below.
        if (this.isUserPresent(principalId)) {
            // The three ids must arrive as Integer, while the received and read statuses pass
            // through as strings.
            return mGaldrClientDelegate.remoteWorkboxMessageDeliveryEvent((Integer) principalId,
                    (Integer) workboxId, (Integer) messageId, received, read);
        }
        return false;
    }

    /**
     *
     * @param theCall The method call.
     * @param partialReceiptPrincipalId The id of the user the update is for.
     * @param workboxId The workbox id.
     * @param mostRecentPartialReceived The most recent partial received message id.
     * @param mostRecentAllReceived the most recent all received message id.
     * @param mostRecentPartialRead The most recent partial read message id.
     * @param mostRecentAllRead The most recent all read message id.
     * @return whether the user is present and the delegate handled the event.
     */
    public boolean remoteWorkboxReceiptStatusUpdated(@SuppressWarnings("unused") MethodCall2 theCall,
                                                     final Serializable partialReceiptPrincipalId, final Serializable workboxId,
                                                     final Serializable mostRecentPartialReceived, final Serializable mostRecentAllReceived,
                                                     final Serializable mostRecentPartialRead, final Serializable mostRecentAllRead) {
        Timber.d("remoteWorkboxReceiptStatusUpdated(): userId = [" + partialReceiptPrincipalId + "], workboxId = [" + workboxId + "], mostRecentPartialReceived = [" + mostRecentPartialReceived + "]," +
                " mostRecentAllReceived = [" + mostRecentAllReceived + "], " +
                "mostRecentPartialRead = [" + mostRecentPartialRead + "]" +
                ", mostRecentAllRead = [" + mostRecentAllRead + "]");
        // Filtered by the principal id through isUserPresent, like the other workbox receipt
        // handlers.
        if (this.isUserPresent(partialReceiptPrincipalId)) {
            // All six ids are cast to Integer for the delegate; any other numeric type fails the
            // cast.
            return mGaldrClientDelegate.remoteWorkboxReceiptStatusUpdated((Integer) partialReceiptPrincipalId,
                    (Integer) workboxId, (Integer) mostRecentPartialReceived, (Integer) mostRecentAllReceived,
                    (Integer) mostRecentPartialRead, (Integer) mostRecentAllRead);
        }
        return false;
    }

    @Override
    public Deferred removeWorkboxGuest(String userAliasToken, String inviteUuid) {
        // The invite uuid identifies the guest; the raw map is returned.
        return doCommonObjectRequest(new MethodCall2("workbox_remove_invite",
                        new Object[]{userAliasToken, inviteUuid}),
                "Error removing guest from workbox");

    }

    @Override
    public Deferred removeWorkboxParticipant(String workboxToken, int contactId) {
        // Same arguments as addWorkboxParticipant, against the remove method.
        return doCommonObjectRequest(new MethodCall2("workbox_remove_participant", new Object[]{workboxToken, contactId}),
                "Error removing workbox participant");
    }

    @Override
    public Deferred reopenWorkbox(String workboxToken) {
        // The workbox token is the only argument.
        return doCommonObjectRequest(new MethodCall2("workbox_reopen", new Object[]{workboxToken}),
                "Error reopening workbox");
    }

    @Override
    public Deferred resendWorkboxGuestInvite(String userAliasToken, String workboxId, String guestUuid) {
        // Four positional values are sent: the guest uuid goes fourth, after a fixed empty string.
        return doCommonObjectRequest(new MethodCall2("workbox_resend_invite",
                        new Object[]{userAliasToken, workboxId, "", guestUuid}),
                "Error resending guest invite to workbox");
    }

    @Override
    public Deferred searchUser(String token, String query, int limit) {
        // The limit is sent as the third argument.
        Deferred deferred = doRemoteMethod(new MethodCall2("search_user", new Object[]{token, query, limit}));
        deferred.addBlocks((ValueMessage<?> response) -> {
            Object[] searchUsers = (Object[]) response.value;
            ArrayList<Object> users = new ArrayList<>();
            // Each map is deserialized into a user and collected into an ArrayList of the same
            // order; an empty array yields an empty list.
            for (Object user : searchUsers) {
                users.add(Deserializer.deserializeUser((Map<String, Object>) user));
            }
            return users;
        }, ex -> {
            Timber.e(ex, "Error searching for users");
            throw (Exception) ex;
        });
        return deferred;
    }

    @Override
    public Deferred sendWorkboxMessage(String user, String workbox, String destination,
                                       String messageToken, Date txTimestamp, int sessionMessageID, String password, boolean urgent) {
        // The urgent flag goes fifth, before the timestamp, which differs from the parameter
        // order. Keep this array, not the signature, as the reference for wire order.
        Object[] params = new Object[]{
                user,
                workbox,
                destination,
                messageToken,
                urgent,
                txTimestamp,
                sessionMessageID,
                password
        };
        return doCommonObjectRequest(new MethodCall2("workbox_send_message", params),
                "Error sending workbox message");
    }


    @Override
    public Deferred sessionAcceptVideoRequest(String pApiToken, String pVideoRequestToken) {
        // Both tokens are sent positionally, the API token first.
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_accept_video_request", new Object[]{pApiToken, pVideoRequestToken}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            Timber.d("accepted video request.");
            // On success the response map becomes a GssSessionAuth, the same type
            // sessionGetGssSessionAuth returns.
            return Deserializer.deserializeGssSessionAuth((Map<String, Object>) response.value);
        }, getDefaultErrback("Error accepting video request"));
        return requestSent;
    }

    @Override
    public Deferred sessionAddUser(String aliasToken, String userAliasToken) {
        // Adds the user identified by the second alias token to the session identified by the
        // first.
        Deferred grantedDeferred = doRemoteMethod(new MethodCall2("session_add_user", new Object[]{aliasToken, userAliasToken}));
        grantedDeferred.addBlocks((ValueMessage<?> response) -> {
            // The updated session map is deserialized and returned.
            GaldrSession session = Deserializer.deserializeSession((Map<String, Object>) response.value);
            Timber.d("Added user to session.");
            return session;
        }, getDefaultErrback("Error adding user to session"));
        return grantedDeferred;
    }

    @Override
    public Deferred sessionBatchSetMessageFlag(String pApiToken, String pSessionToken, String pCnvUrl, Boolean pFlag) {
        // Four positional values; pCnvUrl names the scope and pFlag is the boolean to apply.
        Deferred flagSet = doRemoteMethod(new MethodCall2("session_batch_set_message_flag", new Object[]{pApiToken, pSessionToken, pCnvUrl, pFlag}));
        flagSet.addBlocks(new Callback<ValueMessage<Boolean>>() {
            @Override
            @NonNull
            public Boolean cb(ValueMessage<Boolean> response) throws Exception {
                // The Boolean value from the server is returned as-is.
                return response.value;
            }
        }, getDefaultErrback("Error batch setting message flag"));
        return flagSet;
    }

    @Override
    public Deferred sessionCancelVideoRequest(String pAliasToken, String pVideoRequestToken) {
        // Both tokens are checked synchronously, so a null throws NullPointerException to the
        // caller before any remote call is made.
        Objects.requireNonNull(pAliasToken);
        Objects.requireNonNull(pVideoRequestToken);

        Object[] params = new Object[]{pAliasToken, pVideoRequestToken};

        Deferred requestSent = doRemoteMethod(new MethodCall2("session_cancel_video_request", params));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            return false;
        }, getDefaultErrback("Error canceling video request"));
        return requestSent;
    }

    @Override
    public Deferred sessionClearPin(String pApiToken) {
        // The API token alone identifies the session whose pin is cleared.
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_clear_pin", new Object[]{pApiToken}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            // The session map in the reply is deserialized and returned.
            GaldrSession session = Deserializer.deserializeSession((Map<String, Object>) response.value);
            Timber.d("Cleared pin from session.");
            return session;
        }, getDefaultErrback("Error clearing pin from session"));
        return requestSent;
    }

    @Override
    public Deferred sessionCreate(String assetAliasToken, String[] userAliasToken) {
        // The user alias tokens go as one array element after the asset token.
        Deferred createDeferred = doRemoteMethod(new MethodCall2("session_create", new Object[]{assetAliasToken, userAliasToken}));
        createDeferred.addBlocks((ValueMessage<?> response) -> {
            // The created session is deserialized, and its id is logged before being returned.
            GaldrSession session = Deserializer.deserializeSession((Map<String, Object>) response.value);
            Timber.d("got session %s", session.getId());
            return session;
        }, getDefaultErrback("Error creating session"));
        return createDeferred;
    }

    @Override
    public Deferred sessionCreateWithContact(String aliasToken, int contactId) {
        // Single-contact variant; the contact id is boxed and sent second.
        Deferred createDeferred = doRemoteMethod(new MethodCall2("session_create_with_contact", new Object[]{aliasToken, contactId}));
        createDeferred.addBlocks((ValueMessage<?> response) -> {
            GaldrSession session = Deserializer.deserializeSession((Map<String, Object>) response.value);
            Timber.d("got session %s", session.getId());
            return session;
        }, getDefaultErrback("Error creating session"));
        return createDeferred;
    }

    @Override
    public Deferred sessionCreateWithContacts(String user, Integer[] contactId) {
        // Multi-contact variant; the Integer[] is sent as one element.
        Deferred createDeferred = doRemoteMethod(new MethodCall2("session_create_with_contacts", new Object[]{user, contactId}));
        createDeferred.addBlocks((ValueMessage<?> response) -> {
            GaldrSession session = Deserializer.deserializeSession((Map<String, Object>) response.value);
            Timber.d("got session %s", session.getId());
            return session;
        }, getDefaultErrback("Error creating session"));
        return createDeferred;
    }

    @Override
    public Deferred sessionDeclineVideoRequest(String pApiToken, String pVideoRequestToken, int pReason, String pExtendedText) {
        // Four values: API token, request token, numeric reason, then free text.
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_decline_video_request", new Object[]{pApiToken, pVideoRequestToken, pReason, pExtendedText}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            Timber.d("successfully declined video request.");
            // The server's raw value is returned untouched.
            return response.value;
        }, getDefaultErrback("Error declining video request"));
        return requestSent;
    }

    @Override
    public Deferred sessionDeleteChat(String pApiToken, String pCnvUrl) {
        // Logs both arguments at debug level before sending.
        Timber.d("ANDR-2586 sessionDeleteChat\n%s\n%s", pApiToken, pCnvUrl);
        Deferred deleteChat = doRemoteMethod(new MethodCall2("session_delete_chat", new Object[]{pApiToken, pCnvUrl}));
        deleteChat.addBlocks(new Callback<ValueMessage<Boolean>>() {
            @Override
            @NonNull
            public Boolean cb(ValueMessage<Boolean> response) throws Exception {
                // The Boolean result of the delete is returned.
                return response.value;
            }
        }, getDefaultErrback("Error deleting chat"));
        return deleteChat;
    }

    @Override
    public Deferred sessionGeneratePin(String pApiToken) {
        // Returns the session that carries the generated pin.
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_generate_pin", new Object[]{pApiToken}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            GaldrSession session = Deserializer.deserializeSession((Map<String, Object>) response.value);
            Timber.d("Generated session with Pin");
            return session;
        }, getDefaultErrback("Error generating pin for session"));
        return requestSent;
    }

    @Override
    public Deferred sessionGetById(String pAliasToken, String pSessionId) {
        // The errback title includes the session id, so failures name which session was requested.
        Deferred receivedDeferred = doRemoteMethod(new MethodCall2("session_get_by_id", new Object[]{pAliasToken, pSessionId}));
        receivedDeferred.addBlocks((ValueMessage<?> response) -> {
            GaldrSession session = Deserializer.deserializeSession((Map<String, Object>) response.value);
            Timber.d("got session by id %s", pSessionId);
            return session;
        }, getDefaultErrback("Error getting session by id " + pSessionId));
        return receivedDeferred;
    }

    /**
     * The user token alone is sent.
     */
    @Override
    public Deferred sessionGetGssSessionAuth(String user) {
        Deferred sessionAuth = doRemoteMethod(new MethodCall2("session_get_session_auth", new Object[]{user}));
        sessionAuth.addBlocks(new Callback<ValueMessage<Map<String, Object>>>() {
            @Override
            @NonNull
            public GssSessionAuth cb(ValueMessage<Map<String, Object>> response) throws Exception {
                // The response map is deserialized into a GssSessionAuth.
                return Deserializer.deserializeGssSessionAuth(response.value);
            }
        }, getDefaultErrback("Error getting session auth"));
        return sessionAuth;
    }

    @Override
    public Deferred sessionGetHelp(String pApiToken, int pOffset, int pLimit) {
        // Offset and limit page through the results.
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_get_help", new Object[]{pApiToken, pOffset, pLimit}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            Timber.d("requested help");
            // The help response map is parsed by deserializeGetHelpResponse407.
            return Deserializer.deserializeGetHelpResponse407((Map<String, Object>) response.value);
        }, getDefaultErrback("Error requesting help"));
        return requestSent;
    }

    @Override
    public Deferred sessionGetMessage(String sessionToken, String messageToken) {
        // The session token and message token together identify one message.
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_get_message", new Object[]{sessionToken, messageToken}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            Timber.d("requested SessionMessage");
            // The single message map is deserialized.
            return Deserializer.deserializeSessionMessage((Map<String, Object>) response.value);
        }, getDefaultErrback("Error requesting SessionMessage"));
        return requestSent;
    }

    @Override
    public Deferred sessionGetMessageHistoryByDirection(String pApiToken, String pCnvUrl, String pTof) {
        // Three string arguments; pTof is sent unchanged as the third.
        Deferred getMessages = doRemoteMethod(new MethodCall2("session_get_message_history_by_direction", new Object[]{pApiToken, pCnvUrl, pTof}));
        getMessages.addBlocks(new Callback<ValueMessage<Object[]>>() {
            @Override
            @NonNull
            public SessionMessage[] cb(ValueMessage<Object[]> response) throws Exception {
                Object[] sessionMessages = response.value;
                // Builds a SessionMessage[] parallel to the raw array; an empty array gives an
                // empty result.
                SessionMessage[] messages = new SessionMessage[sessionMessages.length];
                for (int i = 0; i < sessionMessages.length; i++) {
                    messages[i] = Deserializer.deserializeSessionMessage((Map<String, Object>) sessionMessages[i]);
                }
                return messages;
            }
        }, getDefaultErrback("Error getting session messages"));
        return getMessages;
    }

    @Override
    public Deferred sessionGetMessageRecentHistory(String pApiToken) {
        // Only the API token is sent; the result is parsed below the same way as the directional
        // history.
        Deferred getMessages = doRemoteMethod(new MethodCall2("session_get_message_recent_history", new Object[]{pApiToken}));
        getMessages.addBlocks(new Callback<ValueMessage<Object[]>>() {
            @Override
            @NonNull
            public SessionMessage[] cb(ValueMessage<Object[]> response) throws Exception {
                Object[] sessionMessages = response.value;
                // The same element-by-element deserialization as
                // sessionGetMessageHistoryByDirection.
                SessionMessage[] messages = new SessionMessage[sessionMessages.length];
                for (int i = 0; i < sessionMessages.length; i++) {
                    messages[i] = Deserializer.deserializeSessionMessage((Map<String, Object>) sessionMessages[i]);
                }
                return messages;
            }
        }, getDefaultErrback("Error getting session message recent history"));
        return getMessages;
    }

    @Override
    public Deferred sessionGetPersonalRoomFor(String pRequestToken, String pPersonalRoomUrl) {
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_get_personal_room_for", new Object[]{pRequestToken, pPersonalRoomUrl}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            // A null ValueMessage yields false instead of a session, so callers must handle either
            // a GaldrSession or Boolean false.
            if (response != null) {
                return Deserializer.deserializeSession((Map<String, Object>) response.value);
            } else {
                return false;
            }
        }, getDefaultErrback("Error getting personal room for url " + pPersonalRoomUrl));
        return requestSent;
    }


    @Override
    public Deferred sessionGetRecent(String user) {
        // The user token alone is sent.
        Deferred receivedDeferred = doRemoteMethod(new MethodCall2("session_get_recent", new Object[]{user}));
        receivedDeferred.addBlocks((ValueMessage<?> response) -> {
            Object[] sessions = (Object[]) response.value;
            // Each map becomes a GaldrSession at the same index.
            GaldrSession[] galdrSessions = new GaldrSession[sessions.length];
            for (int i = 0; i < sessions.length; i++) {
                galdrSessions[i] = Deserializer.deserializeSession((Map<String, Object>) sessions[i]);
            }
            return galdrSessions;
        }, getDefaultErrback("Error getting recent sessions"));
        return receivedDeferred;
    }

    @Override
    public Deferred sessionGetRecentCalls(String user) {
        Deferred receivedDeferred = doRemoteMethod(new MethodCall2("session_get_recent_calls", new Object[]{user}));
        receivedDeferred.addBlocks((ValueMessage<?> response) -> {
            Object[] calls = (Object[]) response.value;
            // Recent calls are deserialized into RecentCall rather than sessions.
            RecentCall[] galdrCalls = new RecentCall[calls.length];
            for (int i = 0; i < calls.length; i++) {
                galdrCalls[i] = Deserializer.deserializeRecentCall((Map<String, Object>) calls[i]);
            }
            return galdrCalls;
        }, getDefaultErrback("Error getting recent calls"));
        return receivedDeferred;
    }

    @Override
    public Deferred sessionGetRecentChats(String pApiToken, Integer pLimit) {
        // pLimit is an Integer and may be null, in which case null is sent positionally.
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_get_recent_chats", new Object[]{pApiToken, pLimit}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            Object[] objRecentChats = (Object[]) response.value;
            // Each chat map becomes a SessionChat.
            SessionChat[] recentChats = new SessionChat[objRecentChats.length];
            for (int i = 0; i < objRecentChats.length; i++) {
                recentChats[i] = Deserializer.deserializeSessionChat((Map<String, Object>) objRecentChats[i]);
            }
            return recentChats;
        }, getDefaultErrback("Error getting recent chats"));
        return requestSent;
    }


    @Override
    public Deferred sessionGetResource(String pApiToken, String pResourceUrl) {
        // Uses the long timeout for the resource lookup.
        Deferred getResourceDeferred = doRemoteMethod(new MethodCall2("session_get_resource", new Object[]{pApiToken, pResourceUrl}), TIMEOUT_LONG);
        getResourceDeferred.addBlocks((ValueMessage<?> response) -> {
            Timber.v("got resource info");
            Map<String, Object> resourceInfo = (Map<String, Object>) response.value;
            // The resource info map is parsed and returned.
            return Deserializer.deserializeResourceInfo(resourceInfo);
        }, getDefaultErrback("Error getting resource info"));
        return getResourceDeferred;
    }

    @Override
    public Deferred sessionGetUnreadMessageCount(String pApiToken, Integer pSinceMessageId) {
        // pSinceMessageId is the message id from which unread messages are counted, and it is sent
        // as-is.
        Deferred countDeferred = doRemoteMethod(new MethodCall2("session_get_unread_message_count", new Object[]{pApiToken, pSinceMessageId}));
        countDeferred.addBlocks(new Callback<ValueMessage<Integer>>() {
            @Override
            @NonNull
            public Integer cb(ValueMessage<Integer> response) throws Exception {
                // The Integer count is returned as received.
                return response.value;
            }
        }, getDefaultErrback("Error getting unread message count"));
        return countDeferred;
    }

    @Override
    public Deferred sessionGetWithUsers(String sessionAliasToken, String[] userAliasTokens) {
        // The user tokens travel as one array element; the reply is a list of sessions.
        Deferred createDeferred = doRemoteMethod(new MethodCall2("session_get_with_users", new Object[]{sessionAliasToken, userAliasTokens}));
        createDeferred.addBlocks((ValueMessage<?> response) -> {
            Object[] objSessions = (Object[]) response.value;
            // Each map becomes a GaldrSession at the same index.
            GaldrSession[] sessions = new GaldrSession[objSessions.length];
            for (int i = 0; i < objSessions.length; i++) {
                sessions[i] = Deserializer.deserializeSession((Map<String, Object>) objSessions[i]);
            }
            return sessions;
        }, getDefaultErrback("Error getting sessions with users"));
        return createDeferred;
    }

    @Override
    public Deferred sessionLeave(String pApiToken) {
        // The API token alone names the session being left.
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_leave", new Object[]{pApiToken}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            Timber.d("successfully left session");
            // The raw value is returned.
            return response.value;
        }, getDefaultErrback("Error leaving session"));
        return requestSent;
    }

    @Override
    public Deferred sessionReplyToMessage(String pSessionAliasToken, String pMessageToken, String pReplyText) {
        Deferred replyDeferred = doRemoteMethod(
                new MethodCall2("session_reply_to_message",
                        new Object[]{pSessionAliasToken, pMessageToken, pReplyText}));
        // The reply's String value is passed through unchanged.
        replyDeferred.addBlocks(new Callback<ValueMessage<String>>() {
            @Override
            @NonNull
            public String cb(ValueMessage<String> response) throws Exception {
                return response.value;
            }
        }, getDefaultErrback("Error replying to message"));
        return replyDeferred;
    }

    @Override
    public Deferred sessionSearchMessages(String sessionToken, String query, Integer offset, Integer limit) {
        // Offset and limit are Integer and may be null.
        Deferred searchDeferred = doRemoteMethod(
                new MethodCall2("session_search_messages", new Object[]{sessionToken, query, offset, limit}));
        searchDeferred.addBlocks(new Callback<ValueMessage<Map<String, Object>>>() {
            @Override
            @NonNull
            public Object cb(ValueMessage<Map<String, Object>> response) throws Exception {
                // The response map is parsed into a paginated message result.
                return Deserializer.deserializePaginatedSessionMessageResult(response.value);
            }
        }, getDefaultErrback("Error searching messages"));
        return searchDeferred;
    }

    @Override
    public Deferred sessionSendGroupInvite(String user, String sessionToken, int groupId, int senderId) {

        // Four positional values; the sender id comes after the group id.
        Deferred inviteDeferred = doRemoteMethod(new MethodCall2("session_send_group_invite", new Object[]{user, sessionToken, groupId, senderId}));
        inviteDeferred.addBlocks((ValueMessage<?> response) -> {
            Timber.d("invited a group to a session");
            // The server's raw value is passed on untouched.
            return response.value;

        }, getDefaultErrback("Error inviting a group to a session"));
        return inviteDeferred;

    }

    @Override
    public Deferred sessionSendMessage(String user, String session) {
        // The session string is sent as the second argument.
        Deferred sendDeferred = doRemoteMethod(new MethodCall2("session_send_message", new Object[]{user, session}));

        sendDeferred.addBlocks((ValueMessage<?> response) -> {
            // The reply map is parsed into the SessionMessage that was sent.
            Map<String, Object> responseMap = (Map<String, Object>) response.value;
            return Deserializer.deserializeSessionMessage(responseMap);
        }, getDefaultErrback("Error sending session message"));
        return sendDeferred;
    }

    @Override
    public Deferred sessionSendThirdPartyInvite(String pAliasToken, String pDestinationEmail, String pDestinationPhone, @NonNull String pEmailBody, @NonNull String pSMSBody, String pSubject) {
        // Six positional values; the email and SMS bodies are sent and are also kept for the
        // result built below.
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_send_third_party_invite", new Object[]{pAliasToken, pDestinationEmail, pDestinationPhone, pEmailBody, pSMSBody, pSubject}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            Object[] objResult = (Object[]) response.value;
            // Reads elements 0, 2 and 3 of the reply, so it needs at least four entries and
            // ignores element 1. Element 0 goes through toString and Boolean.valueOf, so a text
            // "true" or a Boolean true both become true.
            return new OneTimeUseLinkInviteResult(Boolean.valueOf(objResult[0].toString()), (Integer) objResult[2], (Integer) objResult[3], pEmailBody, pSMSBody);
        }, getDefaultErrback("Error sending one time use link"));
        return requestSent;
    }

    @Override
    public Deferred sessionSendVideoRequest(String pApiToken) {
        // Sends the API token followed by four empty strings in the remaining positional slots.
        Deferred requestSent = doRemoteMethod(new MethodCall2("session_send_video_request", new Object[]{pApiToken, "", "", "", ""}));
        requestSent.addBlocks((ValueMessage<?> response) -> {
            Timber.d("requested video");

            // The reply map is parsed into request info.
            return Deserializer.deserializeRequestInfo((Map<String, Object>) response.value);
        }, getDefaultErrback("Error sending video request"));
        return requestSent;
    }

    @Override
    public Deferred sessionSetMessageFlag(String pApiToken, String pSessionToken, Boolean pFlag) {
        // Single-message variant of the batch flag call, with three positional values.
        Deferred flagSet = doRemoteMethod(new MethodCall2("session_set_message_flag", new Object[]{pApiToken, pSessionToken, pFlag}));
        flagSet.addBlocks(new Callback<ValueMessage<Boolean>>() {
            @Override
            @NonNull
            public Boolean cb(ValueMessage<Boolean> response) throws Exception {
                return response.value;
            }
        }, getDefaultErrback("Error setting message flag"));
        return flagSet;
    }

    @Override
    public Deferred sessionUploadResource(String pApiToken, String filename, InputStream inputStream) {
        // The caller's stream is handed to the MethodCall2 as an attachment; this method does not
        // close it.
        Deferred uploadDeferred = doRemoteMethod(new MethodCall2("session_upload_resource", new Object[]{pApiToken, filename}, new InputStream[] {inputStream}));
        uploadDeferred.addBlocks(new Callback<ValueMessage<String>>() {
            @Override
            @NonNull
            public String cb(ValueMessage<String> response) throws Exception {
                try {
                    return response.value;
                } catch (Exception ex) {
                    Timber.e(ex);
                }
                return null;
            }
        }, getDefaultErrback("Error uploading session resource"));
        return uploadDeferred;
    }

    @Override
    public Deferred sessionVideoInviteWithContact(String aliasToken, String callContactToken, String sessionToken, int contactId) {
        Deferred videoInviteWithContact = doRemoteMethod(new MethodCall2("session_video_invite_with_contact", new Object[]{aliasToken, callContactToken, sessionToken, contactId}));
        videoInviteWithContact.addBlocks((ValueMessage<?> response) -> {
            // The cast to Boolean applies only to the log message; a non-Boolean value throws
            // ClassCastException there.
            Timber.d("session_video_invite_with_contact response: " + (Boolean) response.value);
            return response.value;
        }, getDefaultErrback("Error sending session video invite"));
        return videoInviteWithContact;
    }

    @Override
    public void setDelegate(GaldrClientDelegate galdrClientDelegate) {
        // Must run before connecting, since the connection callbacks and remote handlers use this
        // field without a null check.
        this.mGaldrClientDelegate = galdrClientDelegate;
    }

    public void setFnCommand(FnCommand fnCommand) {
        // Assigns the inherited fnCommand field directly.
        this.fnCommand = fnCommand;
    }

    public void setRemoteCommand(RemoteCommand remoteCommand) {
        // Assigns the inherited remoteCommand field directly.
        this.remoteCommand = remoteCommand;
    }

    @Override
    public void setUserId(Serializable userId) {
        // Enables the user filter in the remote handlers; until it is called, user-filtered events
        // are dropped.
        this.currentUserId = userId;
    }

    @Override
    public Deferred setWorkboxLastReadMessage(String userAliasToken, int workboxMessageId) {
        // Uses the list helper, so the caller receives an Object[] rather than a map.
        return doCommonListRequest(new MethodCall2("workbox_set_last_read_message",
                        new Object[]{userAliasToken, workboxMessageId}), "Error setting workbox last read message");
    }

    @Override
    public Deferred setWorkboxTitle(String userAliasToken, String title) {
        // The title is sent as the second argument.
        return doCommonObjectRequest(new MethodCall2("workbox_set_title", new Object[]{userAliasToken, title}),
                "Error setting workbox title");
    }

    @Override
    public Deferred transferAsset(final String user, int assetId, int areaId) {
        // The asset id goes before the destination area id.
        return doCommonObjectRequest(new MethodCall2("asset_transfer", new Object[]{user, assetId,
                        areaId}), "Error transferring asset");
    }


    @Override
    public Deferred updateArea(final String user, final UpdateAreaRequest updateAreaRequest) {
        // Five positional values, with the area id right after the user.
        Object[] params = new Object[]{
                user,
                updateAreaRequest.getAreaId(),
                updateAreaRequest.getName(),
                updateAreaRequest.getPositionLatitude(),
                updateAreaRequest.getPositionLongitude()
        };
        return doCommonObjectRequest(new MethodCall2("area_update", params), "Error updating area");
    }

    @Override
    public Deferred updateAsset(final String user, final UpdateAssetRequest updateAssetRequest) {
        // Eleven positional values, mirroring createAsset but with the asset id after the area id
        // in place of a uuid.
        Object[] params = new Object[]{
                user,
                updateAssetRequest.getAreaId(),
                updateAssetRequest.getAssetId(),
                updateAssetRequest.getName(),
                updateAssetRequest.getPositionLatitude(),
                updateAssetRequest.getPositionLongitude(),
                updateAssetRequest.getDescription(),
                updateAssetRequest.getSerialNumber(),
                updateAssetRequest.getModelNumber(),
                updateAssetRequest.getHasError(),
                updateAssetRequest.getErrorMessage()
        };
        return doCommonObjectRequest(new MethodCall2("area_update_asset", params),
                "Error updating asset");
    }

    @Override
    public Deferred updateProcedureState(UpdateProcedureStateRequest updateProcedureStateRequest) {
        // Five positional values, from the workbox token through the action time.
        Object[] params = new Object[]{
                updateProcedureStateRequest.getWorkboxToken(),
                updateProcedureStateRequest.getTaskUuid(),
                updateProcedureStateRequest.getId(),
                updateProcedureStateRequest.getState(),
                updateProcedureStateRequest.getActionTime()
        };
        return doCommonObjectRequest(new MethodCall2("workbox_update_procedure", params),
                "Error updating procedure state");
    }

    @Override
    public Deferred updateWorkboxCustomFields(String pAliasToken, List<Map<String, Object>> pArrCustomFields) {
        // The list of custom-field maps is sent whole as one element.
        return doCommonObjectRequest(new MethodCall2("workbox_update_custom_fields", new Object[]{pAliasToken, pArrCustomFields}),
                "Error updating workbox custom fields");
    }

    @Override
    public Deferred userAuthenticate(String token, String username, String password) {
        // The raw authentication value is returned; only the default errback handles failures.
        Deferred authDeferred = doRemoteMethod(new MethodCall2("user_authenticate", new Object[]{token, username, password}));
        authDeferred.addBlocks((ValueMessage<?> response) -> response.value, getDefaultErrback("Error authenticating"));
        return authDeferred;
    }

    @Override
    public Deferred userCancelUnavailable(String token) {
        // Returns the server's raw value rather than Boolean.TRUE.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_cancel_unavailable", new Object[]{token}));
        deferred.addBlocks((ValueMessage<?> response) -> response.value, getDefaultErrback("Error cancelling unavailable"));
        return deferred;
    }

    @Override
    public Deferred userExchangeToken(String token, String exchangeToken) {
        // Uses the long timeout, and the exchanged value is returned raw.
        Deferred exchangeDeferred = doRemoteMethod(new MethodCall2("user_exchange_token", new Object[]{token, exchangeToken}), TIMEOUT_LONG);
        exchangeDeferred.addBlocks((ValueMessage<?> response) -> response.value, getDefaultErrback("Error exchange token"));
        return exchangeDeferred;
    }

    @Override
    public Deferred userGetBranding(int enterpriseId) {
        // The enterprise id alone is sent, without any auth token, under the long timeout.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_get_branding", new Object[]{enterpriseId}), TIMEOUT_LONG);
        deferred.addBlocks((ValueMessage<?> response) -> {
                    Timber.v("got branding");
                    return Deserializer.deserializeBranding((Map<String, Object>) response.value);
                },
                getDefaultErrback("Error getting branding"));
        return deferred;
    }

    @Override
    public Deferred userGetContact(String token, int contactId) {
        // Returns one contact deserialized as a BriefContact.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_get_contact", new Object[]{token, contactId}), TIMEOUT_LONG);
        deferred.addBlocks((ValueMessage<?> response) -> {
            Timber.v("got contact");
            return Deserializer.deserializeBriefContact((Map<String, Object>) response.value);
        }, getDefaultErrback("Error getting contact"));

        return deferred;
    }
    @Override
    public Deferred userGetContacts(String token, String filterString, int offset, int limit) {
        // Same paginated shape as the enterprise contact search, via "user_search_contacts".
        Deferred usersDeferred = doRemoteMethod(new MethodCall2("user_search_contacts", new Object[]{token, filterString, offset, limit}), TIMEOUT_LONG);
        usersDeferred.addBlocks((ValueMessage<?> response) -> {
            Timber.v("got all contacts");
            return Deserializer.deserializePaginatedCallableResult((Map<String, Object>) response.value, false);
        }, getDefaultErrback("Error getting contacts"));

        return usersDeferred;
    }

    @Override
    public Deferred userGetEnterprises(String token) {
        Deferred listRequest = doRemoteMethod(new MethodCall2("user_get_enterprises", new Object[]{token}), TIMEOUT_LONG);

        listRequest.addBlocks((ValueMessage<?> response) -> {
            Object objEnterprises = response.value;
            Object[] enterprisesArray = (Object[]) objEnterprises;
            // An empty enterprise list yields Boolean.FALSE.
            if (enterprisesArray.length > 0) {
                // Otherwise only the first entry's "token" is used, for a follow-up
                // enterpriseGetInfo call.
                Deferred enterpriseDeferred = enterpriseGetInfo(token, (String) ((Map<String, Object>) enterprisesArray[0]).get("token"));
                // Identity callback that passes the Enterprise through.
                enterpriseDeferred.addCallback(new Callback<Enterprise>() {
                    @Override
                    @NonNull
                    public Object cb(Enterprise enterprise) throws Exception {
                        return enterprise;
                    }
                });
                // The callback's result is the nested Deferred, not an Enterprise, so callers
                // receive either that deferred or FALSE.
                return enterpriseDeferred;
            } else {
                return Boolean.FALSE;
            }
        }, getDefaultErrback("Error getting enterprises"));

        return listRequest;
    }

    @Override
    public Deferred userGetInfo(String userToken) {
        // The user info map is deserialized into an Account.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_get_info", new Object[]{userToken}));
        deferred.addBlocks((ValueMessage<?> response) -> {
            Map<String, Object> userInfo = (Map<String, Object>) response.value;
            return Deserializer.deserializeAccount(userInfo);
        }, getDefaultErrback("Error getting user info"));
        return deferred;
    }

    @Override
    public Deferred userGetLanguages(String token) {
        Deferred deferred = doRemoteMethod(new MethodCall2("user_get_languages", new Object[]{token}));
        // The raw language value is returned unconverted.
        deferred.addBlocks((ValueMessage<?> response) -> response.value, getDefaultErrback("Error getting user languages"));
        return deferred;
    }

    @Override
    public Deferred userGetOnCallGroups(String token, String filterString, int offset, int limit) {
        Deferred usersDeferred = doRemoteMethod(new MethodCall2("user_search_on_call_groups", new Object[]{token, filterString, offset, limit}), TIMEOUT_LONG);
        usersDeferred.addBlocks((ValueMessage<?> response) -> {
            // The true flag marks this search as over on-call groups; the contact searches pass
            // false.
            return Deserializer.deserializePaginatedCallableResult((Map<String, Object>) response.value, true);
        }, getDefaultErrback("Error getting on-call groups"));

        return usersDeferred;


    }

    @Override
    public Deferred userGetPermissions(String token) {
        Deferred deferred = doRemoteMethod(new MethodCall2("user_get_permissions", new Object[]{token}), TIMEOUT_LONG);
        // The raw permissions value is returned, under the long timeout.
        deferred.addBlocks((ValueMessage<?> response) -> response.value, getDefaultErrback("Error getting permissions"));
        return deferred;
    }
    @Override
    public Deferred userGetPersonalRoomUrl(String pApiToken)
    {
        // Returns the raw personal room URL value.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_get_personal_room_url", new Object[]{pApiToken}));
        deferred.addBlocks((ValueMessage<?> response) -> response.value, getDefaultErrback("Error getting user personal room url"));
        return deferred;
    }
    @Override
    public Deferred userGetWorkspaces(String user) {
        // The user token alone is sent.
        Deferred listDeferred = doRemoteMethod(new MethodCall2("user_get_workspaces", new Object[]{user}));
        listDeferred.addBlocks((ValueMessage<?> response) -> {
            Object[] objCallables = (Object[]) response.value;
            // Deserialize
            Workspace[] callables = new Workspace[objCallables.length];
            for (int i = 0; i < objCallables.length; ++i) {
                // Each map becomes a Workspace at the same index.
                callables[i] = Deserializer.deserializeWorkspace((Map<String, Object>) objCallables[i]);
            }
            // Sort
            List<Workspace> callableList = Arrays.asList(callables);
            Collections.sort(callableList);
            return callableList;
        }, getDefaultErrback("Error getting user workspaces"));
        return listDeferred;
    }

    @Override
    public Deferred userPasswordPolicy() {
        Deferred passwordPolicyDeferred = doRemoteMethod(new MethodCall2("user_password_policy", new Object[0]));
        // Uses a raw Callback with casts in place of a typed lambda; the result is the same as
        // enterprisePasswordPolicy.
        passwordPolicyDeferred.addBlocks((Callback) response -> {
            Map<String, Object> responseMap = (Map<String, Object>) ((ValueMessage) response).value;
            return Deserializer.deserializePasswordPolicy(responseMap);

        }, getDefaultErrback("Error getting personal user password policy"));
        return passwordPolicyDeferred;
    }

    @Override
    public Deferred userRefreshToken(@NonNull String connectionId, String authToken) {
        // The connection id must be non-null; the call uses the long timeout.
        Deferred refreshDeferred = doRemoteMethod(new MethodCall2("user_refresh_token", new Object[]{connectionId, authToken}), TIMEOUT_LONG);
        refreshDeferred.addBlocks((ValueMessage<?> response) -> response.value, new Errback() {
            @Override
            public Object eb(Throwable e) throws Exception {
                Timber.e(e, "ANDR-2530 error refreshing user token");
                // An expired token is mapped to a BallyhooException with the INVALID_TOKEN code,
                // as in instantUserAuthenticate. Other errors are returned unchanged.
                if (BallyhooExceptionDB.isAuthTokenExpiredException(e)) {
                    return new BallyhooException(BallyhooExceptionDB.INVALID_TOKEN.getCode());
                }
                return e;
            }
        });
        return refreshDeferred;
    }

    @Override
    public Deferred userResendConfirmation(String authToken) {
        // Success yields Boolean.TRUE; the auth token is the only argument.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_resend_confirmation", new Object[]{authToken}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error resending confirmation"));
        return deferred;
    }

    @Override
    public Deferred userResetPassword(String token) {
        // The single token argument is all this call sends.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_reset_password", new Object[]{token}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error resetting password"));
        return deferred;
    }

    @Override
    public Deferred userSearchAllContacts(String token, String filterString, int offset, int limit) {
        // A null filter is replaced with an empty string before sending; the other searches pass
        // null through.
        if (filterString == null)
            filterString = "";
        // Same paginated contact shape as userGetContacts, against "user_search_all_contacts".
        Deferred usersDeferred = doRemoteMethod(new MethodCall2("user_search_all_contacts", new Object[]{token, filterString, offset, limit}), TIMEOUT_LONG);
        usersDeferred.addBlocks((ValueMessage<?> response) -> {
            Timber.v("got all contacts");
            return Deserializer.deserializePaginatedCallableResult((Map<String, Object>) response.value, false);
        }, getDefaultErrback("Error getting contacts"));
        return usersDeferred;
    }

    @Override
    public Deferred userSearchFavorites(String token, String filterString, int offset, int limit) {

        // Same paginated shape, limited to favorites.
        Deferred usersDeferred = doRemoteMethod(new MethodCall2("user_search_favorites", new Object[]{token, filterString, offset, limit}), TIMEOUT_LONG);
        usersDeferred.addBlocks((ValueMessage<?> response) -> {
            Timber.v("got all favorite contacts");
            return Deserializer.deserializePaginatedCallableResult((Map<String, Object>) response.value, false);
        }, getDefaultErrback("Error getting favorite contacts"));

        return usersDeferred;
    }

    @Override
    public Deferred userSearchOnCallGroupFavorites(String token, String filterString, int offset, int limit) {
        // The on-call group favorites pass true to the paginated deserializer, like
        // userGetOnCallGroups.
        Deferred usersDeferred = doRemoteMethod(new MethodCall2("user_search_on_call_group_favorites", new Object[]{token, filterString, offset, limit}), TIMEOUT_LONG);
        usersDeferred.addBlocks((ValueMessage<?> response) -> {
            Timber.v("got all favorite on call groups");
            return Deserializer.deserializePaginatedCallableResult((Map<String, Object>) response.value, true);
        }, getDefaultErrback("Error getting favorite on call groups"));

        return usersDeferred;
    }

    @Override
    public Deferred userSetAvatar(String authToken, byte[] imageData) {
        // The image bytes go as an attached stream under the long timeout. A null imageData throws
        // NullPointerException before sending.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_avatar", new Object[]{authToken}, new InputStream[] {new ByteArrayInputStream(imageData)}), TIMEOUT_LONG);
        deferred.addBlocks((ValueMessage<?> response) -> {
            Map<String, Object> responseMap = (Map<String, Object>) response.value;
            // The reply map is parsed into avatar data.
            return Deserializer.deserializeAvatar(responseMap);
        }, getDefaultErrback("Error setting avatar"));
        return deferred;
    }

    @Override
    public Deferred userSetEmail(String authToken, String email) {
        // Every user_set_* call below follows this pattern: auth token plus one value, and success
        // yields Boolean.TRUE.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_email", new Object[]{authToken, email}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting email"));
        return deferred;
    }

    @Override
    public Deferred userSetLanguage(String token, String newLanguage) {
        // The language code is sent unchanged.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_language", new Object[]{token, newLanguage}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting language"));
        return deferred;
    }

    @Override
    public Deferred userSetLocation(String authToken, String location) {
        // The location string is sent as-is.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_location", new Object[]{authToken, location}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting location"));
        return deferred;
    }

    @Override
    public Deferred userSetName(String authToken, String name) {
        // Only the name field changes, and the payload is discarded.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_name", new Object[]{authToken, name}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting name"));
        return deferred;
    }

    @Override
    public Deferred userSetOnCall(String token, boolean onCall) {
        // The onCall boolean is boxed and sent.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_on_call", new Object[]{token, onCall}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting on-call"));
        return deferred;
    }

    @Override
    public Deferred userSetPassword(String authToken, String oldPassword, String newPassword) {
        // Old and new password are sent positionally, old first.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_password", new Object[]{authToken, oldPassword, newPassword}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting password"));
        return deferred;
    }

    @Override
    public Deferred userSetPhone(String authToken, String phone) {
        // The phone number string is sent unchanged.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_phone", new Object[]{authToken, phone}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting phone number"));
        return deferred;
    }

    @Override
    public Deferred userSetStatus(String authToken, String status) {
        // The status string is sent as given.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_status", new Object[]{authToken, status}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting status"));
        return deferred;
    }

    @Override
    public Deferred userSetTitle(String authToken, String title) {
        // The title string is sent as given.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_title", new Object[]{authToken, title}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting title"));
        return deferred;
    }

    @Override
    public Deferred userSetUnavailable(String token, Integer reasonId, String message) {
        // reasonId is an Integer and may be null.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_unavailable", new Object[]{token, reasonId, message}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting unavailable"));
        return deferred;
    }

    @Override
    public Deferred userSetUsername(String authToken, String username) {
        // The username string is sent as given.
        Deferred deferred = doRemoteMethod(new MethodCall2("user_set_username", new Object[]{authToken, username}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error setting username"));
        return deferred;
    }

    @Override
    public Deferred workboxCreateSession(String aToken) {
        // doCommonObjectRequest already unwraps the ValueMessage and adds its own errback under
        // the same title.
        Deferred sessionDeferred = doCommonObjectRequest(new MethodCall2("workbox_create_session", new Object[]{aToken}), "Error creating session");

        // This second callback therefore receives the bare map rather than a ValueMessage, and
        // turns it into a GaldrSession.
        sessionDeferred.addBlocks(new Callback<Map<String, Object>>() {
            @Override
            @NonNull
            public Object cb(Map<String, Object> response) throws Exception {
                return Deserializer.deserializeSession(response);
            }
        }, getDefaultErrback("Error creating session"));

        return sessionDeferred;
    }

    @Override
    public Deferred workspaceSwitch(String authToken, int enterpriseId) {
        // The enterprise id is boxed and sent; the raw value is returned.
        Deferred deferred = doRemoteMethod(new MethodCall2("workspace_switch", new Object[]{authToken, enterpriseId}));
        deferred.addBlocks((ValueMessage<?> response) -> response.value, getDefaultErrback("Error switching workspace"));
        return deferred;
    }

    @Override
    public Deferred contactRequestUpdate(String userToken, Serializable contactToken, ContactRequestAction action) {


        String actionStr ="";
        // Maps each enum constant to its wire word: ACCEPT gives "accept", REJECT "reject", CANCEL
        // "cancel". A null action throws NullPointerException at the switch, before any remote
        // call.
        switch (action)
        {
            case ACCEPT:
                actionStr = "accept";
                break;
            case REJECT:
                actionStr = "reject";
                break;
            case CANCEL:
                actionStr = "cancel";
        }

        // The chosen action word is the third positional argument, and success yields
        // Boolean.TRUE.
        Deferred deferred = doRemoteMethod(new MethodCall2("contact_request_update", new Object[]{userToken, contactToken,actionStr}));
        deferred.addBlocks(DEFAULT_RESPONSE, getDefaultErrback("Error updating contact request"));
        return deferred;
    }

}
