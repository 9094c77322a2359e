/*
 * Logs every video session readiness value and refreshes the primary action bar only when the
 * value is true.
 */
package com.renvevex.lime.hlsdk.controllers

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class VideoSessionReadyCollector (val model: InCallViewModel): FlowCollector<Boolean> {
    override suspend fun emit(ready: Boolean) {
        Timber.d("video session ready: $ready")
        // A false value is only logged and resets nothing.
        if (ready) {
            model.updatePrimaryActionBar()
        }
    }
}
