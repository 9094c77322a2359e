package com.renvevex.lime.hlsdk.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.renvevex.lime.hlsdk.R

class InCallSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.in_call_preferences, rootKey)

        // Configure the Video Stats toggle to notify InCallActivity when the debug stats screen needs to be shown/hidden
        val videoStatsToggle = findPreference<Preference>("video_stats")
        // The toggle is forwarded to the host; the cast throws if the host is not InCallActivity.
        videoStatsToggle?.setOnPreferenceChangeListener { _, _ ->
            (activity as InCallActivity).toggleDebugDisplay()
            // Returning true lets the preference save the new value.
            true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Custom layout wraps the preference list so the close button sits next to it.
        val settingsLayout = inflater.inflate(R.layout.fragment_in_call_settings, container, false)

        // When the "Close" button is tapped, the fragment is removed and the whole frame
        // (with the close button itself) gets hidden
        settingsLayout.findViewById<AppCompatButton>(R.id.close_settings).setOnClickListener {
            // Removing the fragment does not hide its container, so the button's parent view is
            // hidden as well.
            parentFragmentManager.beginTransaction().remove(this).commit()
            if (it.parent is View) {
                (it.parent as View).visibility = View.GONE
            }
        }

        // Inflate preferences normally and put them into the special FrameLayout from the overridden fragment layout
        settingsLayout.findViewById<ViewGroup>(R.id.settings_frame_layout).addView(super.onCreateView(inflater, container, savedInstanceState))
        return settingsLayout
    }

}
