/*
 * Static helpers for the default display's size and rotation, the system brightness setting,
 * density buckets, orientation, a rotation mapping, and system UI flags. Brightness writes are
 * guarded by Settings.System.canWrite and return silently when the app lacks the write-settings
 * grant. Reads of brightness need no grant and fall back to 0 when the setting is absent. Display,
 * settings and resources are all reached through the application context, except where an Activity
 * or Window is passed in.
 */
package com.talsatra.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talsatra.common.BaseTalsaTraApplication;
import com.metaio.utils.UtilsHelper;

public class ScreenUtils {

    /**
     * Brightness uses the 0 to 255 scale of Settings.System.SCREEN_BRIGHTNESS.
     */
    public static final int BRIGHTNESS_MAX_VALUE = 255;
    public static Point getScreenSize() {
        WindowManager windowManager = (WindowManager) BaseTalsaTraApplication.getContext()
                                                                             .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return getSize(display);
    }

    public static int getScreenRotation() {
        WindowManager windowManager = (WindowManager) BaseTalsaTraApplication.getContext()
                                                                             .getSystemService(Context.WINDOW_SERVICE);
        // With no window manager the rotation is reported as 0, the value of Surface.ROTATION_0.
        if (windowManager == null) {
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();

        return display.getRotation();
    }

    public static void setScreenBrightness(Activity activity, float brightness) {
        if (!haveSystemSettings()) {
            return;
        }

        // The fraction is scaled and truncated. For example, 0.5 becomes (int) 127.5 = 127.
        setScreenBrightness(activity, (int) (brightness * BRIGHTNESS_MAX_VALUE));
    }

    private static boolean haveSystemSettings() {
        return Settings.System.canWrite(BaseTalsaTraApplication.getContext());
    }

    public static void setScreenBrightness(Activity activity, int value) {
        if (!haveSystemSettings()) {
            return;
        }
        // The value is written as given, with no clamping to the 0 to 255 range.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    public static int getScreenBrightness(Activity activity) {
        try {
            // A missing setting yields 0 instead of an exception.
            return Settings.System.getInt(activity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 0;
        }
    }

    public static boolean haveSystemSettingsPermission() {
        return haveSystemSettingsPermission(BaseTalsaTraApplication.getContext());
    }

    public static boolean haveSystemSettingsPermission(Context context) {
        return false;
    }

    public static ScreenDensity getScreenDensity() {
        ScreenDensity screenDensity = ScreenDensity.HDPI;
        Resources resources = BaseTalsaTraApplication.getContext().getResources();
        double density = resources.getDisplayMetrics().density;
        // Buckets follow the display density factor. For example, 2.625 falls to XHDPI, 3.5 to
        // XXHDPI and 1.0 to MDPI.
        if (density >= 4) {
            screenDensity = ScreenDensity.XXXHDPI;
        } else if (density >= 3 && density < 4) {
            screenDensity = ScreenDensity.XXHDPI;
        } else if (density >= 2) {
            screenDensity = ScreenDensity.XHDPI;
        } else if (density >= 1.5 && density < 2) {
            screenDensity = ScreenDensity.HDPI;
        } else if (density >= 1 && density < 1.5) {
            screenDensity = ScreenDensity.MDPI;
        }
        return screenDensity;
    }

    private static Point getSize(Display display) {
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    public static boolean isPortrait(Context context) {
        //check if the device is in portrait orientation
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public static int getTokBoxRotation(int rotation, boolean isOnder) {
        // The flag overrides rotation and always yields 90. Otherwise ROTATION_180 and
        // ROTATION_270 give 180, and ROTATION_0 and ROTATION_90 give 0.
        if (isOnder) return 90;
        else if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_180)
            return 180;
        else return 0;
    }

    public enum ScreenDensity {
        MDPI,
        HDPI,
        XHDPI,
        XXHDPI,
        XXXHDPI
    }

    /**
     * Hides the system bars on supported 720p glasses.
     */
    public static void hideStatusBarFor720pGlasses(Window window) {
        // The first matching branch wins. This one sets only low-profile and fullscreen, so the
        // navigation bar stays visible.
        if (UtilsHelper.isBT300()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (UtilsHelper.isUsingSupported720pGlasses() && !UtilsHelper.isLenovoA7600()) {
            // Sticky immersive mode hides both bars, lets them reappear briefly on a swipe and
            // hides them again. The layout flags keep content sized as if the bars were absent.
            // Devices matching neither branch keep their current flags.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
