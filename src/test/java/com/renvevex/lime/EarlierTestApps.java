package com.renvevex.lime;

import android.app.Activity;
import android.app.Application;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Robolectric makes a new LimeApp for each test but keeps one process: the earlier tests' apps,
 * their ActivityMonitors and activities stay on the process's EventBus and would answer this
 * test's client events (auto sign-in when the client connects, incoming-call notifications) as a
 * device's one app never could. A test that drives the app's client starts from the current app.
 */
public final class EarlierTestApps {

    private EarlierTestApps() {
    }

    /** Unregisters the earlier tests' apps, ActivityMonitors and activities from the EventBus. */
    public static void leaveOnly(Application current) throws ReflectiveOperationException {
        Field monitorField = LimeApp.class.getDeclaredField("activityMonitor");
        monitorField.setAccessible(true);
        Object monitor = current instanceof LimeApp ? monitorField.get(current) : null;
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        EventBus bus = EventBus.getDefault();
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(bus)).keySet())) {
            boolean earlier = subscriber instanceof Activity
                    || subscriber instanceof androidx.lifecycle.ViewModel
                    || (subscriber instanceof Application && subscriber != current)
                    || (subscriber instanceof ActivityMonitor && subscriber != monitor);
            if (earlier)
                bus.unregister(subscriber);
        }
    }
}
