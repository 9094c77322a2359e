/*
 * Joins two GssClients to one session on a local GssSessionServer and checks what each side sees
 * of the other: participant lists in the session state, telestration commands and their undo, a
 * colour change, leaving, and ending the call. Side wraps a client whose delegate is a proxy that
 * logs every call with the method name at index 0 and the arguments from index 1 on. next pumps
 * the main looper and removes the first logged call with a given name, so repeated calls of one
 * name are taken in turn. start joins the first side completely before the second, so the first
 * side later sees a state refresh for the second side's arrival.
 */
package com.renvevex.libballyhooj.gss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.gss.models.Access;
import com.renvevex.libballyhooj.gss.models.GssSessionReadyInfo;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.StateOperation;
import com.renvevex.libballyhooj.gss.models.state.GssSessionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.gss.GssSessionServer;

/**
 * in-call features between two GssClients in one session of the GSS stand-in: the participants list from
 * the session state, telestration relayed and undone, hanging up for oneself and
 * for all
 */
@RunWith(RobolectricTestRunner.class)
public class GssSessionStandInTest {

    /** a joined participant and the delegate calls it received, as {method, args...} */
    private static final class Side {
        final GssClient client;
        /**
         * CopyOnWriteArrayList lets next remove the matched event while iterating, since each loop
         * walks a snapshot.
         */
        final List<Object[]> events = new CopyOnWriteArrayList<>();
        String token;
        String participantId;
        GssSessionState readyState;

        Side(int port) {
            client = new GssClient(new ConnectionConfiguration("127.0.0.1", port, false, "401", "119", "key"));
            client.setGssClientDelegate((GssClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{GssClientDelegate.class}, (proxy, method, args) -> {
                        // A proxy gets null args for no-argument methods, hence the null checks.
                        Object[] event = new Object[(args == null ? 0 : args.length) + 1];
                        event[0] = method.getName();
                        if (args != null) {
                            System.arraycopy(args, 0, event, 1, args.length);
                        }
                        events.add(event);
                        // Boolean delegate callbacks are answered true and the rest null, because
                        // a null for a primitive boolean return would throw.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }));
        }

        Side join(String userId, String sessionToken, String name) throws Exception {
            // The Access token from authenticate is the one passed to join and to every later
            // call.
            Access access = (Access) settle(client.authenticate(userId, "user-token", sessionToken));
            token = access.getToken();
            settle(client.join(token, SESSION, new Integer[]{10, 11}, sessionToken, null, "video", name, "Plant 4", "android"));
            // The ready notice arrives as a delegate call of its own; index 3 holds the
            // participant id and index 4 the ready info that carries the state.
            Object[] ready = next("gssSessionReady");
            participantId = (String) ready[3];
            readyState = ((GssSessionReadyInfo) ready[4]).getState();
            return this;
        }

        /** the first delegate call of that name not yet taken; the server's calls reach the delegate on the main looper */
        Object[] next(String name) throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Object[] event : events) {
                    if (name.equals(event[0])) {
                        // Removing the event means a later call for the same name waits for a
                        // newer one.
                        events.remove(event);
                        return event;
                    }
                }
                Thread.sleep(10);
            }
            // Reached after ten seconds without a match.
            throw new AssertionError("no " + name + " arrived");
        }
    }

    private static final String SESSION = "session-1";

    private GssSessionServer server;
    private Side ann;
    private Side bob;

    /**
     * Package-private and static so that Side, a static nested class, can call it from join.
     */
    static Object settle(Deferred deferred) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        deferred.addBlocks(value -> {
            result.complete(value);
            return value;
        }, error -> {
            result.completeExceptionally(error);
            return error;
        });
        // results settle on the main thread (as jdeferred-android's tasks do): it runs while waiting
        long end = System.currentTimeMillis() + 10_000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get(0, TimeUnit.SECONDS);
    }

    @Before
    public void start() throws Exception {
        server = new GssSessionServer(SESSION);
        server.admit("ann-session-token", "101", "Ann Example");
        server.admit("bob-session-token", "102", "Bob Example");
        // The port is the text after the last ':' of the address; for example, an address ending
        // in ":50123" gives 50123.
        int port = Integer.parseInt(server.getAddress().substring(server.getAddress().lastIndexOf(':') + 1));
        // The two joins run one after the other, each waiting for its own ready notice.
        ann = new Side(port).join("101", "ann-session-token", "Ann Example");
        bob = new Side(port).join("102", "bob-session-token", "Bob Example");
    }

    @After
    public void stop() {
        ann.client.stop();
        bob.client.stop();
        server.close();
    }

    @Test
    public void theParticipantsListComesFromTheSessionState() throws Exception {
        // Ann's state is refreshed when Bob joins; Bob's session starts with both
        GssSessionState annSees = (GssSessionState) ann.next("gssStateRefreshed")[3];
        // The participants map is keyed by participant id, and each entry's title is the name
        // given at join.
        assertEquals("Bob Example", annSees.getStateParticipants().get(bob.participantId).getTitle());
        assertEquals("Ann Example", bob.readyState.getStateParticipants().get(ann.participantId).getTitle());
    }

    @Test
    public void aTelestrationIsRelayedAndUndoneOnlyByItsMaker() throws Exception {
        GssStateCommand arrow = TelestrationCommandGenerator.INSTANCE.createTelestration(TelestrationType.ARROWS, "a1", 0.5, 0.5);
        settle(ann.client.updateState(ann.token, arrow));
        // Index 2 holds the sending participant's id, index 4 the command, and index 5 an int that
        // the undo check follows.
        Object[] changed = bob.next("gssClientStateChanged");
        assertEquals(ann.participantId, changed[2]);
        assertEquals(arrow.getPath(), ((GssStateCommand) changed[4]).getPath());
        assertEquals(StateOperation.CREATE, ((GssStateCommand) changed[4]).getStateOperation());

        // An undo by the side that drew nothing resolves to false, and an undo by the side that
        // drew resolves to true.
        assertEquals(false, settle(bob.client.telestrationUndo(bob.token)));
        assertEquals(true, settle(ann.client.telestrationUndo(ann.token)));
        Object[] undone = bob.next("gssClientStateChanged");
        assertEquals(StateOperation.DELETE, ((GssStateCommand) undone[4]).getStateOperation());
        // The int at index 5 goes up by one from the create to the delete, for example 3 and then
        // 4.
        assertEquals((int) changed[5] + 1, undone[5]);
    }

    @Test
    public void aColourChangeIsRelayedAsItsHexString() throws Exception {
        settle(ann.client.updateState(ann.token, TelestrationCommandGenerator.INSTANCE.createTelestration(TelestrationType.ARROWS, "a1", 0.5, 0.5)));
        // Takes the create event first, so the next event taken is the colour update.
        bob.next("gssClientStateChanged");
        settle(ann.client.updateState(ann.token, TelestrationCommandGenerator.INSTANCE.updateColor(TelestrationType.ARROWS, "a1", "#FF0000")));
        // The colour travels in the command's parameters as the same hex string.
        assertEquals("#FF0000", ((GssStateCommand) bob.next("gssClientStateChanged")[4]).getParameters());
    }

    @Test
    public void leavingDropsTheParticipantFromTheOthersState() throws Exception {
        // Takes the refresh caused by the second join, so the one read next comes from the leave.
        ann.next("gssStateRefreshed");
        settle(bob.client.leave(bob.token));
        GssSessionState after = (GssSessionState) ann.next("gssStateRefreshed")[3];
        assertTrue(after.getStateParticipants().containsKey(ann.participantId));
        assertFalse(after.getStateParticipants().containsKey(bob.participantId));
    }

    @Test
    public void endingTheCallEndsItForTheOthers() throws Exception {
        settle(bob.client.participantEndCall(bob.token));
        // Index 3 of the notice carries the text "participant_end_call".
        assertEquals("participant_end_call", ann.next("gssSessionVideoEnded")[3]);
    }
}
