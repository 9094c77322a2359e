/*
 * Triggers a primary action bar refresh on every emission and ignores the emitted Boolean value.
 */
package com.renvevex.lime.hlsdk.controllers

import kotlinx.coroutines.flow.FlowCollector

internal class PrimaryActionBarCollector(val model: InCallViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.updatePrimaryActionBar()
    }
}
