/*
 * Copies each emitted microphone audio level Float into the view model's _micAudioLevel holder
 * unchanged.
 */
package com.renvevex.lime.hlsdk.controllers

import kotlinx.coroutines.flow.FlowCollector

internal class MicAudioLevelCollector(val model: InCallViewModel) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        model._micAudioLevel.value = value
    }
}
