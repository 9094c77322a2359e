/*
 * Checks password sign-in through GaldrClient against a local GaldrServer that reads its users
 * from a CSV file, once for a stored user and once for a wrong password. Each test gets a new
 * server and a client aimed at that server's port, and both are shut down afterwards. The client's
 * delegate is a dynamic proxy that answers false to boolean callbacks and null to the rest, since
 * a proxy handler returning null for a primitive boolean would throw.
 */
package com.renvevex.libballyhooj.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.exceptions.BallyhooException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import standin.galdr.GaldrServer;

/** signing in by password through GaldrClient against the Galdr stand-in and its users file */
@RunWith(RobolectricTestRunner.class)
public class GaldrSignInTest {

    private GaldrServer server;
    private GaldrClient client;

    @Before
    public void start() throws Exception {
        // The path is relative, so it resolves against the working directory the tests run in.
        server = new GaldrServer(Paths.get("stubs/galdr-server/users.csv"));
        client = new GaldrClient(new ConnectionConfiguration("127.0.0.1", server.getPort(), false, "1", "1", "key"));
        // the connection callbacks go to the delegate; none of them matter here
        client.setDelegate((GaldrClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GaldrClientDelegate.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    @After
    public void stop() {
        // Runs after every test, including failing ones, so no client or server outlives its test.
        client.stop();
        server.close();
    }

    private static Object settle(Deferred deferred) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // Each block returns what it got, so the Deferred's chain carries the value or the error
        // on unchanged.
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
        // With a zero timeout, this fails at once if ten seconds passed without settling; a
        // rejection comes out as an ExecutionException wrapping the error, which the
        // wrong-password test unpacks.
        return result.get(0, TimeUnit.SECONDS);
    }

    @Test
    public void storedUserSignsInAndGetsTheirAccount() throws Exception {
        // The first of the two returned tokens is the one userGetInfo takes.
        Object[] tokens = (Object[]) settle(client.userAuthenticate("ann@example.com", "correct-horse", "device-1"));
        assertEquals(2, tokens.length);

        Account account = (Account) settle(client.userGetInfo((String) tokens[0]));
        assertEquals(101, account.getId());
        assertEquals("Ann Example", account.getName());
        assertEquals(Account.AuthType.PASSWORD, account.getAuthType());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            settle(client.userAuthenticate("ann@example.com", "wrong", "device-1"));
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof BallyhooException);
            assertEquals(201, ((BallyhooException) e.getCause()).getErrorCode());
            return;
        }
        // Reached only if settle returned normally, that is, if the sign-in succeeded.
        throw new AssertionError("signed in with a wrong password");
    }
}
