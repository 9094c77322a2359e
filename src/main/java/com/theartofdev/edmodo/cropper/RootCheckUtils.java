/*
 * Looks for signs of a rooted device and, if any is found, closes the given activity and ends the
 * process. isEmulator feeds isRooted, so the test-keys tag and the su binary count only on a
 * non-emulator, while the Superuser package counts on any device.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

class RootCheckUtils {
    private static boolean isEmulator(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID counts as an emulator, just as the two SDK product names do.
        return ("sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) || android_id == null);
    }

    private static boolean isRooted(Context context) {
        boolean isEmulator = isEmulator(context);
        String buildTags = Build.TAGS;
        // Skipped on emulators, so a test-keys emulator falls through to the file checks below.
        if (!isEmulator && (buildTags != null) && buildTags.contains("test-keys")) {
            return true;
        } else {
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            } else {
                File file = new File("/system/xbin/su");
                return !isEmulator && file.exists();
            }
        }
    }

    public static void checkRootedDevice(Activity activity) {
        if (isRooted(activity)) {
            // finish runs first, then System.exit(0) ends the whole process and not just this
            // activity.
            activity.finish();
            System.exit(0);
        }
    }
}
