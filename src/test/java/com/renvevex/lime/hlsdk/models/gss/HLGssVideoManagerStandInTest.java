package com.renvevex.lime.hlsdk.models.gss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.gss.GssClient;
import com.renvevex.libballyhooj.gss.GssClientDelegate;
import com.renvevex.libballyhooj.gss.models.Access;
import com.renvevex.libballyhooj.gss.models.ChatMessage;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.lime.hlsdk.client.HLCall;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.HLSDKConfig;
import com.renvevex.lime.hlsdk.models.HLUser;
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import standin.gss.GssSessionServer;

/**
 * the in-call jobs through HLGssVideoManager, signed in as Ann, in a session of the GSS stand-in
 * with Bob on a plain GssClient: chat (34)
 */
@RunWith(RobolectricTestRunner.class)
public class HLGssVideoManagerStandInTest {

    private GssSessionServer gss;
    private GssClient bob;
    private String bobToken;
    private final List<CallFinishedEvent> ended = new ArrayList<>();
    private final boolean[] ready = new boolean[1];

    @Before
    public void start() throws Exception {
        HLClient.INSTANCE.setConfig(new HLSDKConfig(null, null, "key", "127.0.0.1", 1, false));
        HLClient.INSTANCE.getHlGaldrClient().setContext(ApplicationProvider.getApplicationContext());
        // Ann is the signed-in user (signing in is the Galdr stand-in's part)
        HLClient.INSTANCE.getHlGaldrClient().setCurrentUser(new HLUser("ann-auth", "ann-refresh",
                new Account.Builder(101, "Ann Example").setTitle("Ann Example").setLocation("Plant 4").build()));

        gss = new GssSessionServer("session-1");
        gss.admit("ann-session-token", String.valueOf(HLClient.INSTANCE.getCurrentUserId()));
        gss.admit("bob-session-token", "102");
        HLGssVideoManager.INSTANCE.setSessionData(new HLCall("session-1", "ann-session-token", "ann-user-token",
                gss.getAddress(), null, "Ann Example", "", false, false), listener());
        waitFor(() -> ready[0]);
        // the public chat comes once the session is ready
        waitFor(() -> HLGssVideoManager.INSTANCE.getPublicChatId() != null);

        bob = new GssClient(new ConnectionConfiguration("127.0.0.1", port(), false, "401", "119", "key"));
        bob.setGssClientDelegate((GssClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GssClientDelegate.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        bobToken = ((Access) settle(bob.authenticate("102", "bob-user-token", "bob-session-token"))).getToken();
        settle(bob.join(bobToken, "session-1", new Integer[]{10}, "bob-session-token", null, "video", "Bob Example", "", "android"));
    }

    @After
    public void stop() {
        HLGssVideoManager.INSTANCE.endCall("test over");
        bob.stop();
        gss.close();
        HLClient.INSTANCE.getHlGaldrClient().setCurrentUser(null);
    }

    @Test
    public void bobsChatMessageReachesAnnsPublicChat() throws Exception {
        settle(bob.sendChat(bobToken, HLGssVideoManager.INSTANCE.getPublicChatId(), "valve 3 is open"));
        List<ChatMessage> seen = new ArrayList<>();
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

    private int port() {
        return Integer.parseInt(gss.getAddress().replaceAll(".*:", ""));
    }

    private GssCallListener listener() {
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
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static Object settle(Deferred deferred) throws Exception {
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
