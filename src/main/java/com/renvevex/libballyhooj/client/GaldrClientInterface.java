/*
 * Declares the client's request surface. Every call except setDelegate, setUserId and stop returns
 * a Deferred instead of a direct result, and those three return nothing. Many calls take a string
 * token first, named userToken, wbToken or token. The GaldrClientDelegate given to setDelegate is
 * the other half of the surface and receives the callbacks that interface declares.
 */
package com.renvevex.libballyhooj.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.client.models.ContactRequestAction;
import com.renvevex.libballyhooj.client.models.LinkType;
import com.renvevex.libballyhooj.client.models.requests.AddProcedureToWorkboxRequest;
import com.renvevex.libballyhooj.client.models.requests.UpdateProcedureStateRequest;
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo;
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAssetRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAreaRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAssetRequest;
import com.renvevex.libballyhooj.deferred.BasicBlock;
import com.renvevex.libballyhooj.deferred.Deferred;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface GaldrClientInterface {
   /**
    * Takes a workspace and visitorId instead of a token, unlike the token-first calls below.
    */
   Deferred anonymousAuthenticate(String workspace, String visitorId);
   void setDelegate(GaldrClientDelegate delegate);

   /**
    * The send time is passed twice, as a String sent_at and a Date sent_at_local. replyTo is an
    * int message id, and requestDelivery is a plain flag.
    */
   Deferred sendWorkboxMessage(String userToken, String workboxToken, String message, String sent_at, Date sent_at_local,
                               int replyTo, String contentType, boolean requestDelivery);

   Deferred setWorkboxLastReadMessage(String userToken, int messageId);

   Deferred deleteWorkboxMessage(String userToken, int messageId);

   /**
    * Takes a wbToken rather than a userToken as its first argument, as do the neighbouring message
    * lookups and reply.
    */
   Deferred editWorkboxMessage(String wbToken, int messageId, String message);

   Deferred getWorkboxMessageById(String wbToken, int messageId);

   Deferred sessionReplyToMessage(String wbToken, String replyToId, String message);

   Deferred getWorkboxByToken(String wbToken);

   /**
    * Paginated listings take an int page and an optional filter typed as Object, which may be null
    * per the annotation. The filter's shape is therefore not checked at compile time.
    */
   Deferred getAssetsListPaginated(String userToken, int page, @Nullable Object filter);

   /**
    * Areas and assets are created and updated through dedicated request objects. deleteArea,
    * deleteAsset and transferAsset take plain int ids instead.
    */
   Deferred createArea(String userToken, CreateAreaRequest area);

   Deferred updateArea(String userToken, UpdateAreaRequest area);

   Deferred getWorkboxListPaginated(String userToken, int page, @Nullable Object filter);

   /**
    * Paged by a messageId anchor rather than by a page number; the nullable argument here is named
    * filters.
    */
   Deferred getWorkboxMessagesPaginated(String userToken, int messageId, @Nullable Object filters);

   Deferred setWorkboxTitle(String userToken, String title);

   Deferred createAsset(String userToken, CreateAssetRequest asset);

   Deferred connRegister(String userToken, String connectionToken);

   Deferred getAreasListPaginated(String userToken, int page, @Nullable Object filters);

   /**
    * Fields travel as a list of maps with String keys and Object values, so value types are not
    * checked by the signature.
    */
   Deferred updateWorkboxCustomFields(String userToken, List<Map<String, Object>> fields);

   Deferred updateAsset(String userToken, UpdateAssetRequest asset);

   /**
    * Participants are named by an int userId, whereas guests below are named by a String guestId.
    */
   Deferred addWorkboxParticipant(String userToken, int userId);

   Deferred removeWorkboxParticipant(String userToken, int userId);

   Deferred inviteWorkboxGuest(String userToken, WorkboxGuestInviteInfo info);

   Deferred resendWorkboxGuestInvite(String userToken, String guestId, String message);

   Deferred removeWorkboxGuest(String userToken, String guestId);

   Deferred getWorkboxMessageRecentHistory(String wbToken, int messageId);

   Deferred getWorkboxesInfo(String userToken);

   /**
    * Takes only a request object and no separate token parameter, as does addProcedureToWorkbox.
    */
   Deferred updateProcedureState(UpdateProcedureStateRequest procedureStateRequest);

   /**
    * Bounded by a Date and an int limit rather than by a page or message anchor.
    */
   Deferred getWorkboxMessageUpdateSince(String userToken, Date date, int limit);

   Deferred getWorkboxReceiptStatus(String userToken);

   Deferred getWorkboxMessageReceiptStatus(String token, int message_id);

   /**
    * The direction is a free-form String, and the result is bounded by limit starting from
    * fromMessageId.
    */
   Deferred getWorkboxMessageHistoryByDirection(String wbToken, int fromMessageId, String direction, int limit);

   Deferred deviceSetPushId(String wbToken, String pushId, String deviceType);

   Deferred deviceDeletePushId(String wbToken, String pushId);

   Deferred addProcedureToWorkbox(AddProcedureToWorkboxRequest req);

   Deferred reopenWorkbox(String wbToken);

   Deferred closeWorkbox(String wbToken);

   /**
    * The disclaimer calls come in plain and ForMeetingRoom pairs, and the meeting-room form adds a
    * meetingId. acceptOnBehalfOfUser is a plain flag on both accept calls.
    */
   Deferred disclaimerAccept(String token, boolean acceptOnBehalfOfUser);

   Deferred disclaimerGet(String token);

   Deferred disclaimerGetForMeetingRoom(String token, String meetingId);

   Deferred disclaimerAcceptForMeetingRoom(String token, String meetingId, boolean acceptOnBehalfOfUser);

   /**
    * Takes user ids as Integer[], while sessionCreate takes String[] userIds and
    * sessionCreateWithContacts takes Integer[] contactIds. Id types vary from call to call.
    */
   Deferred createWorkbox(String wbToken, Integer[] userIds, String title);

   /**
    * Contacts are named by a Serializable userId here, the same id type the delegate callbacks
    * receive.
    */
   Deferred contactFavorite(String userToken, Serializable userId, boolean isFavorite);

   Deferred contactTag(String userToken, Serializable userId, String tag);

   Deferred contactUntag(String userToken, Serializable userId, String tag);

   Deferred getWorkboxFromInviteLink(String userToken, String link);

   Deferred getWorkboxByCallId(String userToken, String callId);

   Deferred getWorkboxActiveCall(String userToken);

   /**
    * The argument order differs from connRegister: that call takes (userToken, connectionToken),
    * and this one takes (connToken, userId).
    */
   Deferred connUnregister(String connToken, String userId);

   /**
    * Takes no arguments at all.
    */
   Deferred connPing();

   /**
    * Takes a username, passwordHash and domain with no token. instantUserAuthenticate likewise
    * takes no token, only a guestId and passwordHash.
    */
   Deferred userAuthenticate(String username, String passwordHash, String domain);

   Deferred enterpriseGetInfo(String userToken, String enterpriseToken);

   Deferred searchUser(String userToken, String contactId, int minSessionAge);

   Deferred sessionCreate(String userToken, String[] userIds);

   Deferred sessionCreateWithContact(String token, int contactId);

   Deferred sessionCreateWithContacts(String token, Integer[] contactIds);

   Deferred contactSendInvite(String userToken, int contactId);

   Deferred sessionVideoInviteWithContact(String userToken, String fromContactToken, String method, int duration);

   Deferred sessionSearchMessages(String userToken, String sessionId, Integer offset, Integer limit);

   Deferred sessionLeave(String userToken);

   Deferred sessionAddUser(String userToken, String userId);

   /**
    * Range queries window their results with int first and int count, and listing calls add a
    * String orderBy.
    */
   Deferred enterpriseSearchUsers(String userToken, String search, String filter, int first, int count);

   Deferred userGetContacts(String userToken, String orderBy, int first, int count);

   Deferred userGetContact(String userToken, int contactId);

   Deferred contactDelete(String userToken, Serializable contactId);

   /**
    * The request is named by a Serializable id, and the action comes from ContactRequestAction
    * rather than a string.
    */
   Deferred contactRequestUpdate(String userToken, Serializable requestId, ContactRequestAction action);

   Deferred contactRequestGetIncoming(String userToken);

   Deferred contactRequestGetOutgoing(String userToken);

   Deferred contactRequestCreate(String userToken, String email, String reason);

   Deferred sessionGetMessage(String userToken, String messageId);

   Deferred userExchangeToken(String userToken, String challengeGuid);

   Deferred userGetEnterprises(String userToken);

   Deferred userSearchFavorites(String userToken, String orderBy, int first, int count);

   Deferred userSearchOnCallGroupFavorites(String userToken, String orderBy, int first, int count);

   Deferred groupFavorite(String userToken, Serializable groupId, boolean isFavorite);

   Deferred userGetOnCallGroups(String userToken, String orderBy, int first, int count);

   Deferred enterpriseGetContacts(String userToken, String orderBy, int first, int count);

   Deferred userSearchAllContacts(String userToken, String userName, int first, int count);

   /**
    * Accepts a BasicBlock<Object> and returns a Deferred. raiseError likewise takes an Exception
    * and returns a Deferred, and neither takes a token.
    */
   Deferred runBlock(BasicBlock<Object> block);

   Deferred userGetLanguages(String userToken);

   Deferred userGetInfo(String userToken);

   Deferred userGetPermissions(String userToken);

   Deferred userSetEmail(String userToken, String email);

   Deferred userSetName(String userToken, String name);

   Deferred userSetTitle(String userToken, String title);

   Deferred userSetUsername(String userToken, String username);

   Deferred userSetLocation(String userToken, String location);

   Deferred userSetStatus(String userToken, String status);

   Deferred userSetAvatar(String userToken, byte[] avatar);

   /**
    * Returns nothing, unlike the request calls.
    */
   void stop();

   /**
    * Takes the current token together with a separate refresh token.
    */
   Deferred userRefreshToken(String token, String refreshToken);

   Deferred transferAsset(String userToken, int areaId, int assetId);

   Deferred raiseError(Exception e);

   Deferred deleteArea(String userToken, int areaId);

   Deferred deleteAsset(String userToken, int areaId, int assetId);

   Deferred sessionGetHelp(String userToken, int pageSize, int offset);

   /**
    * Sets a Serializable user id and returns nothing.
    */
   void setUserId(Serializable userId);

   Deferred userSetLanguage(String userToken, String languageTag);

   Deferred sessionGetById(String userToken, String sessionId);

   Deferred userSetPhone(String userToken, String phone);

   /**
    * since is a boxed Integer, as are offset and limit in sessionSearchMessages and maxChats in
    * sessionGetRecentChats.
    */
   Deferred sessionGetUnreadMessageCount(String userToken, Integer since);

   Deferred userResetPassword(String email);

   Deferred enterpriseGetUsers(String userToken);

   Deferred enterprisePasswordPolicy(String userToken);

   /**
    * Takes no arguments, whereas enterprisePasswordPolicy needs a user token.
    */
   Deferred userPasswordPolicy();

   /**
    * The PIN calls take a sessionKey in place of a user token.
    */
   Deferred sessionClearPin(String sessionKey);

   Deferred sessionGeneratePin(String sessionKey);

   Deferred linkGetInfo(String userToken, String linkToken);

   Deferred linkCreate(String userToken, LinkType linkType, String roomTitle);

   /**
    * Recipients are passed as separate strings: addresses, a CSV, first names and last names,
    * followed by the message text.
    */
   Deferred linkSend(String userToken, String linkToken, String emailAddresses, String emailCsv, String emailFnames, String emailLnames, String emailMessage);

   Deferred userSetPassword(String userToken, String oldPasswordHash, String newPasswordHash);

   Deferred instantUserAuthenticate(String guestId, String passwordHash);

   Deferred userResendConfirmation(String userUrl);

   Deferred userSetOnCall(String userToken, boolean onCall);

   Deferred userGetPersonalRoomUrl(String userToken);

   /**
    * Takes no token; the session, the last message id and the direction are all strings.
    */
   Deferred sessionGetMessageHistoryByDirection(String sessionId, String lastMessageId, String direction);

   Deferred sessionUploadResource(String wbToken, String filename, InputStream is);

   Deferred sessionDeleteChat(String userToken, String sessionId);

   /**
    * The log file is sent as raw bytes with a name and type, while analytics data goes as a map
    * with String keys and Object values.
    */
   Deferred diagnosticUploadLogFile(String userToken, String filename, String filetype, byte[] bytes);

   Deferred diagnosticAnalytics(String userToken, HashMap<String, Object> data);

   Deferred recommendSyncAddressbook(String userToken, ArrayList<String> contacts);

   Deferred sessionGetRecentChats(String userToken, Integer maxChats);

   Deferred sessionGetRecentCalls(String userToken);

   Deferred workboxCreateSession(String userToken);

   /**
    * The file size is passed as a separate int alongside filedata, with a guid string naming the
    * attachment.
    */
   Deferred callAddAttachment(String userToken, String sessionId, String guid, String filename, String filetype, int filesize, byte[] filedata);

   Deferred callAddComment(String userToken, String sessionId, String comment);

   Deferred callGetComments(String userToken, String sessionId);

   Deferred callGetSurvey(String userToken, String sessionId);

   Deferred callSetRating(String userToken, String sessionId, int rating);

   Deferred callGetTags(String userToken, String sessionId);

   /**
    * callSetTags and callAddTags share the same parameters, a session id and a String array of
    * tags.
    */
   Deferred callSetTags(String userToken, String sessionId, String[] tags);

   Deferred callAddTags(String userToken, String sessionId, String[] tags);

   Deferred userGetWorkspaces(String userToken);

   Deferred workspaceSwitch(String userToken, int workspaceId);

   Deferred sessionGetPersonalRoomFor(String userToken, String enterpriseToken);

   Deferred sessionGetWithUsers(String userToken, String[] userIds);

   Deferred enterpriseGetCallTags(String userToken);

   /**
    * The flag state is a boxed Boolean; the batch variant also names the flag with flagName.
    */
   Deferred sessionSetMessageFlag(String userToken, String messageId, Boolean active);

   Deferred sessionBatchSetMessageFlag(String userToken, String messageId, String flagName, Boolean active);

   Deferred sessionGetMessageRecentHistory(String userToken);

   /**
    * firstname and lastname are marked non-null, while email, phone and message carry no
    * annotation.
    */
   Deferred sessionSendThirdPartyInvite(String userToken, String email, String phone, @NonNull String firstname, @NonNull String lastname, String message);

   Deferred sessionGetGssSessionAuth(String userToken);

   Deferred sessionGetResource(String userToken, String resourceUuid);

   Deferred sessionSendGroupInvite(String userToken, String group, int first, int count);

   Deferred sessionGetRecent(String userToken);

   Deferred sessionSendMessage(String userToken, String message);

   /**
    * Takes only a meetingId and no token.
    */
   Deferred getLinkDataCenter(String meetingId);

   Deferred sessionAcceptVideoRequest(String userToken, String messageId);

   Deferred sessionCancelVideoRequest(String userToken, String messageId);

   /**
    * The decline reason is an int plus a message text. Compare the delegate's
    * clientSessionVideoRequestDeclined, which reports an int code and a String reason.
    */
   Deferred sessionDeclineVideoRequest(String userToken, String messageId, int reason, String message);

   Deferred applianceCheckRegistration(String userToken);

   Deferred applianceGeneratePin(String userToken);

   /**
    * unavailable is a boxed Integer paired with free text; userCancelUnavailable takes only the
    * token.
    */
   Deferred userSetUnavailable(String userToken, Integer unavailable, String unavailableText);

   Deferred sessionSendVideoRequest(String userToken);

   Deferred userCancelUnavailable(String userToken);

   Deferred deviceSetState(String userToken);

   /**
    * Takes only an int enterpriseId and no token, unlike getWorkboxById below, which takes a token
    * and an int id.
    */
   Deferred userGetBranding(int enterpriseId);

   Deferred getWorkboxById(String userToken, int workboxId);
}
