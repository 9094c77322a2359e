/*
 * Runs a Client subclass against a local BallyhooServer in both directions. Client calls go
 * through doRemoteMethod and come back as a ValueMessage or a BallyhooException, and a
 * "ping_client" call started by the server is answered by remotePingClient. The server's handler
 * accepts only user_authenticate whose third parameter is "secret", answering with two tokens, and
 * throws code 201 for everything else. Here settle returns the CompletableFuture itself, so each
 * test picks its own get timeout.
 */
package com.renvevex.libballyhooj.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvevex.libballyhooj.comm.models.MethodCall2;
import com.renvevex.libballyhooj.comm.models.ValueMessage;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.exceptions.BallyhooException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import standin.galdr.BallyhooServer;

/** a Client and the stand-in server over RclMiddleMan and the layer, both ways */
@RunWith(RobolectricTestRunner.class)
public class ClientOverRclTest {

    /** answers the server's "ping_client" call through remotePingClient */
    public static class PingClient extends Client {
        PingClient(ConnectionConfiguration configuration) {
            super(configuration);
        }

        /**
         * Its return value becomes the answer to the server's call, so "hi" comes back as
         * "pong:hi".
         */
        public String remotePingClient(MethodCall2 call, String text) {
            return "pong:" + text;
        }

        /**
         * Connection callbacks are left empty because the tests look only at call results.
         */
        @Override public void onConnectingToServer() {}
        @Override public void onConnectedToServer() {}
        @Override public void onProtocolError(String msg) {}
    }

    private BallyhooServer server;
    private PingClient client;

    @Before
    public void start() throws Exception {
        // Writing "secret".equals(params[2]) this way round makes a null third parameter fail the
        // check instead of throwing; any other method name also ends in the 201 error.
        server = new BallyhooServer((method, params) -> {
            if (method.equals("user_authenticate") && "secret".equals(params[2])) {
                return new Object[]{"auth-token", "refresh-token"};
            }
            throw new BallyhooException(201, "authentication failed");
        });
        client = new PingClient(new ConnectionConfiguration("127.0.0.1", server.getPort(), false, "1", "1", "key"));
    }

    @After
    public void stop() {
        client.stop();
        server.close();
    }

    private static CompletableFuture<Object> settle(Deferred deferred) {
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
            // On interrupt it stops waiting and returns the future as it stands, so the caller's
            // get times out instead of this method throwing.
            try { Thread.sleep(10); } catch (InterruptedException e) { break; }
        }
        return result;
    }

    @Test
    public void callIsAnsweredWithTheServersValue() throws Exception {
        Deferred deferred = client.doRemoteMethod(new MethodCall2("user_authenticate", new Object[]{"dev", "ann", "secret"}), 10);
        // The Deferred resolves to the decoded ValueMessage, not the bare value, and the server's
        // array comes back as Object[].
        ValueMessage<?> answer = (ValueMessage<?>) settle(deferred).get(10, TimeUnit.SECONDS);
        Object[] tokens = (Object[]) answer.getValue();
        assertEquals("auth-token", tokens[0]);
        assertEquals("refresh-token", tokens[1]);
    }

    @Test
    public void errorResponseRejectsWithItsBallyhooException() throws Exception {
        Deferred deferred = client.doRemoteMethod(new MethodCall2("user_authenticate", new Object[]{"dev", "ann", "wrong"}), 10);
        try {
            settle(deferred).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof BallyhooException);
            assertEquals(201, ((BallyhooException) e.getCause()).getErrorCode());
            return;
        }
        throw new AssertionError("no error");
    }

    @Test
    public void callFailsWhenTheServerIsGone() throws Exception {
        // Closing the server first leaves the call nothing to reach; the test accepts any
        // rejection, not one particular exception type.
        server.close();
        Deferred deferred = client.doRemoteMethod(new MethodCall2("user_authenticate", new Object[]{"dev", "ann", "secret"}), 10);
        try {
            settle(deferred).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            return;
        }
        throw new AssertionError("no error");
    }

    @Test
    public void serverCallReachesTheRemoteMethod() throws Exception {
        // A first call is completed so the client is connected before the server tries to call it;
        // awaitConnection then waits until the server sees that connection.
        settle(client.doRemoteMethod(new MethodCall2("user_authenticate", new Object[]{"dev", "ann", "secret"}), 10))
                .get(10, TimeUnit.SECONDS);
        server.awaitConnection(5000);
        CompletableFuture<Object> answer = server.call("ping_client", "hi");
        long end = System.currentTimeMillis() + 10_000;
        // The client answers on the main looper, so the looper is idled while the server's future
        // waits for that answer.
        while (!answer.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("pong:hi", answer.get(1, TimeUnit.SECONDS));
    }
}
