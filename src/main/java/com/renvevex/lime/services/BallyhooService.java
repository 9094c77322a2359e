/*
 * Service that, while it exists, listens on the default EventBus for contact requests and posts a
 * notification for incoming ones. onCreate injects appNameRepository through the service component
 * and only then registers for events, and onDestroy unregisters. The service is started rather
 * than bound, and the system does not restart it on its own after killing it.
 */
package com.renvevex.lime.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.renvevex.lime.LimeApp;
import com.renvevex.lime.R;
import com.renvevex.lime.hlsdk.client.events.ContactRequestAddedEvent;
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;
import com.renvevex.lime.hlsdk.models.Direction;
import com.renvevex.lime.misc.NotificationUtil;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class BallyhooService extends Service {

    @Override
    public void onCreate() {
        // Injection comes before registration so that appNameRepository is already set when the
        // first event reaches onContactRequestAdded.
        LimeApp.appComponent.limeServiceComponent().create().inject(this);
        Timber.d("onCreate");
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand");
        // With START_NOT_STICKY, a service the system has killed is only recreated when a new
        // start intent arrives.
        return Service.START_NOT_STICKY;
    }

    @Subscribe()
    public void onContactRequestAdded(ContactRequestAddedEvent event) {
        // Outgoing requests produce no notification.
        if (event.direction == Direction.INCOMING) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                String title = getResources()
                        .getString(R.string.FRIEND_REQUEST_TITLE, appNameRepository.getAppName());
                String body = getResources()
                        .getString(R.string.FRIEND_REQUEST_BODY, event.contactRequest.getName());
                // The fixed id 1 makes each new request notification replace the previous one
                // instead of adding another.
                nm.notify(1, NotificationUtil.buildContactRequestNotification(this, title, body));
            }
        }
    }

    @Inject
    AppNameRepository appNameRepository;



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service is only reached through start
        // intents.
        return null;
    }
}
