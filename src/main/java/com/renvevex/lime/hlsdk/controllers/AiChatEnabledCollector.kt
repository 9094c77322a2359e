/*
 * Mirrors each emitted Boolean into the view model's _aiChatEnabled holder, replacing the previous
 * value.
 */
package com.renvevex.lime.hlsdk.controllers

import kotlinx.coroutines.flow.FlowCollector

internal class AiChatEnabledCollector(val model: InCallViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model._aiChatEnabled.value = value
    }
}
