/*
 * Stores each emitted unseen chat count in the view model's _unseenChatCount holder as it is.
 */
package com.renvevex.lime.hlsdk.controllers

import kotlinx.coroutines.flow.FlowCollector

internal class UnseenChatCountCollector(val model: InCallViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        model._unseenChatCount.value = value
    }
}
