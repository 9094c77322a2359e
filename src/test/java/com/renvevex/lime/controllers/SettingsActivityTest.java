/*
 * Opens the settings screen under Robolectric, finds its automatic sign-in switch in the
 * preference fragment, and clicks it. Before and after the click it reads the stored setting back
 * through SharedPrefsUtil, so the test checks that the value goes from false to true.
 */
package com.renvevex.lime.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The drawer's settings: automatic sign-in is stored where ActivityMonitor reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void turningOnAutomaticSignInIsReadBackThroughSharedPrefsUtil() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the main looper's pending tasks so that the preference fragment is attached before
        // it is looked up by the content container id.
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreferenceCompat autologin = fragment.findPreference(SharedPrefsUtil.SHARED_PREFS_AUTOLOGIN);
        // The default false is returned while nothing is stored, so this holds before any click.
        // The test passes only if this literal key and the switch's key name the same setting.
        assertFalse(SharedPrefsUtil.Companion.readSharedSetting(activity, "pref_autologin", false));

        autologin.performClick();

        assertTrue(SharedPrefsUtil.Companion.readSharedSetting(activity, "pref_autologin", false));
    }
}
