/*
 * Stores each emitted unseen AI chat count in the view model's _unseenAiChatCount holder as it is.
 */
package com.renvevex.lime.hlsdk.controllers

import kotlinx.coroutines.flow.FlowCollector

internal class UnseenAiChatCountCollector(val model: InCallViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        model._unseenAiChatCount.value = value
    }
}
