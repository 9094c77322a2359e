package com.renvevex.lime.hlsdk.misc;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import timber.log.Timber;

/**
 * Reads settings from the SDK's properties file in the app's assets.
 */
public final class PropertyReader {
    private static final String PROPERTIES_FILE = "hlsdk.properties";

    private PropertyReader() {
    }

    /**
     * @return the value, or null when the file or the key is missing
     */
    public static String getProperty(String key, Context context) {
        Properties properties = new Properties();
        try (InputStream inputStream = context.getAssets().open(PROPERTIES_FILE)) {
            properties.load(inputStream);
        } catch (IOException e) {
            Timber.w(e, "cannot read %s", PROPERTIES_FILE);
            return null;
        }
        return properties.getProperty(key);
    }
}
