/*
 * Hosts one preference screen, inflated from lime_settings, in the activity's content view.
 */
package com.renvevex.lime.controllers

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil

/**
 * The app's settings, opened from the drawer. They are stored where SharedPrefsUtil reads them.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings)
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy on top.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // The store name must be set before inflating. Otherwise the preferences would be read
            // from and written to the default shared preferences file, not the one SharedPrefsUtil
            // uses.
            preferenceManager.sharedPreferencesName = SharedPrefsUtil.SHARED_PREFERENCES_KEY
            setPreferencesFromResource(R.xml.lime_settings, rootKey)
        }
    }
}
