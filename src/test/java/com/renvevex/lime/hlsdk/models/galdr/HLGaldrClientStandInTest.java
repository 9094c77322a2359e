/*
 * Runs the app's HLGaldrClient, as HLClient starts it, against a GaldrServer opened for each test
 * over TLS on a local port. It covers sign-in, incoming and outgoing calls, workboxes and their
 * chat, session chat, invites, procedures and message history from end to end. start points the
 * JVM trust store at the server's new certificate, saves the host and port to shared settings, and
 * starts HLClient from them. stop ends any call, shuts the clients and the server down, and clears
 * the trust properties. A second GaldrClient built by bob acts as the other user; its proxy
 * delegate queues the arguments of one chosen callback.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.renvevex.lime.EarlierTestApps;
import com.renvevex.lime.StandInUser;

import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.GaldrClientDelegate;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.SessionChat;
import com.renvevex.libballyhooj.client.models.SessionMessage;
import com.renvevex.libballyhooj.client.models.PaginatedResult;
import com.renvevex.libballyhooj.client.models.RecentCall;
import com.renvevex.libballyhooj.client.models.requests.AddProcedureToWorkboxRequest;
import com.renvevex.libballyhooj.client.models.requests.UpdateProcedureStateRequest;
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo;
import com.renvevex.lime.workbox.Workbox;
import com.renvevex.lime.workbox.data.WorkboxSerializer;
import com.renvevex.lime.workboxmessages.data.entity.info.WorkboxMessageRecipient;
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.exceptions.BallyhooException;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.libballyhooj.client.models.Avatar;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.LicenseType;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.HLSDKConfig;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestAcceptedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxUpdatedEvent;
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage;
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.DeliveryStatus;
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage;
import com.renvevex.lime.workboxmessages.data.entity.WorkboxMessagesSerializer;
import com.renvevex.lime.hlsdk.models.galdr.state.HLGaldrClientState;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.galdr.events.StartVideoSessionEvent;
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo;
import com.renvevex.lime.hlsdk.models.galdr.state.NoActiveSession;
import com.renvevex.lime.hlsdk.models.galdr.state.ReadyForVideo;
import com.renvevex.lime.hlsdk.models.galdr.state.SentVideoRequest;
import com.renvevex.lime.hlsdk.models.galdr.state.WaitingForSessionCreated;
import com.renvevex.lime.hlsdk.models.galdr.state.ReceivedVideoRequest;


import org.greenrobot.eventbus.EventBus;
import org.jdeferred2.Promise;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.galdr.BallyhooServer;
import standin.galdr.GaldrServer;

/**
 * HLGaldrClient against the Galdr stand-in: signing in by password with its
 * AuthenticationManager, and a call placed by another client arriving at its state machine
 */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS, whose default trust store javax.net.ssl.trustStore names (Robolectric's Conscrypt
// trusts no store that can be given)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HLGaldrClientStandInTest {

    /**
     * Created in start with a fresh certificate and closed in stop. Its port feeds both the app's
     * settings and every extra client.
     */
    private GaldrServer server;
    /**
     * The process-wide client that HLClient holds after start. stop also resets its state machine.
     */
    private HLGaldrClient galdr;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        // the stand-in speaks TLS with a certificate made now; the client's platform trust store
        // (the JVM's javax.net.ssl.trustStore here) is pointed at it, as a device would install it
        File store = tmp.newFile("galdr.p12");
        store.delete();
        // The users the tests sign in as are read from this CSV. The tests take the first account
        // to have id 101 and the second id 102.
        server = new GaldrServer(Paths.get("stubs/galdr-server/users.csv"), BallyhooServer.selfSigned(store));
        // The JDK's default trust manager reads these three properties when it builds its default
        // SSLContext.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        Context context = ApplicationProvider.getApplicationContext();
        // The host and port are read back just below into HLSDKConfig, with an empty host and port
        // 0 as the defaults if nothing was saved.
        SharedPrefsUtil.Companion.saveSharedSetting(context, "hl.ballyhoo_host", "127.0.0.1");
        SharedPrefsUtil.Companion.saveSharedSetting(context, "hl.ballyhoo_host_port", server.getPort());
        // the app's own client (its call state machine is shared by the process), started as the
        // sign-in start does from those settings; a client an earlier test's screen started keeps
        // its host until shut down, and only this test's app answers the client's events
        HLClient.INSTANCE.getHlGaldrClient().shutdown();
        EarlierTestApps.leaveOnly(ApplicationProvider.getApplicationContext());
        // the incoming-call notification loads the caller's picture with Picasso (the stand-in's
        // avatars have no URL): its process-wide instance is built here with a downloader that
        // reaches no network, as OkHttp's, built with Conscrypt by an earlier test, fails to start
        // with the JDK's TLS this test runs on
        StandInUser.offlinePicasso(context);
        HLClient.INSTANCE.setConfig(new HLSDKConfig(null, null, "key",
                SharedPrefsUtil.Companion.readSharedSetting(context, "hl.ballyhoo_host", ""),
                SharedPrefsUtil.Companion.readSharedSetting(context, "hl.ballyhoo_host_port", 0), true));
        HLClient.INSTANCE.start(context);
        galdr = HLClient.INSTANCE.getHlGaldrClient();
    }

    @After
    public void stop() {
        // a call the state machine started has joined the session's GSS server: the app's video
        // manager (shared by the process) leaves it before that server goes
        HLGssVideoManager.INSTANCE.endCall("test over");
        HLGssVideoManager.INSTANCE.shutdownGssClient();
        // The state machine is shared by the process, and the next test expects NoActiveSession
        // after sign-in, so the state is set back explicitly.
        galdr.shutdown();
        galdr.setClientState(HLGaldrClientState.States.NO_ACTIVE_SESSION.getState());
        // The server closes after the app's clients are shut down. The trust properties are
        // cleared so that a later test does not point at this run's keystore, which the
        // TemporaryFolder rule deletes.
        server.close();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /** the chain's value or error; its steps run on the main looper, so it is run while waiting */
    /** the same for a promise of the app's client */
    private static Object settle(Promise<?, ?, ?> promise) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // done and fail complete the same future, so a rejection's value comes back like a success
        // and callers tell the two apart by type.
        promise.done(result::complete).fail(result::complete);
        // waitFor idles the main looper for up to 10 seconds. The assertion passes on a non-null
        // value or on completion, so a promise resolved with null still passes.
        assertTrue("the promise did not settle", waitFor(result) != null || result.isDone());
        return result.get();
    }

    /**
     * Waits on a Deferred chain. Each block completes the one future with its argument and returns
     * that argument unchanged, so later blocks see the same value or error.
     */
    private static Object settle(Deferred deferred) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        deferred.addBlocks(value -> {
            result.complete(value);
            return value;
        }, error -> {
            result.complete(error);
            return error;
        });
        // This waits up to 15 seconds, longer than the 10 the other helpers allow.
        long end = System.currentTimeMillis() + 15_000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the sign-in chain did not settle", result.isDone());
        return result.get();
    }

    @Test
    public void storedUserSignsInAndBecomesTheCurrentUser() throws Exception {
        // The display name checked below comes from the server's user record through
        // getCurrentUser.
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        assertTrue(galdr.getAuthenticationManager().isAuthenticated());
        assertEquals("Ann Example", galdr.getCurrentUser().getName());
    }

    @Test
    public void aCallFromAnotherClientMovesTheStateMachineToReceivedVideoRequest() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("bob@example.com", "battery-staple"));
        // After a sign-in with no call, the shared state machine is in NoActiveSession, which stop
        // restores after each test.
        assertTrue(galdr.getClientState() instanceof NoActiveSession);

        // A second GaldrClient, separate from the app's, acts as the caller on the same server
        // port.
        GaldrClient ann = new GaldrClient(new ConnectionConfiguration("127.0.0.1", server.getPort(), true, "1", "1", "key"));
        // The proxy ignores every delegate callback. It answers false where a boolean is expected
        // and null otherwise, because null returned for a primitive return type would throw when
        // unboxed.
        ann.setDelegate((GaldrClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GaldrClientDelegate.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        try {
            // userAuthenticate settles to an array whose first element is the auth token.
            String token = (String) ((Object[]) settle(ann.userAuthenticate("ann@example.com", "correct-horse", "d")))[0];
            // The session is created with contact 102, the account the app's client signed in as
            // in this test.
            GaldrSession session = (GaldrSession) settle(ann.sessionCreateWithContact(token, 102));
            settle(ann.sessionSendVideoRequest(session.getToken()));

            long end = System.currentTimeMillis() + 10_000;
            // The request reaches the app's client asynchronously. The loop idles the main looper
            // every 10 ms until the state changes, for up to 10 seconds.
            while (!(galdr.getClientState() instanceof ReceivedVideoRequest) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(galdr.getClientState() instanceof ReceivedVideoRequest);
            // The entry info the state machine now holds names the caller's session.
            assertEquals(session.getId(), galdr.getActiveGaldrCallEntryInfo().getSessionId());
        } finally {
            // The extra client is stopped whether or not the assertions pass.
            ann.stop();
        }
    }

    /** Ann calls Bob through her state machine; his accept reaches her as accepted. */
    @Test
    public void anOutgoingCallGoesOutAndItsAcceptComesBack() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        // bob queues the arguments of each clientSessionVideoRequested callback, so a ring can be
        // awaited with next.
        GaldrClient bob = bob(bobToken, ringing, "clientSessionVideoRequested");
        // Registered on EventBus before the call starts, so an accept cannot be posted before
        // anyone listens.
        AcceptedListener subscriber = new AcceptedListener();
        CompletableFuture<OnSessionVideoRequestAcceptedBallyhooEvent> accepted = subscriber.accepted;
        EventBus.getDefault().register(subscriber);
        try {
            // The third argument, 102, is the user id that bob's client takes.
            BriefContact contact = new BriefContact("bob@example.com", true, "102", "Bob Example",
                    new Avatar("", new Date(0)), false, true, LicenseType.TEAM, true);
            // startVideoSession is called on the current state object. Right after, the machine
            // has moved to WaitingForSessionCreated.
            galdr.getClientState().startVideoSession(new StartVideoSessionEvent(contact));
            assertTrue(galdr.getClientState() instanceof WaitingForSessionCreated);

            // In the ring's arguments, index 1 is the session id, and indexes 2 and 3 are what the
            // accept call takes; index 3 is the request id.
            Object[] call = next(ringing);
            HLVideoEntryInfo entry = galdr.getActiveGaldrCallEntryInfo();
            assertEquals(entry.getSessionId(), call[1]);
            // Bob may be rung before Ann's request is answered
            StandInUser.waitUntil(() -> entry.getGaldrRequestArray().getRequestIds().length > 0);
            assertEquals(call[3], entry.getGaldrRequestArray().getRequestIds()[0]);
            // while he is rung, a hang-up cancels the request (SentVideoRequest); his answer readies the video
            assertTrue(galdr.getClientState() instanceof SentVideoRequest);

            // bob accepts with the values from the ring. The app then gets an accepted event for
            // the same session, and the state becomes ReadyForVideo.
            settle(bob.sessionAcceptVideoRequest((String) call[2], (String) call[3]));
            assertEquals(entry.getSessionId(), waitFor(accepted).galdrVideoEntryInfo.getSessionId());
            assertTrue(galdr.getClientState() instanceof ReadyForVideo);
        } finally {
            EventBus.getDefault().unregister(subscriber);
            bob.stop();
        }
    }

    /**
     * Ann creates a workbox with Bob through HLClient (the app's workbox
     * client); Bob hears of it, renames it with his own workbox token, and Ann hears of that and
     * lists it under the new title.
     */
    @Test
    public void aWorkboxMadeWithBobIsRenamedByHimAndAnnHearsOfIt() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        BlockingQueue<Object[]> bobHeard = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        // bob queues remoteWorkboxUpdated callbacks, whose argument 1 is the workbox id.
        GaldrClient bob = bob(bobToken, bobHeard, "remoteWorkboxUpdated");
        WorkboxListener annHeard = new WorkboxListener();
        EventBus.getDefault().register(annHeard);
        try {
            // createWorkbox with member 102 settles to a map of the new workbox, which holds its
            // id and token.
            Map<?, ?> created = (Map<?, ?>) settle(HLClient.INSTANCE.createWorkbox(new int[]{102}, "Pump 4 leaks"));
            int id = (Integer) created.get("id");
            assertEquals(id, next(bobHeard)[1]);

            // bob's own token for the workbox comes from fetching it with his auth token, and the
            // rename uses that token.
            Map<?, ?> bobsView = (Map<?, ?>) settle(bob.getWorkboxById(bobToken[0], id));
            settle(bob.setWorkboxTitle((String) bobsView.get("token"), "Pump 4 fixed"));
            // The rename reaches the app as a WorkboxUpdatedEvent on EventBus that carries the
            // same id.
            assertEquals(id, waitFor(annHeard.updated).getWorkboxId());

            // First page of up to 10 workboxes, with no cursor. Its first entry is this workbox,
            // now with the new title and ASSIGNED status.
            Map<?, ?> page = (Map<?, ?>) settle(HLClient.INSTANCE.getWorkboxListPaginated(10, null));
            Map<?, ?> listed = (Map<?, ?>) ((Object[]) page.get("entries"))[0];
            assertEquals("Pump 4 fixed", listed.get("title"));
            assertEquals("ASSIGNED", listed.get("status"));
        } finally {
            EventBus.getDefault().unregister(annHeard);
            bob.stop();
        }
    }

    /** Ann's text in a workbox chat, sent through HLClient, reaches Bob as a new message. */
    @Test
    public void aWorkboxChatMessageReachesTheOtherMember() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        BlockingQueue<Object[]> bobHeard = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        // bob queues remoteWorkboxMessageUpdated callbacks. Argument 3 is the kind of change and
        // argument 4 the message as a map.
        GaldrClient bob = bob(bobToken, bobHeard, "remoteWorkboxMessageUpdated");
        try {
            Map<?, ?> workbox = (Map<?, ?>) settle(HLClient.INSTANCE.createWorkbox(new int[]{102}, "Pump 4 leaks"));

            // The body is JSON text whose message field holds the words. The settled map is the
            // stored message, which WorkboxMessagesSerializer turns back into a
            // TextWorkboxChatMessage.
            Map<?, ?> sent = (Map<?, ?>) settle(HLClient.INSTANCE.sendWorkboxMessage((String) workbox.get("token"), "Ann Example",
                    "{\"message\":\"Valve replaced\"}", "Text", new Date(), 1, "m-1", false));
            assertEquals("Valve replaced", ((TextWorkboxChatMessage) WorkboxMessagesSerializer.INSTANCE.deserialize(sent,
                    DeliveryStatus.INVALID, DeliveryStatus.INVALID)).getMessage());

            Object[] heard = next(bobHeard);
            assertEquals("new", heard[3]);
            BaseWorkboxChatMessage atBob = WorkboxMessagesSerializer.INSTANCE.deserialize((Map<?, ?>) heard[4],
                    DeliveryStatus.INVALID, DeliveryStatus.INVALID);
            assertEquals(workbox.get("id"), atBob.getWorkboxId());
            assertEquals("Ann Example", atBob.getSenderName());
            // bob's recent history, read with his own workbox token, holds exactly this one
            // message.
            Map<?, ?> bobsView = (Map<?, ?>) settle(bob.getWorkboxById(bobToken[0], (Integer) workbox.get("id")));
            assertEquals(1, ((Object[]) settle(bob.getWorkboxMessageRecentHistory((String) bobsView.get("token"), 10))).length);
        } finally {
            bob.stop();
        }
    }

    /** Ann's session chat message, sent through HLClient, reaches Bob and heads his recent chats. */
    @Test
    public void aSessionChatMessageReachesBobAndHisRecentChats() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        BlockingQueue<Object[]> bobHeard = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        GaldrClient bob = bob(bobToken, bobHeard, "clientSessionMessageReceived");
        try {
            // createSessionWithContact(102) opens a session between the app's user and bob.
            GaldrSession session = (GaldrSession) settle(galdr.createSessionWithContact(102));

            // The sent message comes back with its body, and bob's delegate gets the message as
            // argument 1 of clientSessionMessageReceived.
            SessionMessage sent = (SessionMessage) settle(HLClient.INSTANCE.sendSessionMessage(session.getToken(), "On my way"));
            assertEquals("On my way", sent.getBody());
            assertEquals("On my way", ((SessionMessage) next(bobHeard)[1]).getBody());
            // bob's recent chats, up to 10, list this session first, with the app's user as owner
            // of its latest message.
            SessionChat[] chats = (SessionChat[]) settle(bob.sessionGetRecentChats(bobToken[0], 10));
            assertEquals(session.getId(), chats[0].getSession().getId());
            assertEquals("Ann Example", chats[0].getLatestMessage().getOwnerName());
        } finally {
            bob.stop();
        }
    }

    /** Inviting a contact into a session Ann is in: it rings at Bob with his own session token. */
    @Test
    public void aContactInvitedIntoASessionIsCalled() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        BlockingQueue<Object[]> ringing = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        GaldrClient bob = bob(bobToken, ringing, "clientSessionVideoRequested");
        try {
            // A session with no contacts, so bob is not in it until he is invited.
            GaldrSession session = (GaldrSession) settle(galdr.createSessionWithContacts(new Integer[0]));

            // The invite settles to true. bob is then rung for the same session, with the inviter
            // as the contact in argument 4.
            assertEquals(true, settle(galdr.sessionVideoInviteWitchContact(session.getToken(), "Join us", 102, "Bob Example")));
            Object[] call = next(ringing);
            assertEquals(session.getId(), call[1]);
            assertEquals("Ann Example", ((BriefContact) call[4]).getName());
            assertNotNull(settle(bob.sessionAcceptVideoRequest((String) call[2], (String) call[3])));
        } finally {
            bob.stop();
        }
    }

    /** Bob's own client, signed in and registered; the delegate calls named are put in heard as their arguments */
    private GaldrClient bob(String bobsToken[], BlockingQueue<Object[]> heard, String method) throws Exception {
        GaldrClient bob = new GaldrClient(new ConnectionConfiguration("127.0.0.1", server.getPort(), true, "1", "1", "key"));
        // Every delegate callback goes through this proxy. A call named method has its argument
        // array queued. The return is false for boolean, an empty list for List, and null
        // otherwise, since null returned for a primitive would throw.
        bob.setDelegate((GaldrClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GaldrClientDelegate.class}, (proxy, m, args) -> {
                    if (m.getName().equals(method)) {
                        heard.add(args);
                    }
                    return m.getReturnType() == boolean.class ? Boolean.FALSE
                            : m.getReturnType() == java.util.List.class ? java.util.Collections.emptyList() : null;
                }));
        // The first element of the settled array is the auth token, handed back to the caller
        // through the one-element array.
        bobsToken[0] = (String) ((Object[]) settle(bob.userAuthenticate("bob@example.com", "battery-staple", "d")))[0];
        // Registering needs the token, so it follows sign-in. The user id set next is that
        // account's, 102.
        settle(bob.connRegister(bobsToken[0], null));
        bob.setUserId(102);
        return bob;
    }

    /**
     * Idles the main looper before each 10 ms poll of the queue, for up to 10 seconds. It fails if
     * nothing arrived and otherwise returns the oldest queued argument array.
     */
    private static Object[] next(BlockingQueue<Object[]> heard) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        Object[] event = null;
        while (event == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            event = heard.poll(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull("nothing heard", event);
        return event;
    }

    /**
     * Workbox messages: Ann's edit reaches Bob as edited, only the sender may edit, and Bob's
     * last-read mark shows in the message's receipts and the workbox's receipt status.
     */
    @Test
    public void anEditedWorkboxMessageReachesBobAndHisReadShowsInAnnsReceipts() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
        String[] bobToken = new String[1];
        GaldrClient bob = bob(bobToken, heard, "remoteWorkboxMessageUpdated");
        try {
            Map<?, ?> workbox = (Map<?, ?>) settle(HLClient.INSTANCE.createWorkbox(new int[]{102}, "Pump 4 leaks"));
            String token = (String) workbox.get("token");
            Map<?, ?> sent = (Map<?, ?>) settle(HLClient.INSTANCE.sendWorkboxMessage(token, "Ann Example",
                    "{\"message\":\"Valve replaced\"}", "Text", new Date(), 1, "m-1", false));
            // The stored message's id is used for the edit, for bob's read mark and for the
            // receipt lookups.
            int id = (Integer) sent.get("id");
            // The first callback bob gets is the new message; the edit arrives as a second one.
            assertEquals("new", next(heard)[3]);

            Map<?, ?> edited = (Map<?, ?>) settle(HLClient.INSTANCE.editWorkboxMessage(token, id, "{\"message\":\"Valve 2 replaced\"}"));
            assertEquals("Valve 2 replaced", ((TextWorkboxChatMessage) WorkboxMessagesSerializer.INSTANCE.deserialize(edited,
                    DeliveryStatus.INVALID, DeliveryStatus.INVALID)).getMessage());
            Object[] atBob = next(heard);
            assertEquals("edited", atBob[3]);
            // At bob, the edit arrives as kind edited, with the message map flagged edited true.
            assertEquals(true, ((Map<?, ?>) atBob[4]).get("edited"));
            String bobsWorkboxToken = (String) ((Map<?, ?>) settle(bob.getWorkboxById(bobToken[0], (Integer) workbox.get("id")))).get("token");
            // An edit from bob, who did not send the message, settles to a BallyhooException
            // instead of a message.
            assertTrue(settle(bob.editWorkboxMessage(bobsWorkboxToken, id, "{}")) instanceof BallyhooException);

            // Before bob's read mark, the message's single receipt reads unread.
            assertFalse(receipt(token, id).getRead());
            // Setting bob's last-read message to this id marks it received and read for user 102.
            // It also makes it the workbox's most recent message that everyone has read.
            settle(bob.setWorkboxLastReadMessage(bobsWorkboxToken, id));
            WorkboxMessageRecipient read = receipt(token, id);
            assertEquals(102, read.getUserId());
            assertTrue(read.getRead() && read.getReceived());
            assertEquals(id, WorkboxSerializer.INSTANCE.deserializeReceiptStatus(
                    (Map<?, ?>) settle(HLClient.INSTANCE.getWorkboxReceiptStatus(token))).getMostRecentAllRead());
        } finally {
            bob.stop();
        }
    }

    /** A workbox's messages paged newest first, the history before one of them, and what changed since a time. */
    @Test
    public void workboxMessagesArePagedAndTheirUpdatesSinceATimeFetched() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        String token = (String) ((Map<?, ?>) settle(HLClient.INSTANCE.createWorkbox(new int[]{102}, "Pump 4 leaks"))).get("token");
        Object[] ids = new Object[3];
        // Three messages, Step 0 to Step 2, are sent in order, and their ids are kept for the page
        // checks.
        for (int i = 0; i < 3; i++) {
            ids[i] = ((Map<?, ?>) settle(HLClient.INSTANCE.sendWorkboxMessage(token, "Ann Example",
                    "{\"message\":\"Step " + i + "\"}", "Text", new Date(), 1, "m-" + i, false))).get("id");
        }
        // Pages of 2, newest first. The first page starts with the last message sent, and its
        // after value is the cursor for the next page. That page starts with the oldest message
        // and returns a null after, since nothing is left.
        Map<?, ?> first = (Map<?, ?>) settle(HLClient.INSTANCE.getWorkboxMessagesPaginated(token, 2, null));
        assertEquals(ids[2], ((Map<?, ?>) ((Object[]) first.get("entries"))[0]).get("id"));
        Map<?, ?> rest = (Map<?, ?>) settle(HLClient.INSTANCE.getWorkboxMessagesPaginated(token, 2, first.get("after")));
        assertEquals(ids[0], ((Map<?, ?>) ((Object[]) rest.get("entries"))[0]).get("id"));
        assertEquals(null, rest.get("after"));
        // History before the newest message, in descending order and up to 10: the two earlier
        // messages, the middle one first.
        Object[] older = (Object[]) settle(HLClient.INSTANCE.getWorkboxMessageHistoryByDirection(token, (Integer) ids[2], "DESC", 10));
        assertEquals(ids[1], ((Map<?, ?>) older[0]).get("id"));
        assertEquals(2, older.length);

        // past the second the messages were sent in, as times may travel in whole seconds
        Thread.sleep(1100);
        // before is taken after the sleep, so all three sends fall before it and only the edit
        // counts as an update.
        Date before = new Date();
        settle(HLClient.INSTANCE.editWorkboxMessage(token, (Integer) ids[0], "{\"message\":\"Step 0, done\"}"));
        // Updates since before, up to 10, list only the edited first message.
        Object[] since = (Object[]) settle(HLClient.INSTANCE.getWorkboxMessageUpdateSince(token, before, 10));
        assertEquals(1, since.length);
        assertEquals(ids[0], ((Map<?, ?>) since[0]).get("id"));
    }

    /**
     * Reads the receipt status of one message and expects exactly one recipient entry; in the test
     * above it belongs to user 102.
     */
    private static WorkboxMessageRecipient receipt(String workboxToken, int messageId) throws Exception {
        List<WorkboxMessageRecipient> receipts = WorkboxMessagesSerializer.INSTANCE.deserializeReceiptStatus(
                (Object[]) settle(HLClient.INSTANCE.getWorkboxMessageReceiptStatus(workboxToken, messageId)));
        assertEquals(1, receipts.size());
        return receipts.get(0);
    }

    /**
     * A call started from a workbox is found by its call id as that workbox's; a call made outside
     * any workbox gets one made for it, owned by its caller.
     */
    @Test
    public void aCallFindsItsWorkboxByCallIdOrGetsOneMade() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        Map<?, ?> workbox = (Map<?, ?>) settle(HLClient.INSTANCE.createWorkbox(new int[]{102}, "Pump 4 leaks"));
        // workboxCreateSession opens a session with the workbox's two members, the app's user and
        // bob.
        GaldrSession fromWorkbox = (GaldrSession) settle(HLClient.INSTANCE.workboxCreateSession((String) workbox.get("token")));
        assertEquals(2, fromWorkbox.getUsers().length);
        // The lookup by call id returns this workbox with autoCreated false.
        Map<?, ?> found = (Map<?, ?>) settle(HLClient.INSTANCE.getWorkboxByCallId(callIn(fromWorkbox)));
        assertEquals(workbox.get("id"), ((Map<?, ?>) found.get("workbox")).get("id"));
        assertEquals(false, found.get("autoCreated"));

        GaldrSession plain = (GaldrSession) settle(galdr.createSessionWithContact(102));
        // For a session made outside any workbox, the lookup makes a workbox flagged autoCreated,
        // owned by the caller's id 101, with both users as participants.
        Map<?, ?> made = (Map<?, ?>) settle(HLClient.INSTANCE.getWorkboxByCallId(callIn(plain)));
        assertEquals(true, made.get("autoCreated"));
        assertEquals(101, made.get("ownerId"));
        assertEquals(2, WorkboxSerializer.INSTANCE.deserialize((Map<?, ?>) made.get("workbox"), 101).getParticipants().size());
    }

    /** Ann rings the session's others; the call, as her recent calls name it */
    private String callIn(GaldrSession session) throws Exception {
        // Sending the video request creates the call. The app's user's recent calls, read with the
        // current auth token, are taken to list it first.
        settle(galdr.getClient().sessionSendVideoRequest(session.getToken()));
        RecentCall[] calls = (RecentCall[]) settle(galdr.getClient().sessionGetRecentCalls(galdr.getCurrentUser().getAuthToken()));
        return calls[0].getCallId();
    }

    /** A guest invitation's link, opened by Ann (signed in) through the app's client, makes her a member. */
    @Test
    public void aWorkboxInviteLinkOpenedByAnnMakesHerAMember() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        String[] bobToken = new String[1];
        // The queue passed to bob is never read; only his workbox calls are used here.
        GaldrClient bob = bob(bobToken, new LinkedBlockingQueue<>(), "none");
        try {
            // bob creates a workbox with no other members and invites the app's user as a guest,
            // by name and email.
            Map<?, ?> bobs = (Map<?, ?>) settle(bob.createWorkbox(bobToken[0], new Integer[0], "Conveyor"));
            settle(bob.inviteWorkboxGuest((String) bobs.get("token"), new WorkboxGuestInviteInfo("Ann", "ann@example.com", "", "Have a look", "")));

            // The invite link the server issued for that guest, with an action query added, is
            // opened through HLClient. It settles to bob's workbox, with a token of its own and
            // two participants.
            Map<?, ?> joined = (Map<?, ?>) settle(HLClient.INSTANCE.getWorkboxFromInviteLink(server.inviteLinkOf("Ann") + "?action=open"));
            assertEquals(bobs.get("id"), joined.get("id"));
            assertNotNull(joined.get("token"));
            assertEquals(2, WorkboxSerializer.INSTANCE.deserialize(joined, 101).getParticipants().size());
            // A link the server did not issue settles to a BallyhooException.
            assertTrue(settle(HLClient.INSTANCE.getWorkboxFromInviteLink("https://link.invalid/workbox/none")) instanceof BallyhooException);
        } finally {
            bob.stop();
        }
    }

    /** A procedure run added to a workbox shows in it as the owner's, and its end is taken at the action time. */
    @Test
    public void aProcedureAddedToAWorkboxIsEndedThere() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        Map<?, ?> workbox = (Map<?, ?>) settle(HLClient.INSTANCE.createWorkbox(new int[]{102}, "Pump 4 leaks"));
        String token = (String) workbox.get("token");
        // The run is added as STARTED with action time 1000 ms and owner 101. The returned workbox
        // lists it as its first procedure.
        Map<?, ?> added = (Map<?, ?>) settle(HLClient.INSTANCE.addProcedureToWorkbox(new AddProcedureToWorkboxRequest(token,
                "task-1", 7, 2, "STARTED", "values/task-1.json", new Date(1000), false, 101)));
        TicketTask run = WorkboxSerializer.INSTANCE.deserialize(added, 101).getProcedures().get(0);
        assertEquals(ProcedureState.STARTED, run.getProcedureState());

        // Ending the run with action time 5000 ms sets it to ENDED, and its finished time becomes
        // 5000, the time sent.
        Map<?, ?> ended = (Map<?, ?>) settle(HLClient.INSTANCE.updateProcedureState(new UpdateProcedureStateRequest(token,
                "task-1", run.getTicketTaskId(), "ENDED", new Date(5000))));
        TicketTask done = WorkboxSerializer.INSTANCE.deserialize(ended, 101).getProcedures().get(0);
        assertEquals(ProcedureState.ENDED, done.getProcedureState());
        assertEquals(5000, done.getTaskFinishedTime());
    }

    /**
     * Session chat history through the app's session manager (as its chat manager pages): the
     * recent messages, then the page before one of them; and a search over the user's session
     * messages.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void sessionChatHistoryPagesBackAndIsSearched() throws Exception {
        settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "correct-horse"));
        GaldrSession session = (GaldrSession) settle(galdr.createSessionWithContact(102));
        for (String text : new String[]{"Pump stopped", "Valve replaced", "Pump runs"}) {
            settle(HLClient.INSTANCE.sendSessionMessage(session.getToken(), text));
        }
        // Recent history, with an empty second argument, returns all three messages oldest first:
        // the backward page below shows that index 2 is the newest.
        List<SessionMessage> recent = (List<SessionMessage>) settle(galdr.mSessionManager.getRecentMessageHistory(session.getToken(), ""));
        assertEquals(3, recent.size());
        // Going backward from the newest message gives the two earlier ones, oldest first; going
        // forward from it gives none.
        List<SessionMessage> older = (List<SessionMessage>) settle(galdr.mSessionManager.getMessageHistoryByDirection(
                session.getToken(), recent.get(2).getId(), "backward"));
        assertEquals("Pump stopped", older.get(0).getBody());
        assertEquals(2, older.size());
        assertTrue(((List<?>) settle(galdr.mSessionManager.getMessageHistoryByDirection(
                session.getToken(), recent.get(2).getId(), "forward"))).isEmpty());

        // Search from offset 0, 10 per page. The lower-case query matches the two messages that
        // start with Pump, and the latest of them comes first.
        PaginatedResult<?> found = (PaginatedResult<?>) settle(HLClient.INSTANCE.searchSessionMessages("pump", 0, 10));
        assertEquals(2, found.getTotalEntries());
        assertEquals("Pump runs", ((SessionMessage) found.getEntries().get(0)).getBody());
    }

    /** a session message is present by its whole id: one whose id only holds the id is no match */
    @Test
    public void aMessageIsFoundByItsWholeIdOnly() {
        // One message with id 112. The check must match 112 but not 12, which is only part of it.
        List<SessionMessage> messages = Collections.singletonList(
                new SessionMessage("112", "", "7", 1.0, "101", "Ann Example", false, "Pump runs"));
        assertTrue(galdr.mSessionManager.hasMessageWithId("112", messages));
        assertFalse(galdr.mSessionManager.hasMessageWithId("12", messages));
    }

    /**
     * EventBus subscriber that completes its future with the first WorkboxUpdatedEvent. A future
     * completes once, so later events change nothing. EventBus finds only public subscriber
     * methods.
     */
    public static class WorkboxListener {
        final CompletableFuture<WorkboxUpdatedEvent> updated = new CompletableFuture<>();

        @Subscribe
        public void on(WorkboxUpdatedEvent event) {
            updated.complete(event);
        }
    }

    /**
     * The same pattern for the event that says a sent video request was accepted.
     */
    public static class AcceptedListener {
        final CompletableFuture<OnSessionVideoRequestAcceptedBallyhooEvent> accepted = new CompletableFuture<>();

        @Subscribe
        public void on(OnSessionVideoRequestAcceptedBallyhooEvent event) {
            accepted.complete(event);
        }
    }

    /**
     * Idles the main looper every 10 ms for up to 10 seconds while the future is open, then
     * returns its value, or null on timeout.
     */
    private static <T> T waitFor(CompletableFuture<T> future) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return future.getNow(null);
    }

    @Test
    public void wrongPasswordLeavesNoOneSignedIn() throws Exception {
        // A wrong password settles the chain with its error rather than a value. The error code is
        // 201, and no user is left signed in.
        Object error = settle(galdr.getAuthenticationManager().authenticate("ann@example.com", "wrong"));
        assertEquals(201, ((BallyhooException) error).getErrorCode());
        assertFalse(galdr.getAuthenticationManager().isAuthenticated());
    }
}
