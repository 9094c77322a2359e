/*
 * Callback contract through which an implementer receives session events: commands, state changes,
 * participant and reception events, chat, streams, screenshots, and connection status. Most event
 * methods take eventId and name first, and many also take originId; the state callbacks carry a
 * revision number. Every method returns boolean except gssClientSessionCommand, which returns
 * Object, and onScreenCaptured, which returns nothing. An instance is registered through
 * GssClientInterface.setGssClientDelegate.
 */
package com.renvevex.libballyhooj.gss;

import android.graphics.Bitmap;

import com.renvevex.libballyhooj.gss.models.Chat;
import com.renvevex.libballyhooj.gss.models.ChatMessage;
import com.renvevex.libballyhooj.gss.models.GssSessionReadyInfo;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.ReceptionUser;
import com.renvevex.libballyhooj.gss.models.RejectedReason;
import com.renvevex.libballyhooj.gss.models.state.GssSessionState;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public interface GssClientDelegate {

    /**
     * The only method that returns Object rather than boolean; the command's parameters arrive as
     * a name-to-value map.
     */
    public Object gssClientSessionCommand(String eventId, String name, String originId,
                                          String command, HashMap<String, Object> parameters);
    public boolean gssClientStateChanged(String eventId, String name, String originId,
                                         GssStateCommand stateCommand, int revision);
    /**
     * Batch form of gssClientStateChanged: it carries a list of GssStateCommand and a userId
     * together with the revision.
     */
    public boolean gssClientStateBatchChanged(String eventId, String name, String originId,
                                              ArrayList<GssStateCommand> stateCommands,
                                              String userId, int revision);
    public boolean gssParticipantRejected(String eventId, String name,  String originId,
                                          RejectedReason rejectedReason,
                                          String receptionId, String receptionName);
    public boolean gssReceptionCancelled(String eventId, String name, String originId);
    public boolean gssReceptionRequested(String eventId, String name, ReceptionUser requester);
    public boolean gssHostChanged(String eventId, String name, String newHost);
    public boolean gssChatCreated(String eventId, String name, Chat chat);
    public boolean gssChatMessageReceived(String eventId, String name,
                                          String handle, ChatMessage message);
    public boolean gssChatUsersAdded(String eventId, String name,
                                     String chatId, String[] userIds);
    public boolean gssChatUsersRemoved(String eventId, String name,
                                       String chatId, String[] userIds);
    public boolean gssChatRemoved(String eventId, String name, String chatId);
    public boolean gssStreamRequested(String eventId, String name, String participantId,
                                      String streamId);
    public boolean gssClientSessionChat(String eventId, String name, String originId, String chat);
    /**
     * streamId is an Integer here, whereas gssStreamRequested and gssStreamClosed pass stream ids
     * as String; the payload arrives as an InputStream next to an untyped arguments array.
     */
    public boolean gssStreamMessage(String eventId, String name, Integer streamId,
                                    Object[] arguments, InputStream data);
    public boolean gssStreamClosed(String eventId, String name, String participantId,
                                   String streamId);
    public boolean gssParticipantMuted(String eventId, String name, String participantId,
                                       String originId);
    public boolean gssAudioEnabled(String eventId, String name, String participantId,
                                   String originId);
    /**
     * readyInfo already holds its own revision field, and a revision and userId are also passed as
     * separate parameters.
     */
    public boolean gssSessionReady(String eventId, String name, String originId,
                                   GssSessionReadyInfo readyInfo, String userId, Integer revision);
    public boolean gssSessionVideoEnded(String eventId, String name, String originId);
    /**
     * Delivers a whole GssSessionState with its revision, unlike the per-command state callbacks
     * above, which carry single or batched commands.
     */
    public boolean gssStateRefreshed(String eventId, String name, GssSessionState state,
                                     Integer revision);
    /**
     * message is an int code, not text.
     */
    public boolean gssSessionAlertMessage(String eventId, String name, String originId,
                                          int message);
    public boolean gssScreenshotRequested(String eventId, String name, String originId,
                                          String organizerUserId, boolean inAppAlert);
    public boolean gssScreenshotCaptured(String eventId, String name, String originId,
                                         String requestIdentifier, String bytestreamId,
                                         String bytestreamName);
    public boolean gssScreenshotCanceled(String eventId, String name, String originId,
                                         String requestIdentifier);
    /**
     * The connection callbacks carry no eventId or name, unlike the session callbacks above.
     */
    public boolean onGssClientConnecting();
    public boolean onGssClientConnected();
    public boolean onGssClientProtocolError(String errorMessage);
    /**
     * Returns void and receives the captured image as an Android Bitmap.
     */
    public void  onScreenCaptured(Bitmap screenshot);
}
