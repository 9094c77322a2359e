package com.renvevex.lime.hlsdk.controllers.base

import android.content.res.Configuration
import androidx.fragment.app.Fragment

/**
 * Detaches and re-attaches itself on configuration changes so the view is
 * re-created with the resources of the new configuration.
 */
abstract class ConfigurationAwareFragment : Fragment() {
    /**
     * Detach runs before the superclass call and attach after it. commitAllowingStateLoss lets
     * both run after state is saved, but such a transaction may be lost on restore.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        parentFragmentManager
            .beginTransaction()
            .detach(this)
            .commitAllowingStateLoss()
        super.onConfigurationChanged(newConfig)
        parentFragmentManager
            .beginTransaction()
            .attach(this)
            .commitAllowingStateLoss()
    }
}
