/*
 * Collects device and app details for requests: a timestamp with zone offset, model, platform, OS
 * version, app version, locale and a device id. Most members are static. getApplicationVersion and
 * getLocale are instance methods, and getInstance returns null until initialize has run. The
 * device id prefers the system ANDROID_ID and otherwise derives a UUID from build properties.
 */
package com.talsatra.common.utils;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.talsatra.common.BaseTalsaTraApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfoManager {
    private static final String PLATFORM_ANDROID = "ANDROID";
    private static DeviceInfoManager mInstance;

    /**
     * The "Z" pattern writes a numeric offset such as "+0200", taken from the default time zone.
     */
    private static final SimpleDateFormat mWithTZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    /**
     * Same pattern as mWithTZ, but the static block pins it to UTC.
     */
    private static final SimpleDateFormat mUtcTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    static {
        mUtcTime.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private DeviceInfoManager() {
    }

    public static DeviceInfoManager getInstance() {
        return mInstance;
    }

    /**
     * Repeated calls keep the first instance.
     */
    public static void initialize() {
        if (mInstance == null) {
            mInstance = new DeviceInfoManager();
        }
    }

    public static String getDateAndTimeWithTZ() {
        return mWithTZ.format(new Date());
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getPlatform() {
        return PLATFORM_ANDROID;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    public String getApplicationVersion() {
        String versionStr = "";

        try {
            PackageInfo pInfo = BaseTalsaTraApplication.getContext().getPackageManager().getPackageInfo(BaseTalsaTraApplication.getContext().getPackageName(), 0);
            versionStr = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionStr;
    }

    public String getLocale() {
        return BaseTalsaTraApplication.getContext().getResources().getConfiguration().locale.toString();
    }

    /**
     * The short id is "35" followed by seven digits, each the length of a build field modulo 10.
     * For example, a six-character BRAND contributes "6". The UUID takes the string's hashCode as
     * its high bits and the serial's hashCode as its low bits.
     */
    private static String getUniquePsuedoID() {
        // Fallback ID based only on the device build information,
        // so collisions between devices are possible.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
                + (Build.BRAND.length() % 10)
                + (Build.SUPPORTED_ABIS[0].length() % 10)
                + (Build.DEVICE.length() % 10)
                + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10);

        String serial = null;
        try {
            // Build.SERIAL is read by reflection. Any exception, including the requireNonNull
            // failure, falls through to the constant serial, so every such device shares the same
            // low bits.
            Object o = android.os.Build.class.getField("SERIAL").get(null);
            Objects.requireNonNull(o);
            serial = o.toString();

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // String needs to be initialized
            serial = "serial"; // some value
        }

        // Combine the values we have found by using the UUID class to create an identifier
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId() {
        return Settings.Secure.getString(BaseTalsaTraApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getUniqueDeviceId() {
        // Prefer ANDROID_ID, fall back to the pseudo ID when it is empty
        String id = getAndroidId();
        // Settings.Secure.getString can return null, which TextUtils.isEmpty treats as empty.
        return TextUtils.isEmpty(id) ? getUniquePsuedoID() : id;
    }
}
