package com.renvevex.lime;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import androidx.lifecycle.ViewModel;

import com.renvevex.lime.hlsdk.misc.Foreground;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Robolectric makes a new LimeApp for each test but keeps one process: the earlier tests' apps,
 * their ActivityMonitors and activities stay on the process's EventBus and would answer this
 * test's client events (auto sign-in when the client connects, incoming-call notifications) as a
 * device's one app never could. Their screens' view models stay too (no test destroys its
 * activities, so none is cleared): LimeSingleViewModel answers any LogoutEvent by signing the
 * current user out, and the contact lists reload on this test's sign-in. Foreground, one per
 * process, watches only the first test's app's activities. The main looper an earlier test left
 * is emptied, and with it the message the bus's main-thread delivery may still be waiting for. A
 * test that drives the app's client starts from the current app, before it opens any screen.
 */
public final class EarlierTestApps {

    private EarlierTestApps() {
    }

    /**
     * Unregisters the earlier tests' apps, ActivityMonitors, activities and view models from the
     * EventBus, has its main-thread delivery go on, and has Foreground watch the current app's
     * activities.
     */
    public static void leaveOnly(Application current) throws ReflectiveOperationException {
        Foreground.instance = null;
        Foreground.init(current);
        Field monitorField = LimeApp.class.getDeclaredField("activityMonitor");
        monitorField.setAccessible(true);
        Object monitor = current instanceof LimeApp ? monitorField.get(current) : null;
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        EventBus bus = EventBus.getDefault();
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(bus)).keySet())) {
            boolean earlier = subscriber instanceof Activity || subscriber instanceof ViewModel
                    || (subscriber instanceof Application && subscriber != current)
                    || (subscriber instanceof ActivityMonitor && subscriber != monitor);
            if (earlier)
                bus.unregister(subscriber);
        }
        // the view models' factory, one a process, keeps the first test's app, whose settings an
        // AndroidViewModel (the contacts' tabs) would read: it is made again for the current app
        Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
        factory.setAccessible(true);
        factory.set(null, null);
        // the bus hands events posted on other threads (the client's CONNECTED, on which the app
        // signs a returning user in) to the main looper by one message, and sends no other while
        // that one is pending; Robolectric empties the main looper after each test, and a message
        // an earlier test left there would leave this test's events undelivered: it is sent again
        Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Handler poster = (Handler) posterField.get(bus);
        Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        synchronized (poster) {
            if (active.getBoolean(poster) && !poster.hasMessages(0))
                poster.sendMessage(poster.obtainMessage());
        }
    }
}
