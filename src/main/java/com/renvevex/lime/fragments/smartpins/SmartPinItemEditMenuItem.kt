package com.renvevex.lime.fragments.smartpins

import androidx.compose.runtime.MutableState

/**
 * Handles choosing edit in the menu by first collapsing the menu through its shared state and then
 * running the edit callback.
 */
private class SmartPinItemEditMenuItem(
    private val menuExpanded: MutableState<Boolean>,
    private val onEdit: () -> Unit
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        onEdit()
    }
}
