package com.renvevex.lime.fragments.smartpins

import androidx.compose.runtime.MutableState

/**
 * Cancels the delete dialog by clearing its shared flag, without running any delete callback.
 */
private class SmartPinItemDismissDialog(
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
