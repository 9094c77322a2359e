/*
 * Holds the library's version strings and a shared header map. The map is built once when the
 * class loads, from those versions and the running device's build fields.
 */
package com.renvevex.libballyhooj;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class Ballyhoo {
    public static final String VERSION = "3.10.2";
    public static final String APP_VERSION = "17.10.1-1";
    public static final String PROTOCOL = "401";
    public static final String GSS_API_VERSION = "119";

    public static final String GALDR_API_VERSION = "434";

    public static final Map<String, String> CLIENT_HEADERS = new HashMap<>();

    static {
        CLIENT_HEADERS.put("Encoding", "deflate");
        // Joins both versions, giving "BALLYHOOJ/17.10.1-1-3.10.2".
        CLIENT_HEADERS.put("User-Agent", "BALLYHOOJ/" + APP_VERSION + "-" + VERSION);
        // The SDK level becomes a decimal string, such as "33".
        CLIENT_HEADERS.put("X-Android-Version", Integer.toString(Build.VERSION.SDK_INT));
        CLIENT_HEADERS.put("X-Device-Info", Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL);
    }
}
