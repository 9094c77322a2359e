/*
 * On each Unit tick, turns the video stream service's timeoutMs into a network bar count and
 * stores it on the view model.
 */
package com.renvevex.lime.hlsdk.controllers

import com.renvevex.lime.hlsdk.misc.NetworkQualityUtils
import kotlinx.coroutines.flow.FlowCollector

internal class InCallViewModelNetworkBarsCollector(val model: InCallViewModel) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // With no service set, the tick is skipped and the old count stays.
        model.videoStreamService?.let {
            model._networkBarsNumber.value = NetworkQualityUtils.toNetworkBars(it.timeoutMs)
        }
    }
}
