/*
 * Sets up the process in a fixed order in onCreate: Firebase, the base class, logging, foreground
 * tracking and the default event bus first, then the SDK client and its hosts, then the Dagger
 * graphs that inject this class, and last the bus subscriptions, so no event reaches a half-wired
 * object. Each session event goes to a CallHandlingService chosen by whichever activity is in
 * front when it arrives, workbox events become WorkManager work or go to the events processor, and
 * the base-class getters return the handlers the shared code needs.
 */
package com.renvevex.lime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Configuration;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.renvevex.lime.annotation.CallHandling;
import com.renvevex.lime.controllers.ClientActivity;
import com.renvevex.lime.di.AppComponent;
import com.renvevex.lime.di.DaggerAppComponent;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.client.HLSDKConfig;
import com.renvevex.lime.hlsdk.client.events.OnSessionCreatedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestAcceptedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestDeclinedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestedBallyhooEvent;
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageDeliveryStatusEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageReadEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageUpdatedEvent;
import com.renvevex.lime.hlsdk.client.events.WorkboxUpdatedEvent;
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser;
import com.renvevex.lime.hlsdk.core.android_util.miniview.CallViewHolder;
import com.renvevex.lime.hlsdk.di.DaggerHolder;
import com.renvevex.lime.hlsdk.misc.Environment;
import com.renvevex.lime.hlsdk.misc.Foreground;
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;
import com.renvevex.lime.message.di.SessionData;
import com.renvevex.lime.message.di.SessionMessageComponent;
import com.renvevex.lime.misc.NotificationUtil;
import com.renvevex.lime.misc.field_bit.HLActiveSessionsHandler;
import com.renvevex.lime.misc.field_bit.HLCallManager;
import com.renvevex.lime.misc.field_bit.HLConfigurationProvider;
import com.renvevex.lime.misc.field_bit.HLNotificationHelper;
import com.renvevex.lime.misc.field_bit.HLWorkboxManager;
import com.renvevex.lime.models.DataCenterChanger;
import com.renvevex.lime.services.CallHandlingService;
import com.renvevex.lime.services.CallHandlingServiceType;
import com.renvevex.lime.services.HLApiProvider;
import com.renvevex.lime.services.HLInCallHandler;
import com.renvevex.lime.services.HLInCallService;
import com.renvevex.lime.services.WorkboxEventsProcessor;
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker;
import com.renvevex.lime.worker.LimeWorkerFactory;
import com.talsatra.baseclient.application.TalsaTraBaseClientApplication;
import com.talsatra.common.help_lightning.TorvaTorActiveSessionsHandler;
import com.talsatra.common.help_lightning.TorvaTorApiProvider;
import com.talsatra.common.help_lightning.TorvaTorConfigurationProvider;
import com.talsatra.common.help_lightning.TorvaTorInCallHandler;
import com.talsatra.common.help_lightning.TorvaTorNotificationHelper;
import com.talsatra.common.help_lightning.TorvaTorWorkboxManager;
import com.talsatra.common.help_lightning.call.TorvaTorCallManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * The application: builds the SDK and the app's Dagger graphs, hands the worker factory to
 * WorkManager, watches the activities through ActivityMonitor and turns the Ballyhoo session and
 * workbox events into the app's calls, notifications and workers.
 */
public class LimeApp extends TalsaTraBaseClientApplication implements Configuration.Provider {

    /** The incoming call notification is posted under the id NotificationUtil cancels. */
    private static final int INCOMING_CALL_NOTIFICATION_ID = 2;

    /**
     * Set only in onCreate, so the static helpers below that use it need onCreate to have run
     * first.
     */
    public static AppComponent appComponent;

    /** Set again on logout, so the next user sees the tutorial. */
    public static boolean showTutorial = true;

    /**
     * Built lazily by plusSessionMessageComponent and held until clearSessionMessageComponent
     * drops it.
     */
    private static SessionMessageComponent sessionMessageComponent;

    @Inject
    LimeWorkerFactory limeWorkerFactory;

    @Inject
    HLWorkboxManager workboxManager;

    @Inject
    WorkboxEventsProcessor workboxEvensProcessor;

    private final ActivityMonitor activityMonitor = new ActivityMonitor();

    public static Context getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // The base class reports to Crashlytics first thing; FirebaseInitProvider has normally
        // initialised Firebase by now, and this returns that instance (a host that runs no
        // providers gets it here).
        FirebaseApp.initializeApp(this);
        super.onCreate();
        Timber.plant(new HLDebugTree(this));
        Foreground.init(this);
        // The default bus can be installed only before anything first calls EventBus.getDefault();
        // once it exists, installDefaultEventBus throws instead, so this must come before the
        // client and the subscribers below.
        installEventBus();

        HLClient.INSTANCE.init(this);
        HLClient.INSTANCE.setInCallService(HLInCallService.class);
        configureClient();

        // Injection fills the three @Inject fields; the wiring below reads them, so it must come
        // after this line.
        appComponent = DaggerAppComponent.factory().create(DaggerHolder.INSTANCE.getSdkComponent());
        appComponent.inject(this);

        WorkManager workManager = WorkManager.getInstance(this);
        // The manager and the processor get their repositories and WorkManager by field assignment
        // rather than through the graph, so until these lines run they have none.
        workboxManager.workManager = workManager;
        workboxManager.chatRepository = appComponent.getWorkboxChatRepository();
        workboxManager.workboxRepository = appComponent.getWorkboxRepository();
        workboxEvensProcessor.context = this;
        workboxEvensProcessor.workboxMessagesRepository = appComponent.getWorkboxChatRepository();
        workboxEvensProcessor.workboxRepository = appComponent.getWorkboxRepository();

        NotificationUtil.setupNotificationChannels(this);

        // Activity callbacks and bus subscriptions start only once everything above is wired, so
        // the first event already finds a configured client and injected fields.
        registerActivityLifecycleCallbacks(activityMonitor);
        activityMonitor.registerToEventBus();
        // register throws if this subscriber is already registered, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * The client's hosts for the stored data center, as DataCenterChanger sets them; the Galdr
     * host and port stored in the settings replace them when the client starts
     * (HLAuthenticationHelper.startHLFullClient).
     */
    private void configureClient() {
        Environment.DataCenter dataCenter = Environment.DataCenter.getDataCenterFromLabel(
                DataCenterChanger.INSTANCE.getCurrentDataCenter(this));
        // When the stored data center has no host map, both hosts stay null and are passed on as
        // null.
        Map<String, String> hosts = Environment.ENVIRONMENT_CONFIG.get(dataCenter.getLabel());
        String fermataHost = hosts != null ? hosts.get(Environment.FERMATA_HOST) : null;
        String ballyhooHost = hosts != null ? hosts.get(Environment.BALLYHOO_HOST) : null;
        HLClient.INSTANCE.setConfig(new HLSDKConfig(null, fermataHost, "mtftbxnfdecxumjyz0pwvmsvv090dz09", ballyhooHost, 443, true));
    }

    /**
     * The default bus is built once per process with the app's and the SDK's subscriber indexes.
     */
    private static void installEventBus() {
        try {
            EventBus.builder()
                    .addIndex(new HLEventBusIndex())
                    .addIndex(new com.renvevex.lime.hlsdk.HLEventBusIndex())
                    .installDefaultEventBus();
        } catch (EventBusException e) {
            // A second call in the same process lands here and keeps the bus that is already
            // installed, indexes included.
            Timber.d("EventBus already installed");
        }
    }

    /**
     * WorkManager starts on first use and builds its workers with the app's factory; the factory
     * is there once onCreate has injected this application.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        Configuration.Builder builder = new Configuration.Builder();
        // Without the factory, the builder's default worker factory is used, which cannot supply
        // anything the app's factory would inject.
        if (limeWorkerFactory != null)
            builder.setWorkerFactory(limeWorkerFactory);
        else
            Timber.e("WorkManager started before LimeApp was injected");
        return builder.build();
    }

    public static SessionMessageComponent plusSessionMessageComponent(SessionData sessionData) {
        // Only the first call's sessionData is used; later calls get the same component whatever
        // they pass, until clearSessionMessageComponent resets it.
        if (sessionMessageComponent == null)
            sessionMessageComponent = appComponent.sessionMessageComponent().create(sessionData);
        return sessionMessageComponent;
    }

    public static void clearSessionMessageComponent() {
        sessionMessageComponent = null;
    }

    public void authenticateUsernamePassword(ClientActivity activity, String username, String password) {
        activityMonitor.authenticateUsernamePassword(activity, username, password);
    }

    public void authenticateOauthToken(ClientActivity activity, String authToken, String refreshToken) {
        activityMonitor.authenticateOauthToken(activity, authToken, refreshToken);
    }

    public void onAuthenticationSuccess(Activity activity, HLAuthenticatedUser user) {
        activityMonitor.onAuthenticationSuccess(activity, user);
    }

    /**
     * The resumed activity chooses how calls are handled through its CallHandling annotation;
     * without one, the default handling rings.
     */
    private CallHandlingService getCallHandlingService() {
        Activity current = Foreground.get().getCurrent();
        // When no activity is in front, current is null and the DEFAULT handling is used.
        CallHandling callHandling = current != null
                ? current.getClass().getAnnotation(CallHandling.class)
                : null;
        CallHandlingServiceType type = callHandling != null
                ? callHandling.service()
                : CallHandlingServiceType.DEFAULT;
        // The type is read again for each event, so the same event can be handled differently
        // depending on which activity is in front.
        return type.create();
    }

    @Subscribe
    public void onRefreshed(RefreshUserEvent event) {
        // A failed refresh leaves the push id as it is.
        if (!event.isSuccess())
            return;
        // The push id is registered again under the refreshed user.
        String registrationId = SharedPrefsUtil.Companion.readSharedSetting(this, "registration_id", (String) null);
        // A missing setting reads as null and, like an empty one, sends nothing.
        if (!TextUtils.isEmpty(registrationId))
            HLClient.INSTANCE.setDevicePushId(registrationId);
    }

    @Subscribe
    public void onSessionCreated(OnSessionCreatedBallyhooEvent event) {
        getCallHandlingService().handleSessionCreated(this, event);
    }

    @SuppressLint("MissingPermission")
    @Subscribe
    public void onSessionVideoRequested(OnSessionVideoRequestedBallyhooEvent event) {
        Notification notification = getCallHandlingService().handleSessionVideoRequested(this, event);
        if (notification != null)
            NotificationManagerCompat.from(this).notify(INCOMING_CALL_NOTIFICATION_ID, notification);
    }

    @Subscribe
    public void onSessionVideoRequestAccepted(OnSessionVideoRequestAcceptedBallyhooEvent event) {
        getCallHandlingService().handleSessionVideoRequestAccepted(this, event);
    }

    @Subscribe
    public void onSessionVideoRequestDeclined(OnSessionVideoRequestDeclinedBallyhooEvent event) {
        getCallHandlingService().handleSessionVideoRequestDeclined(this, event);
    }

    @Subscribe
    public void onSessionVideoRequestCanceled(OnSessionVideoRequestCanceledBallyhooEvent event) {
        // The ringing notification is removed before the service is told, whichever handling the
        // front activity chooses.
        NotificationUtil.cancelIncomingCallNotification(this);
        getCallHandlingService().handleSessionVideoRequestCanceled(this, event);
    }

    @Subscribe
    public void onWorkboxUpdatedEvent(WorkboxUpdatedEvent event) {
        // The id goes through its string form; a value that is not a plain int string makes
        // parseInt throw NumberFormatException, and no work is queued.
        int workboxId = Integer.parseInt(event.getWorkboxId().toString());
        // The unique name is per workbox and REPLACE cancels work still queued or running under
        // it, so two updates for workbox 7 in quick succession end with only the second request
        // doing the update.
        WorkManager.getInstance(this).enqueueUniqueWork(
                UpdateSingleWorkboxWorker.Companion.getUniqueName(workboxId),
                ExistingWorkPolicy.REPLACE,
                UpdateSingleWorkboxWorker.Companion.createRequest(workboxId)
        );
    }

    @Subscribe
    public void onWorkboxMessageUpdatedEvent(WorkboxMessageUpdatedEvent event) {
        // Whether the app is in the background is read when the event arrives and passed to the
        // processor with it.
        workboxEvensProcessor.processWorkboxMessageUpdatedEvent(
                WorkManager.getInstance(this), event, Foreground.get().isBackground());
    }

    @Subscribe
    public void onWorkboxMessageReadEvent(WorkboxMessageReadEvent event) {
        workboxEvensProcessor.processWorkboxMessageReadEvent(event, WorkManager.getInstance(this));
    }

    @Subscribe
    public void onWorkboxMessageDeliveryEvent(WorkboxMessageDeliveryStatusEvent event) {
        workboxEvensProcessor.processWorkboxMessageDeliveryEvent(event);
    }

    /** The client schedules no AR scene uploads, so none is ever running. */
    @Override
    public boolean isArSceneUploadRunning(String arSceneId) {
        return false;
    }

    @Override
    public TorvaTorInCallHandler getHLInCallHandler() {
        // This and the getters below hand the base class fixed singletons, except the workbox
        // manager.
        return HLInCallHandler.INSTANCE;
    }

    @Override
    public TorvaTorApiProvider getHLApiProvider() {
        return HLApiProvider.INSTANCE;
    }

    @Override
    public TorvaTorCallManager getHLCallManager() {
        return HLCallManager.INSTANCE;
    }

    @Override
    public CallViewHolder getCallViewHolder() {
        return HLClient.INSTANCE;
    }

    @Override
    public TorvaTorActiveSessionsHandler getHLActiveSessionHandler() {
        return HLActiveSessionsHandler.INSTANCE;
    }

    @Override
    public TorvaTorConfigurationProvider getHLConfigurationProvider() {
        return HLConfigurationProvider.INSTANCE;
    }

    @Override
    public TorvaTorNotificationHelper getHLNotificationHelper() {
        return HLNotificationHelper.INSTANCE;
    }

    @Override
    public TorvaTorWorkboxManager getHLWorkboxManager() {
        // This is the injected instance, so it stays null if called before onCreate has run its
        // injection.
        return workboxManager;
    }
}
