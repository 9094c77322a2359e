/*
 * Static helpers that ask the platform whether this app currently holds particular runtime
 * permissions, and that read the grant arrays returned from a permission request. Each check
 * method compares ContextCompat.checkSelfPermission against PERMISSION_GRANTED. verifyPermissions
 * and getGrantedPermissions read the parallel permissions and grantResults arrays that a request
 * callback delivers.
 */
package com.renvevex.lime.misc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    public static boolean checkCameraPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkMicrophonePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkReadContactsPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED);
    }

    // Don't worry this checks for both camera and microphone permissions.
    public static boolean checkCameraMicrophonePermissions(Context context) {
        // Short-circuits, so when the camera is denied the microphone is never queried and the
        // result is false.
        return checkCameraPermission(context) && checkMicrophonePermission(context);
    }

    public static boolean checkStoragePermissions(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkNotificationPermissions(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // Check if all permissions were granted.
        if (grantResults.length < 1) {
            return false;
        }

        // One denied entry is enough to fail, so {GRANTED, DENIED} returns false at the second
        // element.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static List<String> getGrantedPermissions(String[] permissions, int[] grantResults) {

        List<String> result = new ArrayList<>();
        if (grantResults.length < 1) {
            // Empty results, nothing was granted
            return result;
        }

        // Entries are matched by index, so permissions[i] names grantResults[i], and the output
        // keeps the request order.
        for (int i = 0; i < grantResults.length; i++) {
            int grantResult = grantResults[i];
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                try {
                    result.add(permissions[i]);
                }
                catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
