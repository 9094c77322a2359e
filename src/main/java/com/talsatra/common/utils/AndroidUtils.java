package com.talsatra.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.webkit.WebViewFeature;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.liveVideo.signals.UserStateSignal;
import com.talsatra.common.utils.receivers.navigation.DefaultNavigationReceiver;
import com.talsatra.common.utils.receivers.navigation.DocumentViewingNavigationReceiver;
import com.talsatra.common.utils.receivers.navigation.VideoViewingNavigationReceiver;
import com.talsatra.common.utils.s3uploader.S3Manager;
import com.talsatra.fieldbitcommon.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.internal.common.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import permissions.dispatcher.PermissionUtils;

/**
 * Static helpers only; the private constructor blocks instantiation. Most helpers read the
 * application context from BaseTalsaTraApplication, so they assume it is already set up.
 */
public final class AndroidUtils {

    public static final String TAG = "AndroidUtils";
    public static final String MIME_TYPE_VIDEO_MP4 = "video/mp4";
    public static final String MIME_TYPE_VIDEO_DEFAULT = "video/*";

    public static final int REQUEST_CODE_GOOGLE_API = 2404;

    public static final float DISABLE_VIEW_ALPHA = 0.5f;
    public static final float ELEVATION_CONTENT = 4f;
    public static final float ELEVATION_TOP = 6f;

    /**
     * The wake lock that the intent contains indicates that this is a wakeful intent.
     * When the service processes this kind of intent, it must complete the wakeful intent
     * by calling {@link #completeWakefulIntent(Intent)}
     */
    private static final String INTENT_EXTRA_WAKE_LOCK_ID = "com.talsatra.wake_lock_id";
    /**
     * Maps ids stamped on intents by startWakefulService to their wake locks. Every read and write
     * holds this map's own monitor.
     */
    private static final SparseArray<PowerManager.WakeLock> ACTIVE_WAKE_LOCKS = new SparseArray<>();

    /**
     * Starts at 1 because 0 is the "no id" default that completeWakefulIntent reads back from
     * intents.
     */
    private static int nextWakeLockId = 1;

    private static final List<String> CHINESE_LOCALES = Arrays.asList(
            Locale.SIMPLIFIED_CHINESE.toString(),
            Locale.TRADITIONAL_CHINESE.toString()
    );

    private AndroidUtils() {

    }

    /**
     * Immediately executes the provided Runnable in case its called from main thread, or else posts
     * it via a Handler to be executed on the main thread. This is particularly useful when both
     * areas of the code use the same code, so a simple runOnUiThread isn't mandatory, but calling the Runnable
     * still needs to run on the UI thread.
     */
    public static void runOnUiThread(Runnable r) {
        // On the main thread this runs synchronously, so the caller sees its effects on return.
        // Otherwise it is only queued.
        if (isMainThread())
            r.run();
        else
            BaseTalsaTraApplication.getMainAppHandler().post(r);
    }

    /**
     * Run given r on background thread if we are currently on main thread, else runs r on current thread.
     */
    public static void runOnBackgroundThread(Runnable r) {
        // Off the main thread this blocks the caller until r finishes. Only main-thread callers
        // get an asynchronous run.
        if (!isMainThread()) {
            r.run();
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
        }
    }

    /**
     * Covenience method to check if the code is running in the UI Thread
     */
    public static boolean isMainThread() {
        // True only on the thread that owns the application's main handler looper.
        return BaseTalsaTraApplication.getMainAppHandler().getLooper().getThread() == Thread.currentThread();
    }

    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) BaseTalsaTraApplication.getContext().getSystemService(Context
                .WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static Configuration getConfiguration() {
        return BaseTalsaTraApplication.getContext().getResources().getConfiguration();
    }

    private static IntentSender createNavigationIntentSender(Context context, UserStateSignal.CurrentState currentState) {
        Intent orientationChangeIntent;
        switch (currentState) {
            case VIEW_VIDEO:
                orientationChangeIntent = new Intent(context, VideoViewingNavigationReceiver.class);
                break;
            case VIEW_DOCUMENT:
                orientationChangeIntent = new Intent(context, DocumentViewingNavigationReceiver.class);
                break;
            default:
                orientationChangeIntent = new Intent(context, DefaultNavigationReceiver.class);
        }

        PendingIntent pending;
        // Android 12 and later reject PendingIntents without an explicit mutability flag. Request
        // code 0 means all calls for the same receiver class resolve to one PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getBroadcast(context, 0, orientationChangeIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pending = PendingIntent.getBroadcast(context, 0, orientationChangeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pending.getIntentSender();
    }

    /**
     * Returns null when no frame can be read. Local-url formats go through ImageManager, existing
     * files are opened directly, and anything else is fetched as a remote URL.
     */
    public static Bitmap retrieveVideoFrameFromVideo(String videoPath) {
        if (ImageManager.isLocalUrlFormat(videoPath)) {
            return ImageManager.loadImageSync(videoPath);
        }

        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (new File(videoPath).exists()) {
                mediaMetadataRetriever.setDataSource(videoPath);
            } else {
                Map<String, String> headers = new HashMap<>();
                // The auth cookie is added only when S3Manager requires it, so remote media behind
                // S3 auth can be read.
                if (S3Manager.getInstance().isAuthCookieRequired()) {
                    headers.put("Cookie", S3Manager.getInstance().getAuthCookieStr());
                }
                mediaMetadataRetriever.setDataSource(videoPath, headers);
            }
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        }
        catch (Exception e) {
            Log.e(TAG, "Exception in retrieveVideoFrameFromVideo(), videoPath=" + videoPath, e);
        } finally {
            if (mediaMetadataRetriever != null) {
                // release() declares IOException, so it needs its own catch inside finally.
                try {
                    mediaMetadataRetriever.release();
                }
                catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Safely send broadcast
     */
    public static void sendBroadcastSafely(Intent intent) {
        try {
            BaseTalsaTraApplication.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "Failed sending broadcast intent = " + intent.toString(), e);
        }
    }

    /**
     * Creates a non reference counted partial wake lock and acquires it.
     *
     * @return the acquired wake lock, or {@code null} if it could not be acquired
     */
    @SuppressLint("WakelockTimeout")
    @Nullable
    public static PowerManager.WakeLock acquireWakeLock(@NonNull Context context, @NonNull String tag, long timeOutInMillis) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // Not reference counted, so one release() frees the lock however many times acquire was
        // called.
        wakeLock.setReferenceCounted(false);

        boolean acquiredSuccess = acquireWakeLock(context, wakeLock, timeOutInMillis);
        return acquiredSuccess ? wakeLock : null;
    }

    @SuppressLint("WakelockTimeout")
    public static boolean acquireWakeLock(@NonNull Context context, @Nullable PowerManager.WakeLock wakeLock, long timeOutInMillis) {
        boolean acquiredSuccess = false;
        // Returns false for null, an already held lock, or a missing WAKE_LOCK permission. A held
        // lock is not re-acquired, so its timeout is not extended.
        if (wakeLock != null && !wakeLock.isHeld() && PermissionUtils.hasSelfPermissions(context, Manifest.permission.WAKE_LOCK)) {
            try {
                wakeLock.acquire(timeOutInMillis);
                acquiredSuccess = true;
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
        return acquiredSuccess;
    }

    public static void releaseWakeLock(@Nullable PowerManager.WakeLock wakeLock) {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The runnable is posted only on Android O and later, after a successful dismiss. The older
     * window-flag path never runs it.
     */
    public static void dismissKeyguard(final Activity activity, final Runnable runnable) {
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && km != null) {
            km.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    if (runnable != null) {
                        BaseTalsaTraApplication.getMainAppHandler().post(runnable);
                    }
                }
            });
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * Starts the service with the specified Intent and, if it was started, acquires a wake lock for it
     * that is released by {@link #completeWakefulIntent(Intent)} or after a timeout.
     *
     * @param context
     * @param intent the Intent describing the work to do.
     * @return the component name of the service that will receive the intent, or {@code null} if the
     * service could not be started
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (ACTIVE_WAKE_LOCKS) {
            // Ids grow by one and wrap back to 1 on int overflow, so neither 0 nor negatives are
            // handed out.
            int wakeLockId = nextWakeLockId;
            nextWakeLockId++;
            if (nextWakeLockId <= 0) {
                nextWakeLockId = 1;
            }
            intent.putExtra(INTENT_EXTRA_WAKE_LOCK_ID, wakeLockId); // mark this intent as wake full so it can report completion of work on this intent

            // startService runs inside the synchronized block, so the id and its wake lock are
            // registered together.
            ComponentName serviceComponent = context.startService(intent);
            if (serviceComponent != null) { // service start succeeded, now we can acquire a wake lock
                // The 3-minute timeout (180000 ms) frees the lock even if completeWakefulIntent is
                // never called. If acquiring fails, the service still runs, just without a lock.
                PowerManager.WakeLock wakeLock = acquireWakeLock(context, "wake:" + serviceComponent.flattenToShortString(), TimeUnit.MINUTES.toMillis(3));
                if (wakeLock != null) {
                    ACTIVE_WAKE_LOCKS.put(wakeLockId, wakeLock);
                }
                // A non-null return does not guarantee a wake lock was stored for this id.
                return serviceComponent;
            }
        }

        return null;
    }

    /**
     * Completes a wakeful intent. When the service receives an intent, it must release the wake lock that accompanied
     * the intent before exiting. If extras contain a wake lock id, will release this wake lock.
     *
     * @param intent - The Intent that the passed to it.
     * @return {@code true} if the intent carried a wake lock id, whose wake lock (if any) was released
     */
    public static boolean completeWakefulIntent(Intent intent) {
        // Returns true for any nonzero id, even when no lock was stored or it had already timed
        // out.
        if (intent == null) return false;

        int wakeLockId = intent.getIntExtra(INTENT_EXTRA_WAKE_LOCK_ID, 0);
        if (wakeLockId == 0) return false;

        synchronized (ACTIVE_WAKE_LOCKS) {
            PowerManager.WakeLock serviceWakeLock = ACTIVE_WAKE_LOCKS.get(wakeLockId);
            // Releasing a null or no-longer-held lock does nothing, so duplicate completions are
            // harmless.
            releaseWakeLock(serviceWakeLock);
            ACTIVE_WAKE_LOCKS.remove(wakeLockId);
        }
        return true;
    }

    /**
     * Opens an activity with the provided intent in case there's at least one activity to support it
     */
    public static boolean startActivityWithCheck(Activity activity, Intent intent) {
        return startActivityWithCheck(activity, intent, null);
    }

    /**
     * The chooser is shown only when currentState is given and more than one activity matches. The
     * sender then receives the user's pick, and the receiver is picked from currentState.
     */
    public static boolean startActivityWithCheck(Activity activity, Intent intent, UserStateSignal.CurrentState currentState) {
        // A null activity yields an empty list, so the method returns false without starting
        // anything.
        List<ResolveInfo> list = getIntentActivities(activity, intent);
        if (list.size() > 0) {
            if (currentState != null) {
                if (list.size() > 1) {
                    IntentSender navigationIntentSender = createNavigationIntentSender(activity, currentState);
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.open_with), navigationIntentSender));
                } else {
                    activity.startActivity(intent);
                }
            } else {
                activity.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    private static List<ResolveInfo> getIntentActivities(Activity activity, Intent intent) {
        List<ResolveInfo> list;
        if (activity == null) {
            list = Collections.emptyList();
        } else {
            PackageManager packageManager = activity.getPackageManager();
            list = packageManager.queryIntentActivities(intent, 0);
        }
        return list;
    }

    /**
     * Sharing simple text by intent
     */
    public static void shareTextViaIntent(Context context, String extraText) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
        // Shown with an empty chooser title.
        context.startActivity(Intent.createChooser(shareIntent, ""));
    }

    public static boolean isIntentSafe(Activity activity, Intent intent) {
        return getIntentActivities(activity, intent).size() > 0;
    }

    /**
     * Checks for writeability of the external storage.
     *
     * @return true if external storage is mounted with read/write access
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state)) ? true : false;
    }

    /**
     * Checks for readability of the external storage.
     *
     * @return true if external storage is mounted, either read/write or read-only
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return ((Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) ?
                true : false;
    }

    /**
     * Equivalent to isExternalStorageWritable. Only a read/write mount counts.
     */
    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Done in long because sizes can exceed int. For example, 1,000,000 blocks of 4096 bytes
        // is 4,096,000,000 bytes.
        return availableBlocks * blockSize;
    }

    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return availableBlocks * blockSize;
        } else {
            // An unmounted external storage reports 0 rather than throwing from StatFs.
            return 0;
        }
    }

    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * Returns the index of 'view' in parent, or -1 if the parent is not a ViewGroup
     */
    public static int getIndexOfChild(View view) {
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof ViewGroup) {
            return ((ViewGroup) viewParent).indexOfChild(view);
        }
        // Also -1 when the view has no parent, since instanceof is false for null.
        return -1;
    }

    /**
     * Checks if Google Play Services are available
     */
    public static boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int status = googleAPI.isGooglePlayServicesAvailable(BaseTalsaTraApplication.getContext());
        // Either failure returns false. The user-resolvable check only changes the log message.
        if (status != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(status)) {
                Log.e(TAG, "No valid Google Play Services found, prompt for upgrading google play services.");
                return false;
            }
            Log.e(TAG, "Google Play Services not supported!");
            return false;
        }
        return true;
    }

    public static void elevate(View view, float elevation) {
        view.setElevation(elevation);
    }

    /**
     * Disabling dims only the top view, always to DISABLE_VIEW_ALPHA whenever disabledAlpha > 0.
     * Children recurse with 0 and keep their alpha. Enabling resets every descendant to alpha 1.
     */
    public static void toggleViewState(View view, boolean enabled, float disabledAlpha) {
        if (view == null) return;

        if (enabled) {
            view.setEnabled(true);
            view.setFocusable(true);
            view.setAlpha(1f);

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup.getChildCount() > 0) {
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        AndroidUtils.toggleViewState(viewGroup.getChildAt(i), true, 0);
                    }
                }
            }
        } else {
            view.setEnabled(false);
            view.setFocusable(false);
            if (disabledAlpha > 0) {
                view.setAlpha(DISABLE_VIEW_ALPHA);
            }

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup.getChildCount() > 0) {
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        AndroidUtils.toggleViewState(viewGroup.getChildAt(i), false, 0);
                    }
                }
            }
        }
    }

    /**
     * Overloads are picked by static type, so an EditText passed as a View reaches the View
     * overload instead. This one uses disabledAlpha itself and takes focus when enabled.
     */
    public static void toggleViewState(EditText editText, boolean enabled, float disabledAlpha) {
        if (editText == null) return;

        if (enabled) {
            editText.setEnabled(true);
            editText.setFocusable(true);
            editText.setCursorVisible(true);
            editText.setAlpha(1f);
            editText.requestFocus();
            editText.setFocusableInTouchMode(true);

        } else {
            // Focusability is dropped before disabling, the reverse of the enable order.
            editText.setFocusable(false);
            editText.setEnabled(false);
            editText.setCursorVisible(false);
            if (disabledAlpha > 0) {
                editText.setAlpha(disabledAlpha);
            }
        }
    }

    /**
     * Returns a FileProvider content uri for the file at the given uri's path, or null on failure
     */
    public static Uri getNewFileUri(Context context, Uri existingFileUri) {
        String packageName = context.getApplicationContext().getPackageName();
        File newFile = new File(existingFileUri.getPath());
        Uri fileUri = null;
        try {
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws. The result is then null.
            fileUri = FileProvider.getUriForFile(context, packageName + ".com.talsatra.provider", newFile);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return fileUri;
    }

    /**
     * Returns true if the audio mode is currently in call
     */
    public static boolean isGCMCallActive() {
        AudioManager audioManager = (AudioManager) BaseTalsaTraApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Only MODE_IN_CALL counts. Other modes, such as MODE_IN_COMMUNICATION, return false.
        return audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Returns true if the activity is being relaunched from the recent task list.
     */
    public static boolean isLaunchedFromRecent(Intent intent) {
        final int launchFlags = intent.getFlags();
        // Tests only the launched-from-history bit, so other flags on the intent do not matter.
        if ((launchFlags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            return true;
        }
        return false;
    }

    /**
     * Rotate a bitmap
     *
     * @param bitmap   Original bitmap
     * @param rotation Rotation applied to original bitmap
     * @return Bitmap corrected angle
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Filtering is on (true) to smooth non-right-angle rotations. Width and height come out
        // swapped for 90 and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean isScreenOrientationPortrait() {
        Configuration configuration = getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isScreenOrientationReverseLandscapeForGlasses() {
        WindowManager wm = (WindowManager) BaseTalsaTraApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return false;

        // Only a 180-degree display rotation counts. Rotations of 90 and 270 return false.
        return wm.getDefaultDisplay().getRotation() == Surface.ROTATION_180;
    }

    /**
     * Enables/Disables StrictMode's death penalty on file:// URI exposure, invoked via reflection.
     */
    @SuppressLint("DiscouragedPrivateApi")
    public static void enableStrictModeForUriExposure() {
        try {
            // Looked up by reflection because the method is not part of the public SDK. Any
            // failure, including its absence, is only printed.
            Method enableDeathOnFileUriExposure = StrictMode.class.getMethod("enableDeathOnFileUriExposure");
            enableDeathOnFileUriExposure.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    public static void disableStrictModeForUriExposure() {
        try {
            Method disableDeathOnFileUriExposure = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            disableDeathOnFileUriExposure.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isChineseLocale() {
        // Exact string match against "zh_CN" and "zh_TW". A bare "zh" or other regional variants
        // do not match.
        return CHINESE_LOCALES.contains(DeviceInfoManager.getInstance().getLocale());
    }

    /**
     * On a rooted device this finishes the activity and ends the whole process at once.
     */
    public static void checkRootedDevice(Activity activity) {
        if (CommonUtils.isRooted()) {
            activity.finish();
            System.exit(0);
        }
    }

    public static boolean isDarkMode() {
        // Night mode counts only where WebView supports FORCE_DARK.
        return WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)
                && (ResourcesManager.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
