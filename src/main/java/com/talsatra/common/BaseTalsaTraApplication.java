/*
 * Application base that, on creation, records the firmware build string in Crashlytics, stores
 * itself and a Handler in static fields, and sets up job scheduling, image loading, device info,
 * Stetho and translation listening. It also tracks an integer app state whose changes are
 * debounced through that shared Handler. Each setAppState call cancels the pending change and
 * posts a new one after a delay, and a change that is applied is sent as a local broadcast
 * carrying the new state. Translation loads are forwarded as events on the bus, and subclasses
 * supply the call and session collaborators through abstract getters.
 */
package com.talsatra.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.evernote.android.job.JobManager;
import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.help_lightning.TorvaTorActiveSessionsHandler;
import com.talsatra.common.help_lightning.TorvaTorApiProvider;
import com.talsatra.common.help_lightning.TorvaTorConfigurationProvider;
import com.talsatra.common.help_lightning.TorvaTorInCallHandler;
import com.talsatra.common.help_lightning.TorvaTorNotificationHelper;
import com.talsatra.common.help_lightning.TorvaTorWorkboxManager;
import com.talsatra.common.help_lightning.call.TorvaTorCallManager;
import com.talsatra.common.job.core.FBCommonJobCreator;
import com.talsatra.common.managers.StethoManager;
import com.talsatra.common.utils.BrandingManager;
import com.talsatra.common.utils.DeviceInfoManager;
import com.talsatra.common.utils.ImageManager;
import com.talsatra.common.utils.Log;
import com.talsatra.translationrepository.OnTranslationLoadEventListener;
import com.talsatra.translationrepository.TranslationManager;
import com.talsatra.translationrepository.event.TranslationUpdatedEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvevex.lime.hlsdk.core.android_util.miniview.CallViewHolder;

import java.util.concurrent.TimeUnit;

public abstract class BaseTalsaTraApplication extends MultiDexApplication implements OnTranslationLoadEventListener {
    private static final String LOG_TAG = "BaseTalsaTraApplication";
    /**
     * Default debounce for app state changes: two seconds, i.e. 2000 ms.
     */
    public static final int APP_STATE_CHANGED_THRESHOLD_IN_MSEC = (int) TimeUnit.SECONDS.toMillis(2);
    public static final String INTENT_ACTION_APP_STATE_CHANGED = "action.app.state_changed";
    public static final String INTENT_EXTRA_APP_STATE = "extra.app.state";
    // Reuse of context in Application is OK :
    @SuppressLint("StaticFieldLeak")
    protected static BaseTalsaTraApplication sInstance;
    /**
     * Created in onCreate, which runs on the main thread, so it posts to the main looper. Every
     * state method dereferences it, so they must not run before onCreate.
     */
    protected static Handler sMainAppHandler;
    /**
     * The single pending state change, or null; it is shared so that a newer request can cancel an
     * older one before it fires.
     */
    private static Runnable sSetAppStateTimer;
    // Initial app state before any state change was applied
    private static int sAppState = 3;
    protected static AppType msAppType;

    public BaseTalsaTraApplication() {
        super();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "OnCreate()");
        initCrashlytics();
        // Must be set before initSingletons, because the job manager, image manager and Stetho are
        // all initialised with sInstance.
        sInstance = this;

        sMainAppHandler = new Handler();

        initSingletons();

        // Runs after initSingletons, because JobManager.instance() needs the JobManager.create
        // call made in initEvernoteJobManager.
        addEvernoteJobCreator();
    }

    private void initCrashlytics() {
        FirebaseCrashlytics.getInstance().setCustomKey("Firmware", Build.DISPLAY);
    }

    private void initSingletons() {
        initEvernoteJobManager();
        ImageManager.initInstance(sInstance);
        DeviceInfoManager.initialize();
        StethoManager.initStetho(sInstance);
        TranslationManager.INSTANCE.registerBroadcastReceiver(this);
        TranslationManager.INSTANCE.setOnTranslationLoadEventListener(this);
    }

    public BrandingManager getBrandingManager() {
        return BrandingManager.getInstance();
    }

    /**
     * @return Instance of talsatra app request manager
     */
    public RequestManager initRequestManager() {
        return new RequestManager();
    }

    private static void initEvernoteJobManager() {
        JobManager.create(sInstance);
    }

    /**
     * Overrides must call super so the common job creator stays registered alongside any
     * app-specific one.
     */
    @CallSuper
    protected void addEvernoteJobCreator() {
        JobManager.instance().addJobCreator(new FBCommonJobCreator());
    }

    public static Context getContext() {
        return sInstance;
    }

    public static BaseTalsaTraApplication.AppType getAppType() {
        return msAppType;
    }

    public static Handler getMainAppHandler() {
        return sMainAppHandler;
    }

    public static void setAppState(int appStateEvent) {
        setAppState(appStateEvent, APP_STATE_CHANGED_THRESHOLD_IN_MSEC);
    }

    /**
     * Cancels any debounced change and applies foreground at once. Unlike the delayed path, it
     * broadcasts even when the state is already 1.
     */
    public static void setAppForegroundImmediately() {
        getMainAppHandler().removeCallbacks(sSetAppStateTimer);
        sSetAppStateTimer = null;
        // 1 is the foreground app state
        changeAppState(1);
    }

    /**
     * Worked case: at t=0 setAppState(2) posts a change, and at t=1s setAppState(1) removes it and
     * posts its own. Only the second runs, at t=3s, and if sAppState is already 1 by then nothing
     * is broadcast. Rapid flips therefore collapse into the last request.
     */
    private static void setAppState(int appStateEvent, final int delay) {
        Log.d(LOG_TAG, "setAppState(), newAppState=" + appStateEvent + " previousAppState=" + sAppState);
        final int newAppState = appStateEvent;
        getMainAppHandler().removeCallbacks(sSetAppStateTimer);
        sSetAppStateTimer = () -> {
            sSetAppStateTimer = null;
            // The comparison uses the state at fire time, not at post time, so a state set
            // meanwhile by setAppForegroundImmediately suppresses a redundant broadcast.
            if (sAppState == newAppState) {
                return;
            }
            changeAppState(newAppState);
        };
        getMainAppHandler().postDelayed(sSetAppStateTimer, delay);

    }

    private static void changeAppState(int newAppState) {
        sAppState = newAppState;
        broadcastAppStateChanged();
    }

    public static int getAppState() {
        return sAppState;
    }

    /**
     * LocalBroadcastManager delivers only to receivers inside this process. Listeners read the new
     * state from INTENT_EXTRA_APP_STATE.
     */
    private static void broadcastAppStateChanged() {
        Intent intent = new Intent(INTENT_ACTION_APP_STATE_CHANGED);
        intent.putExtra(INTENT_EXTRA_APP_STATE, sAppState);
        LocalBroadcastManager.getInstance(sInstance).sendBroadcast(intent);
    }

    public static BaseTalsaTraApplication getInstance() {
        return sInstance;
    }

    /**
     * Called by TranslationManager through the listener registered in initSingletons; bus
     * subscribers receive a TranslationUpdatedEvent.
     */
    @Override
    public void onTranslationLoad() {
        FBEventBus.getBus().post(new TranslationUpdatedEvent());
    }

    public enum AppType {
        GLASSES,
        CLIENT
    }

    public abstract boolean isArSceneUploadRunning(String arSceneId);

    /**
     * Subclasses provide these call, session and workbox collaborators; this class only declares
     * them.
     */
    public abstract TorvaTorInCallHandler getHLInCallHandler();

    public abstract TorvaTorApiProvider getHLApiProvider();

    public abstract TorvaTorCallManager getHLCallManager();

    public abstract CallViewHolder getCallViewHolder();

    public abstract TorvaTorActiveSessionsHandler getHLActiveSessionHandler();

    public abstract TorvaTorConfigurationProvider getHLConfigurationProvider();

    public abstract TorvaTorNotificationHelper getHLNotificationHelper();

    public abstract TorvaTorWorkboxManager getHLWorkboxManager();
}
