/*
 * Wraps runtime permission checks. Each check method asks ContextCompat whether one permission, or
 * camera and microphone together, is granted to the given context. Permissions that exist only
 * from a given Android version report true on older versions. verifyPermissions and
 * getGrantedPermissions read the arrays delivered to a permission request result callback.
 */
package com.renvevex.lime.hlsdk.misc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    public static boolean checkCameraPermission(Context context) {
        int check = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkGPSCoursePermission(Context context) {
        int check = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkGPSAccuratePermission(Context context) {
        int check = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkStoragePermissions(Context context) {
        int check = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkMicrophonePermission(Context context) {
        int check = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkReadPhoneStatePermission(Context context) {
        int check = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Short-circuits, so the microphone is checked only when the camera is granted; the result is
     * true only when both are granted.
     */
    public static boolean checkCameraMicrophonePermissions(Context context) {
        return (checkCameraPermission(context) && checkMicrophonePermission(context));
    }

    public static boolean checkNotificationPermissions(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions report
        // it as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int check = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            return (check == PackageManager.PERMISSION_GRANTED);

        } else {
            return true;
        }
    }

    public static boolean checkBluetoothConnectPermission(Context context) {
        // BLUETOOTH_CONNECT exists only from API 31, so earlier versions report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int check = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            return (check == PackageManager.PERMISSION_GRANTED);

        } else {
            return true;
        }
    }

    /**
     * Verifies all permissions have been granted from a permission request callback
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            // An empty array counts as not granted. For example, {} returns false while {GRANTED,
            // GRANTED} returns true.
            return false;
        }

        for (int result : grantResults) {
            // A single denied result fails the whole check.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;

    }


    /**
     * Returns a list of success permissions from a permission request callback.
     */
    public static List<String> getGrantedPermissions(String[] permissions, int[] grantResults) {
        List<String> grantedPermissions = new ArrayList<>();

        if (grantResults.length < 1) {
            return grantedPermissions;
        }
        // Pairs results with permissions by index. For example, permissions {A, B} with results
        // {GRANTED, DENIED} gives [A], and an empty results array gives an empty list.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // If permissions is shorter than grantResults, the out-of-range read throws
                // ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, so that
                // entry is skipped and the loop goes on.
                try {
                    grantedPermissions.add(permissions[i]);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        return grantedPermissions;
    }

}
