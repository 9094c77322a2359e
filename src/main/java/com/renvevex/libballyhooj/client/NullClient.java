/*
 * Stands in for the Gss and Galdr clients, and performs no network or server work. Most request
 * methods ignore their arguments and return a fresh Deferred. A shared Timer rejects that Deferred
 * with IllegalStateException("Client is null") about TIMEOUT_MILLIS later. runBlock and raiseError
 * take a different path: they hand a throwing BasicBlock to commandRunner, a FnCommand built on a
 * cached thread pool. The constructor creates the timer, executor and runner, and every call on
 * that instance shares them; getInstance lazily builds one shared instance, and the delegate
 * setters and void methods do nothing.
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
import com.renvevex.libballyhooj.comm.TransmissionProgress;
import com.renvevex.libballyhooj.deferred.BasicBlock;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.libballyhooj.deferred.FnCommand;
import com.renvevex.libballyhooj.gss.GssClientDelegate;
import com.renvevex.libballyhooj.gss.GssClientInterface;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A client whose calls return Deferreds that fail with "Client is null" once a timeout has passed.
 */
public class NullClient implements GssClientInterface, GaldrClientInterface {

	// For singleton.
	public static NullClient instance;

	// Delay before a returned Deferred fails.
	public static final long TIMEOUT_MILLIS = 3000L;

	// For scheduling failures.
	public Timer timer;
	/**
	 * Cached pool behind commandRunner; newCachedThreadPool creates threads on demand, reuses idle
	 * ones, and lets a thread end after sixty idle seconds. In this class only raiseError, through
	 * commandRunner, submits work to it.
	 */
	public ExecutorService executor;
	/**
	 * Runs BasicBlocks on executor, and its execute returns the Deferred that raiseError, and
	 * through it runBlock, hand back to callers.
	 */
	public FnCommand commandRunner;

	/** Singleton instance. */
	public static NullClient getInstance() {
		// Lazy creation: the first call builds the instance, along with its Timer thread and pool,
		// and each later call returns that same object. The field is public, so a value assigned
		// to it directly is what getInstance returns while it is non-null.
		if (instance == null) {
			// Constructing starts the Timer's background thread at once, before any request method
			// has been called.
			instance = new NullClient();
		}

		// Callers that go through getInstance all share one timer thread. Their delayed rejections
		// therefore run one after another on that thread.
		return instance;
	}

	/** Returns a Deferred that fails with IllegalStateException once the timeout expires. */
	public final Deferred failedDeferred() {
		// A new Deferred for each call, so callbacks one caller attaches never see another call's
		// failure. It stays pending until the timer task rejects it.
		final Deferred deferred = new Deferred();
		// Timer.schedule with a delay runs the task once, on the Timer's single background thread.
		// With TIMEOUT_MILLIS = 3000, a call at t = 0 has its Deferred failed at about t = 3 s.
		// Ten calls made together queue ten tasks that all run on that one thread at about the
		// same time. Timer.schedule throws IllegalStateException once a timer is cancelled, and
		// nothing in this class cancels it.
		timer.schedule(new TimerTask() {
			// run is invoked once by the Timer after the delay given as the second schedule
			// argument, and never again for this task.
			@Override
			public void run() {
				// This runs on the Timer thread, not the caller's, so the errbacks the caller
				// registered run there when the Deferred fails. The text matches the exception
				// runBlock passes to raiseError, so both paths report the same message.
				deferred.reject(new IllegalStateException("Client is null"));
			}
		}, TIMEOUT_MILLIS);

		// Returned while still pending, so a caller can attach errbacks right after the call and
		// still receive the rejection. The rejection lands about three seconds later,
		// TIMEOUT_MILLIS being 3000.
		return deferred;
	}

	/**
	 * Each instance made with new owns its own timer thread, pool and runner. Instances built
	 * directly do not share these with the one from getInstance.
	 */
	public NullClient() {
		// The no-argument Timer constructor runs its thread as a non-daemon thread. Every pending
		// rejection for this instance is queued on that thread.
		timer = new Timer();
		// Created before commandRunner because the FnCommand on the next line takes this executor.
		executor = Executors.newCachedThreadPool();
		// The runner and the executor must exist before raiseError or runBlock is called; both are
		// set here, so any constructed instance can serve those calls.
		commandRunner = new FnCommand(executor);
	}

	/** Dummy method. */
	@Override
	public void setGssClientDelegate(GssClientDelegate gssClientDelegate) {
	}

	/** Dummy method. */
	@Override
	public void setDelegate(GaldrClientDelegate clientDelegate) {
	}

	@Override
	public Deferred addProcedureToWorkbox(AddProcedureToWorkboxRequest request) {
		// The request object is not read, so a null request gets the same result. Like the other
		// request methods, this one returns the delayed failure from failedDeferred.
		return failedDeferred();
	}
	@Override
	public Deferred addWorkboxParticipant(String token,int userId) {
		// Neither the token nor the user id is checked; any values, including null or zero, lead
		// to the same rejection after the timeout.
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxFromInviteLink(String sessionId,String id) {
		return failedDeferred();
	}
	@Override
	public Deferred anonymousAuthenticate(String organization,String autoLoginTokenKey) {
		// organization and autoLoginTokenKey are not stored or used. An anonymous login attempt
		// always ends in the "Client is null" failure.
		return failedDeferred();
	}
	@Override
	public Deferred applianceCheckRegistration(String applianceId) {
		// The appliance id is ignored; no registration state is kept, so repeated calls each
		// schedule their own separate timer task.
		return failedDeferred();
	}
	@Override
	public Deferred applianceGeneratePin(String applianceId) {
		return failedDeferred();
	}
	@Override
	public Deferred authenticate(String orgNick,String username,String password) {
		// Credentials are not read, stored or forwarded. The caller's login flow sees only the
		// IllegalStateException about three seconds after calling.
		return failedDeferred();
	}
	@Override
	public Deferred backToLastLiveSource(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred callAddAttachment(String sessionId,String callId,String fileName,String mimeType,String content,int docType,byte[] data) {
		// None of the attachment fields or the byte array is read. A null or very large data array
		// costs nothing here beyond scheduling one timer task.
		return failedDeferred();
	}
	@Override
	public Deferred callAddComment(String sessionId,String callId,String comment) {
		return failedDeferred();
	}
	@Override
	public Deferred callAddTags(String sessionId,String callId,String[] tags) {
		// The tags array may be null or empty; it is never touched before failedDeferred is
		// called.
		return failedDeferred();
	}
	@Override
	public Deferred callGetComments(String sessionId,String callId) {
		return failedDeferred();
	}
	@Override
	public Deferred callGetSurvey(String sessionId,String callId) {
		return failedDeferred();
	}
	@Override
	public Deferred callGetTags(String sessionId,String callId) {
		return failedDeferred();
	}
	@Override
	public Deferred callSetRating(String sessionId,String callId,int rating) {
		return failedDeferred();
	}
	@Override
	public Deferred callSetTags(String sessionId,String callId,String[] tags) {
		return failedDeferred();
	}
	@Override
	public Deferred castCommand(String sessionId,String command,Object[] args) {
		// command and args are ignored. castCommand behaves exactly like sendCommand further down,
		// giving a delayed rejection with the same message.
		return failedDeferred();
	}
	@Override
	public Deferred checkPendingCall(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred closeWorkbox(String token) {
		return failedDeferred();
	}
	@Override
	public Deferred connPing() {
		// Takes no arguments yet still waits the full timeout. A ping caller does not learn of the
		// failure until about three seconds have passed.
		return failedDeferred();
	}
	@Override
	public Deferred connRegister(String sessionId,String device) {
		// Nothing is registered, so a later connUnregister with any connection id also just fails
		// after the delay.
		return failedDeferred();
	}
	@Override
	public Deferred connUnregister(String sessionId,String connectionId) {
		return failedDeferred();
	}
	@Override
	public Deferred contactDelete(String userToken,Serializable contactId) {
		// contactId is Serializable and not inspected; ids of any type lead to the same failure.
		return failedDeferred();
	}
	@Override
	public Deferred contactFavorite(String userToken,Serializable userId,boolean isFavorite) {
		return failedDeferred();
	}
	@Override
	public Deferred contactRequestCreate(String userToken,String email,String reason) {
		return failedDeferred();
	}
	@Override
	public Deferred contactRequestGetIncoming(String userToken) {
		return failedDeferred();
	}
	@Override
	public Deferred contactRequestGetOutgoing(String userToken) {
		return failedDeferred();
	}
	@Override
	public Deferred contactRequestUpdate(String userToken,Serializable requestId,ContactRequestAction action) {
		// The action value is not switched on. Accept, reject or any other ContactRequestAction
		// all produce one identical outcome.
		return failedDeferred();
	}
	@Override
	public Deferred contactSendInvite(String userToken,int contactId) {
		return failedDeferred();
	}
	@Override
	public Deferred contactTag(String userToken,Serializable userId,String tag) {
		return failedDeferred();
	}
	@Override
	public Deferred contactUntag(String userToken,Serializable userId,String tag) {
		return failedDeferred();
	}
	@Override
	public Deferred createArea(String userToken,CreateAreaRequest area) {
		// The CreateAreaRequest is not validated or copied, so a caller that later changes it has
		// no effect here.
		return failedDeferred();
	}
	@Override
	public Deferred createAsset(String userToken,CreateAssetRequest asset) {
		return failedDeferred();
	}
	@Override
	public Deferred createWorkbox(String wbToken,Integer[] userIds,String title) {
		// userIds may be null, empty or hold duplicate entries; the array is never read.
		return failedDeferred();
	}
	@Override
	public Deferred deleteArea(String userToken,int areaId) {
		return failedDeferred();
	}
	@Override
	public Deferred deleteAsset(String userToken,int areaId,int assetId) {
		// areaId and assetId are ignored, so zero or negative ids cause no exception here, only
		// the delayed rejection.
		return failedDeferred();
	}
	@Override
	public Deferred deleteResource(String sessionId,String id) {
		return failedDeferred();
	}
	@Override
	public Deferred deleteWorkboxMessage(String token,int messageId) {
		return failedDeferred();
	}
	@Override
	public Deferred deviceDeletePushId(String sessionId,String id) {
		return failedDeferred();
	}
	@Override
	public Deferred deviceSetPushId(String sessionId,String deviceId,String id) {
		return failedDeferred();
	}
	@Override
	public Deferred deviceSetState(String deviceState) {
		// No device state is recorded; the string is discarded and the call fails like the rest.
		return failedDeferred();
	}
	@Override
	public Deferred diagnosticAnalytics(String sessionId,HashMap<String,Object> packet) {
		// The analytics packet map is not iterated or copied, and it may be mutated by the caller
		// afterward without effect.
		return failedDeferred();
	}
	@Override
	public Deferred diagnosticUploadLogFile(String sessionId,String sourceType,String mimeType,byte[] data) {
		// The log file bytes are not uploaded or buffered; only the delayed IllegalStateException
		// comes back.
		return failedDeferred();
	}
	@Override
	public Deferred disclaimerAccept(String sessionId,boolean accept) {
		// The accept flag is not kept, so a later disclaimerGet still just fails after the timeout
		// and reports no accepted state.
		return failedDeferred();
	}
	@Override
	public Deferred disclaimerAcceptForMeetingRoom(String sessionId,String roomId,boolean accept) {
		return failedDeferred();
	}
	@Override
	public Deferred disclaimerGet(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred disclaimerGetForMeetingRoom(String sessionId,String roomId) {
		return failedDeferred();
	}
	@Override
	public Deferred documentEnter(String sessionId,Integer userId) {
		return failedDeferred();
	}
	@Override
	public Deferred documentExit(String sessionId,String pageId) {
		return failedDeferred();
	}
	@Override
	public Deferred documentPageReady(String sessionId,String cacheId,Integer pageNumber) {
		// pageNumber is a boxed Integer and is never unboxed, so passing null raises no
		// NullPointerException here.
		return failedDeferred();
	}
	@Override
	public Deferred documentSetMarkupMode(String sessionId,String resourceId,Integer isOn) {
		return failedDeferred();
	}
	@Override
	public Deferred documentSetNavigationMode(String sessionId,String resourceId) {
		return failedDeferred();
	}
	@Override
	public Deferred documentUpdatePageWithId(String sessionId,String id,String resourceId,Integer pageNumber) {
		return failedDeferred();
	}
	@Override
	public Deferred documentUploadPage(String sessionId,String resourceId,Integer pageNumber,java.io.InputStream in) {
		// The input stream is neither read nor closed here. Closing it stays with the caller, even
		// after the Deferred fails.
		return failedDeferred();
	}
	@Override
	public Deferred editWorkboxMessage(String token,int messageId,String messageBody) {
		return failedDeferred();
	}
	@Override
	public Deferred enterpriseGetCallTags(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred enterpriseGetContacts(String sessionId,String id,int limit,int offset) {
		// limit and offset are not range-checked; zero or negative paging values return the same
		// failure.
		return failedDeferred();
	}
	@Override
	public Deferred enterpriseGetInfo(String sessionId,String id) {
		return failedDeferred();
	}
	@Override
	public Deferred enterpriseGetUsers(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred enterprisePasswordPolicy(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred enterpriseSearchUsers(String sessionId,String id,String filter,int limit,int offset) {
		return failedDeferred();
	}
	@Override
	public Deferred generateResourceId(String sessionId,String fileName,String description,Integer type) {
		return failedDeferred();
	}
	@Override
	public Deferred getAreasListPaginated(String userToken,int page,@Nullable Object filters) {
		// page is unchecked and filters is marked nullable; neither value changes what comes back.
		return failedDeferred();
	}
	@Override
	public Deferred getAssetsListPaginated(String userToken,int page,@Nullable Object filter) {
		return failedDeferred();
	}
	@Override
	public Deferred getChats(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred getLinkDataCenter(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred getRecordingSettings(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred getResource(String sessionId,String documentId,TransmissionProgress transmissionProgress) {
		// transmissionProgress is never updated, so a progress listener sees no change before the
		// Deferred is rejected.
		return failedDeferred();
	}
	@Override
	public Deferred getResources(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred getSessionHostId(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred getSessionOrganizerId(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred getState(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxActiveCall(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxByCallId(String sessionId,String callSessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxById(String token,int workboxId) {
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxByToken(String token) {
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxListPaginated(String userToken,int page,@Nullable Object filter) {
		// Paging and filter arguments are ignored; asking for page 0, page 1 or any other page
		// gives identical results.
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxMessageById(String token,int messageId) {
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxMessageReceiptStatus(String token,int messageId) {
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxMessagesPaginated(String userToken,int messageId,@Nullable Object filters) {
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxReceiptStatus(String token) {
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxesInfo(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred getWorkboxMessageHistoryByDirection(String token,int i, String direction, int limit){return failedDeferred();}
	@Override
	public Deferred getWorkboxMessageRecentHistory(String token, int limit){return failedDeferred();}
	@Override
	public Deferred getWorkboxMessageUpdateSince(String userToken, Date date,int limit){return failedDeferred();}

	@Override
	public Deferred groupFavorite(String sessionId, Serializable groupId, boolean favorite){
		// The favorite flag is not stored; toggling it repeatedly just schedules one failing timer
		// task per call.
		return failedDeferred();
	}

	@Override
	public Deferred info(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred instantUserAuthenticate(String token,String licenseKey) {
		return failedDeferred();
	}
	@Override
	public Deferred inviteWorkboxGuest(String token, WorkboxGuestInviteInfo participantInfo) {
		return failedDeferred();
	}
	@Override
	public Deferred join(String eventId,String displayName,Integer[] schemas,String avatarUrl,
						 Map<String,Object> extras,String deviceId,String userId,
						 String token,String initialScene) {
		// Spread over three lines, but none of the nine arguments is read. The extras map, schemas
		// array and tokens are all dropped, and the join fails after the timeout.
		return failedDeferred();
	}

	@Override
	public Deferred joinDirectStream(String sessionId, String streamId){
		// No stream is opened, so the matching leaveDirectStream has nothing to leave and likewise
		// just fails.
		return failedDeferred();
	}

	@Override
	public Deferred leave(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred leaveDirectStream(String sessionId, String streamId){
		return failedDeferred();
	}
	@Override
	public Deferred linkCreate(String sessionId,LinkType type,String destinationURI) {
		// The LinkType and destination URI are not checked; no link is created to look up later
		// with linkGetInfo.
		return failedDeferred();
	}
	@Override
	public Deferred linkGetInfo(String sessionId,String linkId) {
		return failedDeferred();
	}
	@Override
	public Deferred linkSend(String sessionId,String fromAddress,String linkId,String mediumAddress,String subject,String body,String notificationChannel) {
		// Nothing is sent on any channel; the subject, body and addresses are ignored.
		return failedDeferred();
	}
	@Override
	public Deferred participantEndCall(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred participantMute(String sessionId,String clientId) {
		return failedDeferred();
	}
	@Override
	public Deferred participantRemove(String sessionId,String clientId) {
		return failedDeferred();
	}
	@Override
	public Deferred participantSetCoHost(String sessionId,String clientId,Boolean isCoHost) {
		// isCoHost is a boxed Boolean that is never unboxed, so null does not throw here.
		return failedDeferred();
	}
	@Override
	public Deferred participantSetHost(String sessionId,String clientId) {
		return failedDeferred();
	}
	@Override
	public Deferred raiseError(final Exception fail) {
		// The exception is not raised on the calling thread. It is handed to commandRunner inside
		// a BasicBlock and comes back as the Deferred that FnCommand.execute returns. No timer
		// delay is added on this path.
		return commandRunner.execute(new BasicBlock() {

			@Override
			public Object run() throws Exception {
				// Rethrows the exact exception object that was passed in, so its type and message
				// are what the runner sees when the block runs.
				throw fail;
			}
		});
	}
	@Override
	public Deferred receptionAccept(String sessionId,String uid) {
		return failedDeferred();
	}
	@Override
	public Deferred receptionJoin(String sessionId,String uid,String meetingId) {
		return failedDeferred();
	}
	@Override
	public Deferred receptionList(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred receptionReject(String sessionId,String uid) {
		return failedDeferred();
	}
	@Override
	public Deferred recommendSyncAddressbook(String sessionId,ArrayList<String> phoneNumbers) {
		// The phone number list is not read or copied; an empty or null list gives the same
		// failure.
		return failedDeferred();
	}
	@Override
	public Deferred removeWorkboxGuest(String token,String guestId) {
		return failedDeferred();
	}
	@Override
	public Deferred removeWorkboxParticipant(String token,int userId) {
		return failedDeferred();
	}
	@Override
	public Deferred reopenWorkbox(String token) {
		return failedDeferred();
	}
	@Override
	public Deferred requestDirectStream(String sessionId, String streamId){
		return failedDeferred();
	}

	@Override
	public Deferred resendWorkboxGuestInvite(String token,String guestId,String inviteWith) {
		return failedDeferred();
	}
	@Override
	public Deferred runBlock(BasicBlock commandBlock) {
		// The caller's commandBlock is never run. A fresh block that throws
		// IllegalStateException("Client is null") goes through raiseError instead, so this failure
		// travels via the executor rather than the timer.
		return raiseError(new IllegalStateException("Client is null"));
	}
	@Override
	public Deferred screenSharingStart(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred screenSharingStop(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred searchUser(String sessionId,String query,int limit) {
		return failedDeferred();
	}
	@Override
	public Deferred sendChat(String eventId,String chatHandle,String message) {
		return failedDeferred();
	}
	@Override
	public Deferred sendCommand(String sessionId,String command,Object[] args) {
		// Shares its outcome with castCommand: the command name and args are dropped, and a
		// delayed rejection follows.
		return failedDeferred();
	}

	@Override
	public Deferred sendDirectStream(String sessionId, String streamId, Object[] meta, InputStream in, Integer size){
		// Neither the meta array nor the stream is read, and size is not checked against the
		// stream. Closing the stream is left to the caller.
		return failedDeferred();
	}

	@Override
	public Deferred sendVideoStreamId(String sessionId, String streamId){
		return failedDeferred();
	}

	@Override
	public Deferred sendWorkboxMessage(String token,String ownerId,String ownerName,String ownerType,Date dateSent,int messageType,String messageBody,boolean isReply) {
		// dateSent, messageType and isReply are ignored; a reply and a new message are treated
		// alike.
		return failedDeferred();
	}
	@Override
	public Deferred sessionAcceptVideoRequest(String sessionId,String videoInviteId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionAddUser(String sessionId,String userId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionBatchSetMessageFlag(String sessionId,String messageId,String flagKey,Boolean flagValue) {
		// flagValue is boxed and never unboxed, so a null flag raises nothing here.
		return failedDeferred();
	}
	@Override
	public Deferred sessionCancelVideoRequest(String sessionId,String videoInviteId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionClearPin(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionCreate(String sessionId,String[] userIds) {
		// The userIds array is not read; creating a session with an empty list fails the same way
		// as with a full one.
		return failedDeferred();
	}
	@Override
	public Deferred sessionCreateWithContact(String sessionId,int contactId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionCreateWithContacts(String sessionId,Integer[] contactIds) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionDeclineVideoRequest(String sessionId,String videoInviteId,int errorCode,String callbackNumber) {
		// errorCode and callbackNumber are discarded along with the invite id.
		return failedDeferred();
	}
	@Override
	public Deferred sessionDeleteChat(String userToken,String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGeneratePin(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetById(String sessionId,String chatId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetGssSessionAuth(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetHelp(String userToken,int pageSize,int offset) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetMessage(String chatId,String lastMessageId){return failedDeferred();}
	@Override
	public Deferred sessionGetMessageHistoryByDirection(String chatId,String lastMessageId,String direction) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetMessageRecentHistory(String chatId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetPersonalRoomFor(String sessionId,String organizerId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetRecent(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetRecentCalls(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetRecentChats(String sessionId,Integer startIndex) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetResource(String sessionId,String documentId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetUnreadMessageCount(String chatId, Integer days) {
		// days is a boxed Integer and is never read, so passing null does not throw.
		return failedDeferred();
	}
	@Override
	public Deferred sessionGetWithUsers(String sessionId,String[] userIds) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionLeave(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionReplyToMessage(String sessionId,String sessionMessageId,String messageBody) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionSearchMessages(String sessionId,String terms,Integer offset,Integer limit) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionSendGroupInvite(String inviteeGroupId,String sessionId,int type,int deviceType) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionSendMessage(String sessionId,String message) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionSendThirdPartyInvite(String sessionId,String inviteeId,String deviceType,@NonNull String inviterId,@NonNull String name,String callbackLink) {
		// inviterId and name are marked NonNull, but nothing here reads them, so null values still
		// reach failedDeferred without error.
		return failedDeferred();
	}
	@Override
	public Deferred sessionSendVideoRequest(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionSetMessageFlag(String sessionId,String messageId,Boolean attention) {
		return failedDeferred();
	}
	@Override
	public Deferred sessionUploadResource(String sessionId,String documentId,InputStream in) {
		// The stream is not consumed or closed; the caller remains responsible for it after the
		// rejection.
		return failedDeferred();
	}
	@Override
	public Deferred sessionVideoInviteWithContact(String userToken,String fromContactToken,String method, int duration) {
		// method and duration are ignored, so no video invite of any length is started.
		return failedDeferred();
	}
	@Override
	public Deferred setRecordingSettings(String sessionId, Boolean audio) {
		return failedDeferred();
	}
	@Override
	public Deferred setWorkboxLastReadMessage(String token,int messageId) {
		return failedDeferred();
	}
	@Override
	public Deferred setWorkboxTitle(String token,String title) {
		return failedDeferred();
	}
	@Override
	public Deferred telestrationClearAll(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred telestrationUndo(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred transferAsset(String sessionId,int assetId,int toAreaId) {
		return failedDeferred();
	}
	@Override
	public Deferred updateArea(String sessionId,UpdateAreaRequest areaDTO) {
		return failedDeferred();
	}
	@Override
	public Deferred updateAsset(String sessionId,UpdateAssetRequest assetDTO) {
		return failedDeferred();
	}
	@Override
	public Deferred updateBatchState(String sessionId,List<GssStateCommand> deviceCommands) {
		// The command list may be empty or null; it is not iterated, and the batch fails as a
		// whole after the timeout.
		return failedDeferred();
	}
	@Override
	public Deferred updateProcedureState(UpdateProcedureStateRequest request) {
		return failedDeferred();
	}
	@Override
	public Deferred updateState(String sessionId,GssStateCommand deviceCommand) {
		return failedDeferred();
	}
	@Override
	public Deferred updateWorkboxCustomFields(String token,List<Map<String,Object>> customFields) {
		// The list of custom field maps is not read; duplicate or empty entries make no
		// difference.
		return failedDeferred();
	}
	@Override
	public Deferred uploadResource(String sessionId,String documentId,String mimeType,java.io.InputStream in) {
		return failedDeferred();
	}
	@Override
	public Deferred uploadResourceWithId(String sessionId,String documentName,java.io.InputStream in,Integer type,TransmissionProgress progress) {
		// progress gets no callbacks and the stream is left unread and open for the caller to
		// close.
		return failedDeferred();
	}
	@Override
	public Deferred userAuthenticate(String token,String key,String code) {
		return failedDeferred();
	}
	@Override
	public Deferred userCancelUnavailable(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred userExchangeToken(String sessionId,String token) {
		return failedDeferred();
	}
	@Override
	public Deferred userGetBranding(int enterpriseId) {
		// Takes only an int enterprise id, with no session, yet still waits the full timeout
		// before failing.
		return failedDeferred();
	}
	@Override
	public Deferred userGetContact(String sessionId,int userId) {
		return failedDeferred();
	}
	@Override
	public Deferred userGetContacts(String sessionId,String filter,int limit,int offset) {
		return failedDeferred();
	}
	@Override
	public Deferred userGetEnterprises(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred userGetInfo(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred userGetLanguages(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred userGetOnCallGroups(String sessionId,String filter,int limit,int offset) {
		return failedDeferred();
	}
	@Override
	public Deferred userGetPermissions(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred userGetPersonalRoomUrl(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred userGetWorkspaces(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred userPasswordPolicy() {
		return failedDeferred();
	}
	@Override
	public Deferred userRefreshToken(String sessionId,String refreshToken) {
		// The refresh token is not stored or exchanged; every refresh attempt ends in the same
		// IllegalStateException.
		return failedDeferred();
	}
	@Override
	public Deferred userResendConfirmation(String sessionId) {
		return failedDeferred();
	}
	@Override
	public Deferred userResetPassword(String email) {
		// No request is made for the email; the address is not checked for format or emptiness.
		return failedDeferred();
	}
	@Override
	public Deferred userSearchAllContacts(String sessionId,String filter,int limit,int offset) {
		return failedDeferred();
	}
	@Override
	public Deferred userSearchFavorites(String sessionId,String filter,int limit,int offset) {
		return failedDeferred();
	}
	@Override
	public Deferred userSearchOnCallGroupFavorites(String sessionId,String filter,int limit,int offset) {
		return failedDeferred();
	}
	@Override
	public Deferred userSetAvatar(String sessionId,byte[] image) {
		// The image byte array is not decoded or copied, whatever its size.
		return failedDeferred();
	}
	@Override
	public Deferred userSetEmail(String sessionId,String email) {
		return failedDeferred();
	}
	@Override
	public Deferred userSetLanguage(String sessionId,String data) {
		return failedDeferred();
	}
	@Override
	public Deferred userSetLocation(String sessionId,String location) {
		return failedDeferred();
	}
	@Override
	public Deferred userSetName(String sessionId,String data) {
		return failedDeferred();
	}
	@Override
	public Deferred userSetOnCall(String sessionId,boolean onCall) {
		return failedDeferred();
	}
	@Override
	public Deferred userSetPassword(String sessionId,String oldPassword,String newPassword) {
		// Neither password is compared or stored; the change attempt fails after the timeout.
		return failedDeferred();
	}
	@Override
	public Deferred userSetPhone(String sessionId,String phone) {
		return failedDeferred();
	}
	@Override
	public Deferred userSetStatus(String sessionId,String data) {
		return failedDeferred();
	}
	@Override
	public Deferred userSetTitle(String sessionId,String data) {
		return failedDeferred();
	}
	@Override
	public Deferred userSetUnavailable(String sessionId,Integer reason,String timeTo) {
		// reason and timeTo are not parsed, so a malformed time string causes no error here.
		return failedDeferred();
	}
	@Override
	public Deferred userSetUsername(String sessionId,String newUsername) {
		return failedDeferred();
	}
	@Override
	public Deferred workboxCreateSession(String workboxId) {
		return failedDeferred();
	}
	@Override
	public Deferred workspaceSwitch(String sessionId,int workspaceId) {
		// workspaceId is not checked; switching to any id, including zero, gives the same delayed
		// rejection.
		return failedDeferred();
	}
	@Override
	public Deferred captionsGetSupportedLanguages(String eventId) {
		return null;
	}
	@Override
	public Deferred captionsSetLanguage(String eventId, String language) {
		return null;
	}
	@Override
	public Deferred createChat(String eventId, List<String> participants, String originHandle) {
		return null;
	}
	@Override
	public Deferred enableAudio(String eventId) {
		return null;
	}
	@Override
	public Deferred screenshotCancel(String eventId, String requestId) {
		return null;
	}
	@Override
	public Deferred screenshotCapture(String eventId, String requestId, String bytestreamId,String bytestreamName) {
		return null;
	}
	@Override
	public Deferred screenshotRequest(String eventId) {
		return null;
	}

	@Override
	public void closeAllStreams() {

	}

	/**
	 * The id is discarded; no method in this class reads a user id, so setting one changes
	 * nothing.
	 */
	@Override
	public void setUserId(Serializable userId) {

	}

	/**
	 * Empty body: the timer and executor keep running after stop, and later request calls still
	 * schedule their delayed failures.
	 */
	@Override
	public void stop() {
	}

}
