/*
 * Checks FermataClient.getUserPermissions against a local HttpStandInServer that knows one user
 * with two permissions and one token issued to that user. The client is pointed at the server's
 * base URL with an API key before any call. await collects a Deferred's outcome as {value, error},
 * so a test can assert on either slot.
 */
package com.renvevex.libballyhooj.fermata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvevex.libballyhooj.deferred.Deferred;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.http.HttpStandInServer;

/** FermataClient asks the Fermata stand-in for a token's permissions */
@RunWith(RobolectricTestRunner.class)
public class FermataTokenInfoTest {

    private HttpStandInServer server;
    private FermataClient client;

    @Before
    public void setUp() throws Exception {
        server = new HttpStandInServer();
        // The token registered next maps to this user, so asking with that token yields this
        // permission list.
        server.addUser("ana@example.com", Arrays.asList("call", "knowledge_edit"));
        server.registerToken("token-ana", "ana@example.com");
        client = new FermataClient();
        client.setHost(server.getBaseUrl());
        client.setApiKey("key");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] await(Deferred promise) throws InterruptedException {
        AtomicReference<Object> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The callback and the errback both count the latch down; whichever fires releases the
        // wait, and a count-down at zero does nothing.
        promise.addCallback(v -> {
            value.set(v);
            done.countDown();
            return v;
        });
        promise.addErrback(t -> {
            error.set(t);
            done.countDown();
            return t;
        });
        // results settle on the main thread (as jdeferred-android's tasks do): it runs while waiting
        long end = System.currentTimeMillis() + 10_000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // With a zero wait, this fails at once if neither block ran within ten seconds.
        assertTrue(done.await(0, TimeUnit.SECONDS));
        return new Object[]{value.get(), error.get()};
    }

    @Test
    public void issuedTokenGivesItsUserPermissions() throws Exception {
        Object[] result = await(client.getUserPermissions("token-ana"));
        assertNull(result[1]);
        // The value is compared as a List, element by element and in order.
        assertEquals(Arrays.asList("call", "knowledge_edit"), result[0]);
    }

    @Test
    public void unknownTokenRejectsWithTheErrorBody() throws Exception {
        Object[] result = await(client.getUserPermissions("never-issued"));
        assertNull(result[0]);
        // The check is by substring, so the message may hold more than the server's error text.
        assertTrue(((Throwable) result[1]).getMessage().contains("invalid token"));
    }
}
