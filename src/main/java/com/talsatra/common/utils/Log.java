package com.talsatra.common.utils;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

/**
 * Provides a wrapper to easily enable and disable logs and crashlytics exception and logs sending.
 */
public class Log {
    /**
     * Manual switch to enable / disable the debug logs.
     * */
    public static final boolean DEBUG = false;
    /**
     * Crashlytics custom key that holds Build.DISPLAY. It is set by e(tag, msg, throwable).
     */
    public static final String CRASHLYTICS_KEY_FIRMWARE = "Firmware";

    public static final class Logging {
        public static final String TAG_SENSORS = "Sensors";
        public static final String TAG_CAMERA = "Camera";
        public static final String TAG_JOB_TRACKING = "JobTracking";
        public static final long LOG_FLAG_NONE = 0;
        /**
         * These masks use int shifts widened to long. That is fine up to 1 << 30; higher bits
         * would need 1L <<.
         */
        public static final long LOG_FLAG_GENERAL = 1 << 0;
        public static final long LOG_FLAG_LIFECYCLE = 1 << 1;
        public static final long LOG_FLAG_REST = 1 << 2;
        public static final long LOG_FLAG_QB = 1 << 3;
        public static final long LOG_FLAG_OPEN_TALK = 1 << 4;
        public static final long LOG_FLAG_AR = 1 << 5;
        public static final long LOG_FLAG_SENSORS = 1 << 6;
        /**
         * With LOG_FLAGS set to NONE, isLogEnabled is always false. The flag-based v/d/i methods
         * then log only when DEBUG is true.
         */
        public static final long LOG_FLAGS = LOG_FLAG_NONE;

        public static boolean isLogEnabled(long flags) {
            // A mask matches if it shares any bit with LOG_FLAGS. For example, LOG_FLAGS =
            // GENERAL|REST (5) and flags = REST (4) gives 4 > 0, so it matches.
            return ((LOG_FLAGS & flags) > 0);
        }
    }

    /**
     * Checks if debug flags are turned on and if they are sends the log message by android log.
     * The string is not concatenated since the message will only be logged if there is one of the flags set.
     * @param logFlags flags, if one of them is enabled the message will be logged
     * @param tag     Tag of the message
     * @param message Message that will be added to the log
     */
    public static void v(long logFlags, @NonNull String tag, @NonNull String message) {
        if (Logging.isLogEnabled(logFlags) || DEBUG) {
            android.util.Log.v(tag, message);
        }
    }

    public static void v(@NonNull String tag, @NonNull String message) {
        if (DEBUG) {
            android.util.Log.v(tag, message);
        }
    }

    /**
     * Checks if debug flags are turned on and if they are sends the log message by android log.
     * The string is not concatenated since the message will only be logged if there is one of the flags set.
     * @param logFlags flags, if one of them is enabled the message will be logged
     * @param tag     Tag of the message
     * @param message Message that will be added to the log
     */
    public static void d(long logFlags, @NonNull String tag, @NonNull String message) {
        if (Logging.isLogEnabled(logFlags) || DEBUG) {
            android.util.Log.d(tag, message);
        }
    }

    public static void d(@NonNull String tag, @NonNull String message) {
        if (DEBUG) {
            android.util.Log.d(tag, message);
        }
    }

    /**
     * Checks if debug flags are turned on and if they are sends the log message by android log.
     * The string is not concatenated since the message will only be logged if there is one of the flags set.
     * @param logFlags flags, if one of them is enabled the message will be logged
     * @param tag     Tag of the message
     * @param message Message that will be added to the log
     */
    public static void i(long logFlags, @NonNull String tag, @NonNull String message) {
        if (Logging.isLogEnabled(logFlags) || DEBUG) {
            android.util.Log.i(tag, message);
        }
    }

    public static void i(@NonNull String tag, @NonNull String message) {
        if (DEBUG) {
            android.util.Log.i(tag, message);
        }
    }

    /**
     * Always logged, whatever DEBUG says. The message also goes to the Crashlytics log, but the
     * tag does not.
     */
    public static void w(@NonNull String tag, @NonNull String message) {
        android.util.Log.w(tag, message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Sends the {@code msg} as e message in log level error.
     * @param tag Tag for the msg.
     * @param msg Users message.
     */
    public static void e(@NonNull String tag, @NonNull String msg) {
        android.util.Log.e(tag, msg);
        FirebaseCrashlytics.getInstance().log(msg);
    }

    /**
     * Sends the {@code msg} or throwable as e message in log level error. Then saves the log message or exception using crashlytics.
     * @param tag       Tag for the msg.
     * @param msg       Users message.
     * @param throwable Exception.
     */
    public static void e(@NonNull String tag, @NonNull String msg, @Nullable Throwable throwable) {
        // Writes to logcat with or without the stack trace. The throwable is recorded in
        // Crashlytics as a non-fatal, and the firmware key is refreshed on every call.
        if (throwable == null) {
            android.util.Log.e(tag, msg);
        } else {
            android.util.Log.e(tag, msg, throwable);
        }
        FirebaseCrashlytics.getInstance().log(msg);
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }

        FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_FIRMWARE, Build.DISPLAY);
    }

    /**
     * Only goes to logcat; nothing is sent to Crashlytics. Each extra item is appended as ",
     * item".
     */
    public static void e(@NonNull String tag, @NonNull String msg, @NonNull List<String> extra) {
        StringBuilder builder = new StringBuilder(msg);
        for (String l : extra) {
            builder.append(", ").append(l);
        }
        android.util.Log.e(tag, builder.toString());
    }

    /**
     * Sends the message to the remote log records.
     */
    public static void logRemoteAndLocal(String tag, String msg) {
        // Only the Crashlytics log receives msg here. The tag is not used.
        FirebaseCrashlytics.getInstance().log(msg);
    }
}
