/*
 * Declares the callbacks a client makes into its host: connection progress, and changes to the
 * account, groups, enterprises, contacts, contact requests, sessions, messages, video requests and
 * workboxes. It also declares diagnostic queries whose answers flow back to the caller. Most event
 * methods take a Serializable userId first, and getAvailableUserIds supplies a list of such ids.
 */
package com.renvevex.libballyhooj.client;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.ContactRequest;
import com.renvevex.libballyhooj.client.models.Enterprise;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.Group;
import com.renvevex.libballyhooj.client.models.SessionMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface GaldrClientDelegate {

    /**
     * Connection progress is reported in two steps: connecting, then connected.
     */
    void onGaldrClientConnecting();
    void onGaldrClientConnected();

    boolean clientAccountChanged(Account account);
    /**
     * Implementations must return a list, possibly empty, and never null.
     */
    @NonNull
    List<Serializable> getAvailableUserIds();
    boolean clientUserRefresh(Serializable userId);
    boolean clientGroupChanged(Serializable userId, Group group);
    boolean clientEnterpriseChanged(Serializable userId, Enterprise enterprise);
    boolean clientEnterpriseRefresh(Serializable userId);
    boolean clientEnterpriseContactRefresh(Serializable userId, Integer enterpriseId);
    boolean clientContactAdded(Serializable userId, BriefContact contact);
    boolean clientContactChanged(Serializable userId, BriefContact contact);
    boolean clientContactRefresh(Serializable userId);
    boolean clientContactRemoved(Serializable userId, Serializable contactId);
    boolean clientContactRequestAdded(Serializable userId, ContactRequest request);
    boolean clientContactRequestRemoved(Serializable userId, Serializable requestId);
    boolean clientContactRequestRefresh(Serializable userId);
    boolean clientSessionCreated(Serializable userId, GaldrSession session);
    boolean clientSessionUpdated(Serializable userId, GaldrSession session);
    boolean clientSessionRemoved(Serializable userId, String sid);
    boolean clientSessionMessageReceived(Serializable userId, SessionMessage msg);
    boolean clientSessionChatDeleted(Serializable userId, String sid, Serializable remoteId);
    /**
     * Unlike its neighbours, this callback takes messageId before userId and carries the flag's
     * new value as a Serializable. The batch variant below instead names a session and passes the
     * flag as an int.
     */
    boolean clientSessionMessageFlagUpdated(String messageId, Serializable userId, String flagName, Serializable value);
    boolean clientSessionBatchMessageFlagUpdated(Serializable userId, String sessionId, int flag);
    /**
     * Video request callbacks identify the request by sessionId together with requestId, or
     * inviteId on acceptance. The declined callback adds an int code and a String reason.
     */
    boolean clientSessionVideoRequested(Serializable userId, String sessionId, String from, String requestId, BriefContact contact);
    boolean clientSessionVideoRequestCanceled(Serializable usedId, String sessionId, String requestId, String from);
    boolean clientSessionVideoRequestAccepted(Serializable usedId, String sessionId, String inviteId);
    boolean clientSessionVideoRequestDeclined(Serializable usedId, String sessionId, String requestId, String from, int code, String reason);
    boolean clientGlobalRefresh();
    /**
     * These diagnostic hooks return data to the client: a summary map and a screenshot as raw
     * bytes. The log request takes a level string and returns only a boolean.
     */
    HashMap<String, Object> clientDiagnosticGetSummary();
    boolean clientDiagnosticGetLogs(String level);
    byte[] clientDiagnosticScreenshot();

    void onGaldrClientProtocolError(String orf);

    boolean remoteWorkboxUpdated(Serializable userId, Serializable workboxId, String title);
    boolean remoteWorkboxMessageUpdated(Serializable userId, Serializable workboxId, Serializable messageId, String action, HashMap<String, Object> message, Serializable id);
    /**
     * These three workbox events use plain int ids for the workbox, user and message instead of
     * Serializable values, and none takes a leading userId.
     */
    boolean remoteWorkboxMessageReadEvent(int workboxId, int userId, int messageId, int start_id, int last_id, int read_at);
    boolean remoteWorkboxMessageDeliveryEvent(int workboxId, int userId, int messageId, String deliveryMethod, String deliveryRecipient);
    boolean remoteWorkboxReceiptStatusUpdated(int workboxId, int userId, int messageId, int total, int read, int failed);

}
