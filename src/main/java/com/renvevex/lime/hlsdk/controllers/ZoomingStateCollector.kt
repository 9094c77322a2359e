/*
 * Logs each zooming state change and makes the view model re-evaluate its screen buttons; the
 * state itself is not passed along.
 */
package com.renvevex.lime.hlsdk.controllers

import com.renvevex.libballyhooj.gss.models.ZoomingState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ZoomingStateCollector(val model: InCallViewModel) : FlowCollector<ZoomingState> {
    override suspend fun emit(value: ZoomingState) {
        Timber.d("zoomingState observer: $value")
        model.updateScreenButtons()
    }
}
