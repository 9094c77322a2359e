/*
 * Holds preference key names and typed read, write and remove helpers over one private
 * SharedPreferences file. Each helper fetches that file from the Context, and each write opens an
 * editor and calls apply, which updates memory at once and writes to disk in the background.
 * Kotlin picks an overload by the type of the value or default, so a key must be read with the
 * type it was written with. clearSharedPrefs is built on the write and remove helpers.
 */
package com.renvevex.lime.hlsdk.misc

import android.content.Context
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import androidx.annotation.Keep

class SharedPrefsUtil {
    @Keep
    companion object {
        const val SHARED_PREFS_OAUTH_K_VALUE = "pref_oauth_k_value"
        const val SHARED_PREFS_VERSION_FILE = "hl_version_file"
        const val SHARED_PREFS_LAST_VERSION_DOWNLOAD_TIME = "hl_last_version_download_time"
        // Version for the tutorial
        const val SHARED_PREFS_HAS_SEEN_WELCOME_TUTORIAL_VERSION =
            "hl.has_seen_welcome_tutorial_version"
        // SharedPreferences
        const val SHARED_PREFS_SAVEPASSWORD = "pref_savepass"
        const val SHARED_PREFS_PUSH_ID = "pref_push_id"
        const val SHARED_PREFS_SAVED_WORKSPACE_ID = "workspace_id"
        const val SHARED_PREFS_CURRENT_USER_ID = "pref_current_user_id"
        const val SHARED_PREFS_FIRSTLAUNCH = "pref_firstLauch"
        const val PROPERTY_REG_ID = "registration_id"
        const val SHARED_PREFS_AUTOLOGIN = "pref_autologin"
        const val SHARED_PREFS_USERNAME = "pref_username"
        const val SHARED_PREFS_PASSWORD = "pref_password"
        const val SHARED_PREFS_HL_DATA_CENTER = "hl_data_center"
        const val SHARED_PREFS_BALLYHOO_HOST = "hl.ballyhoo_host"
        const val SHARED_PREFS_BALLYHOO_HOST_PORT = "hl.ballyhoo_host_port"
        const val SHARED_PREFS_CACHED_REFRESH_TOKEN = "hl_cached_refresh_token"
        const val SHARED_PREFS_USE_ONE_TIME_USE_LINK = "pref_use_one_time_use_link"
        const val SHARED_PREFS_INSTANT_USER_LINK = "instant_user_link"
        const val SHARED_PREFS_CACHED_INSTANT_USER_LINK = "hl_cached_instant_user_link"
        const val SHARED_PREFS_REFRESH_TOKEN = "pref_refreshToken"
        const val SHARED_PREFS_USERROLE = "pref_userRole"
        const val SHARED_PREFS_IN_ENTERPRISE = "pref_in_enterprise"
        const val SHARED_PREFS_ENTERPRISE_COLOR_CACHE = "pref_enterpriseColorCache"
        /**
         * File name shared by every helper below; changing it leaves all values stored under the
         * old name unreachable.
         */
        const val SHARED_PREFERENCES_KEY = "com.renvevex.lime.PREFERENCE_FILE_KEY"
        const val SHARED_PREFS_CURRENT_USER = "hl_current_user"
        const val SHARED_PREFS_USER_PERMISSIONS = "hl_current_user_permissions"
        const val SHARED_PREFS_HL_SWITCH_DATACENTER = "hl_switch_datacenter"

        // Enterprise Direct Branding
        const val SHARED_PREFS_BRANDING_PRODUCT_NAME = "branding_product_name"
        const val SHARED_PREFS_BRANDING_ENTERPRISE_COLOR = "branding_enterprise_color"

        // Exchange token instant user link integration
        const val SHARED_PREFS_HAS_EXCHANGED_TOKEN = "has_user_exchanged_token"

        /**
         * A key written here and later read through the Long or String overload throws
         * ClassCastException; only the Boolean read catches that and removes the key.
         */
        fun saveSharedSetting(context: Context, settingName: String?, settingValue: Int) {
            val sharedPref = context.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE
            )
            val editor = sharedPref.edit()
            editor.putInt(settingName, settingValue)
            editor.apply()
        }

        /**
         * Returns defaultValue only when the key is absent; a value of another type makes getInt
         * throw ClassCastException, which is not caught here.
         */
        fun readSharedSetting(context: Context, settingName: String?, defaultValue: Int): Int {
            val sharedPref = context.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE
            )
            return sharedPref.getInt(settingName, defaultValue)
        }

        /**
         * Like the Int read, but a key saved with the Int overload, for example 5, throws here
         * rather than returning 5L.
         */
        fun readSharedSetting(context: Context, settingName: String?, defaultValue: Long): Long {
            val sharedPref = context.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE
            )
            return sharedPref.getLong(settingName, defaultValue)
        }

        /**
         * A plain literal 5 resolves to the Int overload; only a Long argument such as 5L reaches
         * this one.
         */
        fun saveSharedSetting(context: Context, settingName: String?, settingValue: Long) {
            val sharedPref = context.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE
            )
            val editor = sharedPref.edit()
            editor.putLong(settingName, settingValue)
            editor.apply()
        }

        fun saveSharedSetting(context: Context, settingName: String?, settingValue: Boolean) {
            val sharedPref = context.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE
            )
            val editor = sharedPref.edit()
            editor.putBoolean(settingName, settingValue)
            editor.apply()
        }

        /**
         * A null default resolves to this overload, since no other read takes a nullable value; it
         * returns null when the key is absent.
         */
        fun readSharedSetting(
            context: Context,
            settingName: String?,
            defaultValue: String?
        ): String? {
            val sharedPref = context.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE
            )
            return sharedPref.getString(settingName, defaultValue)
        }

        /**
         * Passing a null value is treated by SharedPreferences like removing the key.
         */
        fun saveSharedSetting(context: Context, settingName: String?, settingValue: String?) {
            val sharedPref = context.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE
            )
            val editor = sharedPref.edit()
            editor.putString(settingName, settingValue)
            editor.apply()
        }

        // A stored value of another type is removed and the default returned.
        fun readSharedSetting(context: Context, settingName: String?, defaultValue: Boolean): Boolean {
            val sharedPref = context.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE
            )
            // The removal updates memory at once, so an immediate re-read gets the default without
            // throwing again.
            try {
                return sharedPref.getBoolean(settingName, defaultValue)
            } catch (e: ClassCastException) {
                wipeSharedSetting(context, settingName)
            }
            return defaultValue
        }

        /**
         * Sets autologin to false instead of removing it, then removes session keys one at a time.
         * Keys not named here, such as SHARED_PREFS_USERNAME, SHARED_PREFS_PASSWORD and
         * SHARED_PREFS_PUSH_ID, survive.
         */
        fun clearSharedPrefs(context: Context) {
            // Each call is its own edit and apply, so a reader on another thread can see some keys
            // cleared and others not yet.
            saveSharedSetting(context, SHARED_PREFS_AUTOLOGIN, false)
            wipeSharedSetting(context, SHARED_PREFS_SAVED_WORKSPACE_ID)
            wipeSharedSetting(context, SHARED_PREFS_CURRENT_USER_ID)
            wipeSharedSetting(context, SHARED_PREFS_USERROLE)
            wipeSharedSetting(context, SHARED_PREFS_IN_ENTERPRISE)
            wipeSharedSetting(context, SHARED_PREFS_FIRSTLAUNCH)
            wipeSharedSetting(context, SHARED_PREFS_ENTERPRISE_COLOR_CACHE)
            wipeSharedSetting(context, PROPERTY_REG_ID)
            // Hands null to ThemeManager for both the main colour and the app name, between the
            // key removals.
            ThemeManager.instance.setMainColor(context, null, false)
            ThemeManager.instance.setAppName(context, null)
            wipeSharedSetting(context, SHARED_PREFS_REFRESH_TOKEN)
            wipeSharedSetting(context, SHARED_PREFS_HL_DATA_CENTER)
            wipeSharedSetting(context, SHARED_PREFS_CURRENT_USER)
            wipeSharedSetting(context, SHARED_PREFS_USER_PERMISSIONS)
            wipeSharedSetting(context, SHARED_PREFS_INSTANT_USER_LINK)
        }

        /**
         * Removing an absent key does nothing; the removal is visible to readers of this file
         * immediately and is persisted later.
         */
        fun wipeSharedSetting(context: Context, settingName: String?) {

            val sharedPref =
                context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
            val editor = sharedPref.edit()

            editor.remove(settingName)

            editor.apply()
        }
    }
}
