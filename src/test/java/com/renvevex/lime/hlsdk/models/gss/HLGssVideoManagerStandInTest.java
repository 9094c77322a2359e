/*
 * Runs the in-call features of HLGssVideoManager end to end against a GssSessionServer the test
 * starts, with the SDK's signed-in user in the call and a second plain GssClient, bob, joined to
 * the same session. start() configures HLClient, admits both session tokens, hands the call to
 * HLGssVideoManager with a proxy GssCallListener, and waits for onCallReady and the public chat
 * before bob authenticates and joins. Every wait goes through waitFor, which idles the Robolectric
 * main looper for up to ten seconds, and settle turns each asynchronous Deferred into a value or a
 * thrown exception. The plain clients' delegate calls are recorded by a reflection proxy into
 * bobsEvents and bobsMessages, which the tests read to see what the SDK sent; stop() tears the
 * call, clients, server and shared singletons down again.
 */
package com.renvevex.lime.hlsdk.models.gss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import androidx.test.core.app.ApplicationProvider;

import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.gss.GssClient;
import com.renvevex.libballyhooj.gss.GssClientDelegate;
import com.renvevex.libballyhooj.gss.models.Access;
import com.renvevex.libballyhooj.gss.models.ChatMessage;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.RejectedReason;
import com.renvevex.libballyhooj.gss.models.Resource;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.libballyhooj.gss.models.state.DocSharingMode;
import com.renvevex.lime.hlsdk.HLEventBusIndex;
import com.renvevex.lime.hlsdk.client.HLCall;
import com.renvevex.lime.hlsdk.controllers.InCallViewModel;
import com.renvevex.lime.hlsdk.controllers.ParticipantsDialogViewModel;
import com.renvevex.lime.hlsdk.di.DaggerHolder;
import com.renvevex.lime.hlsdk.di.DaggerSdkComponent;
import com.renvevex.lime.hlsdk.message.ai.AiChatBoxViewModel;
import com.renvevex.lime.hlsdk.message.di.GssChatScopeData;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.HLSDKConfig;
import com.renvevex.lime.hlsdk.models.HLUser;
import com.renvevex.lime.hlsdk.models.gss.av.captions.LiveCaption;
import com.renvevex.lime.hlsdk.models.gss.captions.LiveCaptionsManager;
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ReceptionRequestedEvent;
import com.renvevex.lime.hlsdk.services.CaptureImageDelegate;
import com.renvevex.lime.hlsdk.services.InCallServiceBinder;
import com.renvevex.lime.services.HLInCallHandler;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.gss.GssSessionServer;

/**
 * the in-call features through HLGssVideoManager, signed in as Ann, in a session of the GSS stand-in
 * with Bob on a plain GssClient: a document shared page by page, a screenshot and the picture shared as
 * a resource, waiting
 * room, managing the participants, chat, AI assistant, knowledge shared into the
 * call
 */
@RunWith(RobolectricTestRunner.class)
public class HLGssVideoManagerStandInTest {

    private GssSessionServer gss;
    private GssClient bob;
    private String bobToken;
    /**
     * Filled by the listener proxy on each onCallEnded; the hang-up test reads the first entry.
     */
    private final List<CallFinishedEvent> ended = new ArrayList<>();
    /**
     * Set to true by the listener proxy when onCallReady is called; start() waits on it.
     */
    private final boolean[] ready = new boolean[1];
    /** the chat messages Bob's (or a guest's) client is given: chat id, then message */
    private final List<Object[]> bobsMessages = new ArrayList<>();
    /** every delegate call Bob's client is given: its name, then its arguments */
    private final List<Object[]> bobsEvents = new CopyOnWriteArrayList<>();
    /**
     * Filled by ReceptionSubscriber, which is registered only in the waiting-room test.
     */
    private final List<ReceptionRequestedEvent> receptionRequests = new ArrayList<>();
    /**
     * Owns every view model the tests make; clearing it in stop() runs their onCleared so none
     * outlives its test.
     */
    private final ViewModelStore viewModels = new ViewModelStore();

    /**
     * An inner class so its handler can add to this test instance's receptionRequests.
     */
    public class ReceptionSubscriber {
        @Subscribe
        public void onReceptionRequested(ReceptionRequestedEvent event) {
            receptionRequests.add(event);
        }
    }

    private final ReceptionSubscriber receptionSubscriber = new ReceptionSubscriber();

    @Before
    public void start() throws Exception {
        // HLClient is a singleton shared by all tests, so each start() sets its config, context
        // and signed-in user again before the call begins.
        HLClient.INSTANCE.setConfig(new HLSDKConfig(null, null, "key", "127.0.0.1", 1, false));
        HLClient.INSTANCE.getHlGaldrClient().setContext(ApplicationProvider.getApplicationContext());
        // Ann is the signed-in user (signing in is the Galdr stand-in's part)
        HLClient.INSTANCE.getHlGaldrClient().setCurrentUser(new HLUser("ann-auth", "ann-refresh",
                new Account.Builder(101, "Ann Example").setTitle("Ann Example").setLocation("Plant 4").build()));

        gss = new GssSessionServer("session-1");
        // The signed-in user's id comes from the Account set above, so that user must be set
        // before its token is admitted; each token that will join is admitted with a user id and
        // display name.
        gss.admit("ann-session-token", String.valueOf(HLClient.INSTANCE.getCurrentUserId()), "Ann Example");
        gss.admit("bob-session-token", "102", "Bob Example");
        // Starts the call with the session id, the admitted token and the server's address; the
        // listener proxy reports readiness and the end of the call back to this test.
        HLGssVideoManager.INSTANCE.setSessionData(new HLCall("session-1", "ann-session-token", "ann-user-token",
                gss.getAddress(), null, "Ann Example", "", false, false), listener());
        // Readiness may need tasks on the main looper to run, so it is awaited with waitFor rather
        // than checked once.
        waitFor(() -> ready[0]);
        // the public chat comes once the session is ready
        waitFor(() -> HLGssVideoManager.INSTANCE.getPublicChatId() != null);

        // Bob joins only after the local call is ready, so he arrives as a remote participant of a
        // running session.
        bob = client();
        // authenticate resolves to an Access whose token bob uses for every later request.
        bobToken = ((Access) settle(bob.authenticate("102", "bob-user-token", "bob-session-token"))).getToken();
        // Bob joins with the SDK's own SUPPORTED_SCHEMA_VERSIONS, so both clients offer the same
        // schema versions.
        settle(bob.join(bobToken, "session-1", com.renvevex.lime.hlsdk.models.gss.BaseGssSession.SUPPORTED_SCHEMA_VERSIONS, "bob-session-token", null, "video", "Bob Example", "", "android"));
    }

    @After
    public void stop() {
        // View models are cleared before the AI component and the call they were built on are torn
        // down.
        viewModels.clear();
        DaggerHolder.INSTANCE.clearAiMessageComponent();
        // Runs after every test, though only the waiting-room test registers this subscriber.
        EventBus.getDefault().unregister(receptionSubscriber);
        // HLGssVideoManager is a single INSTANCE for all tests, so each test's call is ended here
        // before the next start().
        HLGssVideoManager.INSTANCE.endCall("test over");
        // the call's audio device is the process's one: a test's next call sets its own
        com.opentok.android.AudioDeviceManager.setAudioDevice(null);
        // The server is closed only after bob's client stops, and the signed-in user is cleared
        // last.
        bob.stop();
        gss.close();
        HLClient.INSTANCE.getHlGaldrClient().setCurrentUser(null);
    }

    @Test
    public void bobsChatMessageReachesAnnsPublicChat() throws Exception {
        // Bob posts to the public chat id the manager learned in start(), so the message must
        // travel through the server to the manager.
        settle(bob.sendChat(bobToken, HLGssVideoManager.INSTANCE.getPublicChatId(), "valve 3 is open"));
        List<ChatMessage> seen = new ArrayList<>();
        // Each poll collects the first value of the public chat message flow in a blocking
        // coroutine; seen is cleared first so a poll only keeps the latest list, and the loop ends
        // once that list holds a message.
        waitFor(() -> {
            seen.clear();
            try {
                seen.addAll(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> FlowKt.first(HLGssVideoManager.INSTANCE.getPublicChatMessages(), continuation)));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return !seen.isEmpty();
        });
        assertEquals("valve 3 is open", seen.get(0).getBody());
    }

    @Test
    public void waitingGuestJoinsOnceTheHostLetsThemIn() throws Exception {
        // Registered only here, so no other test collects reception requests.
        EventBus.getDefault().register(receptionSubscriber);
        // A third token is admitted so a second plain client can authenticate as user 103.
        gss.admit("carl-session-token", "103", "Carl Example");
        GssClient carl = client();
        try {
            String carlToken = ((Access) settle(carl.authenticate("103", "carl-user-token", "carl-session-token"))).getToken();
            // receptionJoin asks to wait for admission rather than joining; the manager is
            // expected to post a ReceptionRequestedEvent for it.
            settle(carl.receptionJoin(carlToken, "Carl Example", "103"));
            // Ann, the host, is asked (InCallActivity shows the request from this event)
            waitFor(() -> !receptionRequests.isEmpty());
            assertEquals("Carl Example", receptionRequests.get(0).getUser().getDisplayName());

            // her answer, as the request dialog's accept button gives it
            inCallViewModel().allowReceptionUser(receptionRequests.get(0).getUser().getUserId());
            // the stand-in refuses a waiting guest's join until the host's answer has reached it
            boolean[] joined = new boolean[1];
            // The join is retried on each poll until it succeeds: joined keeps a later poll from
            // joining twice, and an exception from settle counts as still waiting.
            waitFor(() -> {
                try {
                    if (!joined[0]) {
                        settle(carl.join(carlToken, "session-1", com.renvevex.lime.hlsdk.models.gss.BaseGssSession.SUPPORTED_SCHEMA_VERSIONS, "carl-session-token", null, "video", "Carl Example", "", "android"));
                        joined[0] = true;
                    }
                    return true;
                } catch (Exception stillWaiting) {
                    return false;
                }
            });
            // Passes once the manager's participant list holds user id 103.
            waitFor(() -> HLGssVideoManager.INSTANCE.getParticipants().stream().anyMatch(p -> "103".equals(p.getUserId())));
        } finally {
            // Stops this client even when an assertion fails, since stop() only stops bob's.
            carl.stop();
        }
    }

    @Test
    public void questionFromTheAiChatReachesTheAssistantInItsFormat() throws Exception {
        // Bob stands for the assistant, which opens the AI chat with Ann
        String ann = HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId();
        // Creating a chat on AI_CHAT_CHANNEL with the local participant as member is what the
        // manager answers by setting its AI chat id.
        settle(bob.createChat(bobToken, new ArrayList<>(List.of(ann)), ChatChannels.AI_CHAT_CHANNEL));
        waitFor(() -> HLGssVideoManager.INSTANCE.getAiChatId() != null);

        // The Dagger graph is initialised with the application context before the AI subcomponent
        // is created; stop() clears that subcomponent again.
        DaggerHolder.INSTANCE.init(ApplicationProvider.getApplicationContext());
        // The cast to the generated implementation exposes limeViewModelFactory, which builds
        // AiChatBoxViewModel.
        DaggerSdkComponent.AiMessageComponentImpl component = (DaggerSdkComponent.AiMessageComponentImpl)
                DaggerHolder.INSTANCE.plusAiMessageComponent(new GssChatScopeData(ann));
        // Made in the shared store so stop() clears it.
        AiChatBoxViewModel ai = new ViewModelProvider(viewModels, component.limeViewModelFactory()).get(AiChatBoxViewModel.class);
        ai.sendMessage("where is the pump manual?");

        // The first message bob's proxy records is the one the view model sent.
        waitFor(() -> !bobsMessages.isEmpty());
        assertEquals(HLGssVideoManager.INSTANCE.getAiChatId(), bobsMessages.get(0)[0]);
        // The plain question arrives wrapped in a JSON envelope with action text_to_ai and content
        // type text/plain.
        assertEquals("{\"action\":\"text_to_ai\",\"parameters\":{\"message\":\"where is the pump manual?\",\"content_type\":\"text/plain\"}}",
                ((ChatMessage) bobsMessages.get(0)[1]).getBody());
    }

    @Test
    public void documentPickedToGiveHelpReachesTheCallScreen() throws Exception {
        // the app's bus (LimeApp's) finds the call screen's subscriber methods through the SDK's index
        assertEquals(14, new HLEventBusIndex().getSubscriberInfo(InCallViewModel.class).getSubscriberMethods().length);
        InCallViewModel call = inCallViewModel();
        Uri document = Uri.parse("file:///data/knowledge/pump-manual.pdf");
        // what the knowledge pickers call once a document is chosen in "give help" mode
        HLInCallHandler.INSTANCE.onKnowledgeSelected(document, "DOCUMENT", HLInCallHandler.MODE_GIVE_HELP);
        // The handler's result reaches the view model asynchronously, so the test waits for the
        // live data before checking it holds the same Uri.
        waitFor(() -> call.getShareKnowledgeDocument().getValue() != null);
        assertEquals(document, call.getShareKnowledgeDocument().getValue());
    }

    @Test
    public void theHostMutesAndThenRemovesBobWhoIsTold() throws Exception {
        // Built with the no-argument factory, unlike InCallViewModel, and kept in the shared
        // store.
        ParticipantsDialogViewModel participants = new ViewModelProvider(viewModels, new ViewModelProvider.NewInstanceFactory())
                .get(ParticipantsDialogViewModel.class);
        // Ann, the host, may manage the participants: the screen stays open
        assertEquals(false, participants.getShouldLeaveScreenEvent().getValue());
        // Bob is the only remote participant, so the single entry is his.
        waitFor(() -> participants.getRemoteParticipantsList().size() == 1);
        StateParticipant bobSeen = participants.getRemoteParticipantsList().get(0);

        participants.muteParticipant(bobSeen.getParticipantId());
        // The first gssParticipantMuted bob's client receives carries the muted participant id as
        // its third argument.
        assertEquals(bobSeen.getParticipantId(), bobsEvent("gssParticipantMuted")[2]);
        // The view model's own list must also show the mic off once the session state updates.
        waitFor(() -> !participants.getRemoteParticipantList().getValue().get(0).isMicOn());

        participants.removeParticipant(bobSeen.getParticipantId());
        // The fourth argument of gssParticipantRejected is the reason, expected to name the host
        // or a co-host.
        assertEquals(RejectedReason.REJECTED_BY_HOST_OR_COHOST, bobsEvent("gssParticipantRejected")[3]);
        waitFor(() -> participants.getRemoteParticipantList().getValue().isEmpty());
    }

    @Test
    public void aScreenshotBobAsksOfAnnComesBackAsAResourceHeFetches() throws Exception {
        // screenshotRequest resolves to the request id the manager should then hold as pending.
        String requestId = (String) settle(bob.screenshotRequest(bobToken));
        ScreenshotController screenshots = HLGssVideoManager.INSTANCE.getScreenCaptureManager();
        waitFor(screenshots::hasPendingRequest);
        assertEquals(requestId, screenshots.getPendingRequestId());

        // Ann's picture, uploaded and answered as CaptureImageDelegate does once the camera took it
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 7, 8, 9};
        // uploadFile takes a name, a stream, its length and a MIME type, and resolves to the new
        // resource id.
        String resourceId = (String) settle(HLGssVideoManager.INSTANCE.getGssResourceManager()
                .uploadFile("Screenshot Image", new ByteArrayInputStream(picture), picture.length, "image/jpeg", null));
        // Answers the pending request with the resource id; bob's gssScreenshotCaptured then
        // carries the request id and the resource id as its fourth and fifth arguments.
        CaptureImageDelegate.Companion.onUploadSuccess(resourceId);
        Object[] captured = bobsEvent("gssScreenshotCaptured");
        assertEquals(requestId, captured[3]);
        assertEquals(resourceId, captured[4]);
        // Answering clears the pending request.
        waitFor(() -> !screenshots.hasPendingRequest());

        // the picture is Ann's resource in the session; Bob lists and fetches it
        Resource listed = (Resource) ((List<?>) settle(bob.getResources(bobToken))).get(0);
        // The listed resource is owned by the local participant, who uploaded it.
        assertEquals(HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(), listed.getOwner());
        // Bob fetches back exactly the five bytes that were uploaded.
        assertArrayEquals(picture, ((InputStream) settle(bob.getResource(bobToken, listed.getId(), null))).readAllBytes());
    }

    @Test
    public void aDocumentAnnPresentsReachesBobPageByPage() throws Exception {
        HLGssVideoManager video = HLGssVideoManager.INSTANCE;
        // the call screen enters once the PDF has loaded, with its page count
        settle(video.documentEnter(3));
        // Each mode change goes through the session state, so the test waits until the manager's
        // state reports it.
        waitFor(() -> video.getGssSessionState().getDocSharingMode() == DocSharingMode.NAVIGATION_MODE);

        // then uploads the first page, which Bob is told of and fetches
        Bitmap page = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Uploads a 4x4 bitmap as page 1 and resolves to its resource id.
        String pageId = (String) settle(video.documentUploadPage(1, page));
        // Bob learns of the page through a state change: the fourth argument of
        // gssClientStateChanged is a GssStateCommand whose path is doc_sharing/pages/1 and whose
        // parameters map holds the page's resource_id.
        waitFor(() -> bobsEvents.stream().anyMatch(e -> "gssClientStateChanged".equals(e[0])
                && "doc_sharing/pages/1".equals(((GssStateCommand) ((Object[]) e[1])[3]).getPath())
                && pageId.equals(((Map<?, ?>) ((GssStateCommand) ((Object[]) e[1])[3]).getParameters()).get("resource_id"))));
        // The stored bytes depend on how the bitmap is encoded, so only a non-empty body is
        // checked.
        assertTrue(((InputStream) settle(bob.getResource(bobToken, pageId, null))).readAllBytes().length > 0);

        // Markup mode is entered for page 1, then navigation and exit follow, each confirmed
        // before the next call.
        settle(video.documentSetMarkupMode(1, page));
        waitFor(() -> video.getGssSessionState().getDocSharingMode() == DocSharingMode.MARKUP_MODE);
        settle(video.documentSetNavigationMode());
        waitFor(() -> video.getGssSessionState().getDocSharingMode() == DocSharingMode.NAVIGATION_MODE);
        settle(video.documentExit());
        waitFor(() -> video.getGssSessionState().getDocSharingMode() == DocSharingMode.DOC_SHARING_OFF);
    }

    /** The hang-up dialog's "end call for all" (HLInCallService's hang-up) ends Bob's call too. */
    @Test
    public void captionsOfTwoSpeakersTalkingAtOnceKeepTheirOwnRows() throws Exception {
        LiveCaptionsManager captions = HLGssVideoManager.INSTANCE.getLiveCaptionsStateManager();
        String ann = HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId();
        // Captions are turned on for the local participant; the flow's value turning true shows
        // the manager took the change.
        captions.setParticipantCaptionsEnabled(ann, true);
        waitFor(() -> captions.getLiveCaptionsFlow().getValue());
        // Bob's participant id is needed to attribute the second caption.
        waitFor(() -> HLGssVideoManager.INSTANCE.getRemoteParticipants().size() == 1);
        String bob = HLGssVideoManager.INSTANCE.getRemoteParticipants().get(0).getParticipantId();

        // both still speaking: neither caption is final yet
        captions.onCaption(ann, "", "open the", false);
        captions.onCaption(bob, "", "wait", false);

        // Two non-final captions from different speakers must stay as two rows rather than one
        // replacing the other.
        waitFor(() -> captions.getCaptions().getValue().size() == 2);
        List<LiveCaption> shown = captions.getCaptions().getValue();
        // The expected order puts the later caption, bob's, first.
        assertEquals(bob, shown.get(0).getParticipant().getParticipantId());
        assertEquals("wait", shown.get(0).getCaption());
        assertEquals(ann, shown.get(1).getParticipant().getParticipantId());
        assertEquals("open the", shown.get(1).getCaption());
    }

    @Test
    public void hangingUpForAllEndsBobsCall() throws Exception {
        // Passing true is the end-for-all case this test is named for.
        new InCallServiceBinder(null).hangUp(true);
        // Bob's client is told the video session ended, with participant_end_call as the third
        // argument.
        assertEquals("participant_end_call", bobsEvent("gssSessionVideoEnded")[2]);
        // ended is read without its own wait, so the end must be reported by the time bobsEvent's
        // wait returns.
        assertEquals(CallEndReason.LOCAL_HUNGUP, ended.get(0).callEndReason);
    }

    /** the arguments of the first delegate call of that name Bob's client is given */
    private Object[] bobsEvent(String name) throws InterruptedException {
        // bobsEvents is a CopyOnWriteArrayList, so streaming over it while the proxy adds cannot
        // throw ConcurrentModificationException.
        waitFor(() -> bobsEvents.stream().anyMatch(e -> name.equals(e[0])));
        return (Object[]) bobsEvents.stream().filter(e -> name.equals(e[0])).findFirst().get()[1];
    }

    /** the call screen's view model, made by the SDK's Dagger graph */
    private InCallViewModel inCallViewModel() {
        // The store keeps one view model per class, so two calls in one test return the same
        // InCallViewModel.
        DaggerHolder.INSTANCE.init(ApplicationProvider.getApplicationContext());
        return new ViewModelProvider(viewModels, ((DaggerSdkComponent.SdkComponentImpl) DaggerHolder.INSTANCE.getSdkComponent())
                .limeViewModelFactory()).get(InCallViewModel.class);
    }

    /** a plain GssClient on the stand-in that keeps the chat messages it is given */
    private GssClient client() {
        // Connects to the port parsed from the server's address.
        GssClient client = new GssClient(new ConnectionConfiguration("127.0.0.1", port(), false, "401", "119", "key"));
        // A dynamic proxy records every GssClientDelegate method without implementing each one.
        client.setGssClientDelegate((GssClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GssClientDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("gssChatMessageReceived")) {
                        // Chat messages keep their third and fourth arguments, the chat id and the
                        // message.
                        bobsMessages.add(new Object[]{args[2], args[3]});
                    }
                    bobsEvents.add(new Object[]{method.getName(), args});
                    // Methods returning boolean answer true, all others null.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        return client;
    }

    private int port() {
        // The greedy pattern drops everything up to the last colon: an address ending in ":45678"
        // gives 45678.
        return Integer.parseInt(gss.getAddress().replaceAll(".*:", ""));
    }

    private GssCallListener listener() {
        // Records readiness and each CallFinishedEvent; methods returning boolean answer false.
        return (GssCallListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GssCallListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onCallReady")) {
                        ready[0] = true;
                    }
                    if (method.getName().equals("onCallEnded")) {
                        ended.add((CallFinishedEvent) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    /** runs the main looper until the condition holds */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds from the first check.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round idles the main looper so posted tasks run, then sleeps 10 ms to let other
            // threads progress; the final assertion fails with "timed out" if the deadline passed
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static Object settle(Deferred deferred) throws Exception {
        // The deferred's callbacks complete a future with its value or error; waitFor drives the
        // looper until it is done, and get() returns the value or throws an ExecutionException
        // wrapping the error.
        CompletableFuture<Object> result = new CompletableFuture<>();
        deferred.addBlocks(value -> {
            result.complete(value);
            return value;
        }, error -> {
            result.completeExceptionally(error);
            return error;
        });
        waitFor(result::isDone);
        return result.get();
    }
}
