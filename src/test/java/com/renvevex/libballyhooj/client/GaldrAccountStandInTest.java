/*
 * Runs GaldrClient's account calls against a GaldrServer started for each test from a users CSV
 * file: sign-in and token refresh, password policy and change, profile edits, one-time links and
 * appliance pins. Each call returns a Deferred, which settle turns into a plain value or an
 * ExecutionException by running the main looper until the Deferred resolves, and errorCode reads
 * the failure's code. The call tests import both helpers.
 */
package com.renvevex.libballyhooj.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.client.models.HLLink;
import com.renvevex.libballyhooj.client.models.LinkType;
import com.renvevex.libballyhooj.client.models.PasswordPolicy;
import com.renvevex.libballyhooj.client.models.PinResponse;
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

/** the account calls of login and profile through GaldrClient against the Galdr stand-in */
@RunWith(RobolectricTestRunner.class)
public class GaldrAccountStandInTest {

    private GaldrServer server;
    private GaldrClient client;

    @Before
    public void start() throws Exception {
        server = new GaldrServer(Paths.get("stubs/galdr-server/users.csv"));
        client = new GaldrClient(new ConnectionConfiguration("127.0.0.1", server.getPort(), false, "1", "1", "key"));
        // The delegate is a proxy that answers every callback without acting on it, giving false
        // where a boolean is expected and null otherwise.
        client.setDelegate((GaldrClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GaldrClientDelegate.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    @After
    public void stop() {
        client.stop();
        server.close();
    }

    static Object settle(Deferred deferred) throws Exception {
        // The future bridges the Deferred's done and fail blocks; each block hands its value back
        // unchanged.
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
        // The wait lasts about ten seconds at most: each pass runs pending main-looper tasks and
        // then sleeps 10 ms, so there are roughly a thousand passes, and the loop ends early once
        // either block has completed the future.
        while (!result.isDone() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A zero timeout returns the value, throws ExecutionException wrapping the failure, or
        // throws TimeoutException if nothing settled within the ten seconds.
        return result.get(0, TimeUnit.SECONDS);
    }

    static int errorCode(Deferred deferred) throws Exception {
        try {
            settle(deferred);
        } catch (ExecutionException e) {
            // The failure is cast to BallyhooException; its error code is what the tests compare.
            return ((BallyhooException) e.getCause()).getErrorCode();
        }
        // This is reached only when the call succeeded, which fails a test that expected an error.
        throw new AssertionError("the call succeeded");
    }

    @Test
    public void refreshTokenGivesANewPairUntilSignOut() throws Exception {
        Object[] tokens = (Object[]) settle(client.userAuthenticate("ann@example.com", "correct-horse", "device-1"));
        // From the sign-in result, element 0 serves as the token for later calls and element 1 is
        // what userRefreshToken takes.
        Object[] renewed = (Object[]) settle(client.userRefreshToken("", (String) tokens[1]));
        assertNotEquals(tokens[0], renewed[0]);
        assertEquals("Ann Example", ((Account) settle(client.userGetInfo((String) renewed[0]))).getName());
        // Refreshing with the first pair's element 1 works again, so using it once did not end it;
        // after connUnregister for the device, the same refresh fails with 1042.
        settle(client.userRefreshToken("", (String) tokens[1]));
        settle(client.connUnregister((String) renewed[0], "device-1"));
        assertEquals(1042, errorCode(client.userRefreshToken("", (String) tokens[1])));
    }

    @Test
    public void passwordChangeFollowsThePolicyAndTheOldPassword() throws Exception {
        PasswordPolicy policy = (PasswordPolicy) settle(client.userPasswordPolicy());
        // The first rule requires at least eight characters, so the five-character "short" below
        // fails with 1008.
        assertEquals(".{8,}", policy.getRules().get(0).getRegex());
        String token = (String) ((Object[]) settle(client.userAuthenticate("ann@example.com", "correct-horse", "d")))[0];

        assertEquals(1008, errorCode(client.userSetPassword(token, "correct-horse", "short")));
        // A wrong current password gives 201, the same code that signing in with the replaced
        // password gives after the change.
        assertEquals(201, errorCode(client.userSetPassword(token, "wrong-old-one", "long-enough")));
        settle(client.userSetPassword(token, "correct-horse", "long-enough"));
        assertEquals(201, errorCode(client.userAuthenticate("ann@example.com", "correct-horse", "d")));
        settle(client.userAuthenticate("ann@example.com", "long-enough", "d"));
    }

    @Test
    public void profileEditsShowInTheAccount() throws Exception {
        String token = (String) ((Object[]) settle(client.userAuthenticate("bob@example.com", "battery-staple", "d")))[0];
        settle(client.userSetTitle(token, "Field engineer"));
        settle(client.userSetPhone(token, "+15550100"));
        Account account = (Account) settle(client.userGetInfo(token));
        assertEquals("Field engineer", account.getTitle());
        assertEquals("+15550100", account.getPhoneNumber());
    }

    @Test
    public void aOneTimeLinkSignsInAnInstantUserOnce() throws Exception {
        String token = (String) ((Object[]) settle(client.userAuthenticate("ann@example.com", "correct-horse", "d")))[0];
        // The guest signs in with the link's short form followed by its signature as a query
        // parameter, and gets an account other than id 101.
        HLLink link = (HLLink) settle(client.linkCreate(token, LinkType.OTU, ""));

        Object[] guest = (Object[]) settle(client.instantUserAuthenticate("device-2", link.getShortLink() + "?signature=" + link.getSignature()));
        assertNotEquals(101, ((Account) settle(client.userGetInfo((String) guest[0]))).getId());
        // Without the signature, the same short link is refused with 1051.
        assertEquals(1051, errorCode(client.instantUserAuthenticate("device-3", link.getShortLink())));
    }

    @Test
    public void appliancePinSignsInOnceAUserRegistersIt() throws Exception {
        PinResponse pin = (PinResponse) settle(client.applianceGeneratePin("call-1"));
        // Checking by uuid fails with 1101 until the server registers the pin for a user;
        // afterwards the same check yields tokens for account 102.
        assertEquals(1101, errorCode(client.applianceCheckRegistration(pin.getUuid())));

        server.registerAppliancePin(pin.getPin(), "bob@example.com");
        Object[] tokens = (Object[]) settle(client.applianceCheckRegistration(pin.getUuid()));
        assertEquals(102, ((Account) settle(client.userGetInfo((String) tokens[0]))).getId());
    }
}
