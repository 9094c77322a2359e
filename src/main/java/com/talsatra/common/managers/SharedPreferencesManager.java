/*
 * Stores typed values, string lists and Gson-serialized objects in one Android shared preferences
 * file per logged-in user. getInstance returns a shared manager and rebuilds it when the current
 * user id no longer matches the file it opened, so each call returns a manager for the current
 * user's file. dropPreferencesFiles clears and deletes every file with the same prefix and resets
 * the instance. Most writes commit synchronously; putFloat, putStringAsync and putLong with
 * syncPut false apply in the background.
 */
package com.talsatra.common.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.utils.ParseUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class SharedPreferencesManager {

    /**
     * Every per-user file name starts with this prefix, which is also how dropPreferencesFiles
     * picks the files it deletes.
     */
    private static final String SHARED_PREFERENCES_PREFIX = "field_bit_shared_preferences_";
    private static SharedPreferencesManager mInstance;

    private final SharedPreferences mSharedPreferences;
    private final Gson mGson = new Gson();
    /**
     * Full file name, for example the prefix followed by 42 for user 42; isUserAligned compares it
     * with the current user.
     */
    private final String preferencesName;

    /**
     * The instance is rebuilt whenever its file name is not the current user's.
     * Synchronized so concurrent callers share one instance.
     */
    public static synchronized SharedPreferencesManager getInstance() {
        // Example: after a logout and a login as user 43, the held instance still names the user
        // 42 file, so a new one is opened.
        if (mInstance == null || !mInstance.isUserAligned()) {
            mInstance = new SharedPreferencesManager();
        }

        return mInstance;
    }

    // Checks that the preferences file belongs to the currently logged in user
    private boolean isUserAligned() {
        // The file name must be exactly the prefix plus the current user id.
        return preferencesName.equals(SHARED_PREFERENCES_PREFIX + BaseTalsaTraApplication.getInstance().getHLApiProvider().getUserId());
    }

    public SharedPreferencesManager() {
        final String userId = BaseTalsaTraApplication.getInstance().getHLApiProvider().getUserId();
        preferencesName = SHARED_PREFERENCES_PREFIX + userId;
        // The platform stores this as shared_prefs/<name>.xml in the app's data directory and
        // keeps one cached object per name.
        mSharedPreferences = BaseTalsaTraApplication.getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }
    /**
     * Removes possibly "wrongly aligned" preferences files and resets the instance.
     * Use with caution.
     */
    public static void dropPreferencesFiles() {
        // Nulled first so the next getInstance opens a new manager rather than one whose file is
        // about to be deleted.
        mInstance = null;

        // The parent of the files directory is the app data directory, where the platform keeps
        // shared_prefs.
        final File sharedPrefsDir = new File(BaseTalsaTraApplication.getContext().getFilesDir().getParent(), "shared_prefs");
        File[] preferencesFiles = sharedPrefsDir.listFiles();
        if (preferencesFiles == null) {
            Timber.e("No preferences files found to drop");
            return;
        }

        for (File file : preferencesFiles) {
            if (isPreferenceFile(file.getName())){
                final String fileName = file.getName();
                // Stripping the four-character suffix gives the preferences name:
                // field_bit_shared_preferences_42.xml becomes field_bit_shared_preferences_42.
                // Files with the prefix but another suffix are deleted without this step.
                if (fileName.endsWith(".xml")) {
                    // Empty the platform's in-memory copy so it does not outlive the file.
                    BaseTalsaTraApplication.getContext()
                            .getSharedPreferences(fileName.substring(0, fileName.length() - 4), Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
                final boolean success = file.delete(); // returns true if deletion was successful
                Timber.d("%s drop success = %s", file.getName(), success);
            }
        }
    }

    private static boolean isPreferenceFile(String name) {
        return name.startsWith(SHARED_PREFERENCES_PREFIX);
    }

    public void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    @SuppressLint("ApplySharedPref")
    public void putLong(String key, long value, boolean syncPut) {
        if (syncPut) {
            // commit writes to disk before returning; apply updates memory at once and writes
            // later, so the caller does not wait.
            mSharedPreferences.edit().putLong(key, value).commit();
        } else {
            mSharedPreferences.edit().putLong(key, value).apply();
        }
    }

    public void putFloat(String key, float value) {
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public boolean containsKey(String key) {
        return mSharedPreferences.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public void putStringAsync(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    @NonNull
    public List<String> getStringList(String key) {
        // A missing key yields an empty string, which Gson parses to null; that becomes an empty
        // list. The result is a new modifiable ArrayList.
        String values[] = mGson.fromJson(mSharedPreferences.getString(key, ""), String[].class);
        if (values == null) {
            values = new String[0];
        }
        return new ArrayList<String>(Arrays.asList(values));
    }

    public void putStringList(String key, List<String> data) {
        // A null list writes a null string, which the platform treats as removing the key, so
        // getStringList then returns an empty list.
        mSharedPreferences.edit()
                          .putString(key, data == null ? null : mGson.toJson(data.toArray(new String[data.size()])))
                          .commit();
    }

    public <T> T getSerializable(String key, Class<T> type) {
        // Uses a new default Gson, so no custom adapters apply; pass a configured Gson to the
        // three-argument form for those.
        return this.getSerializable(key, type, new Gson());
    }

    public <T> T getSerializable(String key, Class<T> type, Gson gson) {
        String data = mSharedPreferences.getString(key, "");

        // Null when the key is missing, since the empty default parses to null.
        T requestedObject = gson.fromJson(data, type);

        return requestedObject;
    }

    public <T> T getSerializable(String key, TypeToken<T> typeToken) {
        String jsonString = mSharedPreferences.getString(key, "");
        return ParseUtils.getParser().fromJson(jsonString, typeToken.getType());
    }

    public <T> void putSerializable(String key, T o) {
        mSharedPreferences.edit()
                          .putString(key, new Gson().toJson(o))
                          .commit();
    }

    public void remove(String key) {
        mSharedPreferences.edit().remove(key).commit();
    }

    public Set<String> getAllKeys() {
        return mSharedPreferences.getAll().keySet();
    }

    @SuppressLint("ApplySharedPref")
    public void clearSync() {
        mSharedPreferences.edit().clear().commit();
    }
}
