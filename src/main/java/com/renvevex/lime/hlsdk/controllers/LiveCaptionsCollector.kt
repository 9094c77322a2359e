/*
 * Logs each live-captions change and asks the view model to rebuild the primary action bar; the
 * Boolean itself is not stored.
 */
package com.renvevex.lime.hlsdk.controllers

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class LiveCaptionsCollector(val model: InCallViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(captionsEnabled: Boolean) {
        Timber.d("live captions observer: $captionsEnabled")
        model.updatePrimaryActionBar()
    }
}
