/*
 * Declares the request side of the session client. Each session, participant, reception, stream,
 * chat, captions, screenshot, resource, recording, document and telestration operation returns a
 * Deferred, to which the caller attaches callbacks for the eventual result. Events travel the
 * other way, to the delegate set with setGssClientDelegate. Most calls are keyed by eventId, and
 * authenticate and join also take a userId and a token. stop and closeAllStreams return nothing.
 */
package com.renvevex.libballyhooj.gss;

import com.renvevex.libballyhooj.comm.TransmissionProgress;
import com.renvevex.libballyhooj.deferred.BasicBlock;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The Basic Communication API.
 */
public interface GssClientInterface {

  /**
   * Set the GssClientDelegate that receives session events and errors.
   */
  public void setGssClientDelegate(GssClientDelegate gssClientDelegate);


  /**
   * This is used to execute functions on the client's thread.  It allows interaction with the
   * API to be sequential while still allowing for async callbacks, promises, etc. to be called.
   *
   * @param block The block to be executed in sequence.
   * @return A deferred object that will fire to the return value of the function when it
   * completes.
   */
  public Deferred runBlock(BasicBlock<Object> block);

  public Deferred raiseError(Exception e);

  public void stop();

  public Deferred authenticate(String eventId, String userId, String token);

  //Session Functions
  public Deferred getSessionOrganizerId(String eventId);

  public Deferred getSessionHostId(String eventId);

  public Deferred info(String eventId);

  public Deferred getState(String eventId);

  /**
   * join takes the widest set of inputs: schema numbers as an Integer array, a free-form extras
   * map, device and user ids, a token, and an initialScene name.
   */
  public Deferred join(String eventId, String displayName, Integer[] schemas, String avatarUrl,
                       Map<String, Object> extras, String deviceId, String userId, String token,
                       String initialScene);

  public Deferred leave(String eventId);

  public Deferred joinDirectStream(String eventId, String streamHandle);

  public Deferred requestDirectStream(String eventId, String userId);

  public Deferred leaveDirectStream(String eventId, String userId);

  /**
   * Sends command-style arguments together with a data stream and an explicit length.
   */
  public Deferred sendDirectStream(String eventId, String userId, Object[] arguments,
                                   InputStream data, Integer length);

  public void closeAllStreams();

  public Deferred participantEndCall(String eventId);

  public Deferred participantSetHost(String eventId, String userId);

  public Deferred participantRemove(String eventId, String userId);

  public Deferred participantSetCoHost(String eventId, String userIds, Boolean add);

  public Deferred participantMute(String eventId, String userId);

  public Deferred receptionList(String eventId);

  public Deferred receptionAccept(String eventId, String requestId);

  public Deferred receptionReject(String eventId, String requestId);

  public Deferred receptionJoin(String eventId, String requestId, String data);

  public Deferred sendCommand(String eventId, String command, Object[] arguments);

  /**
   * Send a stream version over gss of an opentok id.
   */
  public Deferred sendVideoStreamId(String eventId, String streamVersion);

  public Deferred enableAudio(String eventId);

  /**
   * Batch counterpart of updateState, taking a list of GssStateCommand values in one call.
   */
  public Deferred updateBatchState(String eventId, List<GssStateCommand> commands);

  public Deferred updateState(String eventId, GssStateCommand command);

  public Deferred createChat(String eventId, List<String> participants, String originHandle);

  public Deferred getChats(String eventId);

  public Deferred sendChat(String eventId, String chatHandle, String message);

  public Deferred captionsSetLanguage(String eventId, String language);

  public Deferred captionsGetSupportedLanguages(String eventId);

  /**
   * Takes a server URL rather than an eventId.
   */
  public Deferred checkPendingCall(String serverUrl);

  public Deferred backToLastLiveSource(String eventId);

  public Deferred screenshotCapture(String eventId, String requestId, String bytestreamId,
                                    String bytestreamName);

  public Deferred screenshotCancel(String eventId, String requestId);

  public Deferred screenSharingStart(String eventId);

  public Deferred screenSharingStop(String eventId);

  public Deferred screenshotRequest(String eventId);

  // Managed File API.
  public Deferred uploadResource(String eventId, String directory, String name,
                                 InputStream data);

  /**
   * Together with uploadResourceWithId, this takes the size up front and works through a resource
   * id, whereas uploadResource takes only a directory, a name and the stream.
   */
  public Deferred generateResourceId(String eventId, String directory, String name,
                                     Integer size);

  /**
   * This call and getResource are the two transfer calls that take a TransmissionProgress.
   */
  public Deferred uploadResourceWithId(String eventId, String resourceId, InputStream data,
                                       Integer size,
                                       TransmissionProgress progress);

  public Deferred deleteResource(String eventId, String resourceHandle);

  public Deferred getResource(String eventId, String resourceHandle,
                              TransmissionProgress progress);

  public Deferred getResources(String eventId);

  public Deferred getRecordingSettings(String eventId);

  public Deferred setRecordingSettings(String eventId, Boolean recording);

  public Deferred castCommand(String eventId, String commandText, Object[] parameters);

  /**
   * documentUploadPage and documentPageReady are keyed by processor and handle rather than
   * eventId.
   */
  public Deferred documentUploadPage(String processor, String handle, Integer pageNumber, InputStream file);

  public Deferred documentPageReady(String processor, String handle, Integer pageNumber);

  public Deferred documentEnter(String eventId, Integer modes);

  public Deferred documentExit(String eventId, String documentId);

  /**
   * Keyed by username and documentId rather than eventId.
   */
  public Deferred documentUpdatePageWithId(String username, String documentId, String backgroundImageId, Integer pageNumber);

  /**
   * The navigation and markup calls are keyed by sessionId.
   */
  public Deferred documentSetNavigationMode(String sessionId, String navigationMode);

  public Deferred documentSetMarkupMode(String sessionId, String documentHandle, Integer markupMode);

  public Deferred telestrationClearAll(String eventId);

  public Deferred telestrationUndo(String eventId);

}
