package com.renvevex.lime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.test.core.app.ApplicationProvider;

import com.renvevex.libballyhooj.client.GaldrClient;
import com.renvevex.libballyhooj.client.GaldrClientDelegate;
import com.renvevex.libballyhooj.comm.ConnectionConfiguration;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.hlsdk.models.HLPermissions;
import com.renvevex.lime.hlsdk.models.HLUser;
import com.renvevex.lime.hlsdk.models.galdr.HLGaldrClient;
import com.renvevex.lime.hlsdk.models.galdr.state.HLGaldrClientState;
import com.renvevex.lime.hlsdk.models.gss.CallEndReason;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.models.HLAuthenticationHelper;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.jdeferred2.Promise;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import standin.galdr.BallyhooServer;
import standin.galdr.GaldrServer;

/**
 * Test support: the Galdr stand-in over TLS, the app's client started from the stored host as
 * ActivityMonitor starts it, and a user signed in with a stored refresh token, so the app's screens
 * open as for a signed-in user. The test class needs @ConscryptMode(OFF).
 */
public class StandInUser extends ExternalResource {

    private final TemporaryFolder tmp = new TemporaryFolder();
    private final boolean atTheCodesHosts;
    public GaldrServer server;
    public HLGaldrClient galdr;
    /** The stand-ins at the code's own hosts, when asked for. */
    public StandInHosts hosts;

    public StandInUser() {
        this(false);
    }

    /**
     * atTheCodesHosts: the stand-ins listen where the code's host names resolve (StandInHosts), and
     * the client goes where the code sends it; else the Galdr stand-in is on a free port, stored as
     * the client's host.
     */
    public StandInUser(boolean atTheCodesHosts) {
        this.atTheCodesHosts = atTheCodesHosts;
    }

    @Override
    protected void before() throws Throwable {
        tmp.create();
        File store = tmp.newFile("galdr.p12");
        if (atTheCodesHosts) {
            hosts = new StandInHosts(store);
            server = hosts.galdr;
        } else {
            store.delete();
            server = new GaldrServer(Paths.get("stubs/galdr-server/users.csv"), BallyhooServer.selfSigned(store));
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        // OkHttp keeps the TLS platform it found first in this sandbox (Conscrypt, for an earlier
        // test): it is given the plain one, which takes the JDK's TLS these tests use
        okhttp3.internal.platform.Platform.Companion.resetForTests(new okhttp3.internal.platform.Platform());
        Context context = ApplicationProvider.getApplicationContext();
        if (hosts == null) {
            SharedPrefsUtil.Companion.saveSharedSetting(context, "hl.ballyhoo_host", "127.0.0.1");
            SharedPrefsUtil.Companion.saveSharedSetting(context, "hl.ballyhoo_host_port", server.getPort());
        }
        // the app is installed (sideloaded, as in a test); its update check counts today's as
        // done, so no update server is called
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), null, null);
        SharedPrefsUtil.Companion.saveSharedSetting(context, "hl_last_version_download_time", System.currentTimeMillis());
        // the earlier tests' apps leave the EventBus, and a client an earlier screen started
        // (toward the stored data center) gives way to this one
        EarlierTestApps.leaveOnly(ApplicationProvider.getApplicationContext());
        // the host drops what was left on the main looper as an earlier test ended, and a LiveData
        // whose posted value never arrived takes no later post: the process's client's active
        // sessions (the banner's), whether the call's camera should run (which the call service
        // follows) and whether its frames go out (which the publisher follows) are taken as not posted
        java.lang.reflect.Field pending = androidx.lifecycle.LiveData.class.getDeclaredField("mPendingData");
        java.lang.reflect.Field notSet = androidx.lifecycle.LiveData.class.getDeclaredField("NOT_SET");
        pending.setAccessible(true);
        notSet.setAccessible(true);
        pending.set(HLClient.INSTANCE.getHlGaldrClient().getActiveSessions(), notSet.get(null));
        pending.set(HLGssVideoManager.INSTANCE.getCameraStateMachine().getShouldCameraBeOn(), notSet.get(null));
        pending.set(HLGssVideoManager.INSTANCE.getCameraStateMachine().getShouldBeSendingFramesThroughVideoService(), notSet.get(null));
        // FileProvider keeps the roots it read for the process, under an earlier test's data folder
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // a chat screen an earlier test left open keeps its session's component (one a process)
        LimeApp.clearSessionMessageComponent();
        // Picasso takes the app from its content provider, which a device starts from Picasso's
        // manifest and this host does not
        offlinePicasso(context);
        endCall();
        HLClient.INSTANCE.getHlGaldrClient().shutdown();
        // and the user an earlier test signed in is gone, as from a new process: the client's
        // stores of the user and permissions read the earlier app's settings (and restore that
        // user, whose enterprise a sign-in without an enterprise would keep), and permissions
        // are one set for the process
        HLGaldrClient client = HLClient.INSTANCE.getHlGaldrClient();
        client.userStore = null;
        client.permissionStore = null;
        client.setCurrentUser(null);
        client.setLoginUser(HLUser.NULL_USER);
        HLPermissions.reset();
        HLAuthenticationHelper.INSTANCE.startHLFullClient();
        galdr = HLClient.INSTANCE.getHlGaldrClient();
    }

    /** Builds the process's Picasso, once, with a downloader that reaches no network. */
    public static void offlinePicasso(Context context) {
        Picasso picasso = new Picasso.Builder(context).downloader(new Downloader() {
            @Override
            public okhttp3.Response load(okhttp3.Request request) throws java.io.IOException {
                throw new java.io.IOException("no network in the tests");
            }

            @Override
            public void shutdown() {
            }
        }).build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException alreadyBuilt) {
            // by an earlier test: this one's threads end
            picasso.shutdown();
        }
    }

    /** Signs in as a user of stubs/galdr-server/users.csv, as a returning user with a stored token. */
    public void signIn(String user, String password) throws Exception {
        Object signedIn = settle(galdr.getAuthenticationManager().authenticate(user, password));
        assertFalse(String.valueOf(signedIn), signedIn instanceof Throwable);
        SharedPrefsUtil.Companion.saveSharedSetting(ApplicationProvider.getApplicationContext(), "pref_refreshToken",
                galdr.getCurrentUser().getRefreshToken());
    }

    /** A call an earlier test (or this one) started leaves its GSS server and frees the app's call slot. */
    private static void endCall() {
        HLGssVideoManager.INSTANCE.endCall("test over");
        HLGssVideoManager.INSTANCE.shutdownGssClient();
        HLClient.INSTANCE.leaveCurrentSession(CallEndReason.UNKNOWN);
        // the call's audio device is the process's one: a device's next call sets its own
        com.opentok.android.AudioDeviceManager.setAudioDevice(null);
    }

    @Override
    protected void after() {
        endCall();
        // a contact list still loading when the test ends keeps an IO thread of the process's one
        // arch pool waiting for good (CallableDataSource waits for an answer only the main looper
        // hands on): the tests after this one get a pool of their own
        // (whose idle threads end)
        try {
            Field delegate = ArchTaskExecutor.class.getDeclaredField("mDelegate");
            Field diskIO = DefaultTaskExecutor.class.getDeclaredField("mDiskIO");
            delegate.setAccessible(true);
            diskIO.setAccessible(true);
            ((ExecutorService) diskIO.get(delegate.get(ArchTaskExecutor.getInstance()))).shutdown();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor());
        galdr.shutdown();
        galdr.setClientState(HLGaldrClientState.States.NO_ACTIVE_SESSION.getState());
        if (hosts != null) {
            hosts.close();
        }
        server.close();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        tmp.delete();
    }

    /** The promise's value or error, running the main looper while waiting. */
    public static Object settle(Promise<?, ?, ?> promise) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        promise.done(result::complete).fail(result::complete);
        return waitFor(result);
    }

    public static Object settle(Deferred deferred) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        deferred.addBlocks(value -> {
            result.complete(value);
            return value;
        }, error -> {
            result.complete(error);
            return error;
        });
        return waitFor(result);
    }

    public static <T> T waitFor(CompletableFuture<T> future) throws Exception {
        waitUntil(future::isDone);
        return future.getNow(null);
    }

    /**
     * The work queued under the unique name, each run once as WorkManager runs it with this app's
     * worker factory (this host reports no network, so queued work waits), and the work chained after
     * it once it succeeded; their results.
     */
    public static java.util.List<androidx.work.ListenableWorker.Result> runQueued(String name) throws Exception {
        androidx.work.impl.WorkManagerImpl workManager = androidx.work.impl.WorkManagerImpl.getInstance(ApplicationProvider.getApplicationContext());
        androidx.work.Configuration config = workManager.getConfiguration();
        // (the process's WorkManager keeps the first test's app's factory, built on that app's graph)
        androidx.work.WorkerFactory factory = ((androidx.work.Configuration.Provider) ApplicationProvider.getApplicationContext())
                .getWorkManagerConfiguration().getWorkerFactory();
        java.util.List<androidx.work.ListenableWorker.Result> results = new java.util.ArrayList<>();
        // the queued ones first, then those waiting on them, once they succeeded
        // (once queued: the app's enqueue is stored on WorkManager's own thread)
        // (a work the app replaced meanwhile has no spec left: its replacement is read instead)
        java.util.List<androidx.work.WorkInfo> works = new java.util.ArrayList<>();
        java.util.Map<java.util.UUID, androidx.work.impl.model.WorkSpec> specs = new java.util.HashMap<>();
        waitUntil(() -> {
            works.clear();
            specs.clear();
            works.addAll(workManager.getWorkInfosForUniqueWork(name).get());
            for (androidx.work.WorkInfo work : works) {
                specs.put(work.getId(), CompletableFuture.supplyAsync(
                        () -> workManager.getWorkDatabase().workSpecDao().getWorkSpec(work.getId().toString())).get());
            }
            return !works.isEmpty() && !specs.containsValue(null);
        });
        works.sort(java.util.Comparator.comparing(androidx.work.WorkInfo::getState));
        for (androidx.work.WorkInfo work : works) {
            if (work.getState() != androidx.work.WorkInfo.State.ENQUEUED && (work.getState() != androidx.work.WorkInfo.State.BLOCKED
                    || results.isEmpty() || !results.stream().allMatch(androidx.work.ListenableWorker.Result.Success.class::isInstance))) continue;
            androidx.work.impl.model.WorkSpec spec = specs.get(work.getId());
            androidx.work.WorkerParameters params = new androidx.work.WorkerParameters(work.getId(), spec.input, work.getTags(),
                    new androidx.work.WorkerParameters.RuntimeExtras(), 0, 0, config.getExecutor(), workManager.getWorkTaskExecutor(),
                    factory, (c, id, data) -> androidx.work.impl.utils.futures.SettableFuture.create(),
                    (c, id, info) -> androidx.work.impl.utils.futures.SettableFuture.create());
            com.google.common.util.concurrent.ListenableFuture<androidx.work.ListenableWorker.Result> result = factory
                    .createWorkerWithDefaultFallback(ApplicationProvider.getApplicationContext(), spec.workerClassName, params).startWork();
            waitUntil(result::isDone);
            results.add(result.get());
        }
        return results;
    }

    /**
     * Runs the main looper until the condition holds (at most 30 s: what a test waits for often
     * comes at the end of a chain of stand-in calls and events, which a loaded machine slows down).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Another user's own client on the stand-in, signed in and registered for its events; the
     * arguments of the delegate calls named in methods are put in heard as they come. Its session
     * token is element 0 of token.
     */
    public GaldrClient otherUser(String user, String password, String[] token, BlockingQueue<Object[]> heard,
                                 String... methods) throws Exception {
        java.util.List<String> names = java.util.Arrays.asList(methods);
        GaldrClient other = new GaldrClient(new ConnectionConfiguration("127.0.0.1", server.getPort(), true, "1", "1", "key"));
        other.setDelegate((GaldrClientDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GaldrClientDelegate.class}, (proxy, m, args) -> {
                    if (names.contains(m.getName())) {
                        heard.add(args);
                    }
                    return m.getReturnType() == boolean.class ? Boolean.FALSE
                            : m.getReturnType() == java.util.List.class ? java.util.Collections.emptyList() : null;
                }));
        // a request the connection layer could not deliver fails with a plain Exception (the
        // stand-in's own refusals are BallyhooExceptions): on a busy machine the other user tries
        // again, as their app would
        Object signedIn = null;
        for (int attempt = 0; attempt < 3 && !(signedIn instanceof Object[]); attempt++) {
            signedIn = settle(other.userAuthenticate(user, password, "d"));
            if (signedIn instanceof com.renvevex.libballyhooj.exceptions.BallyhooException) {
                break;
            }
        }
        if (signedIn instanceof Exception) {
            throw (Exception) signedIn;
        }
        Object[] tokens = (Object[]) signedIn;
        token[0] = (String) tokens[0];
        settle(other.connRegister(token[0], null));
        return other;
    }

    /** The screen a tap on the link (in a mail or message) opens: its VIEW intent, resolved through the app's manifest. */
    public static ActivityController<? extends Activity> tap(String link) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(context.getPackageName());
        ResolveInfo screen = context.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertTrue("no screen of the app takes " + link, screen != null);
        return Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class),
                view.setClassName(context, screen.activityInfo.name));
    }

    /** The next thing heard, running the main looper while waiting (at most 30 s, as waitUntil). */
    public static Object[] next(BlockingQueue<Object[]> heard) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        Object[] event = null;
        while (event == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            event = heard.poll(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("nothing heard", event != null);
        return event;
    }
}
