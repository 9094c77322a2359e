/*
 * Tracks whether the app is in the foreground, as a singleton registered for activity lifecycle
 * callbacks. onActivityStarted records the current activity and switches to foreground. A pause
 * schedules a delayed background check and a stop runs the check at once, while a resume or start
 * cancels any check still pending. checkBackground switches to background only when the activity
 * it checks is still the recorded current one. Listeners hear of each switch, and any that ask for
 * auto-removal are dropped after that notification.
 */
package com.renvevex.lime.hlsdk.misc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * Milliseconds a pause waits before checking for background; a resume, start or stop inside
     * that time cancels the check.
     */
    public static final long CHECK_DELAY = 2000;
    public static Foreground instance;
    /**
     * Copy-on-write lets listeners be added or removed while a notification loop iterates over its
     * snapshot.
     */
    public List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * singleton, and that thread must have one.
     */
    public Handler handler = new Handler();
    public boolean foreground;
    /**
     * Only the most recent delayed check is kept, since each pause overwrites it.
     */
    public Runnable pendingCheck;
    /**
     * Held weakly so a finished activity can be collected. It stays empty until the first
     * onActivityStarted.
     */
    public WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Creates and registers the singleton only on the first call; later calls ignore the
     * application passed in.
     */
    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Application application) {
        if (instance == null) {
            init(application);
        }

        return instance;
    }

    /**
     * Works only after init or get(Application) has run once.
     */
    public static Foreground get() {
        if (instance == null) {
            throw new IllegalStateException(
                    "Foreground is not initialised - first invocation must use parameterised init/get");
        }

        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Cancels a check that a pause scheduled, for example when the same activity resumes
        // within CHECK_DELAY.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // A pause caused by a configuration change schedules nothing, because the recreated
        // activity will be started again.
        if (!activity.isChangingConfigurations()) {
            // The posted check captures only a weak reference. If the activity is collected first,
            // the check receives null and keeps the foreground state.
            WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
            handler.postDelayed(pendingCheck = () -> {
                    checkBackground(activityWeakReference.get());
            }, CHECK_DELAY);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The stop answers the question directly, so any delayed check is dropped first.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }

        checkBackground(activity);
    }

    /**
     * Switches to background only when the app is in the foreground and the activity is non-null,
     * is the one last started, and is not changing configuration. For example, A starts, then B
     * starts and becomes current, then A stops; A is not current, so the app stays in the
     * foreground.
     */
    public final void checkBackground(Activity activity) {
        if (foreground) {
            if ((activity != currentActivity.get()) || (activity == null) || (activity.isChangingConfigurations())) {
                Timber.i("still foreground");
            } else {
                foreground = false;
                Timber.w("went background");
                // Auto-removed listeners are collected and removed after the loop, so each one is
                // still told of this switch.
                List<Listener> removeList = new ArrayList<>(listeners.size());
                for (Listener l : listeners) {
                    l.onBecameBackground();
                    if (l.shouldAutoRemove()) {
                        removeList.add(l);
                    }
                }
                listeners.removeAll(removeList);
                removeList.clear();
            }
        } else {
            Timber.i("still background");
        }
    }

    @Nullable
    public Activity getCurrent() {
        return currentActivity.get();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Every start becomes the current activity, even if no switch follows.
        currentActivity = new WeakReference<>(activity);
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }

        // Listeners are notified only on a switch from background; a start while already in the
        // foreground only logs.
        if (!foreground && !activity.isChangingConfigurations()) {
            foreground = true;
            Timber.w("became foreground");
            List<Listener> removeList = new ArrayList<>(listeners.size());
            for (Listener l : listeners) {
                l.onBecameForeground();
                if (l.shouldAutoRemove()) {
                    removeList.add(l);
                }
            }
            listeners.removeAll(removeList);
            removeList.clear();
        } else {
            Timber.i("still foreground");
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    /**
     * shouldAutoRemove is read right after each callback, and true unregisters the listener after
     * that one notification.
     */
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();

        boolean shouldAutoRemove();
    }
}
