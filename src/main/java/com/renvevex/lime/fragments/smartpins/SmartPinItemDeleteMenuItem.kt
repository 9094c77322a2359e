package com.renvevex.lime.fragments.smartpins

import androidx.compose.runtime.MutableState

/**
 * Handles choosing delete in the menu by collapsing the menu and then opening the confirmation
 * dialog through its shared flag, so the deletion waits for confirmation.
 */
private class SmartPinItemDeleteMenuItem(
    private val menuExpanded: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        showDeleteDialog.value = true
    }
}
