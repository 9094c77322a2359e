/*
 * Runs two GaldrClient sides against one GaldrServer per test, each side signed in as its own user
 * from the users CSV file. Side records the session callbacks its delegate receives, and next
 * waits on the main looper for a named one. ring performs a call's opening: it creates a session
 * with the second user, sends a video request, and checks what reaches the callee. The tests then
 * accept, decline or misuse that request, join the call's GSS server through a GssClient, and
 * check recent calls, ratings, tags, comments, contacts, favourites and contact requests. Results
 * come through settle and errorCode from the account tests.
 */
package com.renvevex.libballyhooj.client;

import static com.renvevex.libballyhooj.client.GaldrAccountStandInTest.errorCode;
import static com.renvevex.libballyhooj.client.GaldrAccountStandInTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.client.models.BriefContact;
import com.renvevex.libballyhooj.client.models.CallComment;
import com.renvevex.libballyhooj.client.models.ContactRequest;
import com.renvevex.libballyhooj.client.models.ContactRequestAction;
import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.GssSessionAuth;
import com.renvevex.libballyhooj.client.models.PaginatedResult;
import com.renvevex.libballyhooj.client.models.RecentCall;
import com.renvevex.libballyhooj.client.models.RequestInfo;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.gss.GssClient;
import com.renvevex.libballyhooj.gss.GssClientDelegate;
import com.renvevex.libballyhooj.gss.models.Access;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.galdr.GaldrServer;

/**
 * contacts and call set-up between two GaldrClients signed in to the Galdr stand-in: a video request
 * from one arrives at the other as an incoming call, and the answer goes back to the caller
 */
@RunWith(RobolectricTestRunner.class)
public class GaldrCallStandInTest {

    /** a signed-in client and the delegate calls it received, as "method arg arg ..." */
    private static final class Side {
        final GaldrClient client;
        /**
         * Each recorded callback is an array of the method name followed by its arguments; the
         * delegate fills the queue and next drains it.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        String token;

        Side(int port) {
            client = new GaldrClient(new ConnectionConfiguration("127.0.0.1", port, false, "1", "1", "key"));
            client.setDelegate((GaldrClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{GaldrClientDelegate.class}, (proxy, method, args) -> {
                        // Only callbacks whose names start with clientSession are recorded and
                        // answered true; the others get false or null and are not recorded.
                        if (method.getName().startsWith("clientSession")) {
                            // The method name sits at index 0, so the callback's first argument is
                            // at index 1, the second at index 2, and so on.
                            Object[] event = new Object[args.length + 1];
                            event[0] = method.getName();
                            System.arraycopy(args, 0, event, 1, args.length);
                            events.add(event);
                            return Boolean.TRUE;
                        }
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }));
        }

        Side signIn(String user, String password) throws Exception {
            token = (String) ((Object[]) settle(client.userAuthenticate(user, password, "device")))[0];
            // The client is also given its own account id, read back with the new token.
            client.setUserId(((Account) settle(client.userGetInfo(token))).getId());
            return this;
        }

        /**
         * the next delegate call of that name, others passed over; the server's calls reach the
         * delegate on the main looper, so it is run while waiting
         */
        Object[] next(String name) throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            Object[] event = null;
            // The loop runs until an event of the wanted name is taken or about ten seconds pass;
            // each pass idles the main looper and then waits up to 10 ms for an event.
            while ((event == null || !name.equals(event[0])) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // poll removes each event it returns, so an event of another name taken while
                // waiting is lost, and a later call to next cannot see it.
                event = events.poll(10, TimeUnit.MILLISECONDS);
            }
            // The assertion fails with the missing name when time ran out.
            assertTrue("no " + name + " arrived", event != null && name.equals(event[0]));
            return event;
        }
    }

    private GaldrServer server;
    private Side ann;
    private Side bob;

    @Before
    public void start() throws Exception {
        server = new GaldrServer(Paths.get("stubs/galdr-server/users.csv"));
        ann = new Side(server.getPort()).signIn("ann@example.com", "correct-horse");
        bob = new Side(server.getPort()).signIn("bob@example.com", "battery-staple");
    }

    @After
    public void stop() {
        ann.client.stop();
        bob.client.stop();
        server.close();
    }

    /** Ann calls Bob: a session with him, a video request; Bob gets the call and accepts it. */
    private String[] ring() throws Exception {
        // The session is created with contact id 102 and holds two users; the callee learns of it
        // through clientSessionCreated, whose index 2 is the callee's own copy of the session.
        GaldrSession session = (GaldrSession) settle(ann.client.sessionCreateWithContact(ann.token, 102));
        assertEquals(2, session.getUsers().length);
        Object[] created = bob.next("clientSessionCreated");
        assertEquals(session.getId(), ((GaldrSession) created[2]).getId());
        RequestInfo info = (RequestInfo) settle(ann.client.sessionSendVideoRequest(session.getToken()));
        // the session's own GSS server, started for its first call
        assertTrue(info.getGssSessionAuth().getGssServer().startsWith("gss://127.0.0.1:"));

        // In this event, index 2 holds the session id, index 3 the callee's session token, index 4
        // the request id and index 5 the caller as a BriefContact.
        Object[] incoming = bob.next("clientSessionVideoRequested");
        assertEquals(session.getId(), incoming[2]);
        // Bob answers with his own session token, the one session_created gave him
        assertEquals(((GaldrSession) created[2]).getToken(), incoming[3]);
        assertEquals(info.getRequestIds()[0], incoming[4]);
        assertEquals("Ann Example", ((BriefContact) incoming[5]).getName());
        // The returned values are, in order, the session id, the callee's session token and the
        // request id, which the tests read as call[0], call[1] and call[2].
        return new String[]{session.getId(), (String) incoming[3], (String) incoming[4]};
    }

    @Test
    public void aCallPlacedByAnnRingsAtBobAndHisAcceptReachesAnn() throws Exception {
        String[] call = ring();
        // Accepting uses the callee's session token, not the sign-in token, and yields the GSS
        // token for joining.
        GssSessionAuth auth = (GssSessionAuth) settle(bob.client.sessionAcceptVideoRequest(call[1], call[2]));
        assertNotNull(auth.getGssToken());

        Object[] accepted = ann.next("clientSessionVideoRequestAccepted");
        // The caller's event carries 101 first, then the session id, then the request id.
        assertArrayEquals(new Object[]{"clientSessionVideoRequestAccepted", 101, call[0], call[2]}, accepted);
        // a request is answered once
        assertEquals(1062, errorCode(bob.client.sessionAcceptVideoRequest(call[1], call[2])));
    }

    /** The call's own GSS session server lets in each participant with their own token, and no one else. */
    @Test
    public void theCallsGssSessionAdmitsItsParticipantsByTheirTokens() throws Exception {
        String[] call = ring();
        GssSessionAuth auth = (GssSessionAuth) settle(bob.client.sessionAcceptVideoRequest(call[1], call[2]));
        // Asking again for the session's GSS auth gives the same server address that the accept
        // returned.
        assertEquals(auth.getGssServer(), ((GssSessionAuth) settle(bob.client.sessionGetGssSessionAuth(call[1]))).getGssServer());
        URI gssAddress = new URI(auth.getGssServer());
        GssClient gss = new GssClient(new ConnectionConfiguration(gssAddress.getHost(), gssAddress.getPort(), false, "401", "119", "key"));
        gss.setGssClientDelegate((GssClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GssClientDelegate.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        try {
            // The first argument names the user: 101 with the callee's tokens is refused with
            // 1042, while 102 below matches them.
            assertEquals(1042, errorCode(gss.authenticate("101", bob.token, auth.getGssToken())));
            // Bob is let in, not as the owner: Ann, who made the session, is
            Access access = (Access) settle(gss.authenticate("102", bob.token, auth.getGssToken()));
            assertFalse(access.getPermissions().contains("owner"));
        } finally {
            // The client is stopped in finally, so the GSS connection closes even when an
            // assertion fails.
            gss.stop();
        }
    }

    @Test
    public void bobDecliningTellsAnnTheReason() throws Exception {
        String[] call = ring();
        // The reason code and text reach the caller's declined event at indexes 5 and 6, after the
        // session id at index 2.
        settle(bob.client.sessionDeclineVideoRequest(call[1], call[2], 3, "busy"));

        Object[] declined = ann.next("clientSessionVideoRequestDeclined");
        assertEquals(call[0], declined[2]);
        assertEquals(3, declined[5]);
        assertEquals("busy", declined[6]);
    }

    @Test
    public void aStrangerCannotAnswerSomeoneElsesCall() throws Exception {
        String[] call = ring();
        // A token that belongs to no session cannot accept the request, even with a real request
        // id.
        assertEquals(1042, errorCode(ann.client.sessionAcceptVideoRequest("not-a-session-token", call[2])));
    }

    @Test
    public void theCallShowsInBothRecentCallsAndTakesTagsAndComments() throws Exception {
        String[] call = ring();
        settle(bob.client.sessionAcceptVideoRequest(call[1], call[2]));
        // Index 0 is read as the call that ring has just placed.
        RecentCall mine = ((RecentCall[]) settle(ann.client.sessionGetRecentCalls(ann.token)))[0];
        assertTrue(mine.isOutgoing() && mine.isSuccessful());
        assertEquals("Bob Example", mine.getCallable().getName());

        // The caller sets the rating, tags and comment on the caller's call id; the callee reads
        // the tags and comment back from the callee's own record, using that record's call id.
        settle(ann.client.callSetRating(ann.token, mine.getCallId(), 5));
        settle(ann.client.callAddTags(ann.token, mine.getCallId(), new String[]{"pump"}));
        settle(ann.client.callAddComment(ann.token, mine.getCallId(), "fixed"));
        RecentCall his = ((RecentCall[]) settle(bob.client.sessionGetRecentCalls(bob.token)))[0];
        assertArrayEquals(new String[]{"pump"}, his.getTags());
        assertEquals("fixed", ((CallComment[]) settle(bob.client.callGetComments(bob.token, his.getCallId())))[0].getComment());
    }

    @Test
    public void contactsFavouritesAndContactRequests() throws Exception {
        PaginatedResult<?> contacts = (PaginatedResult<?>) settle(ann.client.userGetContacts(ann.token, "bob", 0, 10));
        assertEquals(1, contacts.getTotalEntries());
        settle(ann.client.contactFavorite(ann.token, 102, true));
        // With an empty query, the favourites list starts with the contact just marked.
        PaginatedResult<?> favorites = (PaginatedResult<?>) settle(ann.client.userSearchFavorites(ann.token, "", 0, 10));
        assertEquals("Bob Example", ((BriefContact) favorites.getEntries().get(0)).getName());

        settle(ann.client.contactRequestCreate(ann.token, "bob@example.com", ""));
        ContactRequest[] incoming = (ContactRequest[]) settle(bob.client.contactRequestGetIncoming(bob.token));
        assertEquals("Ann Example", incoming[0].getName());
        // only the one asked answers; the answered request is gone
        assertEquals(1062, errorCode(ann.client.contactRequestUpdate(ann.token, incoming[0].getId(), ContactRequestAction.ACCEPT)));
        settle(bob.client.contactRequestUpdate(bob.token, incoming[0].getId(), ContactRequestAction.ACCEPT));
        // Once the request is accepted, the sender's list of outgoing requests is empty.
        assertTrue(((ContactRequest[]) settle(ann.client.contactRequestGetOutgoing(ann.token))).length == 0);
    }
}
