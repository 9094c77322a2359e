/*
 * Tracks whether an observed lifecycle is started, setting a flag in onStart and clearing it in
 * onStop; the flag is false until the first onStart.
 */
package com.renvevex.lime.hlsdk.misc

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import timber.log.Timber

object AppForegroundObserver : DefaultLifecycleObserver {

    /**
     * Only the two callbacks below write it.
     */
    var isForeground = false
        private set

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        isForeground = true
        Timber.d("Application is in foreground")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        isForeground = false
        Timber.d("Application is in background")
    }

}
