/*
 * Tracks activity classes in one static synchronized list: callers add an activity when it
 * registers and remove it when it goes away, and getActive returns the earliest class still
 * listed, or null when the list is empty.
 */
package com.renvevex.lime.models;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores the classes of the currently registered activities.
 */
public final class CurrentActivity {

    private static final List<Class<? extends Activity>> ACTIVITY_LIST =
            Collections.synchronizedList(new ArrayList<>());

    private CurrentActivity() {
    }
    public static void add(final Activity activity) {
        ACTIVITY_LIST.add(activity.getClass());
    }
    public static boolean remove(final Activity activity) {
        // List removal drops only the first equal class, so two live instances of one class need
        // two removes before it disappears.
        return ACTIVITY_LIST.remove(activity.getClass());
    }
    public static boolean isActive() {
        return !ACTIVITY_LIST.isEmpty();
    }
    public static Class<? extends Activity> getActive() {
        // Holding the list's lock keeps the emptiness check and get(0) together, so a concurrent
        // remove cannot empty the list between them.
        synchronized (ACTIVITY_LIST) {
            if (isActive()) {
                return ACTIVITY_LIST.get(0);
            }
            return null;
        }
    }
}
