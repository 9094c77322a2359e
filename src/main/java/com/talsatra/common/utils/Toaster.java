/*
 * Every public method ends in the private show, which reads the application context, drops null
 * messages and posts the toast through one shared main-looper handler; the resource variants
 * resolve their string first.
 */
package com.talsatra.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.talsatra.common.BaseTalsaTraApplication;

/**
 * Shows toasts from any thread (they are posted to the main thread). The "for dev" toasts show
 * only in debug builds.
 */
public class Toaster {
    /**
     * Created once when the class loads, and bound to the main looper whichever thread loads it.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void show(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void show(@StringRes int messageId) {
        show(BaseTalsaTraApplication.getContext().getString(messageId), Toast.LENGTH_LONG);
    }

    public static void showShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showShort(@StringRes int messageId) {
        show(BaseTalsaTraApplication.getContext().getString(messageId), Toast.LENGTH_SHORT);
    }

    public static void showForDev(String message) {
        if (isDebuggable()) {
            show(message, Toast.LENGTH_SHORT);
        }
    }

    public static void showForDevDebug(String message) {
        if (isDebuggable()) {
            Log.d("Toaster", message);
            show(message, Toast.LENGTH_SHORT);
        }
    }

    private static boolean isDebuggable() {
        Context context = BaseTalsaTraApplication.getContext();
        // Reads the debuggable flag of the running app, so the check follows the installed build;
        // with no context yet it reports false.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static void show(final String message, final int duration) {
        final Context context = BaseTalsaTraApplication.getContext();
        if (context == null || message == null) {
            return;
        }
        // The context and message are captured before posting, so the toast is later made on the
        // main thread with the values checked here.
        sMainHandler.post(() -> Toast.makeText(context, message, duration).show());
    }
}
