/*
 * Runs a callback on the main thread once, six seconds after schedule, unless cancel is called
 * first. At most one timeout is pending, because each call to schedule replaces the previous one.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

import android.os.Handler
import android.os.Looper
import timber.log.Timber

class ScoTimeoutScheduler(private val onTimeout: () -> Unit) {

    companion object {
        private const val TIMEOUT_MS = 6_000L
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * The last scheduled task; cancel clears it, but running does not, so a later cancel simply
     * removes a callback that is no longer queued.
     */
    private var pendingTask: ScoTimeoutTask? = null

    fun schedule() {
        Timber.d("execute")
        //cancel the last one
        pendingTask?.let(handler::removeCallbacks)

        val task = ScoTimeoutTask()
        pendingTask = task
        handler.postDelayed(task, TIMEOUT_MS)
        Timber.d("Scheduled bluetooth sco job")
    }

    fun cancel() {
        Timber.d("cancel")
        pendingTask?.let {
            handler.removeCallbacks(it)
            pendingTask = null
            Timber.d("Canceled bluetooth sco job")
        }
    }

    private inner class ScoTimeoutTask : Runnable {
        override fun run() {
            Timber.d("Bluetooth sco connect timeout")
            onTimeout.invoke()
        }
    }
}
